// Stand-in for the host platform: the import validators that plug-ins can replace.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    DATA_RULE_PERM_VALIDATOR
}
