// Stand-in of the platform's kd.bos.servicehelper.QueryServiceHelper, written for this module: entity queries as data sets or plain rows.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return EntityQuery.select(entityName, selectFields, filters, orderBy, 0, 0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return EntityQuery.select(entityName, selectFields, filters, orderBy, 0, top);
    }

    /** Plain rows keyed by the selected field names or aliases; a reference reads as its id. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return EntityQuery.toPlain(EntityQuery.select(entityName, selectFields, filters, null, 0, 0));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return EntityQuery.toPlain(EntityQuery.select(entityName, selectFields, filters, orderBy, 0, 0));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return EntityQuery.select(entityName, "id", filters, null, 0, 1).hasNext();
    }

    public static boolean exists(String entityName, Object pk) {
        return exists(entityName, new QFilter[] { new QFilter("id", "=", pk) });
    }
}
