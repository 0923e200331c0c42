// Stand-in for the host platform: an admin-org property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class AdminOrgFieldProp extends BasedataProp {
    public AdminOrgFieldProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
