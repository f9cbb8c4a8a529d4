// Stand-in of the platform's kd.bos.form.FormMetadataCache, written for this module: form configurations and form operation web APIs.
package kd.bos.form;

import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class FormMetadataCache {

    /** Each form here is the form of the entity of the same number. */
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }

    public static AbstractOperateWebApi getFormOperationApi(String entityTypeId, String operationKey) {
        throw new UnsupportedOperationException("OrgService.deleteOrgViewSchema, OrgService.enableOrgViewSchema");
    }
}
