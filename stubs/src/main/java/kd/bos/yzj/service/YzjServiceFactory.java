// Stand-in of the platform's kd.bos.yzj.service.YzjServiceFactory, written for this module: the outside sign-in and messaging service, never set up here.
package kd.bos.yzj.service;

import kd.bos.yzj.interfaces.IYzjUserService;

public class YzjServiceFactory {

    public static IYzjUserService getUserService() {
        return () -> null;
    }
}
