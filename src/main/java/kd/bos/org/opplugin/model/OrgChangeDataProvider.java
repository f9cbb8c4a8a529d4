/*
 * Accumulates organization changes grouped first by operation and then by org id, in insertion
 * order; ids are stored as strings, so adding the same org again under one operation replaces its
 * earlier change.
 */
package kd.bos.org.opplugin.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 组织变更数据：操作（add 新增组织、update 修改组织）→ 组织ID → 该组织的变更
 */
public class OrgChangeDataProvider {

    private final Map<String, Map<String, Object>> changeData = new LinkedHashMap<>(2);

    public void addOrgChange(String operation, Object orgId, Map<String, Object> orgChange) {
        changeData.computeIfAbsent(operation, k -> new LinkedHashMap<>()).put(String.valueOf(orgId), orgChange);
    }

    /**
     * 作为操作参数 orgApiChangeData 的内容
     */
    public Map<String, Map<String, Object>> convertToOperationParam() {
        // Returns the live map rather than a copy, so later addOrgChange calls show up in it.
        return changeData;
    }
}
