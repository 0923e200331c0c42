/*
 * Handles person lookups for single-entity import, which can span several entities.
 * beforeQueryRefBd inserts "number" after the second selected field for queries that were not
 * invoked from import, reading personid from getContext(). beforeValidate visits every entity id
 * in the import context and builds two nested maps, entity id → field name → "<field>.number". One
 * map feeds the extra unique values and the other the key used to find each person. Employee
 * entities are excluded in both hooks unless personid is enabled.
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
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.util.HRPersonUtil;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * @Description: 人员信息相关导入关联字段时特殊处理——增加number字段
 */
public class HRPersonImptPlugin extends HRDataBaseList implements HRImportPlugin {
    private static final Log log = LogFactory.getLog(HRPersonImptPlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // 导入调用过来的，直接return
        if (args.isImportInvoke()) {
            return;
        }
        // 对于：员工岗位、员工、人员，把字段number字段一块查询带出来
        if (HRPersonUtil.isHRPersonEntity(args.getBaseDataName())){
            // For an employee entity with personid disabled, the query fields are returned
            // unchanged.
            if (HRPersonUtil.isHRPersonEmployeeEntity(args.getBaseDataName()) && !args.getContext().isEnablePersonid()){
                return;
            }
            LinkedHashSet<String> newSelectFields = new LinkedHashSet<>();
            int index = 0;
            for (String field : args.getSelectFields()) {
                newSelectFields.add(field);
                index++;// 加在第二个字段后面
                // Example: [id, name, code] becomes [id, name, number, code]. Fewer than two
                // fields means "number" is not added.
                if (index == 2){
                    newSelectFields.add("number");
                }
            }
            args.setSelectFields(newSelectFields);
        }
    }
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args){

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        // 反查出字段关联的人员信息实体，如果是人员信息，F7绑定number字段
        Map<String,Map<String,String>> f7UniqueValMap = Maps.newHashMapWithExpectedSize(6);
        Map<String,Map<String,String>> f7ExtFieldUseKeyMap = Maps.newHashMapWithExpectedSize(6);
        // The entity's metadata is loaded once per entity id, and all of its fields are scanned.
        args.getContext().getAllEntityId().forEach(entityId -> {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
            dataEntityType.getAllFields().values().forEach(prop -> {
                // 字段是基础资料
                if ((prop instanceof IQueryProp)) {
                    String baseEntityId = ((IQueryProp) prop).getBaseEntityId();
                    // 字段基础资料是人员信息
                    if (HRPersonUtil.isHRPersonEntity(baseEntityId)) {
                        // 如果是员工，并且未启用personid，跳过
                        if (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId) && !args.getContext().isEnablePersonid()){
                            // Returning here ends only this lambda call, so the scan moves on to
                            // the next field.
                            return;
                        }
                        // The inner map is created only on the first qualifying field. An entity
                        // with no person fields therefore never shows up as a key.
                        Map<String, String> uniqueValMap = f7UniqueValMap.computeIfAbsent(entityId, val -> Maps.newHashMapWithExpectedSize(3));
                        // 数据连带框隐藏的字段number也带出来
                        uniqueValMap.put(prop.getName(), prop.getName()+".number");
                        Map<String, String> fieldUseKeyMap = f7ExtFieldUseKeyMap.computeIfAbsent(entityId, val -> Maps.newHashMapWithExpectedSize(3));
                        // 导入时用number找人
                        fieldUseKeyMap.put(prop.getName(), prop.getName()+".number");
                    }
                }
            });
        });
        // Both maps are always set, even when empty.
        args.setF7ExtUniqueValMap(f7UniqueValMap);
        args.setF7ExtFieldUseKeyMap(f7ExtFieldUseKeyMap);
        log.info("HRPersonImptPlugin.beforeValidate(),f7ExtFieldUseKeyMap:{},f7UniqueValMap:{}",args.getF7ExtFieldUseKeyMap(),args.getF7ExtUniqueValMap());
    }
}
