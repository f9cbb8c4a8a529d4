// Stand-in of the platform's kd.bos.service.upgrade.UpgradeResult, written for this module: what an upgrade step reports to the upgrade tool.
package kd.bos.service.upgrade;

public class UpgradeResult {
    private boolean success = true;
    private String log;
    private String errorInfo;
    private String el;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    /** The level of the report, e.g. "warning". */
    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }
}
