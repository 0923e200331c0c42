// Stand-in for the host platform: the common fields of a reference base-data query, before it runs.
package kd.hr.hies.common.plugin;

import java.util.LinkedHashSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.common.dto.AbstractEventArgs;
import kd.hr.hies.common.dto.PluginContext;

public class BaseBeforeQueryRefBdEventArgs extends AbstractEventArgs {
    private static final long serialVersionUID = 1L;
    private String entityId;
    private String fieldId;
    private String baseDataName;
    private IDataEntityProperty prop;
    private QFilter[] filters;
    private LinkedHashSet<String> selectFields;
    private boolean importInvoke;
    private PluginContext pluginContext;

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

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public LinkedHashSet<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(LinkedHashSet<String> selectFields) {
        this.selectFields = selectFields;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public void setImportInvoke(boolean importInvoke) {
        this.importInvoke = importInvoke;
    }

    public PluginContext getPluginContext() {
        return pluginContext;
    }

    public void setPluginContext(PluginContext pluginContext) {
        this.pluginContext = pluginContext;
    }
}
