/*
 * Rewrites the filters of a reference base data query for a version F7, whose results are not tied
 * to a single current version. On import, it narrows the first filter by effective dates taken
 * from imported rows, from an entry mapping or from the form's date. It then loosens version
 * conditions: iscurrentversion gets the value '0', equality tests on bsed and bsled become 1 = 1,
 * and id-in subqueries are redirected to boid. Finally it adds the available-datastatus and
 * optional not-future conditions to the last filter, stores the array back in args and returns
 * true.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

import org.apache.commons.collections4.SetUtils;

/**
 * description: 版本F7策略
 *
 */
@ExcludeFromJacocoGeneratedReport
public class HisModelVersionF7DataStrategy extends HisModelF7DataStrategy {
    private static final Log LOGGER = LogFactory.getLog(HisModelVersionF7DataStrategy.class);

    /**
     * Supplies every input deal reads; the filter array it holds is modified in place.
     */
    private HisModelBeforeQueryRefBdEventArgs args;
    private String bsedField;
    private boolean isImport;
    private boolean isIncludeFuture;
    private boolean isEntryImport;
    private Map<String, String> fieldMappingEntry;

    public HisModelVersionF7DataStrategy(HisModelBeforeQueryRefBdEventArgs args, String bsedField, boolean isImport,
                                         boolean isEntryImport, Map<String, String> fieldMappingEntry, boolean isIncludeFuture) {
        this.args = args;
        this.bsedField = bsedField;
        this.isImport = isImport;
        this.isIncludeFuture = isIncludeFuture;
        this.isEntryImport = isEntryImport;
        this.fieldMappingEntry = fieldMappingEntry;
    }

    @Override
    public boolean deal() {
        LOGGER.info("版本F7");
        // Not copied, so replacing qFilters[0] and the and() calls below alter the array args
        // already holds.
        QFilter[] qFilters = this.args.getFilters();

        // Unlike the business strategy, the import branch here depends on isImport and not on base
        // data control.
        if (this.isImport) {
            boolean isImportInvoke = this.args.isImportInvoke();
            if (isImportInvoke) {
                List<ImportBillData> billDataList = this.args.getBillDataList();
                List<EntryImptBillData> entryImptBillDataList = this.args.getEntryImptBillDataList();
                List<Map<String, Object>> sourceCondition = this.args.getSourceCondition();
                    if (isEntryImport) {
                        // When the date field maps to an entry field, the helper builds the filter
                        // from entry rows with the entry flag true. A null result leaves the
                        // original first filter.
                        if (fieldMappingEntry.containsKey(bsedField)) {
                            String entityId = this.args.getEntityId();
                            String fieldId = this.args.getFieldId();
                            QFilter filter1 = HisModelComUtil.buildBasicQFilter(entityId, fieldId, bsedField, billDataList,
                                    entryImptBillDataList, sourceCondition, fieldMappingEntry, true, isIncludeFuture);
                            if (filter1 != null) {
                                qFilters[0] = filter1;
                            }
                        } else {
                            // 引入时的基础数据无分录的日期集合
                            Date effDate = HisModelComUtil.getEffDate(this.args.getDataModel(), bsedField); //手动输入生生效日期
                            HisModelComUtil.addDateFilter(SetUtils.hashSet(effDate), qFilters[0]);
                        }
                    } else {
                        String entityId = this.args.getEntityId();
                        String fieldId = this.args.getFieldId();
                        QFilter filter1 = HisModelComUtil.buildBasicQFilter(entityId, fieldId, bsedField, billDataList,
                                entryImptBillDataList, sourceCondition, fieldMappingEntry, false, isIncludeFuture);
                        if (filter1 != null) {
                            qFilters[0] = filter1;
                        }
                    }
            } else if (!HRStringUtils.isEmpty(bsedField)) {
                // 引入时的基础数据无分录的日期集合
                Date effDate = HisModelComUtil.getEffDate(this.args.getDataModel(), bsedField);
                HisModelComUtil.addDateFilter(SetUtils.hashSet(effDate), qFilters[0]);
            }
        }

        for (QFilter filter : qFilters) {
            // A top-level iscurrentversion condition gets the char '0' as its value, whatever
            // comparison it uses. The nested loop below does the same for nested ones.
            if ("iscurrentversion".equals(filter.getProperty()) ) {
                filter.__setValue('0');
            }
            List<QFilter.QFilterNest> nests = filter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                QFilter filter1 = nest.getFilter();
                String property = filter1.getProperty();
                // Only equality tests on bsed or bsled become 1 = 1. Other comparisons on these
                // dates stay in force.
                if ("bsed".equals(property)) {
                    if ("=".equals(filter1.getCP())) {
                        filter1.__setProperty("1");
                        filter1.__setCP("=");
                        filter1.__setValue(1);
                    }
                } else if ("bsled".equals(property)) {
                    if ("=".equals(filter1.getCP())) {
                        filter1.__setProperty("1");
                        filter1.__setCP("=");
                        filter1.__setValue(1);
                    }
                } else if ("iscurrentversion".equals(property)) {
                    filter1.__setValue('0');
                }
                else if ("id".equals(property) && "in".equals(filter1.getCP()) && filter1.getValue() instanceof String) {
                    String value = (String)filter1.getValue();
                    value = value.toUpperCase(Locale.ROOT);
                    // 子查询形式的 id 条件改为按 boid 匹配
                    if (value.contains("FDATAID") && value.contains("_U")) {
                        if (value.contains("FMASTERID")) {
                            filter1.__setValue(((String)filter1.getValue()).replace("fid", "fboid"));
                        } else {
                            filter1.__setProperty("boid");
                        }
                    }
                }
            }
        }


        // 生效状态
        QFilter dataStatusFilter = new QFilter("datastatus", "in", HisModelDataStatusEnum.availableStatus());
        qFilters[qFilters.length - 1].and(dataStatusFilter);
        // 是否包含未来数据条件
        if (!isIncludeFuture) {
            // Example: with isIncludeFuture false, versions whose bsed is later than the current
            // date are excluded.
            QFilter futureFilter = new QFilter("bsed", "<=", HRDateTimeUtils.dateFormatDate(new Date()));
            qFilters[qFilters.length - 1].and(futureFilter);
        }

        this.args.setFilters(qFilters);
        // Always true, in contrast to the business strategy, which returns false.
        return true;
    }
}
