// Stand-in of the platform's kd.bos.servicehelper.permission.PermissionServiceHelper, written for this module: reads user org permissions from t_perm_userorg.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * User 1, the administrator, holds every org; any other user holds the orgs listed for it in
 * t_perm_userorg.
 */
public class PermissionServiceHelper {
    private static final long ADMIN_USER_ID = 1L;

    /** The stand-in reads permissions straight from the database, so there is no cache to drop. */
    public static void clearAllCache() {
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        if (userId == ADMIN_USER_ID) {
            return new HasPermOrgResult(true, new ArrayList<>(0));
        }
        List<Long> orgIds = DB.query(DBRoute.permission,
                "select forgid from t_perm_userorg where fuserid = ? order by forgid", new Object[] { userId }, rs -> {
                    List<Long> ids = new ArrayList<>();
                    while (rs.next()) {
                        ids.add(rs.getLong(1));
                    }
                    return ids;
                });
        return new HasPermOrgResult(false, orgIds);
    }

    /**
     * The user's orgs; the stand-in grants per user only, so the function, app, entity and
     * permission item do not narrow them.
     */
    public static HasPermOrgResult getAuthorizedBizOrg(Long userId, String orgFunction, String appId, String entityNum,
            String permItem) {
        return getUserHasPermOrgs(userId);
    }
}
