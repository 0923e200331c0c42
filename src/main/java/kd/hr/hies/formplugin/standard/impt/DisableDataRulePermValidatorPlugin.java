/*
 * Takes the data rule permission check out of list imports by registering a handler under that
 * check's key whose validation does nothing.
 */
package kd.hr.hies.formplugin.standard.impt;

import java.util.List;

import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class DisableDataRulePermValidatorPlugin extends HRDataBaseList implements HRImportPlugin {

    /**
     * Runs before validators are initialized, so the handler is registered before any validation
     * starts.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // register an ignored validator
        args.setValidator(ValidatorEnum.DATA_RULE_PERM_VALIDATOR, new DisableDataRulePermValidator());
    }

    static class DisableDataRulePermValidator extends AbstractValidateHandler {
        @Override
        public ValidatorOrderEnum setValidatorRole() {
            // Reports the IGNORE role rather than a position in the validator order.
            return ValidatorOrderEnum.IGNORE;
        }

        /**
         * Leaves the bill data list and the import log untouched, so no row is marked in error by
         * this handler.
         */
        @Override
        public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
            // disable validator
        }
    }
}
