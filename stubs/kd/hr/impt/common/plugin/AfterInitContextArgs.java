// Stand-in for the host platform: the import settings plug-ins may change once the context is built.
package kd.hr.impt.common.plugin;

public class AfterInitContextArgs extends ImportBaseEventArgs {
    private static final long serialVersionUID = 1L;
    private boolean needPreSortData;
    private String cusValidateMaxThread;
    private int callopStandExpense;
    private boolean disableRepeatDataValidator;
    private CustomPreSortParam customPreSortParam;

    public boolean isNeedPreSortData() {
        return needPreSortData;
    }

    public void setNeedPreSortData(boolean needPreSortData) {
        this.needPreSortData = needPreSortData;
    }

    public String getCusValidateMaxThread() {
        return cusValidateMaxThread;
    }

    public void setCusValidateMaxThread(String cusValidateMaxThread) {
        this.cusValidateMaxThread = cusValidateMaxThread;
    }

    public int getCallopStandExpense() {
        return callopStandExpense;
    }

    public void setCallopStandExpense(int callopStandExpense) {
        this.callopStandExpense = callopStandExpense;
    }

    public boolean isDisableRepeatDataValidator() {
        return disableRepeatDataValidator;
    }

    public void setDisableRepeatDataValidator(boolean disableRepeatDataValidator) {
        this.disableRepeatDataValidator = disableRepeatDataValidator;
    }

    public CustomPreSortParam getCustomPreSortParam() {
        return customPreSortParam;
    }

    public void setCustomPreSortParam(CustomPreSortParam customPreSortParam) {
        this.customPreSortParam = customPreSortParam;
    }
}
