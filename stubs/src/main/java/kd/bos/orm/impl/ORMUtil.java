// Stand-in of the platform's kd.bos.orm.impl.ORMUtil, written for this module: turns data set rows into objects of an entity.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class ORMUtil {

    /** One object of the entity per row, carrying the selected fields that are properties of it. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectCollection objs = new DynamicObjectCollection(type);
        String[] names = dataSet.getFieldNames();
        for (Row row : dataSet) {
            DynamicObject obj = objs.addNew();
            for (String name : names) {
                if (type.getProperty(name) != null) {
                    obj.set(name, row.get(name));
                }
            }
        }
        return objs;
    }
}
