/*
 * Mutable parameter bean for building an organization tree: the returnTreeNodeOrMap flag, the view
 * number and the organization id to root or expand from. The bean applies no defaults itself, so a
 * null view number and an id of 0 are stored as given for its consumer to interpret.
 */
package kd.bos.org.model;

/**
 * 组织树构建参数
 */
public class OrgTreeParam {
    private boolean returnTreeNodeOrMap;
    /** 组织视图编码，为空时取行政组织视图 01 */
    private String orgViewNumber;
    /** 根节点或要展开节点的组织 id，根节点为 0 时取视图的根组织 */
    private long id;

    public boolean isReturnTreeNodeOrMap() {
        return returnTreeNodeOrMap;
    }

    public void setReturnTreeNodeOrMap(boolean returnTreeNodeOrMap) {
        this.returnTreeNodeOrMap = returnTreeNodeOrMap;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
