/*
 * Writes audit rows to t_org_structure_his through batched SQL inserts on the basedata route.
 * Changed organizations get one U row per bos_org_structure row, copying the structure fields;
 * deleted ones get one D row holding only the org id. Every row gets a new id from DB.genLongIds
 * and the current user from RequestContext. All rows in a batch share one timestamp.
 */
package kd.bos.org.history;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织结构历史（t_org_structure_his）：U 为变更后的组织结构行，D 为已删除的组织
 */
public class OrgHistoryUtils {
    private static final String TABLE = "t_org_structure_his";

    /**
     * 组织在各视图下的组织结构行各记一行历史
     */
    public static void saveOrgStructureHistory(List<Long> orgIds) {
        QFilter[] filters = new QFilter[] { new QFilter("org", "in", orgIds) };
        // An org with structure rows in three views yields three history rows.
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_org_structure",
                "id,org,view,parent,longnumber,fullname,level,isleaf,isfreeze,ishr,enable", filters);
        // One id per fetched row, so ids and rows have equal length and the loop can index both.
        long[] ids = DB.genLongIds(TABLE, rows.size());
        long userId = RequestContext.get().getCurrUserId();
        // Taken once, so every row in the batch carries the same time.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List<Object[]> params = new ArrayList<>(rows.size());
        for (int i = 0; i < ids.length; i++) {
            DynamicObject row = rows.get(i);
            // Fifteen values in the same order as the column list of the insert below; level is
            // read with get, keeping whatever type the query returned.
            params.add(new Object[] { ids[i], "U", row.getLong("org"), row.getLong("id"), row.getLong("view"),
                    row.getLong("parent"), row.getString("longnumber"), row.getString("fullname"), row.get("level"),
                    row.getBoolean("isleaf"), row.getBoolean("isfreeze"), row.getBoolean("ishr"),
                    row.getBoolean("enable"), userId, now });
        }
        DB.executeBatch(DBRoute.basedata, "insert into " + TABLE + " (fid, foperation, forgid, fstructureid, fviewid, "
                + "fparentid, flongnumber, ffullname, flevel, fisleaf, fisfreeze, fishr, fenable, fmodifierid, "
                + "fmodifytime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", params);
    }

    /**
     * 每个已删除的组织记一行历史
     */
    public static void saveOrgDeleteHistory(List<Long> orgIds) {
        // Ids match orgIds one to one by index.
        long[] ids = DB.genLongIds(TABLE, orgIds.size());
        long userId = RequestContext.get().getCurrUserId();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        List<Object[]> params = new ArrayList<>(orgIds.size());
        for (int i = 0; i < ids.length; i++) {
            // Columns not listed in the insert below are left to the table's defaults.
            params.add(new Object[] { ids[i], "D", orgIds.get(i), userId, now });
        }
        DB.executeBatch(DBRoute.basedata, "insert into " + TABLE
                + " (fid, foperation, forgid, fmodifierid, fmodifytime) values (?, ?, ?, ?, ?)", params);
    }
}
