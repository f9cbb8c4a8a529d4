/*
 * Submits organisations to the base data control strategy of a view scheme. The handler runs on a
 * base data thread pool together with the current request context.
 */
package kd.bos.org.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.base.common.thread.BaseDataTaskType;
import kd.bos.base.common.thread.BaseDataThreadPools;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 组织业务服务
 */
public class OrgBizService {
    private static final Log logger = LogFactory.getLog(OrgBizService.class);
    /**
     * 将组织添加到基础资料管控策略（异步执行）
     *
     * @param orgViewId 视图方案ID
     * @param orgIds    组织ID
     * @return void
     */
    public void addOrgToBaseDataControlStrategy(Long orgViewId, List<Long> orgIds) {
        // orgIds must be non-null, since it is converted to an array for the log line before the
        // task is queued.
        logger.info(String.format("执行组织管控策略更新：视图方案[%s]的[%s]。", orgViewId,
            Arrays.toString(orgIds.toArray(new Long[orgIds.size()]))));

        // The task is queued and the method returns without waiting for orgAddnewHandler to run.
        BaseDataThreadPools
            .tryExecuteIncludeRequestContext(() -> BaseDataServiceHelper.orgAddnewHandler(orgViewId, orgIds),
                BaseDataTaskType.BASE_DATA_DEFAULT);
    }
}
