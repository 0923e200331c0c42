// Stand-in for the host platform: the designer metadata, registered by the host.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    private static final Map<String, EntityMetadata> BY_ID = new ConcurrentHashMap<>();
    private static final Map<String, String> ID_BY_NUMBER = new ConcurrentHashMap<>();

    /**
     * Host side: registers an entity's designer metadata; its form and its entity share one id.
     */
    public static void register(EntityMetadata metadata) {
        BY_ID.put(metadata.getId(), metadata);
        ID_BY_NUMBER.put(metadata.getKey(), metadata.getId());
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return ID_BY_NUMBER.get(number);
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return BY_ID.get(id);
    }
}
