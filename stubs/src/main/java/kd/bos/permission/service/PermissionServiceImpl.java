// Stand-in of the platform's kd.bos.permission.service.PermissionServiceImpl, written for this module: keeps admin charge orgs in t_perm_adminchargeorg.
package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.api.PermissionService;

public class PermissionServiceImpl implements PermissionService {

    @Override
    public boolean updateAdminChargeOrgs(long parentId, List<Long> orgIds, String orgViewType, boolean isAdd) {
        List<Object[]> rows = new ArrayList<>(orgIds.size());
        for (Long orgId : orgIds) {
            rows.add(new Object[] { parentId, orgId, orgViewType });
        }
        // Deleting first keeps one row per (parent, org, view type) when a row is added again.
        DB.executeBatch(DBRoute.permission,
                "delete from t_perm_adminchargeorg where fparentid = ? and forgid = ? and fviewtype = ?", rows);
        if (isAdd) {
            DB.executeBatch(DBRoute.permission,
                    "insert into t_perm_adminchargeorg (fparentid, forgid, fviewtype) values (?, ?, ?)", rows);
        }
        return true;
    }
}
