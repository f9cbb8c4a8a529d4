/*
 * Diffs organizations before and after a save and hands each non-empty diff to the context's
 * change data. compare walks the target list, pairs each target with its source by id, builds the
 * property part with the field-level compare, and builds the structure part with compareStructure,
 * which pairs rows by view id string. The same field-level compare serves updates, additions and
 * deletions by putting a blank object of the same entity type in place of the missing side.
 */
package kd.bos.org.opplugin.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.opplugin.model.OrgOpContext;
import kd.bos.org.utils.DynamicObjectUtils;

/**
 * 组织比较器：比较保存前的组织（源）与待保存的组织（目标），变更记入操作上下文。
 * 一个组织的变更为 {"property": {属性: {newValue, oldValue}}, "structure": {"property"|"add"|"delete": {视图ID: {属性: {newValue, oldValue}}}}}，
 * 引用属性取其ID；源中没有的组织记为 add，其余记为 update
 */
public class OrgComparator {

    private final OrgOpContext orgOpContext;
    /**
     * Keyed by org id; compare looks up with a Long, so any other key type never matches and the
     * org is recorded as added.
     */
    private final Map<Object, DynamicObject> sourceOrgMap;
    private final List<DynamicObject> targetOrgList;

    public OrgComparator(OrgOpContext orgOpContext, Map<Object, DynamicObject> sourceOrgMap, List<DynamicObject> targetOrgList) {
        this.orgOpContext = orgOpContext;
        this.sourceOrgMap = sourceOrgMap;
        this.targetOrgList = targetOrgList;
    }

    public void compare() {
        for (DynamicObject targetOrg : targetOrgList) {
            Long orgId = targetOrg.getLong("id");
            DynamicObject sourceOrg = sourceOrgMap.get(orgId);
            // Empty sections are dropped, so an org with no differences records nothing.
            Map<String, Object> orgChange = new LinkedHashMap<>(2);
            putIfNotEmpty(orgChange, "property", compare(sourceOrg, targetOrg));
            putIfNotEmpty(orgChange, "structure", compareStructure(sourceOrg, targetOrg));
            if (!orgChange.isEmpty()) {
                orgOpContext.getChangeDataProvider().addOrgChange(sourceOrg == null ? "add" : "update", orgId, orgChange);
            }
        }
    }

    /**
     * 组织结构行按视图配对：源中没有的行为 add，目标中没有的行为 delete
     */
    private Map<String, Object> compareStructure(DynamicObject sourceOrg, DynamicObject targetOrg) {
        Map<String, DynamicObject> sourceRowMap = new HashMap<>();
        if (sourceOrg != null) {
            for (DynamicObject sourceRow : sourceOrg.getDynamicObjectCollection("structure")) {
                // One source row per view; a second row for the same view replaces the first.
                sourceRowMap.put(getViewId(sourceRow), sourceRow);
            }
        }
        Map<String, Object> updateRows = new LinkedHashMap<>();
        Map<String, Object> addRows = new LinkedHashMap<>();
        for (DynamicObject targetRow : targetOrg.getDynamicObjectCollection("structure")) {
            String viewId = getViewId(targetRow);
            // Removing matched rows leaves only source rows with no target row, which become
            // deletions.
            DynamicObject sourceRow = sourceRowMap.remove(viewId);
            // A row new to a view is compared with a blank row, so only its non-default values are
            // listed, each with newValue alone.
            putIfNotEmpty(sourceRow == null ? addRows : updateRows, viewId, compare(sourceRow, targetRow));
        }
        Map<String, Object> deleteRows = new LinkedHashMap<>();
        for (Map.Entry<String, DynamicObject> entry : sourceRowMap.entrySet()) {
            putIfNotEmpty(deleteRows, entry.getKey(), compare(entry.getValue(), null));
        }
        Map<String, Object> structureChange = new LinkedHashMap<>(3);
        putIfNotEmpty(structureChange, "property", updateRows);
        putIfNotEmpty(structureChange, "add", addRows);
        putIfNotEmpty(structureChange, "delete", deleteRows);
        return structureChange;
    }

    /**
     * 逐个属性比较（主键与分录除外）；源或目标为 null 时与默认值比较，只记另一方的值
     */
    private Map<String, Object> compare(DynamicObject source, DynamicObject target) {
        // The blank object supplies both the default values and the property list; at least one of
        // source and target must be non-null.
        DynamicObject blank = new DynamicObject((target == null ? source : target).getDataEntityType());
        Map<String, Object> propertyChange = new LinkedHashMap<>();
        for (String name : blank.getDataEntityType().getProperties().keySet()) {
            Object newValue = DynamicObjectUtils.getValue(target == null ? blank : target, name);
            Object oldValue = DynamicObjectUtils.getValue(source == null ? blank : source, name);
            // Collection values such as the structure entry are left to compareStructure, and id
            // never counts as a change.
            if ("id".equals(name) || newValue instanceof DynamicObjectCollection || Objects.equals(newValue, oldValue)) {
                continue;
            }
            Map<String, Object> valueChange = new HashMap<>(2);
            // A deleted row therefore gets only oldValue, and an added one only newValue.
            if (target != null) {
                valueChange.put("newValue", newValue);
            }
            if (source != null) {
                valueChange.put("oldValue", oldValue);
            }
            propertyChange.put(name, valueChange);
        }
        return propertyChange;
    }

    private static String getViewId(DynamicObject structureRow) {
        return String.valueOf(structureRow.getLong("view"));
    }

    private static void putIfNotEmpty(Map<String, Object> map, String key, Map<String, Object> value) {
        if (!value.isEmpty()) {
            map.put(key, value);
        }
    }
}
