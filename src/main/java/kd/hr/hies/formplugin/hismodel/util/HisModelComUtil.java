/*
 * Builds the query filters and field settings used when base-data references to versioned
 * (historical-model) entities are resolved during import and export. The `tran` and
 * `copyProperties` overloads copy the different platform event-argument types into one common
 * before/after argument type, so later steps need only one code path. Before a query,
 * `beforeQueryRefBdCom` reads the host form's field metadata and resolves which host field
 * supplies the effective date. It then hands the arguments to a business or a version F7 strategy.
 * After the query, `afterQueryRefBdCom` may reload rows by boid and remove duplicates. The
 * `buildBasicQFilter` family turns the effective date of each imported row into date-window
 * filters grouped by key condition.
 */
package kd.hr.hies.formplugin.hismodel.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IBasedataField;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.ext.hr.metadata.field.HRAdminOrgField;
import kd.bos.ext.hr.metadata.field.HRMulAdminOrgField;
import kd.bos.ext.hr.metadata.field.HRMulPositionField;
import kd.bos.ext.hr.metadata.field.HRPositionField;
import kd.bos.ext.hr.metadata.field.HisModelBasedataField;
import kd.bos.ext.hr.metadata.field.MulHisModelBasedataField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.hbp.business.service.history.core.HisModelGeneralService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.constant.TplDownLoadRefBdDealSource;
import kd.hr.hies.common.util.HRAdminOrgUtil;
import kd.hr.hies.common.util.HRPositionUtil;
import kd.hr.hies.common.util.HisModelUtil;
import kd.hr.hies.formplugin.hismodel.common.HisModelAfterQueryRefBdEventArgs;
import kd.hr.hies.formplugin.hismodel.common.HisModelBeforeQueryRefBdEventArgs;
import kd.hr.hies.formplugin.hismodel.common.HisModelBusinessF7DataStrategy;
import kd.hr.hies.formplugin.hismodel.common.HisModelF7DataStrategy;
import kd.hr.hies.formplugin.hismodel.common.HisModelVersionF7DataStrategy;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Stateless static helpers: every method works only on its arguments and on metadata services, so
 * callers can use them from any plugin without setup.
 */
public class HisModelComUtil {

    private static final Log LOGGER = LogFactory.getLog(HisModelComUtil.class);


