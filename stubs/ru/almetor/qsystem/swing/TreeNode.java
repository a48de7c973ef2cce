// Stand-in for the queue server's client library: a node of a tree.
package ru.almetor.qsystem.swing;

import java.util.List;

public interface TreeNode {

    List<? extends TreeNode> getChildren();

    boolean isLeaf();
}
