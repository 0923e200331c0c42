/*
 * Carries the result side of a reference base data query in one shared shape for the history-model
 * helpers. The service interfaces convert the caller's after-query event into this type and set
 * the select fields and the import flag from their own arguments. After
 * HisModelComUtil.afterQueryRefBdCom runs, they copy datas and addNewPkids back onto the caller's
 * event; nothing else set here is copied back.
 */
package kd.hr.hies.formplugin.hismodel.common;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * description: AfterQueryRefBdEventArgs
 *
 */
public class HisModelAfterQueryRefBdEventArgs extends AbstractEventArgs {
    private static final long serialVersionUID = -5020304580176803493L;
    private IDataEntityProperty prop ;

    private String baseDataName;
    private DynamicObject[] datas;

    /**
     * Defaults to false, so a converted event whose flag is never set is treated as a non-import
     * query.
     */
    private boolean isImportInvoke = false;

    private String source;

    /**
     * Insertion-ordered set passed in directly by the service interfaces, replacing whatever the
     * conversion put here.
     */
    private LinkedHashSet<String> selectFields;

    /**
     * After the helper runs, the service interfaces copy this set and datas back onto the original
     * event.
     */
    private Set<Object> addNewPkids;

    public IDataEntityProperty getProp() {
        return prop;
    }

    public void setProp(IDataEntityProperty prop) {
        this.prop = prop;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public void setBaseDataName(String baseDataName) {
        this.baseDataName = baseDataName;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }

    public void setDatas(DynamicObject[] datas) {
        this.datas = datas;
    }


    public boolean isImportInvoke() {
        return this.isImportInvoke;
    }

    public void setImportInvoke(boolean importInvoke) {
        this.isImportInvoke = importInvoke;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public LinkedHashSet<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(LinkedHashSet<String> selectFields) {
        this.selectFields = selectFields;
    }

    public Set<Object> getAddNewPkids() {
        return addNewPkids;
    }

    public void setAddNewPkids(Set<Object> addNewPkids) {
        this.addNewPkids = addNewPkids;
    }
}
