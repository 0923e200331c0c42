/*
 * Import plugin that turns multi-entry history-model rows into entry records, using the engine's
 * hooks in sequence. The header and context hooks put the entry boid field in the first header
 * column and make it the only unique match field. They also load the history F7 form metadata that
 * later hooks read. beforeValidate derives the F7 extra-unique maps once, and the reference-query
 * hooks pass per-field state from the before call to the after call. afterF7Matched then picks
 * which queried history version applies.
 */
package kd.hr.hies.formplugin.hismodel;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.hies.formplugin.hismodel.common.HisModelMultiEntryComHRService;
import kd.hr.hies.formplugin.hismodel.util.HisModelComUtil;
import kd.hrmp.hies.multientry.business.ExportEntryDataHelper;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

@ExcludeFromJacocoGeneratedReport
public class HisModelMultiEntryComHRImptPlugin extends HRDataBaseList implements HREntryImportPlugin, HisModelMultiEntryComHRService {
    /**
     * Guards the one-time setup in beforeValidate; it is only ever set true, so the setup runs
     * once for the life of this instance.
     */
    private volatile boolean hasInitFieldInfo = false;
    /**
     * Key and property of the entry's boid field, or null when the entry has none; set by both
     * header and context hooks.
     */
    private Map.Entry<String, IDataEntityProperty> entryBoidInfo;
    private Map<String, Map<String, Object>> hisF7FormMeta;
    /**
     * Per field id, the Boolean from beforeQueryRefBdCom, read back by afterQueryRefBd for the
     * same field.
     */
    private ConcurrentHashMap<String, Boolean> queryVersionF7s = new ConcurrentHashMap<>(8);
    /**
     * Filled by HisModelComUtil.dealBsedField during beforeValidate, then checked per field id in
     * afterQueryRefBd.
     */
    private Set<String> businessF7Fields = new HashSet<>(8);
    /**
     * Select fields captured for each field id in beforeQueryRefBd and handed to
     * afterQueryRefBdCom.
     */
    private ConcurrentHashMap<String, LinkedHashSet<String>> selectFields = new ConcurrentHashMap<>(8);
    /**
     * Overwritten by every history-model beforeQueryRefBd, so afterQueryRefBd sees the value from
     * the latest call.
     */
    boolean isImportInvoke=false;

    public HisModelMultiEntryComHRImptPlugin() {
    }

