/*
 * Base type for one organization change, built from a single change record that subclasses read
 * through getChangeObject. Subclasses split the work into validate, execute and afterDoOperation.
 * In OrgBizFreezeChangeEvent each step relies on state the previous one left.
 */
package kd.bos.org.task.change;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织变更事件：由一条组织变更记录生成
 */
public abstract class AbstractOrgChangeEvent {
    private final DynamicObject changeObject;

    protected AbstractOrgChangeEvent(DynamicObject changeObject) {
        this.changeObject = changeObject;
    }

    public DynamicObject getChangeObject() {
        return changeObject;
    }

    /**
     * 校验变更记录，不通过时抛出异常
     */
    public abstract void validate();

    /**
     * 执行组织变更
     */
    public abstract void execute();

    /**
     * 后处理
     */
    public abstract void afterDoOperation();
}
