// Stand-in of the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicProperty, written for this module: one property of an entity type with its column, kind and default.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicProperty implements IDataEntityProperty {

    public static final int SIMPLE = 0;
    /** Stored as '1'/'0', carried as Boolean. */
    public static final int BOOLEAN = 1;
    /** Stored as the target's id, carried as a DynamicObject of the target entity. */
    public static final int REFERENCE = 2;
    /** Rows of another table keyed to the owner, carried as a DynamicObjectCollection. */
    public static final int ENTRY = 3;

    public final String name;
    public final String column;
    public final int kind;
    /** Entity name of a reference. */
    public final String target;
    public final Object defaultValue;
    public final boolean notNull;
    /** Row type of an entry. */
    public final DynamicObjectType entryType;

    public DynamicProperty(String name, String column, int kind, String target, Object defaultValue, boolean notNull,
            DynamicObjectType entryType) {
        this.name = name;
        this.column = column;
        this.kind = kind;
        this.target = target;
        this.defaultValue = defaultValue;
        this.notNull = notNull;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The target entity's type for a reference, the row type for an entry, otherwise null. */
    public DynamicObjectType getTargetType() {
        if (kind == REFERENCE) {
            return EntityMetadataCache.getDataEntityType(target);
        }
        return entryType;
    }
}
