/*
 * Derives the structure row values of the organizations being saved and keeps the stored hierarchy
 * consistent with them. beginOperationTransaction first populates the instance maps: accepted
 * orgs, their rows, parent keys and stored rows. It then sorts the rows and calls fill for each
 * one; fill recurses into parents saved in the same batch and shifts stored descendants through
 * SQL. updateLeaf runs last because it needs every parent key collected. The maps are never
 * cleared, and fill and updateLeaf read only what beginOperationTransaction has put in them.
 */
package kd.bos.org.opplugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.org.model.OrgSeparation;
import kd.bos.org.utils.OrgViewUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织保存操作插件（bos_org save）：按各视图的上级推算组织结构行的编码、长编码、级次、全称、排序码与叶子标记；
 * 组织的长编码、全称或级次变化时，同视图下级行随之变化，新旧上级行的叶子标记随之更新。
 * 上级先在本次保存的组织中查找，再到库中查找。
 */
public class OrgSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Identifies a structure row by view and organization; with a parent id as orgId, it names the
     * parent's row in that view.
     */
    private record Key(long viewId, long orgId) {
    }

    /**
     * Organizations in this save that passed the number check, by id.
     */
    private final Map<Long, DynamicObject> orgMap = new HashMap<>();
    /** 本次保存的组织结构行 */
    private final Map<Key, DynamicObject> rowMap = new HashMap<>();
    /** 本次保存的组织结构行的上级 */
    private final Set<Key> parentKeys = new HashSet<>();
    /** 本次保存的组织在库中的组织结构行（view, org, parent, level） */
    private final Map<Key, DynamicObject> oldRowMap = new HashMap<>();
    /**
     * Running child count per parent row, seeded from the database the first time that parent is
     * seen.
     */
    private final Map<Key, Integer> childCountMap = new HashMap<>();
    /**
     * Stops a row from being filled twice when it is reached both from the sorted loop and as some
     * child's parent.
     */
    private final Set<DynamicObject> filledRows = new HashSet<>();
    private final OrgSeparation separation = OrgUnitServiceHelper.getOrgSeparation();
    private OperationResult result;

    @Override
    public void beginOperationTransaction(String operationKey, DynamicObject[] orgs, OperateOption option,
            OperationResult result) {
        this.result = result;
        List<Object> orgIds = new ArrayList<>(orgs.length);
        List<Object[]> rows = new ArrayList<>();
        Set<String> numbers = new HashSet<>();
        for (DynamicObject org : orgs) {
            // 编码唯一：本次保存中与库中其他组织均不得重复，空编码不校验
            String number = org.getString("number");
            // Duplicates within the batch are caught by the set before any query, so a second org
            // numbered A is rejected even if no stored org uses A.
            if (StringUtils.isNotBlank(number) && (!numbers.add(number) || QueryServiceHelper.exists("bos_org", new QFilter[] {
                    new QFilter("number", "=", number), new QFilter("id", "!=", org.getPkValue()) }))) {
                result.addValidateError(org.getPkValue(),
                        number + BaseMessage.getMessage("M00067") + BaseMessage.getMessage("M00018"));
                // Rejected orgs stay out of orgMap and rowMap, so their rows are never filled and
                // are not found as parents within this save.
                continue;
            }
            orgIds.add(org.getPkValue());
            orgMap.put(org.getLong("id"), org);
            for (DynamicObject row : org.getDynamicObjectCollection("structure")) {
                rowMap.put(new Key(row.getLong("view"), org.getLong("id")), row);
                // A root row adds a key with parent 0, which updateLeaf skips.
                parentKeys.add(new Key(row.getLong("view"), row.getLong("viewparent")));
                rows.add(new Object[] { org, row });
            }
        }
        // Stored rows are read once for all accepted orgs, so the sort and fill can tell new rows
        // from existing ones.
        QFilter[] filters = new QFilter[] { new QFilter("org", "in", orgIds) };
        for (DynamicObject oldRow : QueryServiceHelper.query("bos_org_structure", "view,org,parent,level", filters)) {
            oldRowMap.put(new Key(oldRow.getLong("view"), oldRow.getLong("org")), oldRow);
        }
        // 上级行先于下级行推算：库中已有的行按原级次，新行在后
        rows.sort(Comparator.comparingInt(pair -> {
            DynamicObject oldRow = oldRowMap.get(new Key(((DynamicObject) pair[1]).getLong("view"),
                    ((DynamicObject) pair[0]).getLong("id")));
            return oldRow == null ? Integer.MAX_VALUE : oldRow.getInt("level");
        }));
        // A new row whose parent is also new still has its parent filled first, because fill
        // recurses into parents found in rowMap.
        for (Object[] pair : rows) {
            fill((DynamicObject) pair[0], (DynamicObject) pair[1]);
        }
        updateLeaf();
    }

    private void fill(DynamicObject org, DynamicObject row) {
        if (!filledRows.add(row)) {
            return;
        }
        long orgId = org.getLong("id");
        long viewId = row.getLong("view");
        long parentId = row.getLong("viewparent");
        String number = org.getString("number");
        // The starting values describe a root row: the org's own number as long number, its own
        // name as full name, and level 1.
        String longNumber = number;
        String fullName = org.getString("name");
        int level = 1;
        if (parentId != 0L) {
            // A parent in this save is filled first, so its new long number, full name and level
            // are used rather than the stored ones.
            DynamicObject parentRow = rowMap.get(new Key(viewId, parentId));
            if (parentRow != null) {
                fill(orgMap.get(parentId), parentRow);
            } else {
                // Otherwise the parent's stored row is read from the database.
                parentRow = currentRow(viewId, parentId);
            }
            if (parentRow == null) {
                // A parent found neither in this save nor in the database leaves the row unfilled,
                // and the error names the view.
                result.addValidateError(org.getPkValue(),
                        OrgMessage.getMessage("M00014", row.getDynamicObject("view").getString("name")));
                return;
            }
            // With separators ! and _: parent long number 01!02 and number 03 give 01!02!03,
            // parent full name Group_Sales and name East give Group_Sales_East, and parent level 2
            // gives level 3.
            longNumber = parentRow.getString("longnumber") + separation.getLongNumberSep() + number;
            fullName = parentRow.getString("fullname") + separation.getFullNameSep() + fullName;
            level = parentRow.getInt("level") + 1;
        }
        // Only orgs that already had a row in this view are read again, now with long number and
        // full name, to compare them with the new values.
        DynamicObject current = oldRowMap.containsKey(new Key(viewId, orgId)) ? currentRow(viewId, orgId) : null;
        if (current != null) {
            // Stored descendants are shifted here, before this row itself is saved by the
            // operation.
            updateSubordinates(viewId, current, longNumber, fullName, level);
        }
        // A sort code is assigned to new rows and to rows whose parent or level changed; any other
        // row keeps the sort code it already has.
        if (current == null || current.getLong("parent") != parentId || current.getInt("level") != level) {
            Key parentKey = new Key(viewId, parentId);
            Integer count = childCountMap.get(parentKey);
            if (count == null) {
                // Counted once per parent; later siblings in the same save use the cached count.
                // For example, two stored children give count 2, so the first new child gets index
                // 3 and the next 4.
                count = QueryServiceHelper.query("bos_org_structure", "id", new QFilter[] {
                        new QFilter("view", "=", viewId), new QFilter("parent", "=", parentId) }).size();
            }
            childCountMap.put(parentKey, ++count);
            long sortCode = OrgViewUtils.getOrgSortCode(level, count);
            // The same value is stored as text in sortcode and as a number in sortnumber.
            row.set("sortcode", String.valueOf(sortCode));
            row.set("sortnumber", sortCode);
        }
        Date now = new Date();
        long userId = RequestContext.get().getCurrUserId();
        // Enable, creator and create time are set only for rows new to this view, while modifier
        // and modify time are set on every fill.
        if (current == null) {
            row.set("enable", Boolean.TRUE);
            row.set("creator", userId);
            row.set("createtime", now);
        }
        row.set("modifier", userId);
        row.set("modifytime", now);
        row.set("number", number);
        row.set("longnumber", longNumber);
        row.set("fullname", fullName);
        row.set("level", level);
    }

    /**
     * 库中该组织同视图的下级行：长编码、全称换用新的前缀，级次与排序码随之增减
     */
    private void updateSubordinates(long viewId, DynamicObject current, String longNumber, String fullName,
            int level) {
        String oldLongNumber = current.getString("longnumber");
        String oldFullName = current.getString("fullname");
        int oldLevel = current.getInt("level");
        // Nothing below changes when long number, full name and level are all unchanged.
        if (oldLongNumber.equals(longNumber) && oldFullName.equals(fullName) && oldLevel == level) {
            return;
        }
        // Matching on the old long number plus the separator limits the update to true
        // descendants: prefix 01!02! matches 01!02!03 but not a row 01!020.
        String prefix = oldLongNumber + separation.getLongNumberSep();
        // The sort number shift is the difference between the level bases, applied unchanged to
        // every descendant.
        long sortShift = OrgViewUtils.getOrgSortCode(level, 0) - OrgViewUtils.getOrgSortCode(oldLevel, 0);
        // Each substring starts right after the old prefix, so the separator and the tail are
        // kept. For example, old 01!02 and new 01!05 turn 01!02!03 into 01!05!03, and flevel moves
        // by level minus oldLevel.
        DB.execute(DBRoute.basedata, "UPDATE t_org_structure SET flongnumber = CONCAT(?, SUBSTRING(flongnumber, ?)),"
                + " ffullname = CONCAT(?, SUBSTRING(ffullname, ?)), flevel = flevel + ?, fsortnumber = fsortnumber + ?,"
                + " fsortcode = CAST(fsortnumber + ? AS VARCHAR(50)) WHERE fviewid = ? AND LEFT(flongnumber, ?) = ?",
                new Object[] { longNumber, oldLongNumber.length() + 1, fullName, oldFullName.length() + 1,
                        level - oldLevel, sortShift, sortShift, viewId, prefix.length(), prefix });
    }

    /**
     * 本次保存的行按有无下级置叶子标记；不在本次保存中的新旧上级行在库中更新
     */
    private void updateLeaf() {
        for (Map.Entry<Key, DynamicObject> entry : rowMap.entrySet()) {
            // Rows in this save get the flag on the object itself and are saved with it.
            entry.getValue().set("isleaf", !hasChildren(entry.getKey()));
        }
        Set<Key> parents = new HashSet<>(parentKeys);
        // Stored parents are included so that a parent which lost its last child through a move is
        // set back to leaf.
        for (DynamicObject oldRow : oldRowMap.values()) {
            parents.add(new Key(oldRow.getLong("view"), oldRow.getLong("parent")));
        }
        for (Key parent : parents) {
            // Parent 0 marks a root and has no row; parents in this save already got the flag in
            // the loop above.
            if (parent.orgId() != 0L && !rowMap.containsKey(parent)) {
                DB.execute(DBRoute.basedata, "UPDATE t_org_structure SET fisleaf = ? WHERE fviewid = ? AND forgid = ?",
                        new Object[] { !hasChildren(parent), parent.viewId(), parent.orgId() });
            }
        }
    }

    /**
     * 下级：本次保存的行中以其为上级的，及库中以其为上级且不在本次保存中的
     */
    private boolean hasChildren(Key key) {
        // A key among this save's parents has a child in this save, so no query is needed.
        if (parentKeys.contains(key)) {
            return true;
        }
        QFilter[] filters = new QFilter[] { new QFilter("view", "=", key.viewId()),
                new QFilter("parent", "=", key.orgId()) };
        for (DynamicObject child : QueryServiceHelper.query("bos_org_structure", "org", filters)) {
            // Stored children that are in this save are skipped because their stored parent may be
            // changing; their new parent is already covered by parentKeys.
            if (!orgMap.containsKey(child.getLong("org"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 库中该组织在该视图的组织结构行的当前值，没有时为 null
     */
    private DynamicObject currentRow(long viewId, long orgId) {
        QFilter[] filters = new QFilter[] { new QFilter("view", "=", viewId), new QFilter("org", "=", orgId) };
        List<DynamicObject> rows = QueryServiceHelper.query("bos_org_structure", "parent,longnumber,fullname,level",
                filters);
        // If several rows match, only the first is used.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
