// Stand-in of the platform's kd.bos.logging.Log, written for this module: writes to a java.util.logging logger.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void debug(String msg) {
        log(Level.FINE, msg, null);
    }

    public void debug(String msg, Throwable e) {
        log(Level.FINE, msg, e);
    }

    public void info(String msg) {
        log(Level.INFO, msg, null);
    }

    public void info(String msg, Throwable e) {
        log(Level.INFO, msg, e);
    }

    /** Each {} in the format takes the next argument. */
    public void info(String format, Object... args) {
        log(Level.INFO, format(format, args), null);
    }

    public void warn(String msg) {
        log(Level.WARNING, msg, null);
    }

    public void warn(String msg, Throwable e) {
        log(Level.WARNING, msg, e);
    }

    public void error(String msg) {
        log(Level.SEVERE, msg, null);
    }

    public void error(String msg, Throwable e) {
        log(Level.SEVERE, msg, e);
    }

    /** Records under the logger's own name, which names the class that logs. */
    private void log(Level level, String msg, Throwable e) {
        logger.logp(level, logger.getName(), null, msg, e);
    }

    private static String format(String format, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(format, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
