package kd.bos.org.model;

/**
 * 组织在一个视图中的结构信息
 */
public class OrgStructureApiResult {
    private long orgId;
    private long viewId;
    private String viewNumber;
    private String longNumber;
    private String fullName;

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
