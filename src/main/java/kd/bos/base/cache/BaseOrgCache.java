/*
 * Holds the root organization id as text in one volatile static field, so every thread in the
 * process sees the latest put or clear.
 */
package kd.bos.base.cache;

/**
 * 根组织缓存：缓存在本进程内
 */
public class BaseOrgCache {
    private static volatile String rootOrg;

    /**
     * 缓存的根组织 id 文本，未缓存时为 null
     */
    public static String getRootOrg() {
        return rootOrg;
    }

    public static void putRootOrg(long rootOrgId) {
        rootOrg = String.valueOf(rootOrgId);
    }

    public static void clear() {
        rootOrg = null;
    }
}
