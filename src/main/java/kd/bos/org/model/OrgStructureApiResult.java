/*
 * Plain mutable result holding one organization's structure in one view: the view by id and
 * number, and the organization's long number and full name there. Fields start at 0 or null and
 * change only through the setters.
 */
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

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getViewId() {
        return viewId;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
