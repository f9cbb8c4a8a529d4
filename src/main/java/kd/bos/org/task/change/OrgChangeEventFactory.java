/*
 * Chooses the change event for a change record by its changetype. bizfreeze and bizunfreeze both
 * yield OrgBizFreezeChangeEvent, with the freeze flag true and false. Any other type gives null,
 * which callers must check.
 */
package kd.bos.org.task.change;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织变更事件工厂：按变更类型生成事件，未知类型返回 null
 */
public class OrgChangeEventFactory {

    public static AbstractOrgChangeEvent get(DynamicObject changeObject, Map<String, Object> taskParamMap) {
        switch (changeObject.getString("changetype")) {
            case "bizfreeze":
                return new OrgBizFreezeChangeEvent(changeObject, true);
            case "bizunfreeze":
                return new OrgBizFreezeChangeEvent(changeObject, false);
            default:
                return null;
        }
    }
}
