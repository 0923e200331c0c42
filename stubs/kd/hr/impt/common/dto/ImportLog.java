// Stand-in for the host platform: the log of an import, row by row.
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hies.common.dto.WriteRowLogParam;

public class ImportLog {
    private final List<WriteRowLogParam> rowLogs = new ArrayList<>();

    public void writeRowLog(WriteRowLogParam param) {
        rowLogs.add(param);
    }

    public List<WriteRowLogParam> getRowLogs() {
        return rowLogs;
    }
}
