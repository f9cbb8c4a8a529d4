// Stand-in of the platform's kd.bos.form.control.TreeView, written for this module: a tree control of the renderer that keeps the nodes added, expanded, focused and clicked so that they can be read back.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeView {
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();
    private final List<String> expandedNodeIds = new ArrayList<>();
    private String focusNodeId;
    private String clickedNodeId;

    public void addNodes(List<TreeNode> treeNodes) {
        for (TreeNode node : treeNodes) {
            nodes.put(node.getId(), node);
        }
    }

    public void expand(String nodeId) {
        expandedNodeIds.add(nodeId);
    }

    public void focusNode(TreeNode node) {
        focusNodeId = node.getId();
    }

    public void treeNodeClick(String parentId, String nodeId) {
        clickedNodeId = nodeId;
    }

    /** The nodes added, by id, in the order first added. */
    public Map<String, TreeNode> getNodes() {
        return nodes;
    }

    /** The ids of the nodes expanded, in order. */
    public List<String> getExpandedNodeIds() {
        return expandedNodeIds;
    }

    public String getFocusNodeId() {
        return focusNodeId;
    }

    public String getClickedNodeId() {
        return clickedNodeId;
    }
}
