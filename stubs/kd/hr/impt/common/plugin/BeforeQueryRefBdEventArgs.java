// Stand-in for the host platform: a reference base-data query of an import, before it runs.
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.hr.hies.common.plugin.BaseBeforeQueryRefBdEventArgs;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;

public class BeforeQueryRefBdEventArgs extends BaseBeforeQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
    private ImptPluginContext context;
    private List<ImportBillData> billDataList;
    /**
     * Per imported bill: "data" (the bill as rendered) and "val" (its key field values).
     */
    private List<Map<String, Object>> sourceCondition;

    public ImptPluginContext getContext() {
        return context;
    }

    public void setContext(ImptPluginContext context) {
        this.context = context;
    }

    public List<ImportBillData> getBillDataList() {
        return billDataList;
    }

    public void setBillDataList(List<ImportBillData> billDataList) {
        this.billDataList = billDataList;
    }

    public List<Map<String, Object>> getSourceCondition() {
        return sourceCondition;
    }

    public void setSourceCondition(List<Map<String, Object>> sourceCondition) {
        this.sourceCondition = sourceCondition;
    }
}
