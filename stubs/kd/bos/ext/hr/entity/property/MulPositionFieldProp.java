// Stand-in for the host platform: a multi-value position property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class MulPositionFieldProp extends BasedataProp {
    public MulPositionFieldProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
