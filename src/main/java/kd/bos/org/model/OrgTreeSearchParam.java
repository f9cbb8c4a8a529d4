/*
 * Carries the inputs of a search in a lazily loaded organization tree: search text, view number,
 * the click-node and search-by-id flags, the tree control and a cache key for the root node. Each
 * constructor sets only one of listView and formView, and getView picks whichever is non-null,
 * preferring the list view. Every other field is filled through setters after construction, and
 * the getters return the values as set, with no defaults.
 */
package kd.bos.org.model;

import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.ListView;

/**
 * 懒加载组织树的搜索参数
 */
public class OrgTreeSearchParam {
    private ListView listView;
    private IFormView formView;
    private String searchText;
    private String orgViewNumber;
    private boolean clickNode;
    private boolean searchById;
    private TreeView treeView;
    private String rootNodeCacheKey;

    /**
     * Built from a list view; formView stays null, so getView returns this list view.
     */
    public OrgTreeSearchParam(Object owner, ListView listView, Object event) {
        this.listView = listView;
    }

    /**
     * Built from a form view; listView stays null, so getView falls back to this form view.
     */
    public OrgTreeSearchParam(Object owner, IFormView formView, Object event, Object arg3, Object arg4) {
        this.formView = formView;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    public void setClickNode(boolean clickNode) {
        this.clickNode = clickNode;
    }

    public void setSearchById(boolean searchById) {
        this.searchById = searchById;
    }

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
    }

    public void setRootNodeCacheKey(String rootNodeCacheKey) {
        this.rootNodeCacheKey = rootNodeCacheKey;
    }

    /**
     * 显示搜索结果的视图：列表视图，否则表单视图
     */
    public IFormView getView() {
        return listView != null ? listView : formView;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public boolean isClickNode() {
        return clickNode;
    }

    public boolean isSearchById() {
        return searchById;
    }

    public TreeView getTreeView() {
        return treeView;
    }

    public String getRootNodeCacheKey() {
        return rootNodeCacheKey;
    }
}
