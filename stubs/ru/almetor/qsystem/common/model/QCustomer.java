// Stand-in for the queue server's client library: a visitor.
package ru.almetor.qsystem.common.model;

import java.io.Serializable;

public class QCustomer implements Serializable {

    private final Integer number;
    // id of the operator the visitor is kept for, null when kept for all
    private final Long isMine;

    public QCustomer(final Integer number, final Long isMine) {
        this.number = number;
        this.isMine = isMine;
    }

    public Integer getNumber() {
        return number;
    }

    public Long getIsMine() {
        return isMine;
    }
}
