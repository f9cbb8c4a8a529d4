// Stand-in of the platform's kd.bos.workflow.message.api.IMessageCenterService, written for this module: the message center service interface.
package kd.bos.workflow.message.api;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public interface IMessageCenterService {

    /** Delivers the message to each of its users; returns the message id. */
    Long sendMessage(MessageInfo messageInfo);
}
