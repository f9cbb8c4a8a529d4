// Stand-in of the platform's kd.bos.form.FormConfig, written for this module: the configuration of a form, here only its entity type id.
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
