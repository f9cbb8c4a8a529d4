// Stand-in of the platform's kd.bos.yzj.interfaces.IYzjUserService, written for this module: the user service of the outside sign-in and messaging service.
package kd.bos.yzj.interfaces;

import kd.bos.yzj.model.YzjConfig;

public interface IYzjUserService {

    /** The connection settings; null when the service is not set up. */
    YzjConfig getConfig();
}
