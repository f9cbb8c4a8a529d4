// Stand-in of the platform's kd.bos.entity.plugin.AbstractOperationServicePlugIn, written for this module: the module's part of an entity operation, run before the platform's generic effect.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Named per entity and operation in the entity metadata ("operations": {"save": "&lt;class&gt;"}); a new
 * instance runs for each operation, inside its transaction.
 */
public abstract class AbstractOperationServicePlugIn {

    /**
     * Edits the loaded objects, which the generic effect then persists; an error added to result for
     * an object's pk leaves that object out. option is the caller's instance, so variables set here
     * reach the caller.
     */
    public abstract void beginOperationTransaction(String operationKey, DynamicObject[] dataEntities,
            OperateOption option, OperationResult result);
}