    /**
     * Each `tran` overload creates a fresh common argument object and fills it through the
     * matching `copyProperties` overload, so the source arguments are never modified.
     */
    public static HisModelBeforeQueryRefBdEventArgs tran(BeforeQueryRefBdEventArgs sourceArgs) {
        HisModelBeforeQueryRefBdEventArgs targetArgs = new HisModelBeforeQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    /**
     * True only for the six single- and multi-value historical-model, position and admin-org
     * property types. `dealBsedField` uses this check to skip every other field before it casts
     * the property to `IBasedataField`.
     */
    public static boolean isHisModelProp(IDataEntityProperty property) {
        return property instanceof HisModelBasedataProp || property instanceof MulHisModelBasedataProp
                || property instanceof PositionFieldProp || property instanceof MulPositionFieldProp
                || property instanceof AdminOrgFieldProp || property instanceof MulAdminOrgFieldProp;
    }

    public static HisModelBeforeQueryRefBdEventArgs tran(kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs sourceArgs) {
        HisModelBeforeQueryRefBdEventArgs targetArgs = new HisModelBeforeQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelBeforeQueryRefBdEventArgs tran(kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs sourceArgs) {
        HisModelBeforeQueryRefBdEventArgs targetArgs = new HisModelBeforeQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelBeforeQueryRefBdEventArgs tran(kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs sourceArgs) {
        HisModelBeforeQueryRefBdEventArgs targetArgs = new HisModelBeforeQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelAfterQueryRefBdEventArgs tran(AfterQueryRefBdEventArgs sourceArgs) {
        HisModelAfterQueryRefBdEventArgs targetArgs = new HisModelAfterQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelAfterQueryRefBdEventArgs tran(kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs sourceArgs) {
        HisModelAfterQueryRefBdEventArgs targetArgs = new HisModelAfterQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelAfterQueryRefBdEventArgs tran(kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs sourceArgs) {
        HisModelAfterQueryRefBdEventArgs targetArgs = new HisModelAfterQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    public static HisModelAfterQueryRefBdEventArgs tran(kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs sourceArgs) {
        HisModelAfterQueryRefBdEventArgs targetArgs = new HisModelAfterQueryRefBdEventArgs();
        copyProperties(targetArgs, sourceArgs);
        return targetArgs;
    }

    /**
     * Shares the filter, select-field and parameter references from the source rather than
     * building new collections. Later changes such as adding `bsed`/`bsled` to the select fields
     * are therefore made on those same objects.
     */
    public static void copyProperties(HisModelBeforeQueryRefBdEventArgs targetArgs, BeforeQueryRefBdEventArgs sourceArgs) {
        targetArgs.setEntityId(sourceArgs.getEntityId());
        targetArgs.setFieldId(sourceArgs.getFieldId());
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setFilters(sourceArgs.getFilters());
        targetArgs.setSelectFields(sourceArgs.getSelectFields());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setProp(sourceArgs.getProp());
    }

    /**
     * The import variant also carries the bill data rows, the import flag and the source
     * condition, which `buildBasicQFilter` later needs to compute per-row effective dates.
     */
    public static void copyProperties(HisModelBeforeQueryRefBdEventArgs targetArgs, kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs sourceArgs) {
        targetArgs.setEntityId(sourceArgs.getEntityId());
        targetArgs.setFieldId(sourceArgs.getFieldId());
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setFilters(sourceArgs.getFilters());
        targetArgs.setSelectFields(sourceArgs.getSelectFields());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setBillDataList(sourceArgs.getBillDataList());
        targetArgs.setImportInvoke(sourceArgs.isImportInvoke());
        targetArgs.setSourceCondition(sourceArgs.getSourceCondition());
        targetArgs.setProp(sourceArgs.getProp());
    }

    public static void copyProperties(HisModelBeforeQueryRefBdEventArgs targetArgs, kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs sourceArgs) {
        targetArgs.setEntityId(sourceArgs.getEntityId());
        targetArgs.setFieldId(sourceArgs.getFieldId());
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setFilters(sourceArgs.getFilters());
        targetArgs.setSelectFields(sourceArgs.getSelectFields());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setProp(sourceArgs.getProp());
    }

    /**
     * The multi-entry import variant puts its bill rows into the entry-import list rather than the
     * plain list and also passes the data model along.
     */
    public static void copyProperties(HisModelBeforeQueryRefBdEventArgs targetArgs, kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs sourceArgs) {
        targetArgs.setEntityId(sourceArgs.getEntityId());
        targetArgs.setFieldId(sourceArgs.getFieldId());
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setFilters(sourceArgs.getFilters());
        targetArgs.setSelectFields(sourceArgs.getSelectFields());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setEntryImptBillDataList(sourceArgs.getBillDataList());
        targetArgs.setImportInvoke(sourceArgs.isImportInvoke());
        targetArgs.setDataModel(sourceArgs.getDataModel());
        targetArgs.setSourceCondition(sourceArgs.getSourceCondition());
        targetArgs.setProp(sourceArgs.getProp());
    }


    /**
     * The after-query copies move the queried rows, their source marker and the parameters;
     * `afterQueryRefBdCom` reads these fields.
     */
    public static void copyProperties(HisModelAfterQueryRefBdEventArgs targetArgs, AfterQueryRefBdEventArgs sourceArgs) {
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setDatas(sourceArgs.getDatas());
        targetArgs.setSource(sourceArgs.getSource());
        targetArgs.setProp(sourceArgs.getProp());
    }

    public static void copyProperties(HisModelAfterQueryRefBdEventArgs targetArgs, kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs sourceArgs) {
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setDatas(sourceArgs.getDatas());
        targetArgs.setSource(sourceArgs.getSource());
        targetArgs.setProp(sourceArgs.getProp());
    }

    public static void copyProperties(HisModelAfterQueryRefBdEventArgs targetArgs, kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs sourceArgs) {
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setDatas(sourceArgs.getDatas());
        targetArgs.setSource(sourceArgs.getSource());
        targetArgs.setProp(sourceArgs.getProp());
    }


    public static void copyProperties(HisModelAfterQueryRefBdEventArgs targetArgs, kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs sourceArgs) {
        targetArgs.setBaseDataName(sourceArgs.getBaseDataName());
        targetArgs.setCustomParams(sourceArgs.getCustomParams());
        targetArgs.setExtParams(sourceArgs.getExtParams());
        targetArgs.setDatas(sourceArgs.getDatas());
        targetArgs.setSource(sourceArgs.getSource());
        targetArgs.setProp(sourceArgs.getProp());
    }

    /**
     * 构建有效期查询属性
     */
    public static QFilter buildEffDateFilter(Date effDate) {
        // The window is inclusive at both ends. For example, for 2024-03-01 a version with bsed
        // 2024-01-01 and bsled 2024-12-31 matches, and so does one whose bsed is 2024-03-01
        // itself. A null date yields null rather than an empty filter.
        if (effDate != null) {
            return new QFilter("bsed", "<=", effDate).and(new QFilter("bsled", ">=", effDate));
        }
        return null;
    }

    /**
     * Reads the effective date from one imported JSON row and falls back to the current date
     * whenever it cannot be used. The result always passes through
     * `HRDateTimeUtils.dateFormatDate`.
     */
    public static Date getEffDate(JSONObject rowJson, String bsedField, boolean isIncludeFuture) {
        if (StringUtils.isNotBlank(bsedField)) {
            Date effDate = null;
            try {
                // `getDate` may throw if the value cannot be converted to a date; the exception is
                // logged and the null result falls through to the current-date fallback below.
                effDate = rowJson.getDate(bsedField);
            } catch (Exception e) {
                LOGGER.warn("历史模型bsedField：{}不存在 errMsg:{}", bsedField, e);
            }
            // A future date is kept only when `isIncludeFuture` is true. For example, with today
            // 2024-05-10 and a row value of 2024-06-01, the date becomes 2024-05-10 unless future
            // versions are allowed.
            if (effDate == null || (!isIncludeFuture && effDate.after(new Date()))) {
                effDate = new Date();
            }
            return HRDateTimeUtils.dateFormatDate(effDate);
        }
        return HRDateTimeUtils.dateFormatDate(new Date());
    }

    /**
     * Form-model variant: unlike the JSON version, it keeps future dates and replaces only a
     * missing or unreadable value with the current date.
     */
    public static Date getEffDate(IDataModel dataModel, String bsedField) {
        if (StringUtils.isNotBlank(bsedField)) {
            Date effDate = null;
            try {
                // The cast assumes the model field holds a `Date`; a `ClassCastException` is
                // caught by the same handler and leads to the current-date fallback.
                effDate = (Date) dataModel.getValue(bsedField);
            } catch (Exception e) {
                LOGGER.warn("历史模型bsedField：{}不存在 errMsg:{}", bsedField, e);
            }
            if (effDate == null) {
                effDate = new Date();
            }
            return HRDateTimeUtils.dateFormatDate(effDate);
        }
        return HRDateTimeUtils.dateFormatDate(new Date());
    }


    /**
     * Builds an OR over key groups, where each group is (every key field equals its value) AND
     * (the row matches any of the effective-date windows collected for that key). For example, key
     * {number=P01} with dates D1 and D2 gives number=P01 AND (window D1 OR window D2).
     */
    public static QFilter buildBasicQFilter(String entityId, String fieldId, String bsedField, List<ImportBillData> billDataList,
                                            List<EntryImptBillData> entryImptBillDataList, List<Map<String, Object>> sourceCondition,
                                            Map<String, String> fieldMappingEntry, boolean isEntryImport, boolean isIncludeFuture) {
        QFilter qFilter = null;
        // With no source condition there is nothing to narrow, so callers get null and keep their
        // original filters.
        if (CollectionUtils.isEmpty(sourceCondition)) {
            return null;
        }
        Map<Object, Set<Date>> keyMappingDates = getKeyMappingDates(entityId, fieldId, bsedField, billDataList, entryImptBillDataList, sourceCondition, fieldMappingEntry, isEntryImport, isIncludeFuture);
        // 构建key条件的有效期过滤条件
        for (Map.Entry<Object, Set<Date>> objectSetEntry : keyMappingDates.entrySet()) {
            QFilter qFilterTemp = null;
            // The `1=1` seed lets each key field be AND-ed in uniformly, including the first one.
            QFilter keyQFilter = QFilter.of("1=1");
            Map<String, Object> putWhereKey = (Map<String, Object>) objectSetEntry.getKey();
            for (Map.Entry<String, Object> stringObjectEntry : putWhereKey.entrySet()) {
                keyQFilter.and(new QFilter(stringObjectEntry.getKey(), "=", stringObjectEntry.getValue()));
            }
            // 获取到key条件的有效期集合
            Set<Date> dates = keyMappingDates.get(putWhereKey);
            if (qFilterTemp == null) {
                qFilterTemp = addDateFilter(dates, keyQFilter);
            } else {
                qFilterTemp.and(addDateFilter(dates, keyQFilter));
            }
            // Key groups are combined with OR, so a version qualifies if it satisfies any one
            // key-and-date group.
            qFilter = qFilter != null ? qFilter.or(qFilterTemp) : qFilterTemp;
        }
        return qFilter;
    }


    /**
     * Collects, for every distinct key map found in the source condition, the set of effective
     * dates of the imported rows that produced it. Rows are matched to conditions by string
     * equality between each condition's "data" value and the row (or bill) rendered with
     * `toString`.
     */
    private static Map<Object, Set<Date>> getKeyMappingDates(String entityId, String fieldId, String bsedField, List<ImportBillData> billDataList, List<EntryImptBillData> entryImptBillDataList, List<Map<String, Object>> sourceCondition, Map<String, String> fieldMappingEntry, boolean isEntryImport, boolean isIncludeFuture) {
        Map<Object, Set<Date>> keyMappingDates = new HashMap<>(8);
        // Every source-condition entry must have a non-null "data" value, because grouping calls
        // `toString` on it.
        Map<String, List<Map>> sourceConditionGroupMap = sourceCondition.stream().collect(Collectors.groupingBy(item -> item.get("data").toString()));
        Set<String> entryFields = fieldMappingEntry.keySet();
        if (isEntryImport) {
            // For entry import, the rows are read from the entry that holds the date field; both
            // callers come here only when the field-to-entry map contains it.
            entityId = fieldMappingEntry.get(bsedField);
        }
        // Fields that live in an entry are not required to appear in each row, because the row
        // checks below accept them even when the key is absent.
        boolean isEntryField = entryFields.contains(fieldId);
        if (isEntryImport) {
            for (EntryImptBillData importBillData : entryImptBillDataList) {
                // A bill's data under the entity key may be a JSON array of entry rows or a single
                // JSON object; both forms are handled, and bills without that key are skipped.
                Object dataObj = importBillData.getData().get(entityId);
                if(dataObj == null){
                    continue;
                }
                if (dataObj instanceof JSONArray) {
                    for (Object data : (JSONArray) dataObj) {
                        dealKeyMappingDatesForEntry(fieldId, bsedField, keyMappingDates, sourceConditionGroupMap, isEntryField, (JSONObject) data, isIncludeFuture);
                    }
                } else {
                    dealKeyMappingDatesForEntry(fieldId, bsedField, keyMappingDates, sourceConditionGroupMap, isEntryField, (JSONObject) dataObj, isIncludeFuture);
                }
            }
        } else {
            for (ImportBillData importBillData : billDataList) {
                Object dataObj = importBillData.getData().get(entityId);
                if(dataObj == null){
                    continue;
                }
                if (dataObj instanceof JSONArray) {
                    for (Object data : (JSONArray) dataObj) {
                        dealKeyMappingDates(fieldId, bsedField, keyMappingDates, sourceConditionGroupMap, isEntryField, importBillData, (JSONObject) data, isEntryImport, isIncludeFuture);
                    }
                } else {
                    dealKeyMappingDates(fieldId, bsedField, keyMappingDates, sourceConditionGroupMap, isEntryField, importBillData, (JSONObject) dataObj, isEntryImport, isIncludeFuture);
                }
            }
        }
        return keyMappingDates;
    }

    /**
     * Adds one entry row's effective date to the date set of every key condition matched to that
     * row. A row that lacks the field, unless the field is an entry field, or that has no matching
     * condition contributes nothing.
     */
    private static void dealKeyMappingDatesForEntry(String fieldId, String bsedField, Map<Object, Set<Date>> keyMappingDates, Map<String, List<Map>> sourceConditionGroupMap, boolean isEntryField, JSONObject data, boolean isIncludeFuture) {
        if (data == null) {
            return;
        }
        if (!data.containsKey(fieldId) && !isEntryField) {
            return;
        }
        // The lookup key is the whole row serialised with `toString`, so the row must render
        // exactly as the condition's "data" value did for a match.
        List<Map> sourceConditionMaps = sourceConditionGroupMap.get(data.toString());
        // 没找到sourceCondition中匹配的记录，不往后走了，这条记录不用获取有效期值
        if (CollectionUtils.isEmpty(sourceConditionMaps)) {
            return;
        }
        // 遍历该sourceCondition中匹配的记录，key相同的情况下，多个有效期条件，记录有效期临时集合的子条件（key值不同的过滤条件求OR）
        for (Map sourceConditionMap : sourceConditionMaps) {
            // The "val" map is itself the grouping key in `keyMappingDates`, relying on `Map`
            // equality; two conditions with equal key maps therefore share one date set.
            Map<String, Object> putWhereKey = (Map<String, Object>) sourceConditionMap.get("val");
            Set<Date> dates = keyMappingDates.get(putWhereKey);
            if (CollectionUtils.isEmpty(dates)) {
                dates = new HashSet<>(16);
            }
            // Duplicate dates collapse in the `HashSet`, so several rows with the same date add
            // only one date window.
            Date effDate = getEffDate(data, bsedField, isIncludeFuture);
            dates.add(effDate);
            keyMappingDates.put(putWhereKey, dates);
        }
    }

    /**
     * Same as the entry version, except that outside entry import the condition is matched by the
     * whole bill's `toString` rather than by the individual row.
     */
    private static void dealKeyMappingDates(String fieldId, String bsedField, Map<Object, Set<Date>> keyMappingDates, Map<String, List<Map>> sourceConditionGroupMap, boolean isEntryField, ImportBillData importBillData, JSONObject data, boolean isEntryImport, boolean isIncludeFuture) {
        if (data == null) {
            return;
        }
        if (!data.containsKey(fieldId) && !isEntryField) {
            return;
        }
        List<Map> sourceConditionMaps;
        if (isEntryImport) {
            sourceConditionMaps = sourceConditionGroupMap.get(data.toString());
        } else {
            sourceConditionMaps = sourceConditionGroupMap.get(importBillData.toString());
        }
        // 没找到sourceCondition中匹配的记录，不往后走了，这条记录不用获取有效期值
        if (CollectionUtils.isEmpty(sourceConditionMaps)) {
            return;
        }
        // 遍历该sourceCondition中匹配的记录，key相同的情况下，多个有效期条件，记录有效期临时集合的子条件（key值不同的过滤条件求OR）
        for (Map sourceConditionMap : sourceConditionMaps) {
            Map<String, Object> putWhereKey = (Map<String, Object>) sourceConditionMap.get("val");
            Set<Date> dates = keyMappingDates.get(putWhereKey);
            if (CollectionUtils.isEmpty(dates)) {
                dates = new HashSet<>(16);
            }
            Date effDate = getEffDate(data, bsedField, isIncludeFuture);
            dates.add(effDate);
            keyMappingDates.put(putWhereKey, dates);
        }
    }


    /**
     * OR-s one effective-date window per date and AND-s the result onto the key filter. For
     * example, dates {D1, D2} give key AND ((bsed<=D1 AND bsled>=D1) OR (bsed<=D2 AND bsled>=D2)).
     * The key filter object is modified in place and also returned.
     */
    public static QFilter addDateFilter(Set<Date> dates, QFilter keyQFilter) {
        QFilter qDateFilterTemp = null;
        if (CollectionUtils.isNotEmpty(dates)) {
            for (Date date : dates) {
                if (qDateFilterTemp == null) {
                    qDateFilterTemp = buildEffDateFilter(date);
                } else {
                    qDateFilterTemp.or(buildEffDateFilter(date));
                }
            }
        }
        return keyQFilter.and(qDateFilterTemp);
    }

    /**
     * Same grouping as `buildBasicQFilter`, but each key group gets the data-control date
     * condition from `addDataCtrlDateFilter` instead of version windows.
     */
    public static QFilter buildDataCtrlBasicQFilter(String entityId, String fieldId, String bsedField, List<ImportBillData> billDataList,
                                            List<EntryImptBillData> entryImptBillDataList, List<Map<String, Object>> sourceCondition,
                                            Map<String, String> fieldMappingEntry, boolean isEntryImport, boolean isIncludeFuture) {
        QFilter qFilter = null;
        if (CollectionUtils.isEmpty(sourceCondition)) {
            return null;
        }
        Map<Object, Set<Date>> keyMappingDates = getKeyMappingDates(entityId, fieldId, bsedField, billDataList, entryImptBillDataList, sourceCondition, fieldMappingEntry, isEntryImport, isIncludeFuture);
        // 构建key条件的有效期过滤条件
        for (Map.Entry<Object, Set<Date>> objectSetEntry : keyMappingDates.entrySet()) {
            QFilter qFilterTemp = null;
            QFilter keyQFilter = QFilter.of("1=1");
            Map<String, Object> putWhereKey = (Map<String, Object>) objectSetEntry.getKey();
            for (Map.Entry<String, Object> stringObjectEntry : putWhereKey.entrySet()) {
                keyQFilter.and(new QFilter(stringObjectEntry.getKey(), "=", stringObjectEntry.getValue()));
            }
            // 获取到key条件的有效期集合
            Set<Date> dates = keyMappingDates.get(putWhereKey);
            if (qFilterTemp == null) {
                qFilterTemp = addDataCtrlDateFilter(dates, keyQFilter);
            } else {
                qFilterTemp.and(addDataCtrlDateFilter(dates, keyQFilter));
            }
            qFilter = qFilter != null ? qFilter.or(qFilterTemp) : qFilterTemp;
        }
        return qFilter;
    }

    /**
     * Instead of version windows, this accepts a row when the four-argument `id = masterid` filter
     * matches, or when its firstbsed is on or before any of the collected dates. For example,
     * dates {2024-01-01, 2024-06-01} give (id=masterid) OR firstbsed<=2024-01-01 OR
     * firstbsed<=2024-06-01.
     */
    public static QFilter addDataCtrlDateFilter(Set<Date> dates, QFilter keyQFilter) {
        QFilter qDateFilterTemp = new QFilter("id", "=", "masterid", true);
        if (CollectionUtils.isNotEmpty(dates)) {
            for (Date date : dates) {
                qDateFilterTemp.or(new QFilter("firstbsed", "<=", date));
            }
        }
        return keyQFilter.and(qDateFilterTemp);
    }

    /**
     * Convenience overload for non-entry imports: it forwards with `isEntryImport` set to false.
     */
    public static boolean beforeQueryRefBdCom(HisModelBeforeQueryRefBdEventArgs args, boolean isImport,
                                              Map<String, Map<String, Object>> hisF7FormMeta) {
        return beforeQueryRefBdCom(args, isImport, false, hisF7FormMeta);
    }

    /**
     * Returns false, leaving the query unchanged, when there are no filters, when the referenced
     * base data is not a sequenced historical-model entity, or when the entity or field id is
     * missing. Otherwise the chosen strategy's `deal()` result is returned.
     */
    public static boolean beforeQueryRefBdCom(HisModelBeforeQueryRefBdEventArgs args, boolean isImport, boolean isEntryImport,
                                              Map<String, Map<String, Object>> hisF7FormMeta) {
        QFilter[] filters = args.getFilters();
        if (ArrayUtils.isEmpty(filters)) {
            return false;
        }
        String baseDataName = args.getBaseDataName();
        //判断是否需要进行版本控制的序列化历史模型基础资料
        if (!HisModelUtil.isSequenceHisModelEntity(baseDataName)) {
            return false;
        }
        String entityId = args.getEntityId();
        String fieldId = args.getFieldId();
        LOGGER.info("curbasedata baseDataName:{} entityId：{} fieldId：{}", baseDataName, entityId, fieldId);
        if (StringUtils.isBlank(entityId) || StringUtils.isBlank(fieldId)) {
            LOGGER.info("未给entityId或者fieldId设值");
            return false;
        }
        // 查询生效日期关联数据字段
        Tuple<String, Map<String, Object>> tuple = getBsedFieldField(entityId, fieldId, args.getProp(), hisF7FormMeta);
        String bsedField = tuple.item1;
        Map<String, String> fieldMappingEntry = new HashMap<>(8);
        // Reads the host form's runtime metadata and maps each entry field key to its entry key.
        // `getKeyMappingDates` later uses this map to tell entry fields apart and to locate entry
        // rows.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityId, MetaCategory.Form), MetaCategory.Entity);
        List<Entity<?, ?>> entitys = entityMetadata.getEntitys();
        for (Entity<?, ?> entity : entitys) {
            if (entity instanceof EntryEntity) {
                List<EntityItem<?>> items = entity.getItems();
                if (CollectionUtils.isNotEmpty(items)) {
                    for (EntityItem<?> item : items) {
                        fieldMappingEntry.put(item.getKey(), entity.getKey());
                    }
                }
            }
        }
        boolean returnBO = (boolean) tuple.item2.get("returnBO");
        boolean isIncludeFuture = (boolean) tuple.item2.get("isIncludeFuture");
        HisModelF7DataStrategy hisModelF7DataStrategy;
        // With no effective-date field and a business-object return mode, data is pulled per
        // business object; every other case uses the version strategy.
        if (HRStringUtils.isEmpty(bsedField) && returnBO) {
            hisModelF7DataStrategy = new HisModelBusinessF7DataStrategy(args, bsedField, isImport, isEntryImport, fieldMappingEntry, isIncludeFuture);
        } else {
            // 版本F7需要增加生效日期与失效日期返回值
            Set<String> selectFields = args.getSelectFields();
            // When the caller gave no select fields, a `LinkedHashSet` is created so `bsed` and
            // `bsled` keep their insertion order.
            if (CollectionUtils.isEmpty(selectFields)) {
                selectFields = new LinkedHashSet<>(4);
            }
            selectFields.add("bsed");
            selectFields.add("bsled");
            args.setSelectFields(selectFields);
            hisModelF7DataStrategy = new HisModelVersionF7DataStrategy(args, bsedField, isImport, isEntryImport, fieldMappingEntry, isIncludeFuture);
        }
        return hisModelF7DataStrategy.deal();
    }

    /**
     * 根据历史基础资料F7的拉取策略封装成对外的事件参数
     *
     * @param args
     * @param queryVersionF7
     * @param returnBo
     */
    public static void afterQueryRefBdCom(HisModelAfterQueryRefBdEventArgs args, boolean queryVersionF7, boolean returnBo) {
        if (!queryVersionF7) {
            //走的是历史基础资料数据拉取策略
            return;
        }
        DynamicObject[] datas = args.getDatas();
        if (ArrayUtils.isEmpty(datas)) {
            return;
        }
        int sizeSource = datas.length;
        // On import with a business-object return, the version rows are replaced by rows loaded by
        // their distinct boid values using the same select fields. Those boids are recorded as the
        // new primary keys. Two versions sharing one boid therefore shrink to one loaded row.
        if (returnBo && args.isImportInvoke()) {
            Set<Object> boids = new HashSet<>(datas.length);
            Arrays.asList(datas).stream().forEach(item -> {
                boids.add(item.get("boid"));
            });
            DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(args.getBaseDataName(), args.getSelectFields());
            //按boid重新加载数据
            datas = BusinessDataReader.load(boids.toArray(), type, true);
            //记录新增的主键
            args.setAddNewPkids(boids);
            LOGGER.info("afterQueryRefBdCom datas.size_1:{},datas.size_2:{}", sizeSource, datas.length);
        }
        // For dropdown sources, rows are de-duplicated by "number;name", and the `TreeSet` also
        // reorders them by that string. For example, two rows both rendering "A01;Sales" keep only
        // the first one met.
        boolean isDropdownList = TplDownLoadRefBdDealSource.isDropdownList(args.getSource());
        if (isDropdownList) {
            List<DynamicObject> collect = Arrays.stream(datas).collect(Collectors.collectingAndThen(
                    Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(item -> item.getString("number") + ";" + item.getString("name")))), ArrayList::new));
            datas = collect.toArray(new DynamicObject[]{});
        }
        args.setDatas(datas);
    }

    /**
     * Marks a template as extending the historical model only when the entity has both boid and
     * iscurrentversion fields. The enable and status flags come from `HisModelGeneralService`
     * regardless of that check.
     */
    public static HisModelTplInfo getHisModelTplInfo(String entityNumber) {
        HisModelTplInfo info = new HisModelTplInfo();
        Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType(entityNumber).getAllFields();
        boolean boid = allFields.containsKey("boid");
        boolean isCurrentVersion = allFields.containsKey("iscurrentversion");
        boolean hasStatus = HisModelGeneralService.getInstance().hasStatus(allFields);
        boolean hasEnable = HisModelGeneralService.getInstance().hasEnable(allFields);
        if (boid && isCurrentVersion) {
            info.setExtendHisModelTpl(true);
        }
        info.setContainEnable(hasEnable);
        info.setContainStatus(hasStatus);
        return info;
    }

    /**
     * Builds one config per requested F7 field (returnBO, bsedFieldId, isIncludeFuture) and then
     * resolves bsedFieldId into the date field's key. For example, if bsedFieldId matches the Id
     * of the field with Key "effdate", then "bsedField" becomes "effdate".
     */
    public static Map<String, Map<String, Object>> getHisModelControlConfig(String billFormId, Set<String> f7FieldNames, Map<String, Map<String, Object>> hisF7FormMeta) {
        Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(f7FieldNames.size());
        // Metadata is loaded only when the caller did not pass a cached map; the loaded map is
        // used for this call only and is not returned.
        if (hisF7FormMeta == null) {
            hisF7FormMeta = findHisF7FormMeta(billFormId);
        }
        for (String f7FieldName : f7FieldNames) {
            Map<String, Object> config = result.computeIfAbsent(f7FieldName, k -> Maps.newHashMapWithExpectedSize(4));
            // Every requested field must exist in the metadata map; a missing key gives null, and
            // `setHisBaseDataInfo` would then fail on it.
            setHisBaseDataInfo(hisF7FormMeta.get(f7FieldName), config);
        }
        // Compares every metadata entry against every config, so the cost grows with field count
        // times requested fields; configs whose bsedFieldId matches no Id get no "bsedField".
        Iterator<Map.Entry<String, Map<String, Object>>> hisF7Iterator = hisF7FormMeta.entrySet().iterator();
        while (hisF7Iterator.hasNext()) {
            Map.Entry<String, Map<String, Object>> hisF7Entry = hisF7Iterator.next();
            Map<String, Object> map = hisF7Entry.getValue();
            Iterator<Map.Entry<String, Map<String, Object>>> resultIterator = result.entrySet().iterator();
            while (resultIterator.hasNext()) {
                Map.Entry<String, Map<String, Object>> resultEntry = resultIterator.next();
                Map<String, Object> value = resultEntry.getValue();
                if (map.get("Id").equals(value.get("bsedFieldId"))) {
                    value.put("bsedField", map.get("Key"));
                }
            }
        }
        return result;
    }

    /**
     * Loads the form's runtime entity metadata and records Id and Key for every field, plus date
     * and return settings for historical-model, position and admin-org fields. A query entity is
     * first resolved to its main entity, so its fields come from the underlying form.
     */
    public static synchronized Map<String, Map<String, Object>> findHisF7FormMeta(String billFormId) {
        //查询实体元数据
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billFormId);
        if (dataEntityType instanceof QueryEntityType) {
            MainEntityType mainEntityType = ((QueryEntityType) dataEntityType).getMainEntityType();
            billFormId = mainEntityType.getName();
        }
        String formId = MetadataDao.getIdByNumber(billFormId, MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Entity);
        List<EntityItem<?>> items = entityMetadata.getItems();
        Map<String, Map<String, Object>> result = Maps.newHashMapWithExpectedSize(items.size());
        items.forEach(item -> {
            Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(4);
            fieldMap.put("Id", item.getId());
            fieldMap.put("Key", item.getKey());
            // Historical-model fields always get isIncludeFuture false and keep their SelData
            // setting, which `setHisBaseDataInfo` turns into returnBO.
            if (item instanceof HisModelBasedataField) {
                HisModelBasedataField hisModelBasedataField = (HisModelBasedataField) item;
                fieldMap.put("bsedFieldId", hisModelBasedataField.getBsedField());
                fieldMap.put("SelData", hisModelBasedataField.getSelData());
                fieldMap.put("isIncludeFuture", false);
            } else if (item instanceof MulHisModelBasedataField) {
                MulHisModelBasedataField hisModelBasedataField = (MulHisModelBasedataField) item;
                fieldMap.put("bsedFieldId", hisModelBasedataField.getBsedField());
                fieldMap.put("SelData", hisModelBasedataField.getSelData());
                fieldMap.put("isIncludeFuture", false);
            } else if (item instanceof HRPositionField) {
                HRPositionField positionField = (HRPositionField) item;
                // The date field is recorded only when the query-date setting equals "1";
                // otherwise no bsedFieldId is stored and no date field is resolved later.
                if ("1".equals(positionField.getQueryDate())) {
                    fieldMap.put("bsedFieldId", positionField.getDateField());
                }
                fieldMap.put("returnType", positionField.getReturnType());
                fieldMap.put("isIncludeFuture", positionField.getIsIncludeFuture());
            } else if (item instanceof HRMulPositionField) {
                HRMulPositionField mulPositionField = (HRMulPositionField) item;
                if ("1".equals(mulPositionField.getQueryDate())) {
                    fieldMap.put("bsedFieldId", mulPositionField.getDateField());
                }
                fieldMap.put("returnType", mulPositionField.getReturnType());
                fieldMap.put("isIncludeFuture", mulPositionField.getIsIncludeFuture());
            } else if (item instanceof HRAdminOrgField) {
                HRAdminOrgField adminOrgField = (HRAdminOrgField) item;
                if ("1".equals(adminOrgField.getQueryDate())) {
                    fieldMap.put("bsedFieldId", adminOrgField.getDateField());
                }
                fieldMap.put("returnType", adminOrgField.getReturnType());
                fieldMap.put("isIncludeFuture", adminOrgField.isIncludeFuture());
            } else if (item instanceof HRMulAdminOrgField) {
                HRMulAdminOrgField mulAdminOrgField = (HRMulAdminOrgField) item;
                if ("1".equals(mulAdminOrgField.getQueryDate())) {
                    fieldMap.put("bsedFieldId", mulAdminOrgField.getDateField());
                }
                fieldMap.put("returnType", mulAdminOrgField.getReturnType());
                fieldMap.put("isIncludeFuture", mulAdminOrgField.isIncludeFuture());
            }
            // Entries are keyed by field key; every field gets at least Id and Key, because
            // `getHisModelControlConfig` matches bsedFieldId against all of them.
            result.put(item.getKey(), fieldMap);
        });
        return result;
    }

    /**
     * returnBO is true when SelData is null or "bd", or, for position and admin-org fields, when
     * returnType is null or "boid". Fields with neither setting get false. The other two values
     * are copied as they are and may be null.
     */
    private static void setHisBaseDataInfo(Map<String, Object> map, Map<String, Object> config) {
        boolean flag = false;
        if (map.containsKey("SelData")) {
            String selData = (String) map.get("SelData");
            flag = selData == null || "bd".equals(selData);
        } else if (map.containsKey("returnType")) {
            String returnType = (String) map.get("returnType");
            flag = returnType == null || "boid".equals(returnType);
        }
        config.put("returnBO", flag);
        config.put("bsedFieldId", map.get("bsedFieldId"));
        config.put("isIncludeFuture", map.get("isIncludeFuture"));
    }

    /**
     * Sorts the host entity's sequenced historical-model fields into business-pulled fields or
     * fields matched by a unique bsed/bsled value pair. The results are written into the three
     * caller-owned collections.
     */
    public static void dealBsedField(boolean isEntryImport, String entityId, Map<String, IDataEntityProperty> allFields,
                                     Map<String, Map<String, Object>> hisF7FormMeta, Set<String> businessF7Fields, Map<String, String> f7UniqueValMap,
                                     Map<String, Map<String, String>> f7UniqueValFieldMap) {
        for (Map.Entry<String, IDataEntityProperty> field : allFields.entrySet()) {
            IDataEntityProperty property = field.getValue();
            if (!HisModelComUtil.isHisModelProp(property)) {
                continue;
            }
            String baseDataName = ((IBasedataField) property).getBaseEntityId();
            if (!HisModelUtil.isSequenceHisModelEntity(baseDataName)) {
                continue;
            }
            String fieldId = field.getKey();
            Tuple<String, Map<String, Object>> tuple = getBsedFieldField(entityId, fieldId, property, hisF7FormMeta);
            String bsedField = tuple.item1;
            IDataEntityProperty bsedFieldProperty = allFields.get(bsedField);
            // Fields whose resolved effective-date field is not a property of this entity are
            // skipped, so they end up in neither output collection.
            if (ObjectUtils.isEmpty(bsedFieldProperty)) {
                continue;
            }
            // 分录导入且生效日期字段属性在单据头，则直接退出
            if (isEntryImport && entityId.equals(bsedFieldProperty.getParent().getName())) {
                return;
            }
            boolean returnBO = (boolean) tuple.item2.get("returnBO");
            if (returnBO) {
                // 业务化拉取数据，需要根据导入的数据过滤这样的话因为生效日期是动态取值的，传入的查询条件无法去解析
                businessF7Fields.add(fieldId);
            } else {
                //根据生效日期过滤进行数据拉取
                f7UniqueValMap.put(fieldId, "bsed,bsled");//此处的字段名是查询单据上基础资料中的字段
                Map<String, String> f7ExtUniqueValFieldMapSub = f7UniqueValFieldMap.computeIfAbsent(fieldId, val -> Maps.newHashMapWithExpectedSize(8));
                //此处的对应关系需为 查询到的基础资料中的字段：参与筛选的字段
                f7ExtUniqueValFieldMapSub.put("bsed", bsedField);
                f7ExtUniqueValFieldMapSub.put("bsled", bsedField);
            }
        }
    }

    /**
     * 取有效期参考字段和控件的配置
     */
    public static Tuple<String, Map<String, Object>> getBsedFieldField(String entityId, String fieldId, IDataEntityProperty property, Map<String, Map<String, Object>> hisF7FormMeta) {
        String bsedField;
        Set<String> fields = new HashSet<>();
        fields.add(fieldId);
        Map<String, Map<String, Object>> hisModelControlConfig = getHisModelControlConfig(entityId, fields, hisF7FormMeta);
        Map<String, Object> fieldMap = hisModelControlConfig.get(fieldId);
        if (HRPositionUtil.isPositionProp(property) || HRAdminOrgUtil.isAdminOrgProp(property)) {
            bsedField = (String)fieldMap.get("bsedField");
        } else {
            if (HisModelUtil.isSequenceHisModelEntity(entityId)) {
                bsedField = "bsed";
            } else {
                bsedField = (String) fieldMap.get("bsedField");
            }
        }
        LOGGER.info("F7业务生效日期关联取值当前实体字段标识:{}，当前实体:{}，控件配置:{}", bsedField, entityId, fieldMap);
        return Tuple.create(bsedField, fieldMap);
    }

}
