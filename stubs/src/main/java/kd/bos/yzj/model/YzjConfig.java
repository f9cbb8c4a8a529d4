// Stand-in of the platform's kd.bos.yzj.model.YzjConfig, written for this module: the settings of the outside sign-in and messaging service.
package kd.bos.yzj.model;

public class YzjConfig {
    private int syncMode;

    public int getSyncMode() {
        return syncMode;
    }
}
