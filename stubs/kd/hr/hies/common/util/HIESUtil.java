// Stand-in for the host platform: reads an import template's field settings.
package kd.hr.hies.common.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HIESUtil {
    /**
     * The template's field settings ("fieldconfs": rows of entityid, fieldkey, ismustinput) by
     * entity and field.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, DynamicObject>> getTplFieldConfig(DynamicObject tpl) {
        Map<String, Map<String, DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject conf : (List<DynamicObject>) tpl.get("fieldconfs")) {
            result.computeIfAbsent(conf.getString("entityid"), k -> new LinkedHashMap<>()).put(conf.getString("fieldkey"), conf);
        }
        return result;
    }
}
