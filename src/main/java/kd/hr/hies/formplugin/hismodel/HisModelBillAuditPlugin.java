/*
 * Regroups converted import rows for history-model entities that require audit, then makes the
 * non-save group take effect immediately. After conversion, each row goes into a confirmchange
 * group when its status is C and into a save group otherwise. Before each group's operation runs,
 * every group other than save gets the effectImmediate option set. Both hooks use the entity of
 * the first row to look up the history-model template, so all rows are assumed to share that
 * entity.
 */
package kd.hr.hies.formplugin.hismodel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hr.hies.formplugin.hismodel.util.HisModelTplInfo;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 按状态将导入数据分为 confirmchange 和 save 两组
 */
public class HisModelBillAuditPlugin extends HRDataBaseList implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(HisModelBillAuditPlugin.class);

    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {

        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        if (MapUtils.isEmpty(dynamicObjects)) {
            LOGGER.warn("暂不支持多实体单sheet,后续版本再支持");
            return;
        }
        // Only the first group's array is checked and used to find the entity, though every group
        // is regrouped later.
        Object[] objects = dynamicObjects.values().toArray(new Object[0]);
        if (ObjectUtils.isEmpty(objects)){
            return;
        }

       DynamicObject[] defaults = (DynamicObject[])objects[0];
        if (ObjectUtils.isEmpty(defaults)) {
            return;
        }

        DynamicObject dynOne = defaults[0];
        String entityId = dynOne.getDataEntityType().getName();
        HisModelTplInfo hisModelTplInfo = HisModelComUtil.getHisModelTplInfo(entityId);
        boolean hasHis = hisModelTplInfo.isExtendHisModelTpl();
        if (!hasHis) {
            return;
        }

        // Rows of entities that are not configured for audit keep their original grouping.
        boolean needAudit = HRBaseDataConfigUtil.getAudit(entityId);
        if (!needAudit) {
            return;
        }

        List<DynamicObject> confirmchangeTempList = new LinkedList<>();
        List<DynamicObject> saveChangeTempList = new LinkedList<>();

        // Example: rows with statuses C, A and C give a confirmchange group of two and a save
        // group of one.
        args.getDynamicObjects().forEach((k,dys)->{
            for (DynamicObject dynamicObject : dys) {
                if ("C".equals(dynamicObject.getString("status"))) {
                    confirmchangeTempList.add(dynamicObject);
                } else {
                    saveChangeTempList.add(dynamicObject);
                }
            }
        });
        LOGGER.info("afterConvertDynamicObjects_confirmchangeTempList.size：{},saveChangeTempList.sie:{}",confirmchangeTempList.size(),saveChangeTempList.size());
        Map<String, DynamicObject[]> finalMap = new HashMap<>();
        // confirmchange is always present, possibly as an empty array, while save is added only
        // when it has rows; the result replaces the original groups entirely.
        finalMap.put("confirmchange",confirmchangeTempList.toArray(new DynamicObject[0]));
        if (saveChangeTempList.size() > 0) {
            finalMap.put("save",saveChangeTempList.toArray(new DynamicObject[0]));
        }
        args.setDynamicObjects(finalMap);
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {

        if (!(args.getDynamicObjects()instanceof DynamicObject[] )) {
            LOGGER.warn("暂不支持多实体单sheet,后续版本再支持");
            return;
        }

        // Rows in the save group are run without the immediate-effect option.
        if (args.getGroupName().equals("save")) {
            return;
        }

        DynamicObject dynOne = (DynamicObject) args.getDynamicObjects()[0];
        String entityId = dynOne.getDataEntityType().getName();
        HisModelTplInfo hisModelTplInfo = HisModelComUtil.getHisModelTplInfo(entityId);
        boolean hasHis = hisModelTplInfo.isExtendHisModelTpl();
        if (!hasHis) {
            return;
        }

        // Every operate option in the call gets the flag, so all operations of this group take
        // effect immediately.
        args.getOperateOptions().forEach((k,v)-> {
            v.setVariableValue("effectImmediate", "true");
        });

    }
}
