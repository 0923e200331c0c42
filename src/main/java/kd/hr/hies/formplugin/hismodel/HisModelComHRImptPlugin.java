/*
 * Adjusts spreadsheet import for history-model entities. afterInitContext records which imported
 * entities are history-model entities. beforeValidate then builds, once, the per-entity history F7
 * metadata and unique-value field maps. The two ref-bd query hooks cache, per field id, a
 * version-query flag and the select fields, and hand them to the shared service methods.
 * afterConvertDynamicObjects regroups converted rows by operation name, and the call-operation
 * hooks set the submit group and trim success ids. Every later hook depends on the isHisEntitys
 * and hisF7FormMeta state that the first two hooks fill.
 */
package kd.hr.hies.formplugin.hismodel;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRQFilterHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.util.HisModelUtil;
import kd.hr.hies.formplugin.hismodel.common.HisModelComHRService;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hr.hies.formplugin.hismodel.util.HisModelTplInfo;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class HisModelComHRImptPlugin extends HRDataBaseList implements HRImportPlugin, HisModelComHRService {

    private static final Log LOGGER = LogFactory.getLog(HisModelComHRImptPlugin.class);
    /**
     * Guards beforeValidate so the metadata and maps are built only on the first call for this
     * plugin instance.
     */
    boolean hasInitFieldInfo = false;
    /**
     * Keyed by entity id and filled in beforeValidate. beforeQueryRefBd reads it by the queried
     * field's entity id, so an entity not loaded there yields null metadata.
     */
    private ConcurrentHashMap<String, Map<String, Map<String, Object>>> hisF7FormMeta = new ConcurrentHashMap<>();
    /**
     * Holds only true values; later hooks test membership with containsKey, never the value.
     */
    private ConcurrentHashMap<String, Boolean> isHisEntitys = new ConcurrentHashMap<>(8);
    /**
     * Keyed by field id. Holds the result of beforeQueryRefBdCom, which afterQueryRefBd reads back
     * for the same field; it is null if no query hook ran for that field.
     */
    private ConcurrentHashMap<String, Boolean> queryVersionF7s = new ConcurrentHashMap<>(8);
    /**
     * Shared across all entities. afterQueryRefBd passes only whether the current field id is in
     * this set.
     */
    private Set<String> businessF7Fields = new HashSet<>(8);
    private ConcurrentHashMap<String, LinkedHashSet<String>> selectFields = new ConcurrentHashMap<>(8);
    /**
     * Holds the value from the most recent beforeQueryRefBd, whichever field it came from, so it
     * is overwritten on every history-field query.
     */
    boolean isImportInvoke = false;
    /**
     * 模板类型
     */
    private String tplType;

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // 记录属于历史模型的实体
        ImptPluginContext context = args.getContext();
        Set<String> allEntityId = context.getAllEntityId();
        for (String entityId : allEntityId) {
            boolean hisModelEntity = HisModelUtil.isHisModelEntity(entityId);
            if (hisModelEntity) {
                isHisEntitys.put(entityId, true);
            }
        }

        if (!isHisEntitys.isEmpty()) {
            // The expense value is set only when at least one entity is a history-model entity;
            // otherwise the context default stays.
            args.setCallopStandExpense(10000);
        }
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        // On later calls the F7 maps are not set on args again, so only the first
        // BeforeValidateEventArgs receives them.
        if (hasInitFieldInfo) {
            return;
        }
        //导入主实体
        //1.设置主实体以及分录的所有关联字段的值合并在一起的字段信息
        //2.设置辅助业务字段信息
        Map<String, Map<String, String>> f7ExtUniqueValMap = Maps.newHashMapWithExpectedSize(8);
        Map<String, Map<String, Map<String, String>>> f7ExtUniqueValFieldMap = Maps.newHashMapWithExpectedSize(8);
        ImptPluginContext context = args.getContext();
        Set<String> allEntityId = context.getAllEntityId();
        for (String entityId : allEntityId) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
            //加载配置的his字段历史版本字段信息
            hisF7FormMeta.put(entityId, HisModelComUtil.findHisF7FormMeta(entityId));
            // computeIfAbsent gives each entity its own pair of maps. They are handed to
            // dealBsedField and then published to args for all entities together.
            Map<String, String> f7UniqueValMap = f7ExtUniqueValMap.computeIfAbsent(entityId, val -> Maps.newHashMapWithExpectedSize(8));
            Map<String, Map<String, String>> f7UniqueValFieldMap = f7ExtUniqueValFieldMap.computeIfAbsent(entityId, val -> Maps.newHashMapWithExpectedSize(8));
            Map<String, IDataEntityProperty> allFields = type.getAllFields();
            // Besides this entity's maps, dealBsedField receives the instance-wide
            // businessF7Fields set, which afterQueryRefBd later consults.
            HisModelComUtil.dealBsedField(false, entityId, allFields, hisF7FormMeta.get(entityId), businessF7Fields, f7UniqueValMap, f7UniqueValFieldMap);
        }

        args.setF7ExtUniqueValMap(f7ExtUniqueValMap);
        args.setF7ExtUniqueValFieldMap(f7ExtUniqueValFieldMap);
        hasInitFieldInfo = true;
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // The select fields are stored here so that afterQueryRefBd for the same field id can pass
        // them to afterQueryRefBdCom. The true argument contrasts with false in the export plugin.
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            selectFields.put(args.getFieldId(), args.getSelectFields());
            queryVersionF7s.put(args.getFieldId(), beforeQueryRefBdCom(args, true, hisF7FormMeta.get(args.getEntityId())));
            isImportInvoke = args.isImportInvoke();
        }
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            // All three cached values are looked up by field id. isImportInvoke is the last value
            // seen, not a per-field one.
            afterQueryRefBdCom(args, queryVersionF7s.get(args.getFieldId()), businessF7Fields.contains(args.getFieldId()), selectFields.get(args.getFieldId()), isImportInvoke);
        }
    }

    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        this.dealDyn(args);
    }

    /**
     * 按操作名对动态实体分组并设置状态
     *
     * @param args
     */
    private void dealDyn(AfterConvertDynamicObjectsEventArgs args) {
        Map<String, DynamicObject[]> dynamicObjects = args.getDynamicObjects();
        // An empty map is treated as the unsupported multi-entity single-sheet case, and the rows
        // are left ungrouped.
        if (MapUtils.isEmpty(dynamicObjects)) {
            LOGGER.warn("暂不支持多实体单sheet,后续版本再支持");
            return;
        }
        // Only the "default" group is regrouped. The entity id comes from its first row, so the
        // array must be non-empty.
        DynamicObject[] defaults = dynamicObjects.get("default");
        DynamicObject dynOne = defaults[0];
        String entityId = dynOne.getDataEntityType().getName();
        HisModelTplInfo hisModelTplInfo = HisModelComUtil.getHisModelTplInfo(entityId);
        if (!isHisEntitys.containsKey(entityId)) {
            return;
        }
        ImptPluginContext context = args.getContext();
        String importType = context.getImporttype();
        // For "new" and "delete" import types the objects keep their original grouping; only other
        // import types are split by operation.
        if (importType.equals("new") || importType.equals("delete")) {
            return;
        }
        boolean isBaseDataCtrl = Boolean.TRUE.equals(BaseDataServiceHelper.checkBaseDataCtrl(entityId));
        if (isBaseDataCtrl) {
            boolean isPersonal = false;
            if (isPersonal) {
                return;
            }
        }
        // opName is declared outside the loop. A row whose op type is neither new nor update
        // therefore lands in the previous row's group, or in "save" if it is the first row.
        String opName = "save";
        boolean needAudit = HRBaseDataConfigUtil.getAudit(entityId);
        boolean hasEnable = hisModelTplInfo.isContainEnable();
        Map<Object, String> enableMap = new HashMap<>(0);
        // The enable lookup runs only when the template contains an enable field; otherwise
        // enableMap stays empty and every update row is routed as if not "10".
        if (hasEnable) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
            //通过id查询当前版本的启用状态
            Set<Object> ids = Arrays.stream(defaults).map(item -> item.get("id")).collect(Collectors.toSet());
            QFilter idsQFilter = HRQFilterHelper.buildIn("id", ids);
            // Restricts the query to current-version rows, so each id maps to the enable value of
            // its current version.
            QFilter isCurrentQFilter = HRQFilterHelper.buildEql("iscurrentversion", '1');
            DynamicObjectCollection dataCol = helper.queryOriginalCollection("id, enable", new QFilter[]{idsQFilter, isCurrentQFilter});
            if (CollectionUtils.isNotEmpty(dataCol)) {
                enableMap = new HashMap<>(dataCol.size());
                for (DynamicObject dynamicObject : dataCol) {
                    enableMap.put(dynamicObject.get("id"), dynamicObject.getString("enable"));
                }
            }
        }
        Map<String, List<DynamicObject>> tempMap = new HashMap<>();
        Map<Object, ImportBillData> map = args.initIdAndbillDataMap(args.getImportBillDatas());
        for (DynamicObject dy : defaults) {
            ImportBillData billData = map.get(dy.getPkValue());
            String opType = billData.getOpType();
            if (OprCategory.isNew(opType)) {
                opName = "save";
            } else if (OprCategory.isUpdate(opType)) {
                // A missing id gives null, which is not "10". For example, enable "10" goes to
                // "save", while any other value goes to "save" when audit is needed and to
                // "confirmchange" otherwise.
                String enable = MapUtils.getString(enableMap, dy.get("id"));
                if (HRStringUtils.equals(enable, "10")) {
                    opName = "save";
                } else {
                    opName = needAudit ? "save" : "confirmchange";
                }
                //无需审核时直接设置状态为C
                if (!needAudit) {
                    // The status is forced to "C" only on update rows and only when the entity
                    // needs no audit.
                    dy.set("status", "C");
                }
                JSONObject jsonObject = billData.getData().getJSONObject(entityId);
                //导入数据中没有bsled字段时主动设置为空
                if (!jsonObject.containsKey("bsled")) {
                    dy.set("bsled", null);
                }
            }
            // LinkedList keeps input order within each operation group.
            List<DynamicObject> opNameDys = tempMap.computeIfAbsent(opName, val -> new LinkedList<>());
            opNameDys.add(dy);
        }
        Map<String, DynamicObject[]> newMap = new HashMap<>(8);
        for (Map.Entry<String, List<DynamicObject>> entry : tempMap.entrySet()) {
            newMap.put(entry.getKey(), entry.getValue().toArray(new DynamicObject[0]));
            LOGGER.info("dealDyn(),opName:{},size:{}", entry.getKey(), entry.getValue().size());
        }
        args.setDynamicObjects(newMap);
    }

    /**
     * 调用操作前记录模板类型并设置提交操作的分组
     *
     * @param args 操作入参
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        // Only a plain DynamicObject array is handled; other shapes are logged and skipped.
        if (!(args.getDynamicObjects() instanceof DynamicObject[])) {
            LOGGER.warn("暂不支持多实体单sheet,后续版本再支持");
            return;
        }
        if (ObjectUtils.isEmpty(args.getDynamicObjects())) {
            LOGGER.warn("beforeCallOperation_args.getDynamicObjects() is empty");
            return;
        }
        DynamicObject dynOne = (DynamicObject) args.getDynamicObjects()[0];
        String entityId = dynOne.getDataEntityType().getName();
        if (!isHisEntitys.containsKey(entityId)) {
            return;
        }
        ImptPluginContext context = args.getContext();
        String importType = context.getImporttype();
        // Recorded for afterCallOperation for every import type, "delete" included.
        tplType = importType;
        if (importType.equals("new") || importType.equals("delete")) {
            return;
        }

        Map<String, String> submitOPs = args.getSubmitOPs();
        String groupName = args.getGroupName();
        // Maps the first submit-op key to the current group name. findFirst().get() throws when
        // submitOPs is empty, and with several keys the map's iteration order picks the key.
        submitOPs.put(submitOPs.keySet().stream().findFirst().get(), groupName);
    }

    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        if (ObjectUtils.isEmpty(args.getDynamicObjects())) {
            LOGGER.warn("afterCallOperation args.getDynamicObjects() is empty");
            return;
        }
        DynamicObject dynOne = args.getDynamicObjects()[0];
        String entityId = dynOne.getDataEntityType().getName();
        if (!isHisEntitys.containsKey(entityId)) {
            return;
        }
        OperationResult result = args.getResult();
        List<Object> successPkIds = result.getSuccessPkIds();
        // Ids are trimmed only when more than one success id is reported; zero or one id is left
        // untouched.
        if (CollectionUtils.isNotEmpty(successPkIds) && successPkIds.size() > 1) {
            if (OprCategory.isDelete(tplType)) {
                // For a delete template the duplicates are dropped in first-seen order: [a,a,b]
                // becomes [a,b].
                List<Object> distinctSuccessPkIds = successPkIds.stream().distinct().collect(Collectors.toList());
                //删除时对成功id去重
                result.setSuccessPkIds(distinctSuccessPkIds);
            } else {
                Map<Object, String> billNos = result.getBillNos();
                //仅保留出现在billNos中的成功id
                if (MapUtils.isNotEmpty(billNos)) {
                    Set<Object> collect = new HashSet<>(billNos.keySet());
                    // The result follows the iteration order of billNos keys, not the original
                    // order. Ids not in billNos are dropped, and each remaining id appears once.
                    result.setSuccessPkIds(collect.stream().filter(successPkIds::contains).collect(Collectors.toList()));
                    LOGGER.info("afterCallOperation successPkIds:{} billNos.collect:{}", successPkIds, collect);
                } else {
                    DynamicObject[] dynamicObjects = args.getDynamicObjects();
                    //仅保留属于本次动态实体的成功id
                    Set<Object> collect = Arrays.stream(dynamicObjects).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
                    result.setSuccessPkIds(collect.stream().filter(successPkIds::contains).collect(Collectors.toList()));
                    LOGGER.info("afterCallOperation successPkIds:{} dyn.collect:{}", successPkIds, collect);
                }
            }
            LOGGER.info("afterCallOperation SuccessPkIds.size:{} BillCount.size:{} AllErrorInfo.size:{}", result.getSuccessPkIds().size(), result.getBillCount(), result.getAllErrorInfo().size());
        }

    }

    @Override
    public void afterF7Matched(AfterF7MatchedEventArgs args) {
        // Only history-model fields are narrowed to a version; other fields keep the platform's
        // match.
        if (!HisModelComUtil.isHisModelProp(args.getProp())) {
            return;
        }
        Object f7KeyObj = args.getCurrentF7Key();
        if (HRObjectUtils.isEmpty(f7KeyObj)) {
            return;
        }
        if (!(f7KeyObj instanceof String)) {
            f7KeyObj = f7KeyObj.toString();
        }

        String currentF7Key = (String) f7KeyObj;
        // The current key is "code,date". split[0] must equal the first part of a query-data key,
        // and split[1] is the date to place in a range.
        String[] split = currentF7Key.split(",");
        if (split.length == 1) {
            //key中不含日期部分
            return;
        }
        String bsedKey = split[1];
        Map<Object, List<DynamicObject>> f7QueryDataMap = args.getF7QueryDataMap();
        if (MapUtils.isEmpty(f7QueryDataMap)) {
            return;
        }
        for (Map.Entry<Object, List<DynamicObject>> entry : f7QueryDataMap.entrySet()) {
            // Query-data keys must be strings of at least three comma parts, "code,bsed,bsled"; a
            // shorter key throws on keyParts[2].
            String key = (String) entry.getKey();
            String[] keyParts = key.split(",");
            String f7DataKey = keyParts[0];
            if (!f7DataKey.equals(split[0])) {
                continue;
            }
            String bsed = keyParts[1];
            String bsled = keyParts[2];
            //他大于等于生效日期，他小于等于结束日期
            if (bsedKey.compareTo(bsed) >= 0 && bsedKey.compareTo(bsled) <= 0) {
                // The first matching entry wins, in the map's iteration order. With no match, args
                // keeps the platform's matched data.
                args.setBaseDataDys(entry.getValue());
                return;
            }
        }
    }
}
