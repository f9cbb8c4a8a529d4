/*
 * Carries the options for IOrgService.getBiz and getView: a custom QFilter, a category and five
 * only-flags. Every flag defaults to false and the filter and category to null. The class only
 * stores these values; it applies none of them.
 */
package kd.bos.org.model;

import kd.bos.orm.query.QFilter;

/**
 * 组织职能类型与视图方案的查询条件
 */
public class BizViewQueryParam {
    private QFilter customFilter;
    private boolean onlyEnable;
    private boolean onlyBaseMaintain;
    private boolean onlyVisible;
    private boolean onlyDefault;
    private boolean onlyBaseType;
    /**
     * Free text; nothing here checks its value.
     */
    private String category;

    public QFilter getCustomFilter() {
        return customFilter;
    }

    public boolean isOnlyEnable() {
        return onlyEnable;
    }

    public boolean isOnlyBaseMaintain() {
        return onlyBaseMaintain;
    }

    public boolean isOnlyVisible() {
        return onlyVisible;
    }

    public boolean isOnlyDefault() {
        return onlyDefault;
    }

    public boolean isOnlyBaseType() {
        return onlyBaseType;
    }

    public String getCategory() {
        return category;
    }

    public void setCustomFilter(QFilter customFilter) {
        this.customFilter = customFilter;
    }

    public void setOnlyEnable(boolean onlyEnable) {
        this.onlyEnable = onlyEnable;
    }

    public void setOnlyBaseMaintain(boolean onlyBaseMaintain) {
        this.onlyBaseMaintain = onlyBaseMaintain;
    }

    public void setOnlyVisible(boolean onlyVisible) {
        this.onlyVisible = onlyVisible;
    }

    public void setOnlyDefault(boolean onlyDefault) {
        this.onlyDefault = onlyDefault;
    }

    public void setOnlyBaseType(boolean onlyBaseType) {
        this.onlyBaseType = onlyBaseType;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
