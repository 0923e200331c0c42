// Stand-in for the host platform: where a reference base-data query comes from.
package kd.hr.hies.common.constant;

public class TplDownLoadRefBdDealSource {
    public static final String DROPDOWN_LIST = "dropdownlist";

    public static boolean isDropdownList(String source) {
        return DROPDOWN_LIST.equals(source);
    }
}
