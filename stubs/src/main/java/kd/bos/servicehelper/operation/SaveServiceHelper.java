// Stand-in of the platform's kd.bos.servicehelper.operation.SaveServiceHelper, written for this module: writes objects and their entries to the database.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.EntityQuery;

public class SaveServiceHelper {

    /** Inserts or updates each object with its entries; an object with id 0 gets a new id. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        EntityQuery.save(dataEntities);
        return dataEntities;
    }
}
