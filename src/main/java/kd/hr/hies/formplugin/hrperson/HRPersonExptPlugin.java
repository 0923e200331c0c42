/*
 * Inserts "number" right after the second queried field when a single-entity export looks up a
 * referenced person-information entity. Calls invoked from import are left untouched. Employee
 * entities are skipped unless the plugin context has personid enabled. The header-column hook is
 * empty.
 */
package kd.hr.hies.formplugin.hrperson;

import java.util.LinkedHashSet;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.util.HRPersonUtil;

/**
 * @Description: 人员信息相关导出关联字段时特殊处理——增加number字段
 */
public class HRPersonExptPlugin extends HRDataBaseList implements HRExportPlugin {
    private static final Log log = LogFactory.getLog(HRPersonExptPlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 导入调用过来的，直接return
        if (args.isImportInvoke()) {
            // Import-driven queries keep their select fields unchanged.
            return;
        }
        // 对于：员工岗位、员工、人员，把字段number字段一块查询带出来
        if (HRPersonUtil.isHRPersonEntity(args.getBaseDataName())){
            if (HRPersonUtil.isHRPersonEmployeeEntity(args.getBaseDataName()) && !args.getPluginContext().isEnablePersonid()){
                return;
            }
            LinkedHashSet<String> newSelectFields = new LinkedHashSet<>();
            int index = 0;
            for (String field : args.getSelectFields()) {
                newSelectFields.add(field);
                index++;// 加在第二个字段后面
                // Example: [id, name, status] becomes [id, name, number, status]. A list with one
                // field gets no "number". Because the result is a LinkedHashSet, a "number" that
                // was already present keeps its first position.
                if (index == 2){
                    newSelectFields.add("number");
                }
            }
            // The rebuilt set replaces the caller's collection.
            args.setSelectFields(newSelectFields);
        }
    }
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args){

    }
}
