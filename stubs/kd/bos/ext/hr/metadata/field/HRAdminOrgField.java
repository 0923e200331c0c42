// Stand-in for the host platform: the designer item of an admin-org field.
package kd.bos.ext.hr.metadata.field;

public class HRAdminOrgField extends HRDateQueryField {
    public HRAdminOrgField(String id, String key, String queryDate, String dateField, String returnType, boolean includeFuture) {
        super(id, key, queryDate, dateField, returnType, includeFuture);
    }

    public boolean isIncludeFuture() {
        return includeFuture;
    }
}
