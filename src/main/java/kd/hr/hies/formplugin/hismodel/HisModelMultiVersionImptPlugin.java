/*
 * Reorders the batch import of history-model entities so that several versions of one business
 * object are sent in rounds by effective date. afterInitContext turns on pre-sorting for those
 * entities, turns off the repeat-data validator and lists the entities to leave out.
 * afterSortDataTempStore then runs on the stored pre-sort data for each sheet: it groups rows by
 * their unique-key values, rejects groups with missing, unparseable, overlapping or non-contiguous
 * dates, and hands back rounds of seq numbers. Both hooks read sourceNeedPreSortData, so
 * afterInitContext must run first on the same instance. Errors go to the import row log, and a
 * group is always rejected as a whole.
 */
package kd.hr.hies.formplugin.hismodel;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.timeline.util.TimeLineServiceUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.hies.common.util.HIESUtil;
import kd.hr.hies.common.util.HisModelUtil;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.formplugin.hismodel.common.HisModelComHRService;
import kd.hr.impt.business.templateConf.TemplateConfService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterSortDataTempStoreArgs;
import kd.hr.impt.common.plugin.CustomPreSortParam;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.preSortStore.PreSortUtil;

/**
 * tip：
 * 支持历史模型的修改，多版本批量导入时，对于历史模型的数据，支持按照历史版本数据的生效日期顺序进行导入
 */
public class HisModelMultiVersionImptPlugin extends HRDataBaseList implements HRImportPlugin, HisModelComHRService {

    private static final Log LOGGER = LogFactory.getLog(HisModelMultiVersionImptPlugin.class);

    /**
     * 所有导入实体中，属于历史模型的实体
     */
    private Set<String> isHisEntitys = new HashSet<>(8);
    /**
     * 原始值需要预排序数据：是否需要重排序，如果原始值需要重排序，则本次预排序不进行，冲突了
     */
    private boolean sourceNeedPreSortData;

    boolean isImportInvoke = false;

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        // The incoming flag is saved before anything else. When someone else has already asked for
        // pre-sorting, both hooks return at once and leave args unchanged, so this plugin's
        // grouping never runs.
        sourceNeedPreSortData = args.isNeedPreSortData();
        if (sourceNeedPreSortData) {
            LOGGER.warn("历史模型多版本导入插件发现原始值_需要预排序数据，则本次版本导入不进行后续处理，冲突了");
            return;
        }
        ImptPluginContext context = args.getContext();
        Set<String> allEntityId = context.getAllEntityId();
        // Every entity in the template is tested, and only history-model entities go into
        // isHisEntitys.
        for (String entityId : allEntityId) {
            boolean hisModelEntity = HisModelUtil.isHisModelEntity(entityId);
            if (hisModelEntity) {
                isHisEntitys.add(entityId);
            }
        }

