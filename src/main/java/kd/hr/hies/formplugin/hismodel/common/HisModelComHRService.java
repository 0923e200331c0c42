/*
 * Lets form plugins apply history-model rules to reference base data lookups for both export and
 * import event types. Before the query, the caller's event is converted to
 * HisModelBeforeQueryRefBdEventArgs and processed by HisModelComUtil, and only its filters are
 * copied back. The boolean returned is what afterQueryRefBdCom takes as queryVersionF7. That
 * method does nothing when the flag is false; otherwise it converts the after-query event, runs
 * the helper, and copies datas and addNewPkids back.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.LinkedHashSet;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.hies.common.plugin.BaseAfterQueryRefBdEventArgs;
import kd.hr.hies.common.plugin.BaseBeforeQueryRefBdEventArgs;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;

/**
 * description: 历史模型业务公共方法类
 *
 */
public interface HisModelComHRService {
    Log LOGGER = LogFactory.getLog(HisModelComHRService.class);

    default boolean beforeQueryRefBdCom(BaseBeforeQueryRefBdEventArgs args, boolean isImport,
                                        Map<String, Map<String, Object>> hisF7FormMeta) {
        LOGGER.info("hismodel plugin before EntityId:{} BaseDataName:{} FieldId:{} qfilters:{}", args.getEntityId(),
                args.getBaseDataName(), args.getFieldId(), args.getFilters());
        HisModelBeforeQueryRefBdEventArgs tranArgs;
        // Any argument that is not the export type is cast to the import type, so any other
        // subtype of the base args fails with ClassCastException.
        if (args instanceof BeforeQueryRefBdEventArgs) {
            tranArgs = HisModelComUtil.tran((BeforeQueryRefBdEventArgs)args);
        } else {
            tranArgs = HisModelComUtil.tran((kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs)args);
        }
        boolean queryVersionF7 = HisModelComUtil.beforeQueryRefBdCom(tranArgs, isImport, hisF7FormMeta);
        // Only the filters are written back to the caller's event here.
        args.setFilters(tranArgs.getFilters());
        LOGGER.info("hismodel plugin after EntityId:{} BaseDataName:{} FieldId:{} qfilters:{} queryVersionF7:{}",
                args.getEntityId(), args.getBaseDataName(), args.getFieldId(), tranArgs.getFilters(), queryVersionF7);
        return queryVersionF7;
    }

    default void afterQueryRefBdCom(BaseAfterQueryRefBdEventArgs args, boolean queryVersionF7, boolean returnBo,
                                    LinkedHashSet<String> selectFields, boolean isImportInvoke) {
        // A false flag skips conversion entirely and leaves datas and addNewPkids on the event as
        // they were.
        if (!queryVersionF7) {
            return;
        }
        HisModelAfterQueryRefBdEventArgs tranArgs;
        if (args instanceof AfterQueryRefBdEventArgs) {
            tranArgs = HisModelComUtil.tran((AfterQueryRefBdEventArgs)args);
        } else {
            tranArgs = HisModelComUtil.tran((kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs)args);
        }
        // Select fields and the import flag come from this method's parameters rather than from
        // the converted event. They are set before the helper call so it sees them.
        tranArgs.setSelectFields(selectFields);
        tranArgs.setImportInvoke(isImportInvoke);
        HisModelComUtil.afterQueryRefBdCom(tranArgs, true, returnBo);
        // Both results are copied back to the caller's event after the helper returns.
        args.setDatas(tranArgs.getDatas());
        args.setAddNewPkids(tranArgs.getAddNewPkids());
    }
}
