/*
 * Clears both in-process organization caches, whatever entityNumber is passed, so the next reads
 * miss and fall back to loading.
 */
package kd.bos.org.manager;

import kd.bos.base.cache.BaseOrgCache;
import kd.bos.org.cache.OrgCache;

/**
 * 组织缓存管理
 */
public class CacheManager {

    /**
     * 实体数据变化后清除组织缓存，下次读取时从数据库重新加载
     */
    public static void removeCache(String entityNumber) {
        BaseOrgCache.clear();
        OrgCache.clear();
    }
}
