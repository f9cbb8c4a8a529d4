/*
 * Pairs the multiRoot flag with an OrgSeparation.
 */
package kd.bos.org.model;

/**
 * 组织配置：是否多根与分隔符
 */
public class OrgConfig {
    private boolean multiRoot;
    /**
     * Created together with the config and never replaced; callers change it through the object
     * getOrgSeparation returns.
     */
    private final OrgSeparation orgSeparation = new OrgSeparation();

    public boolean isMultiRoot() {
        return multiRoot;
    }

    public void setMultiRoot(boolean multiRoot) {
        this.multiRoot = multiRoot;
    }

    public OrgSeparation getOrgSeparation() {
        return orgSeparation;
    }
}
