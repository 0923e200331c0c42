// Stand-in for the host platform: a multi-value admin-org property.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class MulAdminOrgFieldProp extends BasedataProp {
    public MulAdminOrgFieldProp(String name, String displayName, String baseEntityId) {
        super(name, displayName, baseEntityId);
    }
}
