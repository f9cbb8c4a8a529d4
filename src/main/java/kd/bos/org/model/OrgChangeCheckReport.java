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
    private final List<OrgChangeCheckDetail> details = new ArrayList<>();

    public Long getChangeRecordId() {
        return changeRecordId;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public List<OrgChangeCheckDetail> getDetails() {
        return details;
    }
}
