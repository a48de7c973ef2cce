// Stand-in for the queue server's client library: its log, handed on to Android's log.
package ru.almetor.qsystem.common;

import android.util.Log;

public class QLog {

    private static final QLog LOG = new QLog();

    public static QLog l() {
        return LOG;
    }

    public QLog logger() {
        return this;
    }

    public void error(final String message, final Throwable th) {
        Log.e("QSystem", message, th);
    }

    public void trace(final String message) {
        Log.v("QSystem", message);
    }
}
