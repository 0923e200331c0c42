// Stand-in for the host platform: the roles of an import validator.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    IGNORE
}
