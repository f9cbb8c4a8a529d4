/*
 * Holds the separators for joining organization long numbers and full names; only the full name
 * separator can be changed, because the long number separator has no setter.
 */
package kd.bos.org.model;

/**
 * 组织长编码与全称的分隔符
 */
public class OrgSeparation {
    private String longNumberSep = "!";
    private String fullNameSep = "_";

    public String getLongNumberSep() {
        return longNumberSep;
    }

    public String getFullNameSep() {
        return fullNameSep;
    }

    public void setFullNameSep(String fullNameSep) {
        this.fullNameSep = fullNameSep;
    }
}
