// Stand-in for the host platform: the operation types of an import.
package kd.hr.hies.common.enu;

public enum OprCategory {
    NEW("new"),
    UPDATE("update"),
    UPDATE_AND_NEW("updateandnew"),
    DELETE("delete");

    private final String value;

    OprCategory(String value) {
        this.value = value;
    }

    public static boolean isNew(String type) {
        return NEW.value.equals(type);
    }

    public static boolean isUpdate(String type) {
        return UPDATE.value.equals(type);
    }

    public static boolean isUpdateAndNew(String type) {
        return UPDATE_AND_NEW.value.equals(type);
    }

    public static boolean isDelete(String type) {
        return DELETE.value.equals(type);
    }
}
