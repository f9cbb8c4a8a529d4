/*
 * Builds a new OperateOption whose ignorewarn variable holds the text true or false, taken from
 * the flag.
 */
package kd.bos.base.utils;

import kd.bos.dataentity.OperateOption;

/**
 * 基础资料工具类
 */
public class BaseUtils {

    /**
     * 每次返回新的操作选项
     */
    public static OperateOption getOperateOption(boolean ignoreWarn) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ignorewarn", String.valueOf(ignoreWarn));
        return operateOption;
    }
}
