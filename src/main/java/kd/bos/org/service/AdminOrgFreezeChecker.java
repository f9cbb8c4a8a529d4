/*
 * Decides whether an administrative org may be frozen by looking for enabled users assigned to it
 * and enabled positions whose department is that org. An empty string means the org is clear;
 * otherwise the result is the message to show.
 */
package kd.bos.org.service;

import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.org.api.IOrgBizChecker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AdminOrgFreezeChecker implements IOrgBizChecker {
    @Override
    public String checkBizClear(long orgId) {
        String msg = "";
        // Org ID 0 short-circuits to an empty message without querying.
        if (orgId == 0L) {
            return msg;
        } else {

            // 是否存在人员
            msg = checkStaff(orgId);
            // 是否存在岗位
            String positionErrorMsg = checkPosition(orgId);

            // If both checks fail, a combined message is returned; otherwise the position message
            // wins, and the staff message (possibly empty) is the fallback.
            if (StringUtils.isNotBlank(msg) && StringUtils.isNotBlank(positionErrorMsg)) {
                return ResManager.getKDString("AdminOrgFreezeChecker_1", "bos-mservice-org", new Object[0]);
            } else if (StringUtils.isNotBlank(positionErrorMsg)) {
                return positionErrorMsg;
            } else {
                return msg;
            }

        }
    }

    /**
     * 检查启用的人员岗位是否存在
     *
     * @param id
     * @return java.lang.String
     */
    private String checkStaff(long id) {
        QFilter orgFilter = new QFilter("org", "=", id);
        // Only user-position rows whose user is enabled block the freeze; assignments of disabled
        // users are ignored.
        QFilter enableFilter = new QFilter("user.enable", "=", true);
        QFilter[] filters = new QFilter[] {orgFilter, enableFilter};
        if (QueryServiceHelper.exists("bos_userposition", filters)) {
            return OrgMessage.getMessage("M00217");
        }
        return "";
    }

    /**
     * 检查启用的岗位是否存在
     *
     * @param id
     * @return java.lang.String
     */
    private String checkPosition(long id) {
        // Positions are matched on their dpt field against the org ID, and only enabled positions
        // count.
        QFilter orgFilter = new QFilter("dpt", "=", id);
        QFilter enableFilter = new QFilter("enable", "=", true);
        QFilter[] filters = new QFilter[] {orgFilter, enableFilter};
        if (QueryServiceHelper.exists("bos_position", filters)) {
            return ResManager.getKDString("AdminOrgFreezeChecker_0", "bos-mservice-org", new Object[0]);
        }
        return "";
    }

}
