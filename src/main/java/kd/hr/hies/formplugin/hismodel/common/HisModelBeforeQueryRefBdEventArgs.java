/*
 * Holds the inputs of a reference base data query before it runs, in one shape shared by export,
 * import and multi-entry callers. The service interfaces build it from their own event args. The
 * chosen F7 strategy reads the entity, field, base data name, import rows and date sources from
 * it, rewrites the filter array in place and stores it back with setFilters. The services then
 * copy only getFilters onto the original event.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.common.dto.AbstractEventArgs;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

/**
 * description: BeforeQueryRefBdEventArgs
 *
 */
public class HisModelBeforeQueryRefBdEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = 5206173590255851764L;
    private String entityId;

    /**
     * commonEvent field
     */
    private String fieldId;
    private IDataEntityProperty prop;

    private String baseDataName;
    private Set<String> selectFields;
    /**
     * Strategies write to index 0 and to index length-1 and call and() on those QFilter objects in
     * place, so the array must hold at least one filter. With a single element, both positions
     * refer to the same filter.
     */
    private QFilter[] filters;
    /**
     * Rows from a single-entry import. Together with the entry rows and sourceCondition, the
     * strategies hand them to the HisModelComUtil builders that derive the effective-date filter.
     */
    private List<ImportBillData> billDataList;
    /**
     * Rows from a multi-entry import. They are passed on untouched, with the entry flag telling
     * the builder which list applies.
     */
    private List<EntryImptBillData> entryImptBillDataList;


    /**
     * False unless set. Strategies only read the import row lists and sourceCondition when this is
     * true.
     */
    private boolean isImportInvoke = false;
    /**
     * When the date field has no entry mapping, strategies pass this model to
     * HisModelComUtil.getEffDate to get a manually entered effective date.
     */
    private IDataModel dataModel;
    private List<Map<String, Object>> sourceCondition;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Set<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(Set<String> selectFields) {
        this.selectFields = selectFields;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public void setBaseDataName(String baseDataName) {
        this.baseDataName = baseDataName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public void setProp(IDataEntityProperty prop) {
        this.prop = prop;
    }

    public List<ImportBillData> getBillDataList() {
        return billDataList;
    }

    public void setBillDataList(List<ImportBillData> billDataList) {
        this.billDataList = billDataList;
    }

    public List<EntryImptBillData> getEntryImptBillDataList() {
        return entryImptBillDataList;
    }

    public void setEntryImptBillDataList(List<EntryImptBillData> entryImptBillDataList) {
        this.entryImptBillDataList = entryImptBillDataList;
    }

    public boolean isImportInvoke() {
        return this.isImportInvoke;
    }

    public void setImportInvoke(boolean importInvoke) {
        this.isImportInvoke = importInvoke;
    }

    public IDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(IDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public List<Map<String, Object>> getSourceCondition() {
        return sourceCondition;
    }

    public void setSourceCondition(List<Map<String, Object>> sourceCondition) {
        this.sourceCondition = sourceCondition;
    }
}
