// Stand-in for the host platform: the settings that position and admin-org field items share.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.EntityItem;

public abstract class HRDateQueryField extends EntityItem<Object> {
    private final String queryDate;
    private final String dateField;
    private final String returnType;
    protected final boolean includeFuture;

    protected HRDateQueryField(String id, String key, String queryDate, String dateField, String returnType, boolean includeFuture) {
        super(id, key);
        this.queryDate = queryDate;
        this.dateField = dateField;
        this.returnType = returnType;
        this.includeFuture = includeFuture;
    }

    /**
     * "1" when the lookup is filtered by the date in dateField (the id of that field item).
     */
    public String getQueryDate() {
        return queryDate;
    }

    public String getDateField() {
        return dateField;
    }

    public String getReturnType() {
        return returnType;
    }
}
