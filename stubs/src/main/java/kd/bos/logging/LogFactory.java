// Stand-in of the platform's kd.bos.logging.LogFactory, written for this module: gives a Log over the class's java.util.logging logger.
package kd.bos.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new Log(Logger.getLogger(cls.getName()));
    }
}
