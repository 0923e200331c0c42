/*
 * Provides shared helpers for the unique-match import plugins. getUniqueF7SelectFields picks extra
 * query columns based on the base entity behind the property. getUniqueF7Data reduces the matched
 * candidates to one record. For employees it takes the latest bsed. For position and assignment
 * queries it runs a cascade of filters and ends with the newest createtime. In every other case it
 * falls back to the newest createtime. Every column read for an entity kind in the second method
 * relies on the first method having added it for that same kind.
 */
package kd.hr.hies.formplugin.hrperson;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hies.common.util.HRPersonUtil;

import org.apache.commons.lang3.StringUtils;

public class HrPersonPluginUtil {
    private static final Log log = LogFactory.getLog(HrPersonPluginUtil.class);

     /**
     * 获取F7的查询字段
     * @param isImportInvoke
     * @param baseDataName
     * @param prop
     * @return
     */
    public static LinkedHashSet<String> getUniqueF7SelectFields(boolean isImportInvoke,String baseDataName,IDataEntityProperty prop){
        // Null is returned instead of an empty set, and callers treat both as "nothing to add".
        if(!isImportInvoke){
            return null;
        }
        if (!HRPersonUtil.isHRPersonEntity(baseDataName)) {
            return null;
        }
        LinkedHashSet<String> addFields = new LinkedHashSet<>();
        // The prop must be an IQueryProp, since it is cast without a check. The branch is chosen
        // from the prop's base entity, not from baseDataName.
        String baseEntityId = ((IQueryProp) prop).getBaseEntityId();
        if (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId)) {
            addFields.add("bsed");
        } else if (baseEntityId.equals("hrpi_empposf7query") || baseEntityId.equals("hsbs_empposf7query")) {
            // The prefix follows the entity id. For example, hsbs_empposf7query produces
            // "hsbs_assignment.empstage" and anything else produces "hrpi_assignment.empstage".
            String frontId = baseEntityId.equals("hsbs_empposf7query") ? "hsbs" : "hrpi";
            addFields.add("employee");
            addFields.add("employee.assignment");
            addFields.add("assignment");
            addFields.add(frontId+"_assignment");
            addFields.add(frontId+"_assignment.primaryassignment");
            addFields.add(frontId+"_assignment.assignmentstatus");
            addFields.add(frontId+"_assignment.empstage");
            addFields.add("isprimary");
            addFields.add("islatestrecord");
            addFields.add("isdeleted");
            addFields.add("empstage");
        } else if (baseEntityId.equals("hrpi_assignmentf7query") || baseEntityId.equals("hsbs_assignmentquery")) {
            // The same prefix rule applies: hsbs_assignmentquery gives "hsbs_empposorgrel", and
            // otherwise it is "hrpi_empposorgrel".
            String frontId = baseEntityId.equals("hsbs_assignmentquery") ? "hsbs" : "hrpi";
            addFields.add("employee");
            addFields.add("employee.assignment");
            addFields.add("primaryassignment");
            addFields.add(frontId + "_empposorgrel");
            addFields.add("isdeleted");
        }
        // A person entity that matches no branch gets an empty set back.
        return addFields;
    }
    /**
     * 取F7人员信息的唯一记录
     * @param dataList
     * @param entityId
     * @param fieldId
     * @param prop
     * @return
     */
    public static DynamicObject getUniqueF7Data(List<DynamicObject> dataList ,String entityId,String fieldId,IDataEntityProperty prop){
        // A null or empty list gives null, so callers leave their matches unchanged.
        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        // Fields that HRPersonUtil does not treat as person fields of this entity are left alone.
        if (!HRPersonUtil.isHRPersonField(fieldId, dataEntityType.getAllFields())) {
            return null;
        }
        log.info("afterF7Matched_param:count={},fieldId={}",dataList.size(),fieldId);
        DynamicObject matchedDy = null;
        String baseEntityId = ((IQueryProp) prop).getBaseEntityId();
        if (HRPersonUtil.isHRPersonEmployeeEntity(baseEntityId)) {
            // The list is sorted by bsed in ascending order, so the last element is the latest
            // record. This sort reorders the caller's list in place.
            dataList.sort((h1,h2)->h1.getDate("bsed").compareTo(h2.getDate("bsed")));
            matchedDy = dataList.get(dataList.size()-1);
            log.info("afterF7Matched:count={},id={},bsed={} ",dataList.size(),matchedDy.get("id"),matchedDy.get("bsed"));
        } else if (baseEntityId.equals("hrpi_empposf7query") || baseEntityId.equals("hsbs_empposf7query")) {
            String frontId = baseEntityId.equals("hsbs_empposf7query") ? "hsbs" : "hrpi";
            // 1、先过滤不是主任职的和已经删除的
            List<DynamicObject> list = dataList.stream().filter(dy ->  dy.getBoolean("isprimary") && !dy.getBoolean("isdeleted") && !"2".equals(dy.getString(frontId+"_assignment.assignmentstatus"))).collect(Collectors.toList());
            log.info("afterF7Matched_找“主任职”为True:count={}",list.size());
            // 2、再从上述的记录中，找 任职经历中“是否最新记录”字段为“是”的记录
            if (CollectionUtils.isNotEmpty(list)){
                // Step 2 is also a hard filter. If it removes every record, the list becomes
                // empty, the later steps are skipped, and the fallback at the end runs instead.
                list = list.stream().filter(dy -> dy.getBoolean("islatestrecord")).collect(Collectors.toList());
                log.info("afterF7Matched_找“退出组织分配前最新记录”为True:count={}",list.size());
            }
            // 3、再从上述的记录中，找最新的雇佣阶段
            // 获取任职经历最大的雇佣阶段
            if (CollectionUtils.isNotEmpty(list)){
                List<DynamicObject> listTmp = list.stream().filter(dy -> {
                    String id1 = dy.getString("empstage.id");
                    String id2 = dy.getString(frontId + "_assignment.empstage.id");
                    // A record is kept only if both empstage ids are non-blank and equal.
                    if (StringUtils.isNotBlank(id1) && StringUtils.isNotBlank(id2) &&  id1.equals(id2)) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
                log.info("afterF7Matched_找最新的雇佣阶段:count={}",listTmp.size());
                // Steps 3 and 4 are soft filters: if a filter would remove every record, the
                // previous list is kept.
                if (CollectionUtils.isNotEmpty(listTmp)){
                    list = listTmp;
                }
            }
            // 4、再从上述的记录中，找与主任职所在的任职经历一致的
            if (CollectionUtils.isNotEmpty(list)){
                List<DynamicObject> listTmp = list.stream().filter(dy -> {
									String employeeAssignmentId = dy.getString("employee.assignment.id");
									String assignmentId = dy.getString("assignment.id");
									// This keeps records whose assignment id equals the employee's
									// assignment id. Blank ids never match.
									if (StringUtils.isNotBlank(employeeAssignmentId) && StringUtils.isNotBlank(assignmentId) &&  employeeAssignmentId.equals(assignmentId)) {
										 return true;
									}
									return false;
								}).collect(Collectors.toList());
                log.info("afterF7Matched_找主组织的任职经历:count={}",listTmp.size());
                if (CollectionUtils.isNotEmpty(listTmp)){
                    list = listTmp;
                }
            }
            // 5、最后按照创建时间排序，取最新的一条
            if (CollectionUtils.isNotEmpty(list)){
                // The list is sorted ascending by createtime, and the last element is the newest.
                // Trace: A and B are both primary and latest, and only A matches on stage. Step 3
                // leaves [A]. Step 4 keeps [A] even when nothing matches, and A is returned.
                list.sort((h1,h2)->h1.getDate("createtime").compareTo(h2.getDate("createtime")));
                matchedDy = list.get(list.size()-1);
                log.info("afterF7Matched_end count={},id={}",list.size(),matchedDy.get("id"));
            }
        } else if (baseEntityId.equals("hrpi_assignmentf7query") || baseEntityId.equals("hsbs_assignmentquery")) {
            String frontId = baseEntityId.equals("hsbs_assignmentquery") ? "hsbs" : "hrpi";
            // 1、先过滤不是主任职的和已经删除的
            List<DynamicObject> list = dataList.stream().filter(dy ->  dy.getBoolean(frontId +"_empposorgrel.isprimary") && !dy.getBoolean("isdeleted")).collect(Collectors.toList());
            log.info("afterF7Matched_找“主任职”为True:count={}",list.size());
            // 2、再从上述的记录中，找 任职经历中“是否最新记录”字段为“是”的记录
            if (CollectionUtils.isNotEmpty(list)){
                // As with the position query, an empty result here sends control to the fallback.
                list = list.stream().filter(dy -> dy.getBoolean(frontId +"_empposorgrel.islatestrecord")).collect(Collectors.toList());
                log.info("afterF7Matched_找“退出组织分配前最新记录”为True:count={}",list.size());
            }
            // 3、再从上述的记录中，找与主任职经历一致的
            if (CollectionUtils.isNotEmpty(list)){
                List<DynamicObject> listTmp = list.stream().filter(dy -> {
                            String employeeAssignmentId = dy.getString("employee.assignment.id");
                            String primaryAssignmentId = dy.getString("primaryassignment.id");
                            // The employee's assignment id has to equal this record's
                            // primaryassignment id, and both must be non-blank.
                            if (StringUtils.isNotBlank(employeeAssignmentId) && StringUtils.isNotBlank(primaryAssignmentId) &&  employeeAssignmentId.equals(primaryAssignmentId)) {
                                return true;
                            }
                            return false;
                }).collect(Collectors.toList());
                log.info("afterF7Matched_找主组织的任职经历:count={}",listTmp.size());
                // If no record matches, the list from step 2 is kept.
                if (CollectionUtils.isNotEmpty(listTmp)){
                    list = listTmp;
                }
            }
            // 4、最后按照创建时间排序，取最新的一条
            if (CollectionUtils.isNotEmpty(list)){
                list.sort((h1,h2)->h1.getDate("createtime").compareTo(h2.getDate("createtime")));
                matchedDy = list.get(list.size()-1);
                log.info("afterF7Matched_end count={},id={}",list.size(),matchedDy.get("id"));
            }
        }
        // The fallback runs when the hard filters empty the list or the base entity matched no
        // branch. It picks the newest createtime from the whole input list, so any non-empty list
        // that passes the field check always yields a record.
        if (null == matchedDy){
            dataList.sort((h1,h2)->h1.getDate("createtime").compareTo(h2.getDate("createtime")));
            matchedDy = dataList.get(dataList.size()-1);
            log.warn("afterF7Matched_没有匹配到记录，取兜底最近的一条:count={},id={},bsed={} ",dataList.size(),matchedDy.get("id"),matchedDy.get("createtime"));
        }
        return matchedDy;
    }
}
