// Stand-in for the host platform: the settings of an import run: entities, import type, template.
package kd.hr.impt.common.dto;

import java.util.Set;

import kd.hr.hies.common.dto.PluginContext;

public class ImptPluginContext extends PluginContext {
    private Set<String> allEntityId;
    private String importtype;
    private String tplNumber;

    public Set<String> getAllEntityId() {
        return allEntityId;
    }

    public void setAllEntityId(Set<String> allEntityId) {
        this.allEntityId = allEntityId;
    }

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

    public String getTplNumber() {
        return tplNumber;
    }

    public void setTplNumber(String tplNumber) {
        this.tplNumber = tplNumber;
    }
}
