/*
 * Freezes or unfreezes business organizations from one change record. validate groups the record's
 * entries by organization into OrgParam requests, and each entry with a view adds one view to its
 * organization's request. execute hands all requests to IOrgService's freeze or unFreeze,
 * depending on the flag given at construction. afterDoOperation reads the success flag and message
 * left on each request, writes status, counts and a failure summary onto the change record, then
 * saves it. The methods must run in that order because each reads state the previous one fills.
 */
package kd.bos.org.task.change;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.utils.TaskStatus;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 业务组织封存、解封变更事件：按变更记录分录（组织、视图、移交组织）封存或解封组织，
 * 以变更记录ID为 changeRecordId；后处理写回执行结果与数量
 */
public class OrgBizFreezeChangeEvent extends AbstractOrgChangeEvent {

    private final boolean freeze;
    /**
     * Keyed by organization ID so that several entries for one organization share one request.
     * Insertion order keeps the entry order.
     */
    private final Map<Long, OrgParam> orgParamMap = new LinkedHashMap<>();

    OrgBizFreezeChangeEvent(DynamicObject changeObject, boolean freeze) {
        super(changeObject);
        this.freeze = freeze;
    }

    /**
     * 由分录组装每个组织的参数，未指定视图的分录不处理
     */
    @Override
    public void validate() {
        long changeRecordId = getChangeObject().getLong("id");
        for (DynamicObject entry : getChangeObject().getDynamicObjectCollection("entryentity")) {
            DynamicObject view = entry.getDynamicObject("view");
            if (view == null) {
                continue;
            }
            OrgParam orgParam = orgParamMap.computeIfAbsent(entry.getLong("org"), orgId -> {
                OrgParam param = new OrgParam();
                param.setId(orgId);
                param.setChangeRecordId(changeRecordId);
                return param;
            });
            OrgDutyView dutyView = new OrgDutyView();
            // A handover organization is recorded only when the entry gives a positive ID.
            long handoverOrgId = entry.getLong("handoverorg");
            if (handoverOrgId > 0L) {
                dutyView.getPropertyMap().put("handoverOrgId", handoverOrgId);
            }
            // Two entries with the same organization and view number leave only the later entry's
            // view.
            orgParam.getMultiViewMap().put(view.getString("number"), dutyView);
        }
    }

    @Override
    public void execute() {
        List<OrgParam> orgParamList = new ArrayList<>(orgParamMap.values());
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        if (freeze) {
            orgService.freeze(orgParamList);
        } else {
            orgService.unFreeze(orgParamList);
        }
    }

    /**
     * 全部成功为 C，否则为 E，失败信息记入 result
     */
    @Override
    public void afterDoOperation() {
        int failCount = 0;
        StringJoiner failMsg = new StringJoiner(";");
        for (OrgParam orgParam : orgParamMap.values()) {
            if (!orgParam.isSuccess()) {
                failCount++;
                failMsg.add(Objects.toString(orgParam.getMsg(), ""));
            }
        }
        String result = failMsg.toString();
        DynamicObject changeObject = getChangeObject();
        changeObject.set("executionstatus", failCount == 0 ? TaskStatus.C : TaskStatus.E);
        // totalcount counts distinct organizations, not entries: three entries for two
        // organizations give 2.
        changeObject.set("totalcount", orgParamMap.size());
        changeObject.set("failcount", failCount);
        // The joined message is cut to its first 255 characters.
        changeObject.set("result", result.length() > 255 ? result.substring(0, 255) : result);
        SaveServiceHelper.save(new DynamicObject[] { changeObject });
    }
}
