/*
 * Gives one operation a single change data provider, created with the context, so every component
 * holding this context adds to the same change data.
 */
package kd.bos.org.opplugin.model;

/**
 * 组织操作上下文：持有本次操作的组织变更数据
 */
public class OrgOpContext {

    private final OrgChangeDataProvider changeDataProvider = new OrgChangeDataProvider();

    public OrgChangeDataProvider getChangeDataProvider() {
        return changeDataProvider;
    }
}
