// Stand-in of the platform's kd.bos.servicehelper.basedata.BaseDataServiceHelper, written for this module: logs orgs handed to base data control in t_bd_orgaddnewlog.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BaseDataServiceHelper {

    /** Records each org added to the view, with the user of the current request context. */
    public static void orgAddnewHandler(Long orgViewId, List<Long> orgIds) {
        long userId = RequestContext.get().getCurrUserId();
        long[] ids = DB.genLongIds("t_bd_orgaddnewlog", orgIds.size());
        List<Object[]> rows = new ArrayList<>(orgIds.size());
        for (int i = 0; i < ids.length; i++) {
            rows.add(new Object[] { ids[i], orgViewId, orgIds.get(i), userId });
        }
        DB.executeBatch(DBRoute.basedata,
                "insert into t_bd_orgaddnewlog (fid, fviewid, forgid, fuserid) values (?, ?, ?, ?)", rows);
    }
}
