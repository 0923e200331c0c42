/*
 * Adjusts the filters of a reference base data query for a business F7 on history-model data,
 * mutating the QFilter array held by the before-query args. For controlled base data during an
 * import, it may replace the first filter with an effective-date filter built from imported rows
 * or from the form's date, then turns equality or null tests on firstbsed into 1 = 1. For
 * controlled data outside import, it keeps only rows whose id equals masterid. Every path then
 * adds an available-datastatus condition and, unless future data is wanted, a bsed-not-after-today
 * condition, both on the last filter.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

import org.apache.commons.collections4.SetUtils;

/**
 * description: 业务f7数据实体策略
 *
 */
@ExcludeFromJacocoGeneratedReport
public class HisModelBusinessF7DataStrategy extends HisModelF7DataStrategy {
    private static final Log LOGGER = LogFactory.getLog(HisModelBusinessF7DataStrategy.class);
    /**
     * Supplies every input deal reads and receives the final filters back.
     */
    private HisModelBeforeQueryRefBdEventArgs args;
    private String bsedField;
    private boolean isImport;
    private boolean isIncludeFuture;
    private boolean isEntryImport;
    /**
     * deal only checks whether bsedField is a key here, then passes the whole map on to the filter
     * builder.
     */
    private Map<String, String> fieldMappingEntry;

    public HisModelBusinessF7DataStrategy(HisModelBeforeQueryRefBdEventArgs args, String bsedField, boolean isImport,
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
        LOGGER.info("业务F7");
        // Not copied, so the writes to qFilters[0] and the and() calls below change the filters
        // args already holds.
        QFilter[] qFilters = this.args.getFilters();
        String baseDataName = this.args.getBaseDataName();
        // Comparing with Boolean.TRUE instead of unboxing treats a null result as not controlled
        // rather than throwing.
        boolean isBaseDataCtrl = Boolean.TRUE.equals(BaseDataServiceHelper.checkBaseDataCtrl(baseDataName));
        if (isBaseDataCtrl) {
            boolean isImportInvoke = this.args.isImportInvoke();
            if (isImportInvoke) {
                List<ImportBillData> billDataList = this.args.getBillDataList();
                List<EntryImptBillData> entryImptBillDataList = this.args.getEntryImptBillDataList();
                List<Map<String, Object>> sourceCondition = this.args.getSourceCondition();
                if (isEntryImport) {
                    if (fieldMappingEntry.containsKey(bsedField)) {
                        String entityId = this.args.getEntityId();
                        String fieldId = this.args.getFieldId();
                        QFilter filter1 = HisModelComUtil.buildDataCtrlBasicQFilter(entityId, fieldId, bsedField, billDataList,
                                entryImptBillDataList, sourceCondition, fieldMappingEntry, true, isIncludeFuture);
                        // A null result keeps the incoming first filter unchanged.
                        if (filter1 != null) {
                            qFilters[0] = filter1;
                        }
                    } else {
                        // 引入时的基础数据无分录的日期集合
                        Date effDate = HisModelComUtil.getEffDate(this.args.getDataModel(), bsedField); //手动输入生效日期
                        HisModelComUtil.addDataCtrlDateFilter(SetUtils.hashSet(effDate), qFilters[0]);
                    }
                } else {
                    String entityId = this.args.getEntityId();
                    String fieldId = this.args.getFieldId();
                    QFilter filter1 = HisModelComUtil.buildDataCtrlBasicQFilter(entityId, fieldId, bsedField, billDataList,
                            entryImptBillDataList, sourceCondition, fieldMappingEntry, false, isIncludeFuture);
                    if (filter1 != null) {
                        qFilters[0] = filter1;
                    }
                }

                // Inside the nested filters of each top-level filter, a firstbsed test using = or
                // is null becomes 1 = 1, so it no longer narrows rows. Other operators on
                // firstbsed are left as they are.
                for (QFilter filter : qFilters) {
                    List<QFilter.QFilterNest> nests = filter.getNests(true);
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter filter1 = nest.getFilter();
                        String property = filter1.getProperty();
                        if ("firstbsed".equals(property)) {
                            if ("=".equals(filter1.getCP()) || "is null".equals(filter1.getCP())) {
                                filter1.__setProperty("1");
                                filter1.__setCP("=");
                                filter1.__setValue(1);
                            }
                        }
                    }
                }
            } else {
                // 当前版本条件
                QFilter isMasterFilter = new QFilter("id", "=", "masterid", true);
                qFilters[qFilters.length - 1].and(isMasterFilter);
            }

            // 生效状态
            QFilter dataStatusFilter = new QFilter("datastatus", "in", HisModelDataStatusEnum.availableStatus());
            qFilters[qFilters.length - 1].and(dataStatusFilter);
        } else {
            // 生效状态
            QFilter dataStatusFilter = new QFilter("datastatus", "in", HisModelDataStatusEnum.availableStatus());
            qFilters[qFilters.length - 1].and(dataStatusFilter);
        }
        // 是否包含未来数据条件
        if (!isIncludeFuture) {
            QFilter futureFilter = new QFilter("bsed", "<=", HRDateTimeUtils.dateFormatDate(new Date()));
            qFilters[qFilters.length - 1].and(futureFilter);
        }
        this.args.setFilters(qFilters);
        // Returns false on every path, unlike the version strategy.
        return false;
    }
}
