// Stand-in for the host platform: one row log of an import: sheet, rows, column and message.
package kd.hr.hies.common.dto;

public class WriteRowLogParam {
    private final String sheetName;
    private final int startIndex;
    private final int endIndex;
    private final int rowIndex;
    private final int columnIndex;
    private final String message;

    public WriteRowLogParam(String sheetName, int startIndex, int endIndex, int rowIndex, int columnIndex, String message) {
        this.sheetName = sheetName;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.message = message;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return sheetName + " row " + rowIndex + " (" + startIndex + "-" + endIndex + ", col " + columnIndex + "): " + message;
    }
}
