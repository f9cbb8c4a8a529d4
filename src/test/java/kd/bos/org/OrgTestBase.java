/*
 * Base class for database tests: before every test it reloads the store and clears the request
 * context, and it offers helpers that run SQL on the basedata route, read the first column or the
 * first value of a query, and insert org and structure rows whose master id equals the row id.
 */
package kd.bos.org;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBStore;

/**
 * Each test starts on a freshly loaded database and the default request context.
 */
public abstract class OrgTestBase {

    @BeforeEach
    void resetStore() {
        DBStore.reset();
        // Without this, user or org ids that one test sets on the context would carry over into
        // the next test.
        RequestContext.set(null);
    }

    protected static void sql(String sql, Object... params) {
        DB.execute(DBRoute.basedata, sql, params);
    }

    /** The values of the first column, one per row. */
    protected static List<Object> column(String sql, Object... params) {
        return DB.query(DBRoute.basedata, sql, params, rs -> {
            List<Object> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getObject(1));
            }
            return values;
        });
    }

    protected static Object value(String sql, Object... params) {
        List<Object> values = column(sql, params);
        // Null when the query returns no rows; any later rows are ignored.
        return values.isEmpty() ? null : values.get(0);
    }

    /** An org and its structure row in a view. */
    protected static void org(long id, String number, String name, long patternId, boolean bizOrg) {
        sql("insert into t_org_org (fid, fmasterid, fnumber, fname, forgpatternid, fisbizorg) values (?, ?, ?, ?, ?, ?)",
            id, id, number, name, patternId, bizOrg);
    }

    /**
     * sortCode is stored as text and sortNumber as a number, for example "2000001" and 0 for a
     * level 2 row.
     */
    protected static void row(long id, long viewId, long orgId, long parentId, int level, String sortCode, long sortNumber) {
        sql("insert into t_org_structure (fid, fmasterid, fviewid, forgid, fparentid, flevel, fsortcode, fsortnumber) "
            + "values (?, ?, ?, ?, ?, ?, ?, ?)", id, id, viewId, orgId, parentId, level, sortCode, sortNumber);
    }
}
