/*
 * Per-view data held in OrgParam.multiViewMap: the parent id and a map of extra structure
 * properties.
 */
package kd.bos.org.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 组织在一个视图中的上级与结构属性，parentId 为 0 表示根
 */
public class OrgDutyView {
    private long parentId;
    /**
     * No setter, so callers fill the map that getPropertyMap returns.
     */
    private Map<String, Object> propertyMap = new HashMap<>();

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Map<String, Object> getPropertyMap() {
        return propertyMap;
    }
}
