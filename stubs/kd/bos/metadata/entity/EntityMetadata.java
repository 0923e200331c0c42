// Stand-in for the host platform: the designer metadata of an entity: the main entity and its entries.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EntityMetadata {
    private final String id;
    private final String key;
    private final List<Entity<?, ?>> entitys;

    public EntityMetadata(String id, String key, Entity<?, ?>... entitys) {
        this.id = id;
        this.key = key;
        this.entitys = Arrays.asList(entitys);
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }

    /**
     * Every field item of the form, of the main entity and of each entry.
     */
    public List<EntityItem<?>> getItems() {
        List<EntityItem<?>> items = new ArrayList<>();
        entitys.forEach(entity -> items.addAll(entity.getItems()));
        return items;
    }
}
