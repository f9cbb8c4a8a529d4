/*
 * Returns the code alone when there are no arguments; otherwise it appends the arguments in
 * Arrays.toString form, e.g. code X with 1 and a gives X[1, a].
 */
package kd.bos.base.utils.msg;

import java.util.Arrays;

/**
 * 基础资料消息：按消息编码取消息，文本不在本模块中，返回编码及其参数
 */
public class BaseMessage {

    public static String getMessage(String code, Object... args) {
        if (args == null || args.length == 0) {
            return code;
        }
        return code + Arrays.toString(args);
    }
}
