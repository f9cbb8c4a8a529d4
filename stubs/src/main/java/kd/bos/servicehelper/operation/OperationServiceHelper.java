// Stand-in of the platform's kd.bos.servicehelper.operation.OperationServiceHelper, written for this module: runs an entity operation: the module's plugin, then the generic effect, then the business event.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {

    /** Loads the objects by pk and runs the operation on them; a pk not found is an error of that pk. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
            OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject[] objs = BusinessDataServiceHelper.load(pks, type);
        OperationResult result = new OperationResult();
        Set<String> found = new HashSet<>();
        for (DynamicObject obj : objs) {
            found.add(obj.getPkValue().toString());
        }
        for (Object pk : pks) {
            if (!found.contains(pk.toString())) {
                result.addValidateError(pk, entityNumber + " " + pk + " not found");
            }
        }
        return execute(operationKey, type, objs, option, result);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objs,
            OperateOption option) {
        return execute(operationKey, EntityMetadataCache.getDataEntityType(entityNumber), objs, option,
                new OperationResult());
    }

    /**
     * The entity's plugin for the operation (metadata "operations"), then the generic effect on the
     * objects without errors: delete, enable/disable (the "enable" flag) and save; any other operation
     * persists what the plugin changed. After a save, the subscribers of metadata "events" get the event.
     */
    @SuppressWarnings("unchecked")
    private static OperationResult execute(String operationKey, MainEntityType type, DynamicObject[] objs,
            OperateOption option, OperationResult result) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        List<DynamicObject> done = new ArrayList<>();
        try (TXHandle tx = TX.required()) {
            try {
                Map<String, Object> plugins = (Map<String, Object>) type.metadata.get("operations");
                if (plugins != null && plugins.get(operationKey) != null) {
                    ((AbstractOperationServicePlugIn) newInstance(plugins.get(operationKey)))
                            .beginOperationTransaction(operationKey, objs, opt, result);
                }
                Set<String> failed = new HashSet<>();
                // Only errors that the entity's plugin adds can hold objects back here; the stub
                // runs none of the operation's configured validation rules, which the platform
                // checks before the operation's effect.
                for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                    failed.add(String.valueOf(info.getPkValue()));
                }
                for (DynamicObject obj : objs) {
                    if (!failed.contains(String.valueOf(obj.getPkValue()))) {
                        done.add(obj);
                    }
                }
                if ("delete".equals(operationKey)) {
                    List<Object> pks = new ArrayList<>();
                    done.forEach(obj -> pks.add(obj.getPkValue()));
                    DeleteServiceHelper.delete(type, pks.toArray());
                } else if (!done.isEmpty()) {
                    if ("enable".equals(operationKey) || "disable".equals(operationKey)) {
                        done.forEach(obj -> obj.set("enable", "enable".equals(operationKey)));
                    }
                    SaveServiceHelper.save(done.toArray(new DynamicObject[0]));
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        done.forEach(obj -> result.getSuccessPkIds().add(obj.getPkValue()));
        Map<String, Object> events = (Map<String, Object>) type.metadata.get("events");
        if ("save".equals(operationKey) && !done.isEmpty() && events != null && events.get(operationKey) != null) {
            raiseEvent(type.getName(), operationKey, result.getSuccessPkIds(), opt,
                    (List<Object>) events.get(operationKey));
        }
        return result;
    }

    private static void raiseEvent(String entityNumber, String operationKey, List<Object> pks, OperateOption option,
            List<Object> subscribers) {
        JSONObject variables = new JSONObject();
        String changeData = option.getVariableValue("orgApiChangeData", null);
        if (changeData != null) {
            variables.put("orgApiChangeData", JSON.parseObject(changeData));
        }
        JSONObject source = new JSONObject();
        source.put("entityNumber", entityNumber);
        source.put("operation", operationKey);
        source.put("businesskeys", pks.stream().map(String::valueOf).toArray());
        source.put("variables", variables);
        KDBizEvent event = new KDBizEvent(entityNumber + "_" + operationKey, source.toJSONString());
        for (Object subscriber : subscribers) {
            ((IEventServicePlugin) newInstance(subscriber)).handleEvent(event);
        }
    }

    private static Object newInstance(Object className) {
        try {
            return Class.forName(className.toString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException("Cannot create " + className, e);
        }
    }
}
