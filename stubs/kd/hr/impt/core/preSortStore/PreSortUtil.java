// Stand-in for the host platform: reads unique-key values of pre-sorted import rows.
package kd.hr.impt.core.preSortStore;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.impt.common.dto.ImportBillData;

public class PreSortUtil {
    /**
     * The bill's value of a unique-key field of the entity; "org.number" reads org's number.
     */
    public static Object getUniqueKeyFieldVal(IDataEntityProperty property, ImportBillData billData, String key, String entityId) {
        Object value = billData.getData().getJSONObject(entityId);
        for (String part : key.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).get(part);
        }
        return value;
    }
}
