/*
 * Records the outcome of organization requests in two forms. The single-request methods write the
 * success flag, the message and, on success, the ID back onto the OrgParam. The list methods do
 * the same and also append an OrgApiResult carrying the request's number and name.
 * generateExceptionMsg applies one exception's message as a failure to every request in a batch.
 */
package kd.bos.org.service.common;

import java.util.List;

import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;

/**
 * 组织接口处理结果：写回请求参数的成功标志与消息，参数为空时忽略
 */
public class OrgMsgManager {

    public static void generateFailMsg(OrgParam orgParam, String msg) {
        if (orgParam == null) {
            return;
        }
        orgParam.setSuccess(false);
        orgParam.setMsg(msg);
    }

    /**
     * 成功时写回组织ID，新增的组织由此得到其ID
     */
    public static void generateSuccessMsg(OrgParam orgParam, long id) {
        if (orgParam == null) {
            return;
        }
        orgParam.setId(id);
        orgParam.setSuccess(true);
        orgParam.setMsg(null);
    }

    public static void generateFailMsg(List<OrgApiResult> resultList, OrgParam orgParam, String msg) {
        generateFailMsg(orgParam, msg);
        OrgApiResult result = newResult(orgParam, false);
        result.setErrorMsg(msg);
        resultList.add(result);
    }

    /**
     * Clears any message left from an earlier failure, so the request ends with success and a null
     * message.
     */
    public static void generateSuccessMsg(List<OrgApiResult> resultList, OrgParam orgParam) {
        orgParam.setSuccess(true);
        orgParam.setMsg(null);
        resultList.add(newResult(orgParam, true));
    }

    public static void generateExceptionMsg(Exception e, List<OrgParam> orgParamList) {
        for (OrgParam orgParam : orgParamList) {
            generateFailMsg(orgParam, e.getMessage());
        }
    }

    private static OrgApiResult newResult(OrgParam orgParam, boolean success) {
        OrgApiResult result = new OrgApiResult(success);
        result.setNumber(orgParam.getNumber());
        result.setName(orgParam.getName());
        return result;
    }
}
