/*
 * Turns on the data rule validator for entry imports by setting a flag on the arguments of the
 * hook that runs before validators are initialized.
 */
package kd.hr.hies.formplugin.standard.entryimpt;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

public class EnableDataRuleValidatorPlugin extends HRDataBaseEdit implements HREntryImportPlugin {

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // enable data rule validator
        args.setEnableDataRuleValidator(true);
    }
}
