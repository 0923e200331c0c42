// Stand-in for the host platform: small map and key helpers of the engine.
package kd.hr.hies.common.util;

import java.util.HashMap;
import java.util.Map;

public class MethodUtil {
    /**
     * The map turned around: value -> key.
     */
    public static <K, V> Map<V, K> reversalMap(Map<K, V> map) {
        Map<V, K> result = new HashMap<>(map.size());
        map.forEach((k, v) -> result.put(v, k));
        return result;
    }

    /**
     * The first part of a dotted key: "org.number" -> "org".
     */
    public static String getLevelOneKey(String key) {
        int dot = key.indexOf('.');
        return dot < 0 ? key : key.substring(0, dot);
    }
}
