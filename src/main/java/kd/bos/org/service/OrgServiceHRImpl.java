/*
 * Synchronizes organizations from a human-resources source by handing the save to
 * OrgServiceOperationImpl and turning each request's outcome into one OrgApiResult entry.
 * batchSyncHRViewSchemaAndOrg first saves a view schema and makes its number the duty of requests
 * that name no view and no duty. batchSyncHROrg instead flags every view of each request with
 * "ishr". Both end in save, which reads the success flag and message the save leaves on each
 * OrgParam and collects one entry per request, in list order, into the result's resultList.
 */
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.org.service.common.OrgMsgManager;
import kd.bos.org.service.common.OrgParamValidator;

/**
 * 人力资源组织同步：逐条结果记入 resultList
 */
public class OrgServiceHRImpl {

    /**
     * 保存视图方案，再保存其中的组织；未指定视图的组织以该视图方案为职能
     */
    public OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchemaParam, List<OrgParam> orgParamList) {
        OrgApiResult result = new OrgService().saveOrgViewSchema(viewSchemaParam);
        // A failed schema save returns before any organization is saved. An empty or null list
        // returns the schema result alone.
        if (!result.isSuccess() || OrgParamValidator.isOrgParamEmpty(orgParamList)) {
            return result;
        }
        for (OrgParam orgParam : orgParamList) {
            // Only requests with neither views nor a duty get the schema's number as their duty. A
            // request that already has views or its own duty keeps them.
            if ((orgParam.getMultiViewMap() == null || orgParam.getMultiViewMap().isEmpty())
                    && StringUtils.isBlank(orgParam.getDuty())) {
                orgParam.setDuty(result.getNumber());
            }
        }
        return save(orgParamList, result);
    }

    /**
     * 保存组织，其各视图的组织结构标记为 HR 组织
     */
    public OrgApiResult batchSyncHROrg(List<OrgParam> orgParamList) {
        OrgApiResult result = new OrgApiResult(true);
        if (OrgParamValidator.isOrgParamEmpty(orgParamList)) {
            OrgParamValidator.genErrorMsg(result, BaseMessage.getMessage("M00014"));
            return result;
        }
        for (OrgParam orgParam : orgParamList) {
            // parseMultiViewMap first merges the duty into the view map. A request left with no
            // view is marked failed here and gets no flag, but it still goes to save below.
            if (OrgParamValidator.parseMultiViewMap(orgParam)) {
                for (OrgDutyView dutyView : orgParam.getMultiViewMap().values()) {
                    dutyView.getPropertyMap().put("ishr", Boolean.TRUE);
                }
            }
        }
        return save(orgParamList, result);
    }

    private OrgApiResult save(List<OrgParam> orgParamList, OrgApiResult result) {
        new OrgServiceOperationImpl(orgParamList).save();
        List<OrgApiResult> resultList = new ArrayList<>(orgParamList.size());
        for (OrgParam orgParam : orgParamList) {
            // The overall result's success flag is not changed here. With three requests of which
            // one fails, the result stays successful, and resultList holds two success entries and
            // one failure.
            if (orgParam.isSuccess()) {
                OrgMsgManager.generateSuccessMsg(resultList, orgParam);
            } else {
                OrgMsgManager.generateFailMsg(resultList, orgParam, orgParam.getMsg());
            }
        }
        result.setResultList(resultList);
        return result;
    }
}
