/*
 * Builds lazy-loading organization tree nodes for one organization view from bos_org_structure
 * rows. Every query goes through query, which adds the view filter and sort order. It also gives
 * non-leaf rows an empty child list so they can be expanded later. buildRootTreeNode and
 * buildTreeNodes return TreeNode objects. buildRootNode and build turn the same nodes into maps
 * with id, parentid, text and, for expandable nodes, children.
 */
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织树节点构建
 */
public class OrgTreeBuilder {
    private final OrgTreeParam param;

    public OrgTreeBuilder(OrgTreeParam param) {
        this.param = param;
    }

    /**
     * 根节点（参数 id 的组织，id 为 0 时取视图的根组织）及其第一级下级；视图中没有时为 null
     */
    public TreeNode buildRootTreeNode() {
        long id = param.getId();
        // With id 0 the root is the row whose parent is 0. If several rows match, the first in
        // sort order is taken.
        List<TreeNode> roots = query(id == 0L ? new QFilter("parent", "=", 0L) : new QFilter("org", "=", id));
        if (roots.isEmpty()) {
            return null;
        }
        TreeNode root = roots.get(0);
        // A non-null child list marks a non-leaf root, whose direct children are loaded now so the
        // tree opens one level deep. A leaf root keeps null children.
        if (root.getChildren() != null) {
            root.setChildren(query(new QFilter("parent", "=", Long.parseLong(root.getId()))));
        }
        return root;
    }

    public Map<String, Object> buildRootNode() {
        TreeNode root = buildRootTreeNode();
        return root == null ? null : toMap(root);
    }

    /**
     * 参数 id 的组织在视图中的直接下级节点
     */
    public List<TreeNode> buildTreeNodes() {
        return query(new QFilter("parent", "=", param.getId()));
    }

    public List<Map<String, Object>> build() {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (TreeNode node : buildTreeNodes()) {
            maps.add(toMap(node));
        }
        return maps;
    }

    /**
     * 视图中的组织节点，按组织结构排序；非叶子节点的下级为空列表，待展开时加载
     */
    private List<TreeNode> query(QFilter filter) {
        // A blank view number falls back to "01". The node-name format is read from configuration
        // on every call.
        String viewNumber = StringUtils.isBlank(param.getOrgViewNumber()) ? "01" : param.getOrgViewNumber();
        QFilter[] filters = new QFilter[] { OrgViewUtils.getOrgViewFilter(viewNumber), filter };
        String format = OrgTreeUtils.getOrgTreeNodeFormat();
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure",
                "org, parent, org.number number, org.name name, isleaf", filters, OrgUtils.getOrgStructureSortFields())) {
            TreeNode node = new TreeNode(String.valueOf(row.getLong("parent")), String.valueOf(row.getLong("org")),
                OrgTreeUtils.formatOrgTreeNodeName(row.getString("number"), row.getString("name"), format));
            // Leaf rows keep null children, which toMap turns into a map without a children key.
            if (!row.getBoolean("isleaf")) {
                node.setChildren(new ArrayList<>());
            }
            nodes.add(node);
        }
        return nodes;
    }

    private static Map<String, Object> toMap(TreeNode node) {
        Map<String, Object> map = new HashMap<>(4);
        map.put("id", node.getId());
        map.put("parentid", node.getParentid());
        map.put("text", node.getText());
        if (node.getChildren() != null) {
            List<Map<String, Object>> children = new ArrayList<>();
            for (TreeNode child : node.getChildren()) {
                children.add(toMap(child));
            }
            map.put("children", children);
        }
        return map;
    }
}
