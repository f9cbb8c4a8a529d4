/*
 * Holds the outcome of an IOrgService call such as saveOrgViewSchema. It has a success flag set at
 * construction, an error text, the item's number and name, and a list of nested results of the
 * same type. resultList stays null until it is set, so readers must check it before iterating.
 */
package kd.bos.org.model;

import java.util.List;

/**
 * 组织接口的处理结果，resultList 为逐条结果
 */
public class OrgApiResult {
    private boolean success;
    private String errorMsg;
    private String number;
    private String name;
    private List<OrgApiResult> resultList;

    public OrgApiResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OrgApiResult> getResultList() {
        return resultList;
    }

    public void setResultList(List<OrgApiResult> resultList) {
        this.resultList = resultList;
    }
}
