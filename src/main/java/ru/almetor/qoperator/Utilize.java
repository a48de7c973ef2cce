package ru.almetor.qoperator;

public class Utilize {
    // название настроечного файла
    public static final String APP_PREFERENCES = "QSystem: QOperator";
    // id последнего вошедшего пользователя
    public static final String APP_LAST_QUSER = "last_user_id";
}
