/*
 * Runs the scheduled organization change job. buildEvent loads today's enabled change records in
 * status A, marks those with a blank or unrecognized change type or that fail validation as failed,
 * moves the rest to status B and saves them all. Each accepted record becomes an event in
 * changeEvents, which execute runs in list order before afterDoOperation runs each event's
 * post-processing. Any exception is caught here and passed to endWithException, which reloads the
 * records of the collected events and saves them as failed with the exception message.
 */
package kd.bos.org.task.change;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.TaskStatus;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 组织变更调度任务
 */
public class OrgChangeTask extends AbstractTask {

    // region name

    /**
     * LOG
     */
    private static final Log log = LogFactory.getLog(OrgChangeTask.class);
    /**
     * 组织变更事件列表
     */
    private List<AbstractOrgChangeEvent> changeEvents = new ArrayList<>();

    // endregion

    // region public function

    /**
     * 执行调度任务
     *
     * @param requestContext
     * @param taskParamMap   任务参数
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> taskParamMap) throws KDException {
        log.info("开始执行组织变更任务。");

        try {
            // 获取组织变更事件
            buildEvent(taskParamMap);

            // With no accepted events both execute and afterDoOperation are skipped; rejected
            // records were already saved in buildEvent.
            if (!changeEvents.isEmpty()) {
                // 执行事件
                execute();

                // 后处理
                afterDoOperation();

            }
        } catch (Exception e) {
            log.info("执行组织变更调度任务发生异常。", e);
            // The exception is not rethrown, so the scheduler sees a normal return; the failure is
            // only logged and written onto the change records.
            endWithException(e);
        }

        // Runs after success and failure alike, so it reports the number of accepted events even
        // when execution stopped partway.
        log.info("完成执行组织变更任务：" + changeEvents.size());
    }

    // endregion

    // region private function

    /**
     * 组装（转换）事件（修改计划任务状态。生成组织变更事件）
     *
     * @param taskParamMap 任务参数
     */
    private void buildEvent(Map<String, Object> taskParamMap) {

        QFilter executionDateFilter = new QFilter("executiondate", "=", Utils.getDate(0));
        QFilter executionStatusFilter = new QFilter("executionstatus", "=", TaskStatus.A);
        QFilter enableFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter[] filters = {executionDateFilter, executionStatusFilter, enableFilter};
        // Records qualify only when executiondate equals Utils.getDate(0), status is A and enable
        // is true, so a record already moved to B or E is not picked up again.
        Map<Object, DynamicObject> changeRecordMap = BusinessDataServiceHelper.loadFromCache("bos_org_changerecord", filters);

        if (CollectionUtils.isEmpty(changeRecordMap))
            return;

        long currUserId = RequestContext.get().getCurrUserId();
        Date modifyTime = Calendar.getInstance().getTime();

        for (Map.Entry<Object, DynamicObject> entry : changeRecordMap.entrySet()) {
            DynamicObject changeObject = entry.getValue();
            changeObject.set("modifier", currUserId);
            changeObject.set("modifytime", modifyTime);

            String changeType = changeObject.getString("changetype");
            // Blank and unknown types both end in status E with a localized message, and the loop
            // continues so one bad record does not stop the rest.
            if (StringUtils.isBlank(changeType)) {
                genExceptionChangeObject(changeObject, ResManager.getKDString("OrgChangeTask_0", "bos-mservice-org", new Object[0])); // changeType is empty
                continue;
            }

            AbstractOrgChangeEvent event = OrgChangeEventFactory.get(changeObject, taskParamMap);
            if (event == null) {
                genExceptionChangeObject(changeObject, ResManager.getKDString("OrgChangeTask_1", "bos-mservice-org", new Object[0])); // changeType is unknown
                continue;
            }

            // A record that fails validation ends in status E with the exception message, like an
            // unknown type, and the loop goes on with the rest.
            changeObject.set("executionstatus", TaskStatus.B);

            try {
                event.validate();
            } catch (Exception e) {
                String exceptionMessage = e.getMessage() == null ? BaseMessage.getMessage("M00060") : e.getMessage();
                genExceptionChangeObject(changeObject, exceptionMessage.length() > 255 ? exceptionMessage.substring(0, 255) : exceptionMessage);
                continue;
            }

            changeEvents.add(event);
        }

        // One save covers every loaded record, failed ones included, with the new status, modifier
        // and modify time.
        SaveServiceHelper.save(changeRecordMap.values().toArray(new DynamicObject[0]));
    }

    /**
     * 执行（组织变更操作）
     */
    private void execute() {
        for (AbstractOrgChangeEvent event : changeEvents) {
            event.execute();
        }
    }

    /**
     * 异常结束（修改计划任务状态）
     *
     * @param e
     */
    private void endWithException(Exception e) {

        String exceptionMessage = "";
        // region 处理异常信息

        if (e.getMessage() == null) {
            // A null message is replaced by a message from BaseMessage; a non-null one is cut to
            // its first 255 characters before it is stored in result.
            exceptionMessage = BaseMessage.getMessage("M00060");
        } else {
            exceptionMessage = e.getMessage();
            if (exceptionMessage.length() > 255) {
                exceptionMessage = exceptionMessage.substring(0, 255);
            }
        }

        // endregion

        DynamicObjectType dynamicObjectType = null;
        // Ids are gathered in event order and all are reloaded with the first record's type, so
        // the records come fresh from storage instead of carrying the in-memory changes from
        // buildEvent.
        Object[] changeRecordIds = new Object[changeEvents.size()];

        for (int index = 0; index < changeEvents.size(); index++) {
            AbstractOrgChangeEvent event = changeEvents.get(index);
            DynamicObject changeObject = event.getChangeObject();

            changeRecordIds[index] = changeObject.getPkValue();

            if (dynamicObjectType == null)
                dynamicObjectType = changeObject.getDynamicObjectType();
        }

        // With no collected events the type stays null and nothing is reloaded or saved.
        if (dynamicObjectType == null)
            return;

        DynamicObject[] changeObjects = BusinessDataServiceHelper.load(changeRecordIds, dynamicObjectType);
        if (changeObjects == null || changeObjects.length == 0)
            return;

        for (DynamicObject changeObject : changeObjects)
            genExceptionChangeObject(changeObject, exceptionMessage);

        SaveServiceHelper.save(changeObjects);
    }

    /**
     * 生成异常的变更记录（修改计划任务状态）
     *
     * @param changeObject     变更记录对象
     * @param exceptionMessage 异常信息
     */
    private void genExceptionChangeObject(DynamicObject changeObject, String exceptionMessage) {
        changeObject.set("executionstatus", TaskStatus.E);
        changeObject.set("result", exceptionMessage);
        // failcount is set equal to totalcount on every failed record.
        changeObject.set("failcount", changeObject.getInt("totalcount"));
    }

    /**
     * 后处理
     */
    private void afterDoOperation() {
        for (AbstractOrgChangeEvent event : changeEvents)
            event.afterDoOperation();
    }

    // endregion
}
