// Stand-in of the platform's kd.bos.dataentity.entity.DynamicObject, written for this module: property values of one entity object, with references resolved on first read.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DynamicObject {

    private final DynamicObjectType type;
    /** A reference holds null, its target's id (Long) or the loaded target. */
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties().values()) {
            DynamicProperty prop = (DynamicProperty) p;
            values.put(prop.name, prop.kind == DynamicProperty.ENTRY
                    ? new DynamicObjectCollection(prop.entryType) : prop.defaultValue);
        }
    }

    /** The value; a reference comes back as the target object (null when empty), "&lt;ref&gt;_id" as its id. */
    public Object get(String name) {
        DynamicProperty ref = idReference(name);
        if (ref != null) {
            return referenceId(ref.name);
        }
        DynamicProperty prop = property(name);
        Object value = values.get(name);
        if (prop != null && prop.kind == DynamicProperty.REFERENCE && value instanceof Long) {
            DynamicObject target = BusinessDataServiceHelper.loadSingle(value, prop.target);
            if (target != null) {
                values.put(name, target);
            }
            return target;
        }
        return value;
    }

    /** Sets a value; a reference takes an object or an id, a boolean takes Boolean, "1"/"0" or '1'/'0'. */
    public void set(String name, Object value) {
        DynamicProperty ref = idReference(name);
        DynamicProperty prop = ref != null ? ref : property(name);
        if (prop != null && prop.kind == DynamicProperty.REFERENCE) {
            values.put(prop.name, value instanceof DynamicObject ? value : toId(value));
        } else if (prop != null && prop.kind == DynamicProperty.BOOLEAN) {
            values.put(name, toBoolean(value));
        } else if ("id".equals(name) && value instanceof Number) {
            values.put(name, ((Number) value).longValue());
        } else {
            values.put(name, value);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /** The number; for a reference its id, without loading the target. */
    public long getLong(String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop != null && prop.kind == DynamicProperty.REFERENCE) {
            return referenceId(name);
        }
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    private DynamicProperty property(String name) {
        DynamicProperty prop = type.getProperty(name);
        if (prop == null && type.table != null) {
            throw new KDException("Entity " + type.getName() + " has no property " + name);
        }
        return prop;
    }

    private DynamicProperty idReference(String name) {
        if (!name.endsWith("_id")) {
            return null;
        }
        DynamicProperty prop = type.getProperty(name.substring(0, name.length() - 3));
        return prop != null && prop.kind == DynamicProperty.REFERENCE ? prop : null;
    }

    private long referenceId(String name) {
        Object value = values.get(name);
        return value instanceof DynamicObject ? toLong(((DynamicObject) value).getPkValue()) : toLong(value);
    }

    private static Long toId(Object value) {
        long id = toLong(value);
        return id == 0L ? null : id;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().isBlank() ? 0L : Long.parseLong(value.toString().trim());
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }
}
