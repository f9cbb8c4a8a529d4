/*
 * Builds a small tree in view 01 (A and B under the root, A1 under A) before each test, then
 * checks IOrgService's tree-node and map builders, the lazy-load searches for list and form views,
 * and node-name formatting. The searches are judged by the focus, clicks, loaded nodes, expanded
 * ids and notifications left on the TreeView and the calling view.
 */
package kd.bos.org.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.org.OrgTestBase;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.service.ServiceFactory;

class OrgTreeTest extends OrgTestBase {
    private IOrgService service;
    private long alpha;
    private long alphaOne;
    private long beta;

    @BeforeEach
    void addTree() {
        service = ServiceFactory.getService(IOrgService.class);
        alpha = add("A", "Alpha", 100000);
        alphaOne = add("A1", "Alpha one", alpha);
        beta = add("B", "Beta", 100000);
    }

    /**
     * Uses setDuty and setParentId instead of the view map that OrgServiceSaveTest.param fills.
     */
    private long add(String number, String name, long parentId) {
        OrgParam param = new OrgParam();
        param.setNumber(number);
        param.setName(name);
        param.setDuty("01");
        param.setParentId(parentId);
        service.add(param);
        assertTrue(param.isSuccess(), param.getMsg());
        return param.getId();
    }

    /**
     * An id of 0 asks for the view's root, and treeNodes picks TreeNode objects over plain maps.
     */
    private static OrgTreeParam treeParam(long id, boolean treeNodes) {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber("01");
        param.setId(id);
        param.setReturnTreeNodeOrMap(treeNodes);
        return param;
    }

    private static List<String> ids(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        nodes.forEach(node -> ids.add(node.getId()));
        return ids;
    }

    @Test
    void buildsTheRootAndTheChildrenOfANodeAsTreeNodesAndAsMaps() {
        // Switching the format makes node texts show both number and name.
        sql("update t_org_config set ftreenodeformat = '{number} {name}'");

        TreeNode root = (TreeNode) service.getTreeRootNodeMapById(treeParam(0, true)).get("data");
        assertEquals("100000", root.getId());
        assertEquals("ROOT Root", root.getText());
        assertEquals(List.of("" + alpha, "" + beta), ids(root.getChildren()));
        // A, which has a child, gets an empty children list, while leaf B gets null; children
        // below the first level are not loaded.
        assertEquals(List.of(), root.getChildren().get(0).getChildren());
        assertNull(root.getChildren().get(1).getChildren());

        Map<String, Object> rootMap = service.getTreeRootNodeMapById(treeParam(alpha, false));
        assertEquals("A Alpha", rootMap.get("text"));
        // In map form each child carries only id, parentid and text.
        assertEquals(List.of(Map.of("id", "" + alphaOne, "parentid", "" + alpha, "text", "A1 Alpha one")),
            rootMap.get("children"));

        List<Map<String, Object>> nodes = service.getTreeChildrenMap(treeParam(alpha, true));
        // With treeNodes set, the TreeNode list sits under data in the first map.
        assertEquals(List.of("" + alphaOne), ids((List<TreeNode>) nodes.get(0).get("data")));
        assertEquals(List.of("" + alpha, "" + beta), service.getTreeChildrenMap(treeParam(100000, false))
            .stream().map(node -> node.get("id")).toList());

        OrgTreeParam otherView = treeParam(0, false);
        otherView.setOrgViewNumber("15");
        // No root is expected in view 15, so the call returns null.
        assertNull(service.getTreeRootNodeMapById(otherView));
    }

    @Test
    void aListViewSearchExpandsThePathGoesOnToTheNextMatchAndSaysWhenNothingIsFound() {
        ListView listView = new ListView();
        TreeView treeView = new TreeView();
        Map<String, Object> param = new HashMap<>();
        param.put("view", listView);
        param.put("treeView", treeView);
        param.put("searchText", "Alpha");

        // Each call moves to the next match for Alpha: first A, then A1, loading A1 and expanding
        // the root and A on the way; a third call wraps back to A.
        service.listViewLazyLoadTreeSearch(param);
        assertEquals("" + alpha, treeView.getFocusNodeId());
        service.listViewLazyLoadTreeSearch(param);
        assertEquals("" + alphaOne, treeView.getFocusNodeId());
        assertEquals(List.of("" + alpha, "" + beta, "" + alphaOne), new ArrayList<>(treeView.getNodes().keySet()));
        // The root appears twice because each of the first two searches expands it.
        assertEquals(List.of("100000", "100000", "" + alpha), treeView.getExpandedNodeIds());
        service.listViewLazyLoadTreeSearch(param);
        assertEquals("" + alpha, treeView.getFocusNodeId());
        // Without clickNode no node is clicked, and no notification is raised while a match
        // exists.
        assertNull(treeView.getClickedNodeId());
        assertTrue(listView.getNotifications().isEmpty());

        param.put("searchText", "Gamma");
        // No org matches Gamma, so a notification with key OrgTreeUtils_0 is raised and focus
        // stays on A.
        service.listViewLazyLoadTreeSearch(param);
        assertEquals(List.of("OrgTreeUtils_0"), listView.getNotifications());
        assertEquals("" + alpha, treeView.getFocusNodeId());
    }

    @Test
    void aFormViewSearchByIdLoadsOnlyWhatTheCachedRootLacksAndClicksTheNode() {
        FormView formView = new FormView();
        TreeView treeView = new TreeView();
        // The cached root already holds A and B, so finding A1 by id only needs A1 loaded.
        formView.getPageCache().put("root", JSON.toJSONString(service.getTreeRootNodeMapById(treeParam(0, true)).get("data")));
        Map<String, Object> param = new HashMap<>();
        param.put("view", formView);
        param.put("treeView", treeView);
        param.put("searchText", "" + alphaOne);
        param.put("searchById", true);
        param.put("clickNode", true);
        param.put("rootNodeCacheKey", "root");

        service.formViewLazyLoadTreeSearch(param);

        // Only A1 is added to the tree view, it is clicked because clickNode is set, and the
        // cached root is rewritten with A1 under A.
        assertEquals(List.of("" + alphaOne), new ArrayList<>(treeView.getNodes().keySet()));
        assertEquals("" + alphaOne, treeView.getClickedNodeId());
        TreeNode cached = JSON.parseObject(formView.getPageCache().get("root"), TreeNode.class);
        assertEquals(List.of("" + alphaOne), ids(cached.getTreeNode("" + alpha).getChildren()));
        assertFalse(formView.getNotifications().contains("OrgTreeUtils_0"));
    }

    @Test
    void formatsNodeNamesWithTheConfiguredOrAGivenFormat() {
        // The configured default shows the name alone.
        assertEquals("{name}", service.getOrgTreeNodeFormat());
        assertEquals("Alpha", service.formatOrgTreeNodeName("A", "Alpha"));

        sql("update t_org_config set ftreenodeformat = '{number} {name}'");
        assertEquals("{number} {name}", service.getOrgTreeNodeFormat());
        assertEquals("A Alpha", service.formatOrgTreeNodeName("A", "Alpha"));
        // A given format wins over the configured one, and a blank given format gives the bare
        // name rather than the configured number and name.
        assertEquals("Alpha (A)", service.formatOrgTreeNodeName("A", "Alpha", "{name} ({number})"));
        assertEquals("Alpha", service.formatOrgTreeNodeName("A", "Alpha", " "));
    }
}
