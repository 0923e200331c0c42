// Stand-in for the host platform: the designer item of a multi-value history-model base-data field.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.EntityItem;

public class MulHisModelBasedataField extends EntityItem<Object> {
    private final String bsedField;
    private final String selData;

    public MulHisModelBasedataField(String id, String key, String bsedField, String selData) {
        super(id, key);
        this.bsedField = bsedField;
        this.selData = selData;
    }

    public String getBsedField() {
        return bsedField;
    }

    public String getSelData() {
        return selData;
    }
}
