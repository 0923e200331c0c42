// Stand-in for the host platform: the pre-sorted import data by sheet, and the rounds a plug-in returns.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.hr.impt.common.dto.ImportLog;

public class AfterSortDataTempStoreArgs {
    /**
     * Per sheet, rows of seq, data (the ImportBillData as JSON) and is_update.
     */
    private Map<String, DataSet> datas;
    private Map<String, String> entitySheetMap;
    private Map<String, List<String>> fieldUniqueKeyListMap;
    private ImportLog importLog;
    private Map<String, List<List<Integer>>> sortResult;

    public Map<String, DataSet> getDatas() {
        return datas;
    }

    public void setDatas(Map<String, DataSet> datas) {
        this.datas = datas;
    }

    public Map<String, String> getEntitySheetMap() {
        return entitySheetMap;
    }

    public void setEntitySheetMap(Map<String, String> entitySheetMap) {
        this.entitySheetMap = entitySheetMap;
    }

    public Map<String, List<String>> getFieldUniqueKeyListMap() {
        return fieldUniqueKeyListMap;
    }

    public void setFieldUniqueKeyListMap(Map<String, List<String>> fieldUniqueKeyListMap) {
        this.fieldUniqueKeyListMap = fieldUniqueKeyListMap;
    }

    public ImportLog getImportLog() {
        return importLog;
    }

    public void setImportLog(ImportLog importLog) {
        this.importLog = importLog;
    }

    public Map<String, List<List<Integer>>> getSortResult() {
        return sortResult;
    }

    public void setSortResult(Map<String, List<List<Integer>>> sortResult) {
        this.sortResult = sortResult;
    }
}
