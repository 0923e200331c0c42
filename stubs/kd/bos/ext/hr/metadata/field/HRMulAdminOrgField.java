// Stand-in for the host platform: the designer item of a multi-value admin-org field.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.EntityItem;

public class HRMulAdminOrgField extends EntityItem<Object> {
    private final String queryDate;
    private final String dateField;
    private final String returnType;
    private final boolean isIncludeFuture;

    public HRMulAdminOrgField(String id, String key, String queryDate, String dateField, String returnType, boolean isIncludeFuture) {
        super(id, key);
        this.queryDate = queryDate;
        this.dateField = dateField;
        this.returnType = returnType;
        this.isIncludeFuture = isIncludeFuture;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public String getDateField() {
        return dateField;
    }

    public String getReturnType() {
        return returnType;
    }

    public boolean isIncludeFuture() {
        return isIncludeFuture;
    }
}
