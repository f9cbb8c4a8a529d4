/*
 * Caches a property name per function code in a ConcurrentHashMap shared by the whole process.
 * Reads return null on a miss, and CacheManager.removeCache empties the whole map.
 */
package kd.bos.org.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组织职能缓存：职能编码对应的 bos_org 职能标志属性名，缓存在本进程内
 */
public class OrgCache {
    private static final Map<String, String> BIZ_ORG_PROPERTY_NAMES = new ConcurrentHashMap<>();

    /**
     * 未缓存时为 null
     */
    public static String getBizOrgPropertyName(String orgFunction) {
        return BIZ_ORG_PROPERTY_NAMES.get(orgFunction);
    }

    /**
     * 属性名为 null 时移除缓存
     */
    public static void updateBizOrgPropertyName(String orgFunction, String propertyName) {
        // A null name removes the key instead, because ConcurrentHashMap rejects null values.
        if (propertyName == null) {
            BIZ_ORG_PROPERTY_NAMES.remove(orgFunction);
        } else {
            BIZ_ORG_PROPERTY_NAMES.put(orgFunction, propertyName);
        }
    }

    public static void clear() {
        BIZ_ORG_PROPERTY_NAMES.clear();
    }
}
