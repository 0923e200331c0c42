// Stand-in for the host platform: base-data control, per entity as the host sets it.
package kd.bos.servicehelper.basedata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDataServiceHelper {
    /**
     * Host side: the entities under base-data control; an entity not set here is not.
     */
    public static final Map<String, Boolean> BASE_DATA_CTRL = new ConcurrentHashMap<>();

    public static boolean checkBaseDataCtrl(String entityName) {
        return BASE_DATA_CTRL.getOrDefault(entityName, false);
    }
}
