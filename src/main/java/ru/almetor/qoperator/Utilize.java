/*
 * Preference names, plus a helper that runs a Callable on a new thread and blocks the caller until
 * the Callable returns.
 */
package ru.almetor.qoperator;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class Utilize {
    // название настроечного файла
    public static final String APP_PREFERENCES = "QSystem: QOperator";
    // id последнего вошедшего пользователя
    public static final String APP_LAST_QUSER = "last_user_id";

    // сеть не трогаем из потока интерфейса: задача идёт в своём потоке, вызвавший её ждёт
    public static <T> T inBackground(final Callable<T> task) {
        final FutureTask<T> future = new FutureTask<>(task);
        new Thread(future).start();
        try {
            // The task's result is returned as is, null included. An exception from the task, or
            // an interrupted wait, surfaces as IllegalStateException, so callers handle no checked
            // exceptions.
            return future.get();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
