/*
 * One line of an OrgChangeCheckReport: four strings for the entity, the bdNumber, a reason and a
 * solution. All four start null, and nothing here validates them.
 */
package kd.bos.org.model;

/**
 * 检查报告的一条明细
 */
public class OrgChangeCheckDetail {
    private String entity;
    private String bdNumber;
    private String reason;
    private String solution;

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getBdNumber() {
        return bdNumber;
    }

    public void setBdNumber(String bdNumber) {
        this.bdNumber = bdNumber;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }
}
