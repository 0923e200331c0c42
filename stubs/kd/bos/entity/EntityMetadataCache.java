// Stand-in for the host platform: the runtime entity types, registered by the host.
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /**
     * Host side: registers a runtime entity type under its name.
     */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            throw new KDBizException("entity type not registered: " + name);
        }
        return type;
    }

    /**
     * A type of the same name that holds just the given fields of the registered type.
     */
    public static DynamicObjectType getSubDataEntityType(String name, Collection<String> fields) {
        Map<String, IDataEntityProperty> allFields = getDataEntityType(name).getAllFields();
        DynamicObjectType subType = new DynamicObjectType(name);
        for (String field : fields) {
            IDataEntityProperty property = allFields.get(field);
            if (property != null) {
                subType.addProperty(new DynamicProperty(field, property.getDisplayName().getLocaleValue()));
            }
        }
        return subType;
    }
}
