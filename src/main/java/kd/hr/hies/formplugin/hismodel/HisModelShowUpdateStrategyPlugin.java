/*
 * Import plugin that only acts on the import start page, where it turns on model-view selection
 * for the user.
 */
package kd.hr.hies.formplugin.hismodel;

import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class HisModelShowUpdateStrategyPlugin extends HRDataBaseList implements HRImportPlugin {
    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        //导入开始页面，开启模型视图选择
        args.setEnableSelectModelView(true);
    }
}
