/*
 * Turns off the pre-sorting of data before it is stored in list imports by clearing a flag once
 * the import context is initialized.
 */
package kd.hr.hies.formplugin.standard.impt;

import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class DisablePreSortInstorePlugin extends HRDataBaseList implements HRImportPlugin {

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // disable pre sorting of data
        args.setNeedPreSortData(false);
    }
}
