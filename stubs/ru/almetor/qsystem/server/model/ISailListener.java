// Stand-in for the queue server's client library: what a walk over a tree hands each node to.
package ru.almetor.qsystem.server.model;

import ru.almetor.qsystem.swing.TreeNode;

public interface ISailListener {

    void actionPerformed(TreeNode treeNode);
}
