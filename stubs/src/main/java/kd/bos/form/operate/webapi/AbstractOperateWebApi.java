// Stand-in of the platform's kd.bos.form.operate.webapi.AbstractOperateWebApi, written for this module: runs a form operation on the data pack it is given.
package kd.bos.form.operate.webapi;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public abstract class AbstractOperateWebApi {
    protected String entityNumber;
    protected Map<String, Object> dataPack;

    public void initialize(String entityNumber, Map<String, Object> dataPack) {
        this.entityNumber = entityNumber;
        this.dataPack = dataPack;
    }

    public abstract ApiResult execute();
}
