// Stand-in of the platform's kd.bos.entity.operate.result.IOperateInfo, written for this module: one message of an operation about one object.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    /** Primary key of the object the message is about, or null. */
    Object getPkValue();
}
