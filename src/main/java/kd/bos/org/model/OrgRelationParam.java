/*
 * Input for IOrgService relation calls such as getOrgRelation and getMultiOrgRelation. It holds
 * the source and target function numbers, and the source organization either as one id or as a
 * list.
 */
package kd.bos.org.model;

import java.util.List;

/**
 * 跨职能组织关系的查询参数：从职能（fromBusinessNumber）的组织到目标职能（toBusinessNumber）的组织，
 * 职能编码即 bos_org_biz 的编码
 */
public class OrgRelationParam {
    private String fromBusinessNumber;
    private String toBusinessNumber;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long fromOrgId;
    /**
     * Null until set; nothing here checks that it agrees with fromOrgId.
     */
    private List<Long> fromOrgList;

    public String getFromBusinessNumber() {
        return fromBusinessNumber;
    }

    public void setFromBusinessNumber(String fromBusinessNumber) {
        this.fromBusinessNumber = fromBusinessNumber;
    }

    public String getToBusinessNumber() {
        return toBusinessNumber;
    }

    public void setToBusinessNumber(String toBusinessNumber) {
        this.toBusinessNumber = toBusinessNumber;
    }

    public long getFromOrgId() {
        return fromOrgId;
    }

    public void setFromOrgId(long fromOrgId) {
        this.fromOrgId = fromOrgId;
    }

    public List<Long> getFromOrgList() {
        return fromOrgList;
    }

    public void setFromOrgList(List<Long> fromOrgList) {
        this.fromOrgList = fromOrgList;
    }
}
