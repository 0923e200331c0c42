// Stand-in for the host platform: an entry of the designer metadata.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object, Object> {
    public EntryEntity(String id, String key, EntityItem<?>... items) {
        super(id, key, items);
    }
}
