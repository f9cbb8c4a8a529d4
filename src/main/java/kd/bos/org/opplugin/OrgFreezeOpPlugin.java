/*
 * Marks organization structure rows frozen or unfrozen inside the operation transaction and
 * records handover organizations for business freezes. beginOperationTransaction first resolves
 * the change record for biz keys. Then, for each org, it matches the requested view numbers to its
 * structure rows, rejects the org if any view is missing, sets isfreeze and sealuptime on the
 * matched rows and collects handover objects. Handovers are saved together after the loop, and the
 * creator message, if requested, is sent last. The option object is shared state:
 * getChangeRecordId writes a newly created record id into it.
 */
package kd.bos.org.opplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.org.service.OrgService;
import kd.bos.org.utils.TaskStatus;
import kd.bos.org.utils.Utils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;

/**
 * 组织封存、解封操作插件。freeze/unfreeze（bos_adminorg）作用于行政组织视图 01 的组织结构行；
 * bizfreeze/bizunfreeze（bos_org）作用于操作参数 orgChangeOperationParam（{组织ID: {视图编码: 移交组织ID}}）
 * 所列视图的组织结构行，记录移交组织，操作参数 orgChangeRecordId 为 0 时新建组织变更记录并写回其ID；
 * 操作参数 orgChangeSendMessageParam 为 "true" 时通知变更记录的创建人。
 */
public class OrgFreezeOpPlugin extends AbstractOperationServicePlugIn {

    private static final String ADMIN_VIEW_NUMBER = "01";

    @Override
    public void beginOperationTransaction(String operationKey, DynamicObject[] orgs, OperateOption option,
            OperationResult result) {
        // Keys ending in unfreeze clear the flag and every other key sets it; for example,
        // bizunfreeze gives freeze false and bizOperation true.
        boolean freeze = !operationKey.endsWith("unfreeze");
        boolean bizOperation = operationKey.startsWith("biz");
        // Parsed for every key, with an empty object as the default, but only biz operations read
        // it.
        JSONObject orgViewMap = JSON.parseObject(option.getVariableValue("orgChangeOperationParam", "{}"));
        // Resolved before the loop so every handover can point to the record; a new record is
        // saved here before any org is checked.
        long changeRecordId = bizOperation ? getChangeRecordId(operationKey, orgs.length, option, orgViewMap) : 0L;
        Date now = new Date();
        List<DynamicObject> handovers = new ArrayList<>();
        for (DynamicObject org : orgs) {
            // Non-biz operations always target view 01 with handover 0, so they never create
            // handovers. A biz org missing from the parameter gets null and is skipped without an
            // error.
            Map<String, Object> viewMap = bizOperation ? orgViewMap.getJSONObject(org.getPkValue().toString())
                    : Collections.singletonMap(ADMIN_VIEW_NUMBER, 0L);
            if (viewMap == null) {
                continue;
            }
            Map<String, DynamicObject> viewRowMap = new HashMap<>();
            // Only rows whose view number was requested are kept; if an org has two rows for the
            // same view, the later row wins.
            for (DynamicObject row : org.getDynamicObjectCollection("structure")) {
                DynamicObject view = row.getDynamicObject("view");
                if (view != null && viewMap.containsKey(view.getString("number"))) {
                    viewRowMap.put(view.getString("number"), row);
                }
            }
            // The missing views are reported together. For example, if 01 and 02 are requested and
            // only 01 is present, the error names 02, and none of that org's rows are changed.
            List<String> missingViews = new ArrayList<>(viewMap.keySet());
            missingViews.removeAll(viewRowMap.keySet());
            if (!missingViews.isEmpty()) {
                result.addValidateError(org.getPkValue(), String.join(",", missingViews)
                        + BaseMessage.getMessage("M00067") + OrgMessage.getMessage("M00016"));
                continue;
            }
            for (DynamicObject row : viewRowMap.values()) {
                row.set("isfreeze", freeze);
                // Unfreezing clears the seal-up time.
                row.set("sealuptime", freeze ? now : null);
                String viewNumber = row.getDynamicObject("view").getString("number");
                // The value may be a JSON number or string, so it is parsed from its text; a JSON
                // null or non-numeric value throws NumberFormatException.
                long handoverOrgId = Long.parseLong(String.valueOf(viewMap.get(viewNumber)));
                // A handover is recorded only when freezing with a positive handover org id.
                if (freeze && handoverOrgId > 0L) {
                    DynamicObject handover = BusinessDataServiceHelper.newDynamicObject("bos_org_handover");
                    // The business function is found by the view number; if nothing matches, biz
                    // is set to 0.
                    DynamicObject biz = BusinessDataServiceHelper.loadSingleFromCache("bos_org_biz", "id",
                            new QFilter[] { new QFilter("fnumber", "=", viewNumber) });
                    handover.set("biz", biz == null ? 0L : biz.getLong("id"));
                    handover.set("org", org.getPkValue());
                    handover.set("handoverorg", handoverOrgId);
                    handover.set("changerecord", changeRecordId);
                    handovers.add(handover);
                }
            }
        }
        // All handovers are saved in one call after the loop, and the array may be empty.
        SaveServiceHelper.save(handovers.toArray(new DynamicObject[0]));
        // Only biz operations reach this with a nonzero id. The flag is parsed case-insensitively,
        // and anything other than true means no message.
        if (changeRecordId != 0L && Boolean.parseBoolean(option.getVariableValue("orgChangeSendMessageParam", "false"))) {
            sendMessage(changeRecordId);
        }
    }

