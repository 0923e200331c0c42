// Stand-in for the host platform: the validators of a multi-entry import, which plug-ins may switch.
package kd.hrmp.hies.multientry.common.plugin.impt;

public class BeforeInitValidatorEventArgs {
    private boolean enableDataRuleValidator;

    public boolean isEnableDataRuleValidator() {
        return enableDataRuleValidator;
    }

    public void setEnableDataRuleValidator(boolean enableDataRuleValidator) {
        this.enableDataRuleValidator = enableDataRuleValidator;
    }
}
