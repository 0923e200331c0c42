// Stand-in for the host platform: tells history-model entities by their fields.
package kd.hr.hies.common.util;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class HisModelUtil {
    public static boolean isHisModelEntity(String entityName) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(entityName).getAllFields();
        return fields.containsKey("boid") && fields.containsKey("iscurrentversion");
    }

    public static boolean isSequenceHisModelEntity(String entityName) {
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(entityName).getAllFields();
        return isHisModelEntity(entityName) && fields.containsKey("bsed") && fields.containsKey("bsled");
    }
}
