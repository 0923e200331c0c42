/*
 * Supports exports of history-model reference fields by caching state in the before-query hook and
 * reusing it in the after-query hook. beforeQueryRefBd must run for a field before
 * afterQueryRefBd, since the latter reads the per-field entries and the per-entity form metadata
 * that the former stored.
 */
package kd.hr.hies.formplugin.hismodel;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.Tuple;
import kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.formplugin.hismodel.common.HisModelComHRService;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;

public class HisModelComHRExptPlugin extends HRDataBaseList implements HRExportPlugin, HisModelComHRService {
    /**
     * Form metadata per entity id, loaded at most once per entity and then reused for every field
     * of that entity.
     */
    private ConcurrentHashMap<String, Map<String, Map<String,Object>>> hisF7FormMeta = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Boolean> queryVersionF7s = new ConcurrentHashMap<>(8);
    private ConcurrentHashMap<String, LinkedHashSet<String>> selectFields = new ConcurrentHashMap<>(8);
    /**
     * Holds only the latest value seen in beforeQueryRefBd, shared by all fields rather than kept
     * per field.
     */
    boolean isImportInvoke = false;
    @Override
    public void beforeShowConfirmMessage(BeforeShowConfirmMessageEventArgs args) {
        HRExportPlugin.super.beforeShowConfirmMessage(args);
    }

    /**
     * 历史模型字段查询引用基础资料前，记录查询信息
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            if (!hisF7FormMeta.containsKey(args.getEntityId())) {
                hisF7FormMeta.computeIfAbsent(args.getEntityId(), k -> HisModelComUtil.findHisF7FormMeta(args.getEntityId()));
            }
            // Entries keyed by field id overwrite any earlier entry for the same field.
            queryVersionF7s.put(args.getFieldId(), beforeQueryRefBdCom(args, false, hisF7FormMeta.get(args.getEntityId())));
            selectFields.put(args.getFieldId(), args.getSelectFields());
            isImportInvoke = args.isImportInvoke();
        }
    }

    /**
     * 历史模型字段查询引用基础资料后，按记录的信息处理结果
     */
    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            Tuple<String, Map<String,Object>> tuple = HisModelComUtil.getBsedFieldField(args.getEntityId(), args.getFieldId(), args.getProp(), hisF7FormMeta.get(args.getEntityId()));
            // The returnBO flag is taken from the field metadata found for this field and passed
            // on together with the stored entries.
            boolean returnBO = (boolean)tuple.item2.get("returnBO");
            afterQueryRefBdCom(args, queryVersionF7s.get(args.getFieldId()), returnBO, selectFields.get(args.getFieldId()), isImportInvoke);
        }
    }
}
