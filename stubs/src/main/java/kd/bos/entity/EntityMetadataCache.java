// Stand-in of the platform's kd.bos.entity.EntityMetadataCache, written for this module: entity types from platform-entities.json and org-entities.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;

public class EntityMetadataCache {

    private static final String[] FILES = { "platform-entities.json", "org-entities.json" };
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static JSONObject metadata;

    /**
     * This stub reads entity types only from the two classpath JSON files, once per JVM; the
     * platform loads entity metadata from its own metadata store.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            JSONObject meta = metadata().getJSONObject(entityName);
            if (meta == null) {
                throw new KDException("Unknown entity " + entityName);
            }
            type = new MainEntityType(entityName, meta);
            TYPES.putIfAbsent(entityName, type);
        }
        return type;
    }

    private static synchronized JSONObject metadata() {
        if (metadata == null) {
            JSONObject all = new JSONObject();
            for (String file : FILES) {
                try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(file)) {
                    if (in != null) {
                        all.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } catch (IOException e) {
                    throw new KDException("Cannot read " + file, e);
                }
            }
            metadata = all;
        }
        return metadata;
    }
}
