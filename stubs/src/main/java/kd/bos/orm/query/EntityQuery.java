// Stand-in of the platform's kd.bos.orm.query.EntityQuery, written for this module: turns entity queries, loads, saves and deletes into SQL over the entity metadata.
package kd.bos.orm.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;

public final class EntityQuery {

    private final DynamicObjectType root;
    private final StringBuilder joins = new StringBuilder();
    /** Table alias per joined path ("view", "basedataview.ctrlview", "structure"); the root is t0. */
    private final Map<String, String> aliases = new HashMap<>();
    private final List<Object> params = new ArrayList<>();

    private record Column(String sql, DynamicProperty property) {
    }

    private EntityQuery(DynamicObjectType root) {
        this.root = root;
    }

    /**
     * Rows of the selected fields ("a", "a.b", "a b", "a as b"); a reference yields its id. from and
     * length below 1 mean no offset and no limit.
     */
    public static DataSet select(String entityName, String selectFields, QFilter[] filters, String orderBy, int from,
            int length) {
        EntityQuery q = new EntityQuery(EntityMetadataCache.getDataEntityType(entityName));
        List<String> names = new ArrayList<>();
        List<Column> columns = new ArrayList<>();
        StringJoiner select = new StringJoiner(", ", "SELECT ", "");
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                Column column = q.column(words[0]);
                columns.add(column);
                names.add(words[words.length - 1]);
                select.add(column.sql);
            }
        }
        String where = q.where(filters);
        String order = q.orderBy(orderBy);
        String sql = select + q.from() + where + order + (from > 0 ? " OFFSET " + from + " ROWS" : "")
                + (length > 0 ? " FETCH FIRST " + length + " ROWS ONLY" : "");
        // Every query in this stub runs on DBRoute.basedata, whatever the entity, while on the
        // platform each entity's own database route decides where its rows are read.
        List<Object[]> rows = DB.query(DBRoute.basedata, sql, q.params.toArray(), rs -> {
            List<Object[]> list = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = read(rs, i + 1, columns.get(i).property);
                }
                list.add(row);
            }
            return list;
        });
        return new DataSet(names.toArray(new String[0]), rows);
    }

    /** Ids of the matching objects, each once, in the given order or else by id. */
    public static List<Object> ids(DynamicObjectType type, QFilter[] filters, String orderBy) {
        EntityQuery q = new EntityQuery(type);
        String where = q.where(filters);
        String order = orderBy == null || orderBy.isBlank() ? " ORDER BY t0.fid" : q.orderBy(orderBy);
        return DB.query(DBRoute.basedata, "SELECT t0.fid" + q.from() + where + order, q.params.toArray(), rs -> {
            LinkedHashSet<Object> ids = new LinkedHashSet<>();
            while (rs.next()) {
                ids.add(rs.getObject(1));
            }
            return new ArrayList<>(ids);
        });
    }

    /** Whole objects with their entries, in the order of the ids; unknown ids are left out. */
    public static List<DynamicObject> load(DynamicObjectType type, Collection<?> ids) {
        Map<Object, DynamicObject> byId = new HashMap<>();
        for (DynamicObject obj : read(type, "fid", ids, new ArrayList<>())) {
            byId.put(obj.getPkValue(), obj);
        }
        List<DynamicObject> list = new ArrayList<>(ids.size());
        for (Object id : ids) {
            DynamicObject obj = byId.get(Long.valueOf(id.toString()));
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }

    /** Inserts or updates the objects and their entries in one transaction; an id 0 gets a new id. */
    public static void save(DynamicObject[] objs) {
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject obj : objs) {
                    write(obj, null);
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    /** Deletes the objects with those ids and their entries; returns how many there were. */
    public static int delete(DynamicObjectType type, Collection<?> ids) {
        List<Object> found = ids(type, new QFilter[] { new QFilter("id", "in", ids) }, null);
        if (!found.isEmpty()) {
            deleteRows(type, "fid IN (" + marks(found.size()) + ")", found);
        }
        return found.size();
    }

    /** Rows as plain objects keyed by the field names of the data set. */
    public static DynamicObjectCollection toPlain(DataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType("plain");
        DynamicObjectCollection list = new DynamicObjectCollection(type);
        String[] names = dataSet.getFieldNames();
        for (Row row : dataSet) {
            DynamicObject obj = list.addNew();
            for (String name : names) {
                obj.set(name, row.get(name));
            }
        }
        return list;
    }

    private Column column(String path) {
        DynamicObjectType type = root;
        String alias = "t0";
        String prefix = "";
        String[] names = path.trim().split("\\.");
        for (int i = 0;; i++) {
            DynamicProperty prop = type.getProperty(names[i]);
            boolean last = i == names.length - 1;
            if (prop == null || (last ? prop.kind == DynamicProperty.ENTRY
                    : prop.kind != DynamicProperty.REFERENCE && prop.kind != DynamicProperty.ENTRY)) {
                throw new KDException("Entity " + root.getName() + " has no field " + path);
            }
            if (last) {
                return new Column(alias + "." + prop.column, prop);
            }
            DynamicObjectType next = prop.getTargetType();
            prefix = prefix + "." + names[i];
            String nextAlias = aliases.get(prefix);
            if (nextAlias == null) {
                nextAlias = "t" + (aliases.size() + 1);
                aliases.put(prefix, nextAlias);
                joins.append(" LEFT JOIN ").append(next.table).append(' ').append(nextAlias).append(" ON ")
                        .append(prop.kind == DynamicProperty.ENTRY
                                ? nextAlias + "." + next.parentKey + " = " + alias + ".fid"
                                : nextAlias + ".fid = " + alias + "." + prop.column);
            }
            alias = nextAlias;
            type = next;
        }
    }

    private String from() {
        return " FROM " + root.table + " t0" + joins;
    }

    private String where(QFilter[] filters) {
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "").setEmptyValue("");
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    where.add(filter(filter));
                }
            }
        }
        return where.toString();
    }

    private String filter(QFilter filter) {
        String sql = "(" + condition(filter) + ")";
        for (Object[] nest : filter.nests) {
            sql = "(" + sql + " " + nest[0] + " " + filter((QFilter) nest[1]) + ")";
        }
        return sql;
    }

    private String condition(QFilter filter) {
        Column column = column(filter.property);
        if (filter.value instanceof List) {
            List<?> values = (List<?>) filter.value;
            if (values.isEmpty()) {
                return "in".equals(filter.cp) ? "1 = 0" : "1 = 1";
            }
            params.addAll(values);
            return column.sql + " " + filter.cp + " (" + marks(values.size()) + ")";
        }
        if (filter.cp.startsWith("is ")) {
            return column.sql + " " + filter.cp;
        }
        if (filter.value == null) {
            return column.sql + ("=".equals(filter.cp) ? " IS NULL" : " IS NOT NULL");
        }
        params.add(filter.value);
        String sql = column.sql + " " + filter.cp + " ?";
        if (column.property.kind == DynamicProperty.REFERENCE && "=".equals(filter.cp)
                && filter.value instanceof Number && ((Number) filter.value).longValue() == 0L) {
            return sql + " OR " + column.sql + " IS NULL";
        }
        return sql;
    }

    private String orderBy(String orderBy) {
        StringJoiner order = new StringJoiner(", ", " ORDER BY ", "").setEmptyValue("");
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                if (!words[0].isEmpty()) {
                    boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
                    order.add(column(words[0]).sql + (desc ? " DESC" : ""));
                }
            }
        }
        return order.toString();
    }

    /** Objects of the rows whose keyColumn is one of the keys, with entries; keyValues gets each row's key. */
    private static List<DynamicObject> read(DynamicObjectType type, String keyColumn, Collection<?> keys,
            List<Object> keyValues) {
        if (keys.isEmpty()) {
            return Collections.emptyList();
        }
        String sql = "SELECT * FROM " + type.table + " WHERE " + keyColumn + " IN (" + marks(keys.size()) + ") ORDER BY fid";
        List<DynamicObject> objs = DB.query(DBRoute.basedata, sql, keys.toArray(), rs -> {
            List<DynamicObject> list = new ArrayList<>();
            while (rs.next()) {
                DynamicObject obj = new DynamicObject(type);
                for (DynamicProperty prop : properties(type)) {
                    if (prop.kind != DynamicProperty.ENTRY) {
                        obj.set(prop.name, read(rs, rs.findColumn(prop.column), prop));
                    }
                }
                obj.getDataEntityState().setFromDatabase(true);
                keyValues.add(rs.getObject(keyColumn));
                list.add(obj);
            }
            return list;
        });
        Map<Object, DynamicObject> byId = new HashMap<>();
        for (DynamicObject obj : objs) {
            byId.put(obj.getPkValue(), obj);
        }
        for (DynamicProperty prop : properties(type)) {
            if (prop.kind == DynamicProperty.ENTRY) {
                List<Object> parentIds = new ArrayList<>();
                List<DynamicObject> rows = read(prop.entryType, prop.entryType.parentKey, byId.keySet(), parentIds);
                for (int i = 0; i < rows.size(); i++) {
                    byId.get(parentIds.get(i)).getDynamicObjectCollection(prop.name).add(rows.get(i));
                }
            }
        }
        return objs;
    }

    private static Object read(ResultSet rs, int index, DynamicProperty prop) throws SQLException {
        Object value = rs.getObject(index);
        if (prop.kind == DynamicProperty.BOOLEAN) {
            return value != null && "1".equals(value.toString().trim());
        }
        if (prop.kind == DynamicProperty.REFERENCE) {
            return value == null ? 0L : ((Number) value).longValue();
        }
        return value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
    }

    private static void write(DynamicObject obj, Object parentId) {
        DynamicObjectType type = obj.getDynamicObjectType();
        if (obj.getLong("id") == 0L) {
            obj.set("id", DB.genLongId(type.table));
        }
        StringJoiner columns = new StringJoiner(", ");
        List<Object> values = new ArrayList<>();
        for (DynamicProperty prop : properties(type)) {
            if (prop.kind == DynamicProperty.ENTRY || prop.column.equals(type.parentKey)) {
                continue;
            }
            Object value = prop.kind == DynamicProperty.REFERENCE ? (Object) obj.getLong(prop.name) : obj.get(prop.name);
            // A null for a NOT NULL column keeps the stored value, or the column default for a new row.
            if (value != null || !prop.notNull) {
                columns.add(prop.column);
                values.add(value);
            }
        }
        if (type.parentKey != null) {
            columns.add(type.parentKey);
            values.add(parentId);
        }
        DB.execute(DBRoute.basedata, "MERGE INTO " + type.table + " (" + columns + ") KEY (fid) VALUES ("
                + marks(values.size()) + ")", values.toArray());
        for (DynamicProperty prop : properties(type)) {
            if (prop.kind == DynamicProperty.ENTRY) {
                List<Object> rowIds = new ArrayList<>();
                rowIds.add(obj.getPkValue());
                for (DynamicObject row : obj.getDynamicObjectCollection(prop.name)) {
                    write(row, obj.getPkValue());
                    rowIds.add(row.getPkValue());
                }
                String kept = rowIds.size() == 1 ? "" : " AND fid NOT IN (" + marks(rowIds.size() - 1) + ")";
                deleteRows(prop.entryType, prop.entryType.parentKey + " = ?" + kept, rowIds);
            }
        }
        obj.getDataEntityState().setFromDatabase(true);
    }

    /** Deletes the rows of the type matching the condition, and first the entry rows under them. */
    private static void deleteRows(DynamicObjectType type, String condition, List<Object> conditionParams) {
        for (DynamicProperty prop : properties(type)) {
            if (prop.kind == DynamicProperty.ENTRY) {
                deleteRows(prop.entryType, prop.entryType.parentKey + " IN (SELECT fid FROM " + type.table
                        + " WHERE " + condition + ")", conditionParams);
            }
        }
        DB.execute(DBRoute.basedata, "DELETE FROM " + type.table + " WHERE " + condition, conditionParams.toArray());
    }

    private static List<DynamicProperty> properties(DynamicObjectType type) {
        List<DynamicProperty> list = new ArrayList<>();
        for (IDataEntityProperty prop : type.getProperties().values()) {
            list.add((DynamicProperty) prop);
        }
        return list;
    }

    private static String marks(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }
}
