/*
 * Keeps the isleaf flag of bos_org_structure rows correct when child organizations change.
 * getParentViewMapByOrgId reads, from the given organizations' own structure rows, the parent each
 * of them has in each view. That map must therefore be taken while those rows still name the old
 * parents. updateParentOrgLeaf then recounts the children of those parents per view and saves only
 * the flags that differ.
 */
package kd.bos.org.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 组织结构叶子节点标志：上级组织在某视图下有下级时不是叶子
 */
public class OrgLeafUtils {
    private static final String STRUCTURE = "bos_org_structure";

    /**
     * 组织在各视图下的上级组织：视图 id（文本）对应上级组织 id，根组织不计
     */
    public static Map<String, List<Long>> getParentViewMapByOrgId(List<Long> orgIds) {
        // Keys are view ids as text, which updateParentOrgLeaf parses back with Long.valueOf.
        Map<String, List<Long>> parentViewMap = new HashMap<>();
        QFilter[] filters = new QFilter[] { new QFilter("org", "in", orgIds) };
        for (DynamicObject row : QueryServiceHelper.query(STRUCTURE, "view,parent", filters)) {
            long parentId = row.getLong("parent");
            // A parent of 0 marks a root row, which has no parent to update.
            if (parentId == 0) {
                continue;
            }
            List<Long> parentIds = parentViewMap.computeIfAbsent(String.valueOf(row.getLong("view")),
                    k -> new ArrayList<>());
            // Skips repeats when several given orgs share a parent in the same view. Example: orgs
            // 11 and 12, both under 5 in view 1, give {"1": [5]}.
            if (!parentIds.contains(parentId)) {
                parentIds.add(parentId);
            }
        }
        return parentViewMap;
    }

    /**
     * 按各视图下当前的下级重算上级组织的叶子标志，只保存有变化的组织结构行
     */
    public static void updateParentOrgLeaf(Map<String, List<Long>> parentViewMap) {
        for (Map.Entry<String, List<Long>> entry : parentViewMap.entrySet()) {
            QFilter viewFilter = new QFilter("view", "=", Long.valueOf(entry.getKey()));
            List<Long> parentIds = entry.getValue();
            // Collects the parents that still have at least one child in this view when the query
            // runs, fetched for all parents of the view in one query.
            Set<Long> parentsWithChildren = new HashSet<>();
            QFilter[] childFilters = new QFilter[] { viewFilter, new QFilter("parent", "in", parentIds) };
            for (DynamicObject child : QueryServiceHelper.query(STRUCTURE, "parent", childFilters)) {
                parentsWithChildren.add(child.getLong("parent"));
            }
            List<DynamicObject> changedRows = new ArrayList<>();
            QFilter[] parentFilters = new QFilter[] { viewFilter, new QFilter("org", "in", parentIds) };
            // Loaded as entity objects rather than queried, because SaveServiceHelper.save needs
            // them; org_id reads the id of the org reference.
            for (DynamicObject row : BusinessDataServiceHelper.load(STRUCTURE, "id,org,isleaf", parentFilters)) {
                // A parent is a leaf only when no structure row in this view names it as parent.
                // Example: parent 5, whose last child moved away, flips isleaf from false to true.
                boolean isLeaf = !parentsWithChildren.contains(row.getLong("org_id"));
                // Unchanged rows are not collected, so a view where no flag changes causes no save
                // call.
                if (row.getBoolean("isleaf") != isLeaf) {
                    row.set("isleaf", isLeaf);
                    changedRows.add(row);
                }
            }
            if (!changedRows.isEmpty()) {
                SaveServiceHelper.save(changedRows.toArray(new DynamicObject[0]));
            }
        }
    }
}
