/*
 * Supports organization tree display: it reads the node-name format from configuration, formats
 * node texts and searches a lazily loaded TreeView. searchFromLazyOrgTree queries matching
 * organizations in one view, picks one by a search index kept in the page cache, and passes it to
 * showNode. showNode walks parent links up to the root, loads and expands each level through
 * OrgTreeBuilder, then focuses the node. The page cache holds the last search text and index, and
 * optionally a JSON copy of the root node under a key the caller supplies, which showNode keeps up
 * to date.
 */
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织树工具类
 */
public class OrgTreeUtils {
    /** 默认的节点名称格式：只显示名称 */
    private static final String DEFAULT_FORMAT = "{name}";
    private static final String SEARCH_TEXT = "orgtreesearchtext";
    private static final String SEARCH_INDEX = "orgtreesearchindex";

    /**
     * 组织树节点名称格式，取组织配置的 treenodeformat，{number} 为编码，{name} 为名称
     */
    public static String getOrgTreeNodeFormat() {
        // Only the configuration row with ID 1 is read. A missing row or a blank value falls back
        // to DEFAULT_FORMAT.
        DynamicObjectCollection configs = QueryServiceHelper.query("bos_org_config", "treenodeformat",
            new QFilter[] { new QFilter("id", "=", 1L) });
        String format = configs.isEmpty() ? null : configs.get(0).getString("treenodeformat");
        return StringUtils.isBlank(format) ? DEFAULT_FORMAT : format;
    }

    public static String formatOrgTreeNodeName(String number, String name, String format) {
        String pattern = StringUtils.isBlank(format) ? DEFAULT_FORMAT : format;
        // Example: format "{number} {name}", number "A1" and name "Head" give "A1 Head". A null
        // number or name becomes an empty string.
        return pattern.replace("{number}", number == null ? "" : number).replace("{name}", name == null ? "" : name);
    }

    /**
     * 在懒加载的组织树中搜索组织：展开到组织的路径并定位到它；同一文本再次搜索时定位到下一个匹配的组织
     */
    public static void searchFromLazyOrgTree(OrgTreeSearchParam searchParam) {
        String text = searchParam.getSearchText();
        TreeView treeView = searchParam.getTreeView();
        if (StringUtils.isBlank(text) || treeView == null) {
            return;
        }
        String viewNumber = StringUtils.isBlank(searchParam.getOrgViewNumber()) ? "01" : searchParam.getOrgViewNumber();
        // A search by ID parses the trimmed text as a long. Otherwise the text may appear anywhere
        // in the number or the name.
        QFilter filter = searchParam.isSearchById() ? new QFilter("org", "=", Long.valueOf(text.trim()))
            : new QFilter("org.number", "like", "%" + text + "%").or(new QFilter("org.name", "like", "%" + text + "%"));
        DynamicObjectCollection matches = QueryServiceHelper.query("bos_org_structure",
            "org, parent, org.number number, org.name name",
            new QFilter[] { OrgViewUtils.getOrgViewFilter(viewNumber), filter }, OrgUtils.getOrgStructureSortFields());
        IFormView view = searchParam.getView();
        IPageCache pageCache = view.getPageCache();
        // With no match a tip is shown, and the cached search text and index are left as they
        // were.
        if (matches.isEmpty()) {
            view.showTipNotification(ResManager.getKDString("OrgTreeUtils_0", "bos-mservice-org", new Object[0]));
            return;
        }
        int index = 0;
        // Repeating the same text moves to the next match and wraps: with 3 matches and cached
        // index 2, (2 + 1) % 3 gives 0. New text starts at 0.
        if (text.equals(pageCache.get(SEARCH_TEXT))) {
            index = (Integer.parseInt(pageCache.get(SEARCH_INDEX)) + 1) % matches.size();
        }
        pageCache.put(SEARCH_TEXT, text);
        pageCache.put(SEARCH_INDEX, String.valueOf(index));
        DynamicObject match = matches.get(index);
        String parentId = String.valueOf(match.getLong("parent"));
        showNode(searchParam, viewNumber, new TreeNode(parentId, String.valueOf(match.getLong("org")),
            formatOrgTreeNodeName(match.getString("number"), match.getString("name"), getOrgTreeNodeFormat())));
    }

    /**
     * 加载并展开从根到节点上级的路径，再定位到节点；缓存的根节点记下已加载的下级
     */
    private static void showNode(OrgTreeSearchParam searchParam, String viewNumber, TreeNode node) {
        List<Long> path = new ArrayList<>();
        // Walks upward from the node's parent, inserting each ID at the front, so the path runs
        // root first. The walk stops at a parent of 0, which getParentId also returns for an
        // organization missing from the view. Example: parents 30, 20, 10, then 0 give [10, 20,
        // 30].
        for (long id = Long.parseLong(node.getParentid()); id != 0L; id = getParentId(viewNumber, id)) {
            path.add(0, id);
        }
        TreeView treeView = searchParam.getTreeView();
        IPageCache pageCache = searchParam.getView().getPageCache();
        String cacheKey = searchParam.getRootNodeCacheKey();
        String rootJson = cacheKey == null ? null : pageCache.get(cacheKey);
        TreeNode root = rootJson == null ? null : JSON.parseObject(rootJson, TreeNode.class);
        OrgTreeParam treeParam = new OrgTreeParam();
        treeParam.setOrgViewNumber(viewNumber);
        for (Long id : path) {
            String nodeId = String.valueOf(id);
            TreeNode cached = root == null ? null : root.getTreeNode(nodeId);
            // Children are queried only when the cached root lacks this node or has none loaded
            // for it. Loaded children are stored on the cached node, so a later search through the
            // same level skips the query.
            if (cached == null || cached.getChildren() == null || cached.getChildren().isEmpty()) {
                treeParam.setId(id);
                List<TreeNode> children = new OrgTreeBuilder(treeParam).buildTreeNodes();
                treeView.addNodes(children);
                if (cached != null) {
                    cached.setChildren(children);
                }
            }
            treeView.expand(nodeId);
        }
        // Writes the root back so the cache includes the levels just loaded.
        if (root != null) {
            pageCache.put(cacheKey, JSON.toJSONString(root));
        }
        treeView.focusNode(node);
        if (searchParam.isClickNode()) {
            treeView.treeNodeClick(node.getParentid(), node.getId());
        }
    }

    private static long getParentId(String viewNumber, long orgId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_org_structure", "parent",
            new QFilter[] { OrgViewUtils.getOrgViewFilter(viewNumber), new QFilter("org", "=", orgId) });
        // Returns 0 for an organization with no row in the view, which ends the path walk.
        return rows.isEmpty() ? 0L : rows.get(0).getLong("parent");
    }
}
