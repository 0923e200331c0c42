// Stand-in for the host platform: the designer item of a position field.
package kd.bos.ext.hr.metadata.field;

public class HRPositionField extends HRDateQueryField {
    public HRPositionField(String id, String key, String queryDate, String dateField, String returnType, boolean includeFuture) {
        super(id, key, queryDate, dateField, returnType, includeFuture);
    }

    public boolean getIsIncludeFuture() {
        return includeFuture;
    }
}
