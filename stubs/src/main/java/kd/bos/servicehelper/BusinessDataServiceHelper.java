// Stand-in of the platform's kd.bos.servicehelper.BusinessDataServiceHelper, written for this module: loads whole entity objects straight from the database (select lists are not needed for that) and makes new ones.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** A blank object with the column defaults and empty entries. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return EntityQuery.load(type, Arrays.asList(pkArray)).toArray(new DynamicObject[0]);
    }

    /**
     * The select list is not read here, so each returned object carries every property; the
     * platform loads only the properties listed in selectProperties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return find(EntityMetadataCache.getDataEntityType(entityName), filters, null).values()
                .toArray(new DynamicObject[0]);
    }

    /** The object with that id, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        List<DynamicObject> objs = EntityQuery.load(EntityMetadataCache.getDataEntityType(entityName),
                Collections.singletonList(pk));
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingleFromCache(entityName, filters);
    }

    /** The first match by id, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        Iterator<DynamicObject> objs = loadFromCache(entityName, filters).values().iterator();
        return objs.hasNext() ? objs.next() : null;
    }

    /** Matching objects keyed by id, in id order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return find(EntityMetadataCache.getDataEntityType(entityName), filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        return find(EntityMetadataCache.getDataEntityType(entityName), filters, orderBy);
    }

    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        return find(type, filters, null);
    }

    private static Map<Object, DynamicObject> find(DynamicObjectType type, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> objs = new LinkedHashMap<>();
        for (DynamicObject obj : EntityQuery.load(type, EntityQuery.ids(type, filters, orderBy))) {
            objs.put(obj.getPkValue(), obj);
        }
        return objs;
    }
}
