/*
 * Limits custom validation in list imports to a single thread by setting the maximum in the import
 * context after initialization; the value is passed as a string.
 */
package kd.hr.hies.formplugin.standard.impt;

import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class OneCusValidateMaxThreadPlugin extends HRDataBaseList implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // set 1 thread for custom validation
        args.setCusValidateMaxThread("1");
    }
}
