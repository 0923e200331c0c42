// Stand-in for the host platform: the audit setting of HR base data, per entity as the host sets it.
package kd.hr.hbp.business.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRBaseDataConfigUtil {
    /**
     * Host side: the entities whose data needs audit; an entity not set here needs none.
     */
    public static final Map<String, Boolean> AUDIT = new ConcurrentHashMap<>();

    public static boolean getAudit(String entityName) {
        return AUDIT.getOrDefault(entityName, false);
    }
}
