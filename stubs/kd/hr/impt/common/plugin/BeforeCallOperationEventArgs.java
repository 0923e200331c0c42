// Stand-in for the host platform: one group's operation call of an import, before it runs.
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class BeforeCallOperationEventArgs extends ImportBaseEventArgs {
    private static final long serialVersionUID = 1L;
    private Object[] dynamicObjects;
    private String groupName;
    private Map<String, OperateOption> operateOptions;
    private Map<String, String> submitOPs;

    public Object[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(Object[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }

    public void setOperateOptions(Map<String, OperateOption> operateOptions) {
        this.operateOptions = operateOptions;
    }

    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }

    public void setSubmitOPs(Map<String, String> submitOPs) {
        this.submitOPs = submitOPs;
    }
}
