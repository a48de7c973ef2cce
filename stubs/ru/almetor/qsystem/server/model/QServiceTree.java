// Stand-in for the queue server's client library: the service tree.
package ru.almetor.qsystem.server.model;

import java.io.Serializable;

import ru.almetor.qsystem.swing.TreeNode;

public class QServiceTree implements Serializable {

    private final QService root;

    public QServiceTree(final QService root) {
        this.root = root;
    }

    public QService getRoot() {
        return root;
    }

    public static void sailToStorm(final TreeNode node, final ISailListener listener) {
        listener.actionPerformed(node);
        for (TreeNode child : node.getChildren()) {
            sailToStorm(child, listener);
        }
    }
}
