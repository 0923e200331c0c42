// Stand-in for the host platform: the common fields of an F7 match of imported data.
package kd.hr.hies.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BaseAfterF7MatchedEventArgs {
    private String entityId;
    private String fieldId;
    private IDataEntityProperty prop;
    private Object currentF7Key;
    private Map<Object, List<DynamicObject>> f7QueryDataMap;
    private List<DynamicObject> baseDataDys;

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

    public IDataEntityProperty getProp() {
        return prop;
    }

    public void setProp(IDataEntityProperty prop) {
        this.prop = prop;
    }

    public Object getCurrentF7Key() {
        return currentF7Key;
    }

    public void setCurrentF7Key(Object currentF7Key) {
        this.currentF7Key = currentF7Key;
    }

    public Map<Object, List<DynamicObject>> getF7QueryDataMap() {
        return f7QueryDataMap;
    }

    public void setF7QueryDataMap(Map<Object, List<DynamicObject>> f7QueryDataMap) {
        this.f7QueryDataMap = f7QueryDataMap;
    }

    public List<DynamicObject> getBaseDataDys() {
        return baseDataDys;
    }

    public void setBaseDataDys(List<DynamicObject> baseDataDys) {
        this.baseDataDys = baseDataDys;
    }
}
