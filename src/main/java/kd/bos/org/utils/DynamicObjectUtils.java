/*
 * Copies and reads DynamicObject property values, handling references as plain IDs rather than
 * loaded objects.
 */
package kd.bos.org.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 动态对象工具类
 */
public class DynamicObjectUtils {

    /**
     * 复制目标类型中源也有的属性（分录除外）
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObjectType sourceType = source.getDataEntityType();
        // Only names on the target type are visited, and only those the source type also has are
        // set. Entry properties are skipped, so child rows are not copied.
        for (String name : target.getDataEntityType().getProperties().keySet()) {
            DynamicProperty property = sourceType.getProperty(name);
            if (property != null && property.kind != DynamicProperty.ENTRY) {
                target.set(name, getValue(source, name));
            }
        }
    }

    /**
     * 属性值，引用取其ID（空引用为 null），不加载引用的对象
     */
    public static Object getValue(DynamicObject obj, String name) {
        DynamicProperty property = obj.getDataEntityType().getProperty(name);
        if (property != null && property.kind == DynamicProperty.REFERENCE) {
            long id = obj.getLong(name);
            // An ID of 0 means no reference and is returned as null.
            return id == 0L ? null : id;
        }
        return obj.get(name);
    }
}
