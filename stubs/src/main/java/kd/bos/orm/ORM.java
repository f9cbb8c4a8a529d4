// Stand-in of the platform's kd.bos.orm.ORM, written for this module: entity queries as data sets or objects, and new ids.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /**
     * algoKey is ignored in this stub, while the platform uses it to label the data set of the
     * query.
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return EntityQuery.select(entityName, selectFields, filters, null, 0, 0);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return EntityQuery.select(entityName, selectFields, filters, orderBy, 0, top);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int from, int length) {
        return EntityQuery.select(entityName, selectFields, filters, orderBy, from, length);
    }

    /** Whole objects of the entity, with their entries. */
    public DynamicObjectCollection query(String entityName, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectCollection objs = new DynamicObjectCollection(type);
        objs.addAll(EntityQuery.load(type, EntityQuery.ids(type, filters, null)));
        return objs;
    }

    public long[] genLongIds(String entityName, int count) {
        return DB.genLongIds(entityName, count);
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        return EntityQuery.toPlain(dataSet);
    }
}
