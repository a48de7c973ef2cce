// Stand-in for the queue server's client library: a service, a node of the service tree.
package ru.almetor.qsystem.server.model;

import java.io.Serializable;
import java.util.LinkedList;

import ru.almetor.qsystem.swing.TreeNode;

public class QService implements TreeNode, Serializable {

    private final String name;
    private final LinkedList<QService> children = new LinkedList<>();

    public QService(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public LinkedList<QService> getChildren() {
        return children;
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }
}
