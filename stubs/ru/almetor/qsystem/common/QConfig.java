// Stand-in for the queue server's client library: the client's settings.
package ru.almetor.qsystem.common;

public class QConfig {

    private static final QConfig CONFIG = new QConfig();
    private String point = "";

    public static QConfig cfg() {
        return CONFIG;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(final String point) {
        this.point = point;
    }
}
