// Stand-in of the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType, written for this module: an entity or entry type built from its metadata and its table's columns.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;

public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    /** Table of the entity or entry; null for the plain rows of a query, which take any property name. */
    public final String table;
    /** Column of an entry's rows that holds the owner's id. */
    public final String parentKey;

    /** A type for plain query rows. */
    public DynamicObjectType(String name) {
        this.name = name;
        this.table = null;
        this.parentKey = null;
    }

    /**
     * A type from its metadata: "table", "refs" (property -> entity), "entries" (property -> nested
     * metadata with "fk"), "booleans" and "columns" (property -> column where the convention breaks).
     * The properties are the table's columns: fid is id, f&lt;p&gt;id of a reference is p, f&lt;p&gt; is p.
     */
    @SuppressWarnings("unchecked")
    public DynamicObjectType(String name, Map<String, Object> meta) {
        this.name = name;
        this.table = ((String) meta.get("table")).toLowerCase();
        this.parentKey = (String) meta.get("fk");
        Map<String, Object> refs = (Map<String, Object>) meta.getOrDefault("refs", Collections.emptyMap());
        Collection<Object> booleans = (Collection<Object>) meta.getOrDefault("booleans", Collections.emptyList());
        Map<String, String> columnProps = new HashMap<>();
        columnProps.put("fid", "id");
        for (String ref : refs.keySet()) {
            columnProps.put("f" + ref + "id", ref);
        }
        Map<String, Object> columns = (Map<String, Object>) meta.getOrDefault("columns", Collections.emptyMap());
        for (Map.Entry<String, Object> entry : columns.entrySet()) {
            columnProps.put(entry.getValue().toString().toLowerCase(), entry.getKey());
        }
        DB.query(DBRoute.meta, "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_DEFAULT, IS_NULLABLE FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
                new Object[] { table.toUpperCase() }, rs -> {
                    while (rs.next()) {
                        String column = rs.getString(1).toLowerCase();
                        String prop = columnProps.get(column);
                        if (prop == null && column.equals(parentKey)) {
                            continue;
                        }
                        if (prop == null) {
                            prop = column.startsWith("f") ? column.substring(1) : column;
                        }
                        int kind = refs.containsKey(prop) ? DynamicProperty.REFERENCE
                                : prop.startsWith("is") || booleans.contains(prop) ? DynamicProperty.BOOLEAN
                                : DynamicProperty.SIMPLE;
                        properties.put(prop, new DynamicProperty(prop, column, kind, (String) refs.get(prop),
                                defaultValue(kind, rs.getString(2), rs.getString(3)), "NO".equals(rs.getString(4)), null));
                    }
                    return null;
                });
        if (properties.isEmpty()) {
            throw new KDException("Table " + table + " of entity " + name + " does not exist");
        }
        Map<String, Object> entries = (Map<String, Object>) meta.getOrDefault("entries", Collections.emptyMap());
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            DynamicObjectType rowType = new DynamicObjectType(entry.getKey(), (Map<String, Object>) entry.getValue());
            properties.put(entry.getKey(), new DynamicProperty(entry.getKey(), null, DynamicProperty.ENTRY, null, null,
                    false, rowType));
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The property of that name, or null. */
    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    private static Object defaultValue(int kind, String dataType, String columnDefault) {
        String literal = columnDefault == null || "NULL".equalsIgnoreCase(columnDefault) ? null : columnDefault.trim();
        if (literal != null && literal.startsWith("'")) {
            literal = literal.substring(1, literal.length() - 1).replace("''", "'");
        }
        if (kind == DynamicProperty.REFERENCE) {
            return null;
        }
        if (kind == DynamicProperty.BOOLEAN) {
            return "1".equals(literal);
        }
        if (dataType.contains("CHAR")) {
            return literal;
        }
        switch (dataType) {
            case "BIGINT":
                return literal == null ? 0L : Long.valueOf(literal);
            case "INTEGER":
            case "SMALLINT":
            case "TINYINT":
                return literal == null ? 0 : Integer.valueOf(literal);
            case "NUMERIC":
            case "DECIMAL":
                return literal == null ? BigDecimal.ZERO : new BigDecimal(literal);
            default:
                return null;
        }
    }
}
