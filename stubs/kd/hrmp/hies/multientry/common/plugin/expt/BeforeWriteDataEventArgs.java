// Stand-in for the host platform: the rows of a multi-entry export, before they are written.
package kd.hrmp.hies.multientry.common.plugin.expt;

import java.util.List;
import java.util.Map;

public class BeforeWriteDataEventArgs {
    /**
     * Each row holds "obj" (its DynamicObject) and "cells" (field key -> val, style, seq).
     */
    private List<Map<String, Object>> rows;

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }
}
