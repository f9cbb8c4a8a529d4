// Stand-in of the platform's kd.bos.servicehelper.org.OrgUnitServiceHelper, written for this module: reads the org separators from the org config.
package kd.bos.servicehelper.org;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.model.OrgSeparation;

public class OrgUnitServiceHelper {

    /** The full name separator of config row 1; without that row, the defaults of OrgSeparation. */
    public static OrgSeparation getOrgSeparation() {
        OrgSeparation separation = new OrgSeparation();
        DB.query(DBRoute.basedata, "select ffullnamesep from t_org_config where fid = ?", new Object[] { 1L }, rs -> {
            if (rs.next()) {
                separation.setFullNameSep(rs.getString(1));
            }
            return null;
        });
        return separation;
    }
}