        // With no history-model entity, args is left alone and pre-sorting stays off.
        if (!isHisEntitys.isEmpty()) {
            //执行预排序
            args.setNeedPreSortData(true);
            //禁用重复数据校验器
            args.setDisableRepeatDataValidator(true);
            // The custom parameter limits the new-or-update analysis to the collected entities and
            // skips those that getExcludeEntity picks from the template configuration.
            CustomPreSortParam customPreSortParam = new CustomPreSortParam();
            customPreSortParam.setAnalysisBillDataIsNewOrUpdateEntity(isHisEntitys);
            customPreSortParam.setExcludeEntity(getExcludeEntity(context.getTplNumber()));
            args.setCustomPreSortParam(customPreSortParam);
        }
    }


    @Override
    public void afterSortDataTempStore(AfterSortDataTempStoreArgs args) {
        if (sourceNeedPreSortData) {
            LOGGER.warn("历史模型多版本导入插件发现原始值_需要预排序数据，则本次版本导入不进行后续处理，冲突了");
            return;
        }
        // A LinkedHashMap keeps the sheets in the order args.getDatas() gives them, and the sort
        // result lists them in that order.
        LinkedHashMap<String, List<List<Integer>>> sortResult = new LinkedHashMap<>();
        //入参args.getDatas()即为预排序数据信息
        args.getDatas().forEach((sheetName, ds) -> {
            // The entity-to-sheet map is inverted on every sheet to find which entity this sheet
            // holds.
            String entityId = MethodUtil.reversalMap(args.getEntitySheetMap()).get(sheetName);
            // These unique-key fields build the group key, so rows with equal values count as
            // versions of one object.
            List<String> fieldUniqueKeyList = args.getFieldUniqueKeyListMap().get(entityId);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);

            // errorPutWhereKeySet collects the group keys that have any error, and errorIndexSet
            // collects source start rows. Both are shared by classification and date validation
            // for this sheet and only grow.
            Set<String> errorPutWhereKeySet = Sets.newHashSet();
            Set<Integer> errorIndexSet = new HashSet<>(6);
            //对bo的多版本数据归类
            LinkedHashMap<String, List<SortData>> putWhereKeyAndSeqMap = classifyBoDataVersions(
                    ds, sheetName, entityId, fieldUniqueKeyList, mainEntityType, args, errorPutWhereKeySet, errorIndexSet);
            //1.过滤错误的数据，不参与后续校验
            putWhereKeyAndSeqMap.entrySet().removeIf(entry -> errorPutWhereKeySet.contains(entry.getKey()));
            LOGGER.info("afterSortDataTempStore_实体[{}]数据归类，过滤掉有错误的数据后，putWhereKeyAndSeqMap.size:{}",
                    entityId, putWhereKeyAndSeqMap.size());
            //2.同组数据按照BSED降序排序
            sortBoDataByEffDate(putWhereKeyAndSeqMap);
            //3.校验分组内数据的生效失效日期轴：都校验完并写入日志
            validateGroupDateRanges(args, sheetName, errorIndexSet, putWhereKeyAndSeqMap, errorPutWhereKeySet);
            //4.过滤掉有错误数据的组合组，不再组成一次导入的sort
            putWhereKeyAndSeqMap.entrySet().removeIf(entry -> errorPutWhereKeySet.contains(entry.getKey()));
            LOGGER.info("afterSortDataTempStore_实体[{}]日期校验后，putWhereKeyAndSeqMap.size:{}",
                    entityId, putWhereKeyAndSeqMap.size());

            //5.多版本分组重排归类
            int maxGroup = putWhereKeyAndSeqMap.values().stream().mapToInt(List::size).max().orElse(0);
            //按轮次分组
            List<List<Integer>> groupSeqList = groupSeqByRound(putWhereKeyAndSeqMap, maxGroup);
            // groupSeqByRound empties the group lists as it takes rows, so the map cannot be used
            // after this.
            sortResult.put(sheetName, groupSeqList);
        });
        sortResult.forEach((sheetName, groupSeqList) ->
                LOGGER.info("afterSortDataTempStore_sheetName[{}]数据归类，groupSeqList.size：{}",
                        sheetName, groupSeqList.size()));
        // The result is set once, after every sheet has been handled.
        args.setSortResult(sortResult);
    }

    /**
     * 把导入数据根据组合键分组，key相同的数据归为一类。
     */
    private LinkedHashMap<String, List<SortData>> classifyBoDataVersions(DataSet ds, String sheetName, String entityId,
                                                                        List<String> fieldUniqueKeyList, MainEntityType mainEntityType,
                                                                        AfterSortDataTempStoreArgs args,
                                                                        Set<String> errorPutWhereKeySet,
                                                                        Set<Integer> errorIndexSet) {
        //putWhereKeyAndSeqMap相当归类数据，key相同的数据归为同一类
        LinkedHashMap<String, List<SortData>> putWhereKeyAndSeqMap = Maps.newLinkedHashMap();
        // The loop reads a copy rather than ds itself, and the copy is closed when the block ends.
        try (DataSet copy = ds.copy()){
            while (copy.hasNext()) {
                Row row = copy.next();

                // Each stored row holds its seq, the ImportBillData serialised as JSON, and an
                // is_update flag.
                int seq = row.getInteger("seq");
                String json = (String) row.get("data");
                boolean isUpdate = row.getBoolean("is_update");

                ImportBillData billData = JSONObject.parseObject(json, ImportBillData.class);
                // The effective and expiry dates are read as strings from this entity's own object
                // inside the bill data.
                JSONObject jsonObject = billData.getData().getJSONObject(entityId);
                String strBsed = jsonObject.getString("bsed");
                String strBsled = jsonObject.getString("bsled");
                boolean hasError = false;
                //生效日期，失效日期为空时记录日志，不参数排序；
                if (HRStringUtils.isEmpty(strBsed) || HRStringUtils.isEmpty(strBsled)) {
                    hasError = true;
                    WriteRowLogParam param = new WriteRowLogParam(sheetName,
                            billData.getStartIndex(), billData.getEndIndex(), billData.getStartIndex(),
                            0, ResManager.loadKDString("生效日期或失效日期为空", "HisModelMultiVersionImptPlugin_0", "hrmp-hies-ext", new Object[0]));
                    args.getImportLog().writeRowLog(param);
                }
                // bo同组数据排序
                SortData sortData = new SortData();
                sortData.seq = seq;
                sortData.startIndex = billData.getStartIndex();
                sortData.endIndex = billData.getEndIndex();
                // If parsing fails, the date fields may stay null. This is safe only because error
                // groups are removed before sortBoDataByEffDate compares bsed.
                try {
                    sortData.bsed = HRDateTimeUtils.parseDate(strBsed);
                    sortData.bsled = HRDateTimeUtils.parseDate(strBsled);
                } catch (Exception parseError) {
                    hasError = true;
                    WriteRowLogParam param = new WriteRowLogParam(sheetName,
                            billData.getStartIndex(), billData.getEndIndex(), billData.getStartIndex(),
                            0, ResManager.loadKDString("解析生效/失效日期异常", "HisModelMultiVersionImptPlugin_1", "hrmp-hies-ext", new Object[0]));
                    args.getImportLog().writeRowLog(param);
                }
                sortData.isUpdate = isUpdate;


                // 唯一键的值组合key
                StringBuilder putWhereKey = new StringBuilder();
                for (String key : fieldUniqueKeyList) {
                    IDataEntityProperty property = mainEntityType.getProperty(MethodUtil.getLevelOneKey(key));
                    Object objectValue = PreSortUtil.getUniqueKeyFieldVal(property, billData, key,entityId);
                    putWhereKey.append(",").append(objectValue);
                }

                // A faulty row records both its group key and its start row, so the group check
                // can then reach the other rows of the group.
                if (hasError) {
                    errorPutWhereKeySet.add(putWhereKey.toString());
                    errorIndexSet.add(billData.getStartIndex());
                }

                // LinkedList makes the remove(0) calls in groupSeqByRound cheap, and LinkedHashMap
                // keeps groups in the order their first row appeared.
                List<SortData> seqList = putWhereKeyAndSeqMap.computeIfAbsent(putWhereKey.toString(), val -> new LinkedList<>());
                seqList.add(sortData);
            }
        }

        putWhereKeyAndSeqMap.forEach((whereKey, seqs) -> {
            LOGGER.info("afterSortDataTempStore_实体[{}]数据归类，唯一替换值组合key:{}, seqList.size:{}",
                    entityId, whereKey, seqs.size());
        });
        //若某一归类的数据存在错误数据，则组内整体添加为错误数据，避免写的不是最后一条
        validateBoGroupAsWhole(args, sheetName, errorPutWhereKeySet, errorIndexSet, putWhereKeyAndSeqMap);
        // Error groups are still in the returned map; the caller removes them.
        return putWhereKeyAndSeqMap;
    }

    /**
     * 按轮次分组
     *
     * @param putWhereKeyAndSeqMap 组合键及其组内已排序的数据
     * @param maxGroup 最大组的数据量，即轮次数
     * @return 每轮取出的seq列表
     */
    private List<List<Integer>> groupSeqByRound(Map<String, List<SortData>> putWhereKeyAndSeqMap, int maxGroup) {
        // Each round takes the head of every non-empty group. Round i therefore holds the i-th
        // newest version of each object, and no round holds two rows of one group. For example,
        // A=[5,2,9] and B=[7] give [[5,7],[2],[9]].
        List<List<Integer>> groupSeqList = new ArrayList<>();
        for (int i = 0; i < maxGroup; i++) {
            List<Integer> oneGroupSeqList = new ArrayList<>();
            putWhereKeyAndSeqMap.values().forEach(seqList -> {
                if (!seqList.isEmpty()) {
                    oneGroupSeqList.add(seqList.remove(0).seq);
                }
            });
            // Rounds can only be empty if maxGroup is larger than every group, and this check
            // keeps such rounds out of the result.
            if (!oneGroupSeqList.isEmpty()) {
                groupSeqList.add(oneGroupSeqList);
            }
        }
        return groupSeqList;
    }

    /**
     * 同组数据按照BSED降序排序
     */
    private void sortBoDataByEffDate(Map<String, List<SortData>> putWhereKeyAndSeqMap) {
        // The newest version ends up first. Comparator.comparing throws NullPointerException on a
        // null bsed, which is why error groups must be removed before this call.
        putWhereKeyAndSeqMap.values().forEach(seqList -> seqList.sort(Comparator.comparing(SortData::getBsed).reversed()));
    }

    /**
     * 若某一归类的数据存在错误数据，则组内整体添加为错误数据，避免写的不是最后一条
     */
    private void validateBoGroupAsWhole(AfterSortDataTempStoreArgs args, String sheetName, Set<String> errorPutWhereKeySet, Set<Integer> errorIndexSet, Map<String, List<SortData>> putWhereKeyAndSeqMap) {
        // For each error group, every row whose start row is not yet in errorIndexSet gets one log
        // entry. Rows already listed keep their own message.
        putWhereKeyAndSeqMap.forEach((uniqueKey, seqList) -> {
            if (errorPutWhereKeySet.contains(uniqueKey)) {
                for (int i = 0; i < seqList.size(); i++) {
                    if (!errorIndexSet.contains(seqList.get(i).startIndex)) {
                        SortData cur = seqList.get(i);
                        String msg = ResManager.loadKDString("该条数据关联的其他数据与源文件第%1$s行有误，无法导入。",
                                "HisModelMultiVersionImptPlugin_5", "hrmp-hies-ext", new Object[0]);
                        // The placeholder is filled with the error start rows of this group joined
                        // by commas, for example "3,8".
                        writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, cur, String.format(msg, seqList.stream()
                                .map(data -> data.startIndex).filter(errorIndexSet::contains).map(String::valueOf).collect(Collectors.joining(","))));
                    }
                }
            }
        });
    }

    /**
     * Adding the key again is harmless because it is a set. The log entry covers the row's start
     * and end lines, with column 0.
     */
    private void writeRowLogAndMarkError(AfterSortDataTempStoreArgs args, String sheetName, Set<String> errorPutWhereKeySet, String uniqueKey, SortData sortData, String msg) {
        errorPutWhereKeySet.add(uniqueKey);
        WriteRowLogParam param = new WriteRowLogParam(sheetName,
                sortData.startIndex, sortData.endIndex, sortData.startIndex,
                0, msg);
        args.getImportLog().writeRowLog(param);
    }

    /**
     * 同组内的数据的日期轴校验：
     * 校验生效日期变化后的生效失效日期是否正确；要有记录日志
     */
    private void validateGroupDateRanges(AfterSortDataTempStoreArgs args, String sheetName, Set<Integer> errorIndexSet, Map<String, List<SortData>> putWhereKeyAndSeqMap,
                                        Set<String> errorPutWhereKeySet) {
        // Only neighbouring pairs in the newest-first list are compared. Each failing pair logs
        // both rows, each pointing at the other's start row.
        putWhereKeyAndSeqMap.forEach((uniqueKey, seqList) -> {
            for (int i = 1; i < seqList.size(); i++) {
                SortData pre = seqList.get(i - 1);
                SortData cur = seqList.get(i);
                if (pre.bsed.equals(cur.bsed)) {
                    String msg = ResManager.loadKDString("与源文件第%1$s行存在相同生效日期，请检查数据调整后再导入。",
                            "HisModelMultiVersionImptPlugin_2", "hrmp-hies-ext", new Object[0]);
                    writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, pre, String.format(msg, cur.startIndex));
                    writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, cur, String.format(msg, pre.startIndex));
                    errorIndexSet.add(pre.startIndex);
                    errorIndexSet.add(cur.startIndex);
                } else {
                    // Earlier and later are picked by comparing dates, not by list position.
                    SortData earlier = pre.bsed.before(cur.bsed) ? pre : cur;
                    SortData later = pre.bsed.before(cur.bsed) ? cur : pre;
                    // It overlaps when the earlier version ends on or after the day the later one
                    // starts. If the earlier one ends on day 10 and the later starts on day 10,
                    // they overlap.
                    if (!earlier.bsled.before(later.bsed)) {
                        String msg = ResManager.loadKDString("与源文件第%1$s行生效日期存在重叠，请检查数据调整后再导入。",
                                "HisModelMultiVersionImptPlugin_3", "hrmp-hies-ext", new Object[0]);
                        writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, pre, String.format(msg, cur.startIndex));
                        writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, cur, String.format(msg, pre.startIndex));
                        errorIndexSet.add(pre.startIndex);
                        errorIndexSet.add(cur.startIndex);
                    } else {
                        // The later version must start exactly one calendar day, in the default
                        // time zone, after the earlier one ends. Ending on day 10 needs a start on
                        // day 11; a start on day 12 is reported as a gap.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(earlier.bsled);
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        Date expectedNextBsed = cal.getTime();
                        if (!expectedNextBsed.equals(later.bsed)) {
                            String msg = ResManager.loadKDString("与源文件第%1$s行生/失效日期不连续，请检查数据调整后再导入。",
                                    "HisModelMultiVersionImptPlugin_4", "hrmp-hies-ext", new Object[0]);
                            writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, pre, String.format(msg, cur.startIndex));
                            writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, cur, String.format(msg, pre.startIndex));
                            errorIndexSet.add(pre.startIndex);
                            errorIndexSet.add(cur.startIndex);
                        }
                    }
                }
            }
            //新增bo模型的话，最晚的数据,失效日期必须是无穷日期；修改模型则不需要校验
            if (!seqList.get(0).isUpdate) {
                // After sorting, index 0 is the latest version. For new data its expiry date must
                // equal TimeLineServiceUtil.getMaxEffEndDate(); update data skips this check.
                SortData firstData = seqList.get(0);
                Date maxEffEndDate = TimeLineServiceUtil.getMaxEffEndDate();
                if (firstData.bsled == null || !firstData.bsled.equals(maxEffEndDate)) {
                    String msg = ResManager.loadKDString("新增数据场景时最晚的数据失效日期必须是%1$s，请检查数据调整后再导入。",
                            "HisModelMultiVersionImptPlugin_6", "hrmp-hies-ext", new Object[0]);
                    writeRowLogAndMarkError(args, sheetName, errorPutWhereKeySet, uniqueKey, firstData, String.format(msg, HRDateTimeUtils.formatDate(maxEffEndDate)));
                    errorIndexSet.add(firstData.startIndex);
                }
            }
        });
        //日期校验问题：若同组(组合键一样)内的数据存在错误数据，则组内整体添加为错误数据
        validateBoGroupAsWhole(args, sheetName, errorPutWhereKeySet, errorIndexSet, putWhereKeyAndSeqMap);
    }

    /**
     * An entity is excluded when it is not a history model, or when its template configuration
     * does not mark both bsed and bsled as mandatory.
     */
    private Set<String> getExcludeEntity(String tplNumber) {
        Set<String> excludeEntity = new HashSet<>();
        DynamicObject [] tpls = TemplateConfService.getTplByNumber(tplNumber);
        // Only the first template with this number is used, and an empty array would throw here.
        DynamicObject tpl = tpls[0];
        Map<String, Map<String, DynamicObject>> tplFieldConfig = HIESUtil.getTplFieldConfig(tpl);
        tplFieldConfig.forEach((entityId,fieldMap)->{
            boolean hisModelEntity = HisModelUtil.isHisModelEntity(entityId);
            if (!hisModelEntity) {
                excludeEntity.add(entityId);
                return;
            }
            // AtomicBoolean is used because the lambda below cannot assign to local variables.
            AtomicBoolean bsedFlag = new AtomicBoolean(false);
            AtomicBoolean bsledFlag = new AtomicBoolean(false);
            fieldMap.forEach((field, fieldConf)->{
                boolean isMustInput = fieldConf.getBoolean("ismustinput");
                if ("bsed".equals(field) && isMustInput) {
                    bsedFlag.set(true);
                }
                if ("bsled".equals(field) && isMustInput) {
                    bsledFlag.set(true);
                }
            });
            if (!bsedFlag.get() || !bsledFlag.get()) {
                excludeEntity.add(entityId);
            }
        });
        return excludeEntity;
    }

    /**
     * Mutable holder for one pre-sorted row. The getBsed getter exists so that the sort comparator
     * can use a method reference.
     */
    class SortData {
        /**
         * 预排序数据中的序号
         */
        public Integer seq;
        /**
         * 源文件中的起始行
         */
        public int startIndex;
        /**
         * 源文件中的结束行
         */
        public int endIndex;
        /**
         * 生效日期
         */
        public Date bsed;
        /**
         * 失效日期
         */
        public Date bsled;
        /**
         * 是否修改数据
         */
        public boolean isUpdate;

        public Date getBsed() {
            return bsed;
        }
    }



}
