// Stand-in for the host platform: the rows converted from the imported bills, by group.
package kd.hr.impt.common.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.impt.common.dto.ImportBillData;

public class AfterConvertDynamicObjectsEventArgs extends ImportBaseEventArgs {
    private static final long serialVersionUID = 1L;
    private Map<String, DynamicObject[]> dynamicObjects;
    private List<ImportBillData> importBillDatas;

    public Map<String, DynamicObject[]> getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(Map<String, DynamicObject[]> dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public List<ImportBillData> getImportBillDatas() {
        return importBillDatas;
    }

    public void setImportBillDatas(List<ImportBillData> importBillDatas) {
        this.importBillDatas = importBillDatas;
    }

    /**
     * Maps each converted row's pk to the bill it came from; rows were converted from the bills in
     * order, group after group.
     */
    public Map<Object, ImportBillData> initIdAndbillDataMap(List<ImportBillData> billDatas) {
        Map<Object, ImportBillData> result = new HashMap<>(billDatas.size());
        int index = 0;
        for (DynamicObject[] rows : dynamicObjects.values()) {
            for (DynamicObject row : rows) {
                result.put(row.getPkValue(), billDatas.get(index++));
            }
        }
        return result;
    }
}
