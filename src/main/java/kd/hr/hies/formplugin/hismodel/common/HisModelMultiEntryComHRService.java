/*
 * Applies history-model rules to reference base data lookups raised by multi-entry import and
 * export plugins. beforeQueryRefBdCom converts the event, calls the helper with the entry-import
 * flag fixed to true, and copies only the resulting filters back. Its boolean result gates
 * afterQueryRefBdCom, which converts the after-query event, supplies the caller's select fields
 * and import flag, runs the helper, and copies datas and addNewPkids back to the original event.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.LinkedHashSet;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hrmp.hies.multientry.common.plugin.EntryBaseAfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.EntryBaseBeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs;

/**
 * description: 历史模型业务公共方法类
 *
 */
@ExcludeFromJacocoGeneratedReport
public interface HisModelMultiEntryComHRService {
    Log LOGGER = LogFactory.getLog(HisModelMultiEntryComHRService.class);

    default boolean beforeQueryRefBdCom(EntryBaseBeforeQueryRefBdEventArgs args, boolean isImport,
                                        Map<String, Map<String, Object>> hisF7FormMeta) {
        LOGGER.info("hismodel plugin before EntityId:{} BaseDataName:{} FieldId:{} qfilters:{}", args.getEntityId(),
                args.getBaseDataName(), args.getFieldId(), args.getFilters());
        HisModelBeforeQueryRefBdEventArgs tranArgs;
        // Events that are not the multi-entry export type are cast to the multi-entry import type;
        // any other subtype fails with ClassCastException.
        if (args instanceof BeforeQueryRefBdEventArgs) {
            tranArgs = HisModelComUtil.tran((BeforeQueryRefBdEventArgs)args);
        } else {
            tranArgs = HisModelComUtil.tran((kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs)args);
        }
        // 是否分录引入置为true
        boolean hasHis = HisModelComUtil.beforeQueryRefBdCom(tranArgs, isImport, true, hisF7FormMeta);
        // Only the rewritten filters reach the caller's event.
        args.setFilters(tranArgs.getFilters());
        // Unlike the single-entry service, this log line omits the returned flag.
        LOGGER.info("hismodel plugin after EntityId:{} BaseDataName:{} FieldId:{} qfilters:{}",
                args.getEntityId(), args.getBaseDataName(), args.getFieldId(), tranArgs.getFilters());
        return hasHis;
    }

    default void afterQueryRefBdCom(EntryBaseAfterQueryRefBdEventArgs args, boolean queryVersionF7, boolean returnBo,
                                    LinkedHashSet<String> selectFields, boolean isImportInvoke) {
        // A false flag skips conversion, so datas and addNewPkids on the event stay as they were.
        if (!queryVersionF7) {
            return;
        }
        HisModelAfterQueryRefBdEventArgs tranArgs;
        if (args instanceof AfterQueryRefBdEventArgs) {
            tranArgs = HisModelComUtil.tran((AfterQueryRefBdEventArgs)args);
        } else {
            tranArgs = HisModelComUtil.tran((kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs)args);
        }
        // Set from the parameters before the helper runs, overriding whatever the conversion
        // produced.
        tranArgs.setSelectFields(selectFields);
        tranArgs.setImportInvoke(isImportInvoke);
        HisModelComUtil.afterQueryRefBdCom(tranArgs, true, returnBo);
        args.setDatas(tranArgs.getDatas());
        args.setAddNewPkids(tranArgs.getAddNewPkids());
    }
}
