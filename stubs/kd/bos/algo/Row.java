// Stand-in for the host platform: one row of a DataSet, values by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public Boolean getBoolean(String field) {
        Object value = values.get(field);
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value));
    }
}
