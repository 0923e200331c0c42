/*
 * Prepares person-information lookups in a multi-entry import so that records can be found by
 * number. beforeQueryRefBd rebuilds the query's select fields with "number" inserted after the
 * second field, and it only does so for queries that were not invoked from the import itself.
 * beforeValidate scans every field of the imported entity. For each base-data field that points at
 * a person entity, it maps the field name to "<field>.number". That mapping is used both as an
 * extra unique value and as the key for finding the record. Both hooks skip employee entities
 * unless personid is enabled.
 */
package kd.hr.hies.formplugin.hrperson;

import com.google.common.collect.Maps;

import java.util.LinkedHashSet;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

/**
 * @Description: 人员信息相关导入关联字段时特殊处理——增加number字段
 */
public class HRPersonEntryImptPlugin extends HRDataBaseEdit implements HREntryImportPlugin {
    /**
     * The logger is created for HRPersonImptPlugin, so this class's messages are filed under that
     * name.
     */
    private static final Log log = LogFactory.getLog(HRPersonImptPlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 导入调用过来的，直接return
        if (args.isImportInvoke()) {
            return;
        }
        // 对于：员工岗位、员工、人员，把字段number字段一块查询带出来
        if (HRPersonUtil.isHRPersonEntity(args.getBaseDataName())){
            if (HRPersonUtil.isHRPersonEmployeeEntity(args.getBaseDataName()) && !args.getPluginContext().isEnablePersonid()){
                return;
            }
            // A LinkedHashSet keeps the original order and drops duplicates. If "number" is
            // already present, it stays where it first appeared. For example, [id, number, name]
            // comes out unchanged.
            LinkedHashSet<String> newSelectFields = new LinkedHashSet<>();
            int index = 0;
            for (String field : args.getSelectFields()) {
                newSelectFields.add(field);
                index++;// 加在第二个字段后面
                // Example: [id, name, code] becomes [id, name, number, code]. With fewer than two
                // fields, "number" is never added.
                if (index == 2){
                    newSelectFields.add("number");
                }
            }
            // The rebuilt set replaces the caller's collection instead of editing it.
            args.setSelectFields(newSelectFields);
        }
    }
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args){

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        // 反查出字段关联的人员信息实体，如果是人员信息，F7绑定number字段
        Map<String,String> f7UniqueValMap = Maps.newHashMapWithExpectedSize(6);
        Map<String,String> f7ExtFieldUseKeyMap = Maps.newHashMapWithExpectedSize(6);
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(args.getEntityId());
        // Every field of the entity is checked. Only IQueryProp fields whose base entity is a
        // person entity get entries.
        dataEntityType.getAllFields().values().forEach(prop -> {
            // 字段是基础资料
            if ((prop instanceof IQueryProp)) {
                String baseEntityId = ((IQueryProp) prop).getBaseEntityId();
                // 字段基础资料是人员信息
                if (HRPersonUtil.isHRPersonEntity(baseEntityId)) {
                    // 如果是员工，并且未启用personid，跳过
                    if (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId) && !args.getPluginContext().isEnablePersonid()){
                        // This return leaves only the current lambda call, so the field is skipped
                        // and the scan goes on with the next one.
                        return;
                    }
                    // 数据连带框隐藏的字段number也带出来
                    f7UniqueValMap.put(prop.getName(), prop.getName()+".number");
                    // 导入时用number找人
                    f7ExtFieldUseKeyMap.put(prop.getName(), prop.getName()+".number");
                }
            }
        });
        // Both maps are set even when empty, which replaces any values the args held before.
        args.setF7ExtUniqueValMap(f7UniqueValMap);
        args.setF7ExtFieldUseKeyMap(f7ExtFieldUseKeyMap);
        log.info("HRPersonImptPlugin.beforeValidate(),f7ExtFieldUseKeyMap:{},f7UniqueValMap:{}",args.getF7ExtFieldUseKeyMap(),args.getF7ExtUniqueValMap());
    }
}
