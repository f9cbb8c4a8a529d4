/*
 * Records deletion history for a list of organization IDs by handing them straight to
 * OrgHistoryUtils.
 */
package kd.bos.org.service.common;

import java.util.List;

import kd.bos.org.history.OrgHistoryUtils;

/**
 * 组织管理工具类
 */
public class OrgManagerUtils {

    /**
     * 记录组织的删除历史
     */
    public static void saveHistory(List<Long> orgIds) {
        OrgHistoryUtils.saveOrgDeleteHistory(orgIds);
    }
}
