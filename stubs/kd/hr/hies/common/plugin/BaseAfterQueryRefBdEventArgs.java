// Stand-in for the host platform: the common fields of a reference base-data query, after it ran.
package kd.hr.hies.common.plugin;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hies.common.dto.AbstractEventArgs;

public class BaseAfterQueryRefBdEventArgs extends AbstractEventArgs {
    private static final long serialVersionUID = 1L;
    private String entityId;
    private String fieldId;
    private String baseDataName;
    private IDataEntityProperty prop;
    private String source;
    private DynamicObject[] datas;
    private Set<Object> addNewPkids;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public void setBaseDataName(String baseDataName) {
        this.baseDataName = baseDataName;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public void setProp(IDataEntityProperty prop) {
        this.prop = prop;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }

    public void setDatas(DynamicObject[] datas) {
        this.datas = datas;
    }

    public Set<Object> getAddNewPkids() {
        return addNewPkids;
    }

    public void setAddNewPkids(Set<Object> addNewPkids) {
        this.addNewPkids = addNewPkids;
    }
}
