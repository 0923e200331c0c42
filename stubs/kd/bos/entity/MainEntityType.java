// Stand-in for the host platform: the runtime type of an entity with its entries.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> entries = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    public MainEntityType addEntry(EntityType entry) {
        entries.put(entry.getName(), entry);
        return this;
    }

    /**
     * The main entity and each of its entries, by key.
     */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        all.putAll(entries);
        return all;
    }

    /**
     * The fields of the main entity and of every entry, by name.
     */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        getAllEntities().values().forEach(entity -> all.putAll(entity.getFields()));
        return all;
    }

    public IDataEntityProperty getProperty(String name) {
        return getAllFields().get(name);
    }
}
