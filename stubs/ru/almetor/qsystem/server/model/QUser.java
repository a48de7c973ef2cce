// Stand-in for the queue server's client library: an operator.
package ru.almetor.qsystem.server.model;

import java.io.Serializable;

public class QUser implements Serializable {

    private final Long id;
    private final String name;
    private final String password;
    private final int servicesCnt;

    public QUser(final Long id, final String name, final String password, final int servicesCnt) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.servicesCnt = servicesCnt;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getServicesCnt() {
        return servicesCnt;
    }

    @Override
    public String toString() {
        return name;
    }
}
