/*
 * Describes a query for root organizations: view ids and organization ids to search, plus flags to
 * include disabled or frozen roots, both false unless set.
 */
package kd.bos.org.model;

import java.util.HashSet;
import java.util.Set;

/**
 * 根组织查询：视图与可选的组织，默认不含禁用和冻结的根
 */
public class RootOrgQuery {
    /**
     * The sets are final and the getters return them directly, so callers add ids through
     * getViewIds() and getOrgIds(); duplicate ids collapse into one.
     */
    private final Set<Long> viewIds = new HashSet<>();
    private final Set<Long> orgIds = new HashSet<>();
    private boolean includeDisabled;
    private boolean includeFrozen;

    public RootOrgQuery() {
    }

    public RootOrgQuery(long viewId) {
        viewIds.add(viewId);
    }

    public Set<Long> getViewIds() {
        return viewIds;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public boolean isIncludeDisabled() {
        return includeDisabled;
    }

    public void setIncludeDisabled(boolean includeDisabled) {
        this.includeDisabled = includeDisabled;
    }

    public boolean isIncludeFrozen() {
        return includeFrozen;
    }

    public void setIncludeFrozen(boolean includeFrozen) {
        this.includeFrozen = includeFrozen;
    }
}
