// Stand-in for the host platform: an entity type, its name and its properties by name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
    private final String name;
    private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds the property to this type and makes this type its parent.
     */
    public DynamicObjectType addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.put(property.getName(), property);
        return this;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }
}