    /**
     * 通过消息中心通知组织变更记录的创建人，消息链接到该记录
     */
    private void sendMessage(long changeRecordId) {
        // Title and body come from resources, and the body is formatted with the record's change
        // type and total count.
        DynamicObject record = BusinessDataServiceHelper.loadSingle(changeRecordId, "bos_org_changerecord");
        String title = ResManager.getKDString("OrgFreezeOpPlugin_0", "bos-mservice-org", new Object[0]);
        MessageInfo messageInfo = OrgService.buildMessageInfo(record, title, ResManager.getKDString("OrgFreezeOpPlugin_1",
                "bos-mservice-org", record.getString("changetype"), record.getInt("totalcount")));
        ServiceFactory.getService(IMessageCenterService.class).sendMessage(messageInfo);
    }

    /**
     * 操作参数中的组织变更记录ID；为 0 时新建一条记录（分录为各组织的视图与移交组织），并把其ID写回操作参数
     */
    private long getChangeRecordId(String operationKey, int count, OperateOption option, JSONObject orgViewMap) {
        // A nonzero id already in the option is reused as is, so calls sharing one option share
        // one record.
        long changeRecordId = Long.parseLong(option.getVariableValue("orgChangeRecordId", "0"));
        if (changeRecordId == 0L) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bos_org_changerecord");
            record.set("changetype", operationKey);
            record.set("executiondate", Utils.getDate(0));
            record.set("executionstatus", TaskStatus.B);
            // The count is the number of orgs passed in, not the number listed in the parameter.
            record.set("totalcount", count);
            record.set("creator", RequestContext.get().getCurrUserId());
            record.set("createtime", new Date());
            Map<String, Object> viewIdMap = new HashMap<>();
            // Maps each view schema number to its id so entries store views by id; a number with
            // no schema leaves the entry's view null.
            BusinessDataServiceHelper.loadFromCache("bos_org_viewschema", null)
                    .forEach((id, view) -> viewIdMap.put(view.getString("number"), id));
            for (String orgId : orgViewMap.keySet()) {
                JSONObject viewMap = orgViewMap.getJSONObject(orgId);
                for (String viewNumber : viewMap.keySet()) {
                    DynamicObject entry = record.getDynamicObjectCollection("entryentity").addNew();
                    entry.set("org", Long.parseLong(orgId));
                    entry.set("view", viewIdMap.get(viewNumber));
                    entry.set("handoverorg", viewMap.getLongValue(viewNumber));
                }
            }
            SaveServiceHelper.save(new DynamicObject[] { record });
            changeRecordId = record.getLong("id");
            // Writing the id back lets a later call with the same option reuse this record instead
            // of creating another.
            option.setVariableValue("orgChangeRecordId", String.valueOf(changeRecordId));
        }
        return changeRecordId;
    }
}
