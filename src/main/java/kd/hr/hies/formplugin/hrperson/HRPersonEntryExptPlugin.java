/*
 * Adds the "number" column to the fields queried for referenced base data during multi-entry
 * export, but only when the referenced entity is one that HRPersonUtil treats as person
 * information. An employee entity is skipped unless the plugin context has personid enabled. The
 * header-column hook does nothing.
 */
package kd.hr.hies.formplugin.hrperson;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.HREntryExportPlugin;

/**
 * @Description: 人员信息相关导出关联字段时特殊处理——增加number字段
 */
public class HRPersonEntryExptPlugin extends HRDataBaseList implements HREntryExportPlugin {
    private static final Log log = LogFactory.getLog(HRPersonEntryExptPlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 对于：员工岗位、员工、人员，把字段number字段一块查询带出来
        if (HRPersonUtil.isHRPersonEntity(args.getBaseDataName())){
            // For an employee entity with personid disabled, the select fields are left exactly as
            // the caller passed them.
            if (HRPersonUtil.isHRPersonEmployeeEntity(args.getBaseDataName()) && !args.getPluginContext().isEnablePersonid()){
                return;
            }
            // The caller's own select-field collection is mutated in place, not replaced.
            args.getSelectFields().add("number");
        }
    }
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args){

    }
}
