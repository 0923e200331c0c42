// Stand-in for the host platform: one imported bill: its data JSON by entity, source rows and op type.
package kd.hr.impt.common.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ImportBillData {
    private JSONObject data;
    private int startIndex;
    private int endIndex;
    private String opType;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    /**
     * The bill as JSON, as the engine renders it in the conditions of a reference query.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
