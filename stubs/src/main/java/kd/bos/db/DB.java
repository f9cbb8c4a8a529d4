// Stand-in of the platform's kd.bos.db.DB, written for this module: raw SQL on the stand-in H2 database, without checked exceptions.
package kd.bos.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.exception.KDException;

public final class DB {

    /** JDBC timestamp escape as the module writes it: {ts'2025-08-18  00:00:00'}. */
    private static final Pattern TS_ESCAPE = Pattern.compile("\\{ts\\s*'(\\d{4}-\\d{2}-\\d{2})\\s+([0-9:.]+)'\\s*}");

    private DB() {
    }

    public static void execute(DBRoute route, String sql) {
        execute(route, sql, null);
    }

    public static void execute(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
        } catch (SQLException e) {
            throw fail(sql, e);
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    /**
     * The route is ignored and every query runs on the calling thread's H2 connection; on the
     * platform the route picks the database the SQL goes to.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw fail(sql, e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return;
        }
        try (PreparedStatement ps = prepare(sql, null)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw fail(sql, e);
        }
    }

    public static long genLongId(String name) {
        return genLongIds(name, 1)[0];
    }

    /** Ids of every table come from the one sequence t_bos_idseq. */
    public static long[] genLongIds(String name, int count) {
        long[] ids = new long[count];
        if (count <= 0) {
            return ids;
        }
        return query(DBRoute.basedata, "SELECT NEXT VALUE FOR t_bos_idseq FROM SYSTEM_RANGE(1, ?)",
                new Object[] { count }, rs -> {
                    for (int i = 0; rs.next(); i++) {
                        ids[i] = rs.getLong(1);
                    }
                    return ids;
                });
    }

    public static String[] genStringIds(String name, int count) {
        long[] ids = genLongIds(name, count);
        String[] strIds = new String[count];
        for (int i = 0; i < count; i++) {
            strIds[i] = Long.toString(ids[i], 36).toUpperCase();
        }
        return strIds;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        String text = TS_ESCAPE.matcher(sql.trim()).replaceAll("TIMESTAMP '$1 $2'");
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1);
        }
        PreparedStatement ps = DBStore.connection().prepareStatement(text);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Boolean) {
                value = (Boolean) value ? "1" : "0";
            } else if (value instanceof Character) {
                value = value.toString();
            } else if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)) {
                value = new Timestamp(((Date) value).getTime());
            }
            ps.setObject(i + 1, value);
        }
    }

    private static KDException fail(String sql, Exception e) {
        return new KDException("SQL failed: " + e.getMessage() + " [" + sql + "]", e);
    }
}
