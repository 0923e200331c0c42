// Stand-in for the host platform: a reference base-data query of a multi-entry import, before it runs.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.plugin.EntryBaseBeforeQueryRefBdEventArgs;

public class BeforeQueryRefBdEventArgs extends EntryBaseBeforeQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
    private List<EntryImptBillData> billDataList;
    private transient IDataModel dataModel;
    /**
     * Per imported entry row: "data" (the row as rendered) and "val" (its key field values).
     */
    private List<Map<String, Object>> sourceCondition;

    public List<EntryImptBillData> getBillDataList() {
        return billDataList;
    }

    public void setBillDataList(List<EntryImptBillData> billDataList) {
        this.billDataList = billDataList;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public List<Map<String, Object>> getSourceCondition() {
        return sourceCondition;
    }

    public void setSourceCondition(List<Map<String, Object>> sourceCondition) {
        this.sourceCondition = sourceCondition;
    }
}
