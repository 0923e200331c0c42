// Stand-in for the host platform: the designer item of a multi-value admin-org field.
package kd.bos.ext.hr.metadata.field;

public class HRMulAdminOrgField extends HRDateQueryField {
    public HRMulAdminOrgField(String id, String key, String queryDate, String dateField, String returnType, boolean includeFuture) {
        super(id, key, queryDate, dateField, returnType, includeFuture);
    }

    public boolean isIncludeFuture() {
        return includeFuture;
    }
}
