// Stand-in for the host platform: a position property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class PositionFieldProp extends BasedataProp {
    public PositionFieldProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
