// Stand-in for the host platform: tells admin-org properties.
package kd.hr.hies.common.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;

public class HRAdminOrgUtil {
    public static boolean isAdminOrgProp(IDataEntityProperty property) {
        return property instanceof AdminOrgFieldProp || property instanceof MulAdminOrgFieldProp;
    }
}
