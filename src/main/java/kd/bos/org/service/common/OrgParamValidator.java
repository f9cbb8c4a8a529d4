/*
 * Checks organization API parameters and converts platform operation results into OrgApiResult.
 * Failures on a single request are written onto the OrgParam through OrgMsgManager. The
 * view-schema check and the result converters instead set success false and an error message on an
 * OrgApiResult through genErrorMsg. mergeDuty folds a request's duty into its view map and is
 * shared by parseMultiViewMap and OrgOperationObjectLoader.
 */
package kd.bos.org.service.common;

import java.util.List;
import java.util.TreeMap;

import kd.bos.base.utils.msg.BaseMessage;
import kd.bos.base.utils.msg.OrgMessage;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;

/**
 * 组织接口参数校验与结果转换
 */
public class OrgParamValidator {

    public static boolean isOrgParamEmpty(List<OrgParam> orgParamList) {
        return orgParamList == null || orgParamList.isEmpty();
    }

    public static boolean isOrgParamEmpty(OrgParam orgParam) {
        return orgParam == null;
    }

    /**
     * 删除须指定组织ID，未指定的参数标记失败
     */
    public static boolean isDeleteParamValid(OrgParam orgParam) {
        // A null request returns false without any message, since there is nothing to write it
        // onto.
        if (orgParam == null) {
            return false;
        }
        if (orgParam.getId() <= 0L) {
            OrgMsgManager.generateFailMsg(orgParam, BaseMessage.getMessage("M00002"));
            return false;
        }
        return true;
    }

    /**
     * 将职能并入多视图，至少须有一个视图，否则标记失败；可重复调用
     */
    public static boolean parseMultiViewMap(OrgParam orgParam) {
        // mergeDuty only adds a view when the map is empty, so calling this again leaves the map
        // as it is.
        if (mergeDuty(orgParam).isEmpty()) {
            OrgMsgManager.generateFailMsg(orgParam, OrgMessage.getMessage("M00002"));
            return false;
        }
        return true;
    }

    /**
     * 多视图为空且指定了职能时，以职能为视图、parentId 为上级建一项；返回多视图（为 null 时新建）
     */
    static TreeMap<String, OrgDutyView> mergeDuty(OrgParam orgParam) {
        TreeMap<String, OrgDutyView> multiViewMap = orgParam.getMultiViewMap();
        if (multiViewMap == null) {
            multiViewMap = new TreeMap<>();
            orgParam.setMultiViewMap(multiViewMap);
        }
        // Example: with no view map, duty "X" and parentId 5, the result is a new map holding key
        // "X" whose view has parent 5. With a non-empty map the duty is ignored.
        if (multiViewMap.isEmpty() && StringUtils.isNotBlank(orgParam.getDuty())) {
            OrgDutyView dutyView = new OrgDutyView();
            dutyView.setParentId(orgParam.getParentId());
            multiViewMap.put(orgParam.getDuty(), dutyView);
        }
        return multiViewMap;
    }

    /**
     * 新增视图方案须有编码和名称
     */
    public static OrgApiResult checkSaveViewSchemaParam(ViewSchemaParam param) {
        OrgApiResult result = new OrgApiResult(true);
        if (param == null) {
            genErrorMsg(result, BaseMessage.getMessage("M00014"));
        } else if (param.getId() == 0L && StringUtils.isBlank(param.getNumber())) {
            genErrorMsg(result, BaseMessage.getMessage("M00015", new Object[]{"number"}));
        } else if (param.getId() == 0L && StringUtils.isBlank(param.getName())) {
            genErrorMsg(result, BaseMessage.getMessage("M00015", new Object[]{"name"}));
        }
        return result;
    }

    public static void genErrorMsg(OrgApiResult result, String msg) {
        result.setSuccess(false);
        result.setErrorMsg(msg);
    }

    /**
     * 操作失败时以操作消息标记结果失败
     */
    public static void genOperationResult(OperationResult opResult, OrgApiResult result) {
        // A successful operation leaves the result unchanged, so an error already set on it is
        // kept.
        if (!opResult.isSuccess()) {
            genErrorMsg(result, opResult.getMessage());
        }
    }

    public static void genApiResult(ApiResult apiResult, OrgApiResult result) {
        if (!apiResult.getSuccess()) {
            genErrorMsg(result, apiResult.getMessage());
        }
    }
}
