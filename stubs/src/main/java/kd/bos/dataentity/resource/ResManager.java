// Stand-in of the platform's kd.bos.dataentity.resource.ResManager, written for this module: returns the resource key (and its arguments), not a text.
package kd.bos.dataentity.resource;

import java.util.Arrays;

/**
 * The module's texts are not part of it, so a lookup gives back its key, followed by the
 * arguments when there are any.
 */
public class ResManager {

    public static String getKDString(String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return key;
        }
        return key + Arrays.toString(args);
    }
}
