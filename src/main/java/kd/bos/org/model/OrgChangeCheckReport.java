/*
 * Collects the outcome of checking one subscribed event against one change record;
 * IOrgService.saveOrgChangeCheckReport takes it as input. The ids are boxed Long, so they stay
 * null until set. The status and the result are free text.
 */
package kd.bos.org.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织变更记录中一个订阅事件的检查报告
 */
public class OrgChangeCheckReport {
    private Long changeRecordId;
    private Long eventId;
    private String checkStatus;
    private String checkResult;
    /**
     * Final with no setter: callers add details through getDetails, which returns this same list,
     * so it is never null.
     */
    private final List<OrgChangeCheckDetail> details = new ArrayList<>();

    public Long getChangeRecordId() {
        return changeRecordId;
    }

    public void setChangeRecordId(Long changeRecordId) {
        this.changeRecordId = changeRecordId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public List<OrgChangeCheckDetail> getDetails() {
        return details;
    }
}
