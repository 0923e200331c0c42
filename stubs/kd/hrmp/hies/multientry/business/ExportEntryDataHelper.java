// Stand-in for the host platform: finds the boid field of an entity's entry.
package kd.hrmp.hies.multientry.business;

import java.util.AbstractMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;

public class ExportEntryDataHelper {
    /**
     * The entry's boid field (the field of the entry whose name ends with "boid"), by name; null
     * where the entry has none.
     */
    public static Map.Entry<String, IDataEntityProperty> getEntryBoidEntityProperty(String entityId, String entryKey) {
        EntityType entry = EntityMetadataCache.getDataEntityType(entityId).getAllEntities().get(entryKey);
        if (entry == null) {
            return null;
        }
        return entry.getFields().entrySet().stream()
                .filter(field -> field.getKey().endsWith("boid"))
                .<Map.Entry<String, IDataEntityProperty>>map(field -> new AbstractMap.SimpleEntry<>(field.getKey(), field.getValue()))
                .findFirst().orElse(null);
    }
}
