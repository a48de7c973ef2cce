// Stand-in for the queue server's client library: its error.
package ru.almetor.qsystem.common.exceptions;

public class QException extends Exception {

    public QException(final String message) {
        super(message);
    }

    public QException(final Throwable cause) {
        super(cause);
    }
}
