// Stand-in for the host platform: the captions of a multi-entry import template, before they are written.
package kd.hrmp.hies.multientry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.hr.hies.common.dto.KeyValue;

public class BeforeCreateHeaderColumnEventArgs {
    private String entityId;
    private String entryKey;
    private Map<String, List<KeyValue>> headerWriterFormats;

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

    public Map<String, List<KeyValue>> getHeaderWriterFormats() {
        return headerWriterFormats;
    }

    public void setHeaderWriterFormats(Map<String, List<KeyValue>> headerWriterFormats) {
        this.headerWriterFormats = headerWriterFormats;
    }
}
