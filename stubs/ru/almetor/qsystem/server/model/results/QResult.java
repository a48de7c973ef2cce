// Stand-in for the queue server's client library: a result of serving a visitor.
package ru.almetor.qsystem.server.model.results;

import java.io.Serializable;

public class QResult implements Serializable {

    private final Long id;
    private final String name;

    public QResult(final Long id, final String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
