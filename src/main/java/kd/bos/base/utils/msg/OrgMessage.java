/*
 * Delegates to BaseMessage, so organization messages are built the same way.
 */
package kd.bos.base.utils.msg;

/**
 * 组织消息：按消息编码取消息，文本不在本模块中，返回编码及其参数
 */
public class OrgMessage {

    public static String getMessage(String code, Object... args) {
        return BaseMessage.getMessage(code, args);
    }
}
