// Stand-in of the platform's kd.bos.form.FormMetadataCache, written for this module: form configurations and form operation web APIs.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormMetadataCache {

    /** Each form here is the form of the entity of the same number. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }

    /** Runs the operation on the ids of the data pack ("ids") through OperationServiceHelper. */
    public static AbstractOperateWebApi getFormOperationApi(String entityTypeId, String operationKey) {
        return new AbstractOperateWebApi() {
            @Override
            public ApiResult execute() {
                List<?> ids = (List<?>) dataPack.get("ids");
                OperationResult result = OperationServiceHelper.executeOperate(operationKey, entityNumber,
                        ids.toArray(), null);
                return new ApiResult(result.isSuccess(), result.getMessage());
            }
        };
    }
}
