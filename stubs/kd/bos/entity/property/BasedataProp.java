// Stand-in for the host platform: a base-data property, referring to the entity baseEntityId.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.ext.hr.metadata.prop.IQueryProp;

public class BasedataProp extends DynamicProperty implements IBasedataField, IQueryProp {
    private final String baseEntityId;

    public BasedataProp(String name, String displayName, String baseEntityId) {
        super(name, displayName);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }
}
