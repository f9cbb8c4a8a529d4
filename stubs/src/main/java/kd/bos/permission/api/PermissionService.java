// Stand-in of the platform's kd.bos.permission.api.PermissionService, written for this module: the permission service interface.
package kd.bos.permission.api;

import java.util.List;

public interface PermissionService {

    /**
     * Adds (isAdd) or removes the orgs under the parent in the admin charge orgs of the view type
     * ("01", "15"); true when done.
     */
    boolean updateAdminChargeOrgs(long parentId, List<Long> orgIds, String orgViewType, boolean isAdd);
}
