// Stand-in of the platform's kd.bos.servicehelper.operation.DeleteServiceHelper, written for this module: deletes objects and their entries.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(DynamicObjectType type, Object[] pks) {
        return EntityQuery.delete(type, Arrays.asList(pks));
    }

    public static int delete(String entityName, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return EntityQuery.delete(type, EntityQuery.ids(type, filters, null));
    }
}
