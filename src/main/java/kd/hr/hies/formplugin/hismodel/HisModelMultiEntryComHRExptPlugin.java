/*
 * Adjusts entry export for history-model entities. beforeCreateHeaderColumn puts the entry boid
 * column, with an explanatory comment, in place of the first caption of each non-empty caption
 * list. beforeWriteData then adds a matching cell to every row. The ref-bd hooks cache a
 * version-query flag and select fields per field id for the shared service. entryBoidInfo is
 * shared state, so header creation must precede data writing for the boid column to appear.
 */
package kd.hr.hies.formplugin.hismodel;

import com.google.common.collect.Maps;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.hies.formplugin.hismodel.common.HisModelMultiEntryComHRService;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hrmp.hies.multientry.business.ExportEntryDataHelper;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeWriteDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.HREntryExportPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.CellStyle;

@ExcludeFromJacocoGeneratedReport
public class HisModelMultiEntryComHRExptPlugin extends HRDataBaseList implements HREntryExportPlugin, HisModelMultiEntryComHRService {

    /**
     * Set in beforeCreateHeaderColumn. While it is null, beforeWriteData adds no boid cells.
     */
    private Map.Entry<String, IDataEntityProperty> entryBoidInfo;
    /**
     * Loaded lazily from the entity of the first history field queried and reused for every later
     * field, whatever its entity.
     */
    private Map<String, Map<String, Object>> hisF7FormMeta;
    private ConcurrentHashMap<String, Boolean> queryVersionF7s = new ConcurrentHashMap<>(8);
    private ConcurrentHashMap<String, LinkedHashSet<String>> selectFields = new ConcurrentHashMap<>(8);
    boolean isImportInvoke = false;

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        args.getFieldCaptions().forEach((key, fieldCaptions) -> {
            if (CollectionUtils.isEmpty(fieldCaptions)) {
                return;
            }
            // Recomputed for every caption list from the same args, so each iteration yields the
            // same property.
            entryBoidInfo = ExportEntryDataHelper.getEntryBoidEntityProperty(args.getEntityId(), args.getEntryKey());
            if (entryBoidInfo != null) {
                //添加boid明细
                FieldHeaderWriterFormat idFormat = new FieldHeaderWriterFormat();
                idFormat.setComment(ResManager.loadKDString("1.仅导入单据体时，此字段是匹配单据体数据的唯一标识；\n" +
                        "2.若需要更新单据体数据，则需要填写此字段；若需要新增单据体数据，则不需要填写此字段；\n" +
                        "3.获取此字段值方式：选中单据体数据并导出后，可导出此字段值。", "HisModelEntryComHRExptPlugin_1", "hrmp-hies-ext", new Object[0]));
                KeyValue entryBoidKeyValue = new KeyValue(entryBoidInfo.getKey(), entryBoidInfo.getValue().getDisplayName().getLocaleValue(), new Object[]{idFormat}, 0);
                // set(0, …) overwrites the existing first caption rather than inserting one, and
                // the boid value also carries index 0.
                fieldCaptions.set(0, entryBoidKeyValue);
            }
        });

    }

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        //为每行写入boid列，值为"0"时写入空
        if (entryBoidInfo != null) {
            String boidKey = entryBoidInfo.getKey();
            List<Map<String, Object>> rows = args.getRows();
            // Every boid cell reuses the style of the first cell of the first row, so rows must be
            // non-empty and that row must have cells.
            Map.Entry firstEntry = (Map.Entry) ((Map) rows.get(0).get("cells")).entrySet().iterator().next();
            CellStyle style = (CellStyle) ((Map) firstEntry.getValue()).get("style");
            for (Map<String, Object> row : rows) {
                Map cells = (Map) row.get("cells");
                DynamicObject dyn = (DynamicObject) row.get("obj");
                Map<String, Object> cell = Maps.newHashMapWithExpectedSize(3);
                String val = dyn.getString(boidKey);
                // A boid of "0" is written as an empty cell, so rows without a stored boid export
                // blank.
                cell.put("val", "0".equals(val) ? null : val);
                cell.put("style", style);
                cell.put("seq", 0);
                // The cell key is the boid key plus "ext", and seq 0 places it first in the row.
                cells.put(boidKey + "ext", cell);
            }
        }
    }


    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            if (hisF7FormMeta == null) {
                hisF7FormMeta = HisModelComUtil.findHisF7FormMeta(args.getEntityId());
            }
            // The false argument contrasts with true in the import plugin. The flag is cached by
            // field id for afterQueryRefBd.
            queryVersionF7s.put(args.getFieldId(), beforeQueryRefBdCom(args, false, hisF7FormMeta));
            selectFields.put(args.getFieldId(), args.getSelectFields());
            isImportInvoke = args.isImportInvoke();
        }
    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            Tuple<String, Map<String, Object>> tuple = HisModelComUtil.getBsedFieldField(args.getEntityId(), args.getFieldId(), args.getProp(), hisF7FormMeta);
            // Unlike the import plugin, which uses a business-field set, this reads the flag from
            // the tuple's map. A missing "returnBO" entry throws when the null is unboxed.
            boolean returnBO = (Boolean) tuple.item2.get("returnBO");
            afterQueryRefBdCom(args, queryVersionF7s.get(args.getFieldId()), returnBO, selectFields.get(args.getFieldId()), isImportInvoke);
        }
    }
}
