// Stand-in for the host platform: tells position properties.
package kd.hr.hies.common.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;

public class HRPositionUtil {
    public static boolean isPositionProp(IDataEntityProperty property) {
        return property instanceof PositionFieldProp || property instanceof MulPositionFieldProp;
    }
}
