// Stand-in for the host platform: an entity of the designer metadata and its field items.
package kd.bos.metadata.entity;

import java.util.Arrays;
import java.util.List;

public class Entity<T, I> extends EntityItem<T> {
    private final List<EntityItem<?>> items;

    public Entity(String id, String key, EntityItem<?>... items) {
        super(id, key);
        this.items = Arrays.asList(items);
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }
}