    /**
     * For each header format, replaces the first caption with the boid column and its usage note,
     * so the template's first column is the boid.
     */
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        args.getHeaderWriterFormats().forEach((key, fieldCaptions) -> {
            // Empty caption lists are skipped because set(0) on an empty list would throw.
            if (CollectionUtils.isEmpty(fieldCaptions)) {
                return;
            }
            // Looked up again for each format; the arguments are the same each time, so every
            // lookup gives the same result.
            this.entryBoidInfo = ExportEntryDataHelper.getEntryBoidEntityProperty(args.getEntityId(), args.getEntryKey());
            if (this.entryBoidInfo != null) {
                FieldHeaderWriterFormat idFormat = new FieldHeaderWriterFormat();
                idFormat.setComment(ResManager.loadKDString("1.仅导入单据体时，此字段是匹配单据体数据的唯一标识；\n2.若需要更新单据体数据，则需要填写此字段；若需要新增单据体数据，则不需要填写此字段；\n3.获取此字段值方式：选中单据体数据并导出后，可导出此字段值。", "HisModelEntryComHRExptPlugin_1", "hrmp-hies-ext", new Object[0]));
                KeyValue entryBoidKeyValue = new KeyValue(this.entryBoidInfo.getKey(), this.entryBoidInfo.getValue().getDisplayName().getLocaleValue(), new Object[]{idFormat}, 0);
                // Replaces the existing column at index 0 instead of inserting, so the caption
                // count stays the same.
                fieldCaptions.set(0, entryBoidKeyValue);
            }

        });
    }

    public void afterInitContext(AfterInitContextArgs args) {
        this.entryBoidInfo = ExportEntryDataHelper.getEntryBoidEntityProperty(args.getEntityId(), args.getEntryKey());
        if (this.entryBoidInfo != null) {
            // Clears the unique fields of every entity before adding only the boid key under
            // entityId, so rows are matched on the boid alone.
            args.getUniqueFields().clear();
            List<String> list = args.getUniqueFields().computeIfAbsent(args.getEntityId(), k -> new ArrayList<>());
            list.add(this.entryBoidInfo.getKey());
        }
        // Loaded even when there is no boid field, because beforeValidate and the reference-query
        // hooks read it later.
        this.hisF7FormMeta = HisModelComUtil.findHisF7FormMeta(args.getEntityId());
    }

    public void beforeValidate(BeforeValidateEventArgs args) {
        // Later calls return before the maps are set on their args, so only the first validation
        // receives the F7 extra-unique maps.
        if (this.hasInitFieldInfo) {
            return;
        }
        String entityId=args.getEntityId();
        String entryKey = args.getEntryKey();
        Map<String, String> f7ExtUniqueValMap = Maps.newHashMapWithExpectedSize(8);
        Map<String, Map<String, String>> f7ExtUniqueValFieldMap = Maps.newHashMapWithExpectedSize(8);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        // The entry's own field map, found by entryKey among all entities of the main type.
        Map<String, IDataEntityProperty> allFields = type.getAllEntities().get(entryKey).getFields();
        // Fills businessF7Fields and both extra-unique maps in place; the maps are then attached
        // to args.
        HisModelComUtil.dealBsedField(true,entityId,allFields,this.hisF7FormMeta,this.businessF7Fields,f7ExtUniqueValMap,f7ExtUniqueValFieldMap);
        args.setF7ExtUniqueValMap(f7ExtUniqueValMap);
        args.setF7ExtUniqueValFieldMap(f7ExtUniqueValFieldMap);
        this.hasInitFieldInfo=true;
    }

    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            // Records the query flag under the field id so afterQueryRefBd can pick up the same
            // value.
            this.queryVersionF7s.put(args.getFieldId(), beforeQueryRefBdCom(args, true, this.hisF7FormMeta));
            this.selectFields.put(args.getFieldId(), args.getSelectFields());
            isImportInvoke = args.isImportInvoke();
        }

    }

    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (HisModelComUtil.isHisModelProp(args.getProp())) {
            // Looks up the flag, business-F7 membership and select fields stored for this field id
            // during the matching before hook.
            afterQueryRefBdCom(args, this.queryVersionF7s.get(args.getFieldId()),this.businessF7Fields.contains(args.getFieldId()),this.selectFields.get(args.getFieldId()),isImportInvoke);
        }
    }

    public void afterF7Matched(AfterF7MatchedEventArgs args) {
        String bsedKey;
        String fieldId;
        if (!HisModelComUtil.isHisModelProp(args.getProp())) {
            return;
        }
        // The current F7 key has the form "dataKey,bsedDate"; pick the queried data whose date range contains bsedDate
        String currentF7Key = (String) args.getCurrentF7Key();
        if (HRStringUtils.isBlank(currentF7Key)) {
            return;
        } else {
            // For a key such as "f,D", split[0] is "f" and split[1] is the date "D"; a key with no
            // comma has no date part and leaves the matched data unchanged.
            String[] split = currentF7Key.split(",");
            if (split.length == 1) {
                return;
            } else {
                bsedKey = split[1];
                Map<Object, List<DynamicObject>> f7QueryDataMap = args.getF7QueryDataMap();
                if (MapUtils.isEmpty(f7QueryDataMap)) {
                    return;
                } else {
                    Iterator<Map.Entry<Object, List<DynamicObject>>> entryIterator = f7QueryDataMap.entrySet().iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry<Object, List<DynamicObject>> entry = entryIterator.next();
                        String key = (String)entry.getKey();
                        // Query map keys are "fieldId,start,end"; only entries whose first part
                        // equals the current key's field part are checked.
                        String[] keyParts = key.split(",");
                        fieldId = keyParts[0];
                        if (fieldId.equals(split[0])) {
                            String dateStart = keyParts[1];
                            String dateEnd = keyParts[2];

                            try {
                                Date bsedDate = HRDateTimeUtils.parseDate(bsedKey);
                                Date dateStartDate = HRDateTimeUtils.parseDate(dateStart);
                                Date dateEndDate = HRDateTimeUtils.parseDate(dateEnd);
                                // Both ends of the range are inclusive, and the first matching
                                // entry in the map's iteration order wins; if none matches, the
                                // base data is left as it was.
                                if (bsedDate.compareTo(dateStartDate) >= 0 && bsedDate.compareTo(dateEndDate) <= 0) {
                                    args.setBaseDataDys(entry.getValue());
                                    return;
                                }
                            } catch (ParseException e) {
                                // Any unparseable date is logged, then rethrown as KDBizException,
                                // which stops the match instead of skipping the entry.
                                LOGGER.info("afterF7Matched_解析日期失败,bdKey:{},bsedDate:{},dateEnd:{}", bsedKey, dateStart, dateEnd);
                                LOGGER.error(e);
                                throw new KDBizException(e.getMessage());
                            }
                        }
                    }

                }
            }
        }
    }

}
