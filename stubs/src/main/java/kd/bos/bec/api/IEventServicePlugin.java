// Stand-in of the platform's kd.bos.bec.api.IEventServicePlugin, written for this module: a subscriber of business events.
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    Object handleEvent(KDBizEvent evt);
}
