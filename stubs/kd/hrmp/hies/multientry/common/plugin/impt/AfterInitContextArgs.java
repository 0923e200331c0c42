// Stand-in for the host platform: the settings of a multi-entry import once its context is built.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

public class AfterInitContextArgs {
    private String entityId;
    private String entryKey;
    /**
     * The fields that identify an imported row, by entity.
     */
    private Map<String, List<String>> uniqueFields;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public Map<String, List<String>> getUniqueFields() {
        return uniqueFields;
    }

    public void setUniqueFields(Map<String, List<String>> uniqueFields) {
        this.uniqueFields = uniqueFields;
    }
}
