// Stand-in of the platform's kd.bos.servicehelper.user.UserServiceHelper, written for this module: reads the user's main job org from the user positions.
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /** The org of the user's position that is not a part-time job; 0 when there is none. */
    public static long getUserMainOrgId(long userId) {
        QFilter[] filters = new QFilter[] { new QFilter("user", "=", userId), new QFilter("ispartjob", "=", Boolean.FALSE) };
        DynamicObjectCollection positions = QueryServiceHelper.query("bos_userposition", "org", filters);
        return positions.isEmpty() ? 0L : positions.get(0).getLong("org");
    }
}
