/*
 * Parameters for a subordinate organization query: a view given by id or by number, the
 * organizations to start from, and flags to include the starting organizations and disabled ones.
 */
package kd.bos.org.model;

import java.util.List;

/**
 * 下级组织查询：按视图 id，或 id 为 0 时按视图编码
 */
public class SubOrgParam {
    private long viewId;
    private String viewNumber;
    /**
     * Stored as passed, not copied, and fixed after construction; later changes to the caller's
     * list show up here.
     */
    private final List<Long> orgIds;
    private boolean includeCurOrg;
    private boolean includeDisable;

    /**
     * Sets viewNumber and leaves viewId at 0; the other constructor sets viewId and leaves
     * viewNumber null.
     */
    public SubOrgParam(String viewNumber, List<Long> orgIds) {
        this.viewNumber = viewNumber;
        this.orgIds = orgIds;
    }

    public SubOrgParam(long viewId, List<Long> orgIds) {
        this.viewId = viewId;
        this.orgIds = orgIds;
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

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public boolean isIncludeCurOrg() {
        return includeCurOrg;
    }

    public void setIncludeCurOrg(boolean includeCurOrg) {
        this.includeCurOrg = includeCurOrg;
    }

    public boolean isIncludeDisable() {
        return includeDisable;
    }

    public void setIncludeDisable(boolean includeDisable) {
        this.includeDisable = includeDisable;
    }
}
