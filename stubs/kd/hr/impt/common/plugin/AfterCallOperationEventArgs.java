// Stand-in for the host platform: one group's operation call of an import, after it ran.
package kd.hr.impt.common.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class AfterCallOperationEventArgs extends ImportBaseEventArgs {
    private static final long serialVersionUID = 1L;
    private DynamicObject[] dynamicObjects;
    private OperationResult result;

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public OperationResult getResult() {
        return result;
    }

    public void setResult(OperationResult result) {
        this.result = result;
    }
}
