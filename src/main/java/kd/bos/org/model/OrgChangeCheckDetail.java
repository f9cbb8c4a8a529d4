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

    public String getBdNumber() {
        return bdNumber;
    }

    public String getReason() {
        return reason;
    }

    public String getSolution() {
        return solution;
    }
}
