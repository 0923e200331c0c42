// Stand-in for the host platform: the F7 settings of an import, per entity, before validation.
package kd.hr.impt.common.plugin;

import java.util.Map;

public class BeforeValidateEventArgs extends ImportBaseEventArgs {
    private static final long serialVersionUID = 1L;
    private Map<String, Map<String, String>> f7ExtUniqueValMap;
    private Map<String, Map<String, String>> f7ExtFieldUseKeyMap;
    private Map<String, Map<String, Map<String, String>>> f7ExtUniqueValFieldMap;

    public Map<String, Map<String, String>> getF7ExtUniqueValMap() {
        return f7ExtUniqueValMap;
    }

    public void setF7ExtUniqueValMap(Map<String, Map<String, String>> f7ExtUniqueValMap) {
        this.f7ExtUniqueValMap = f7ExtUniqueValMap;
    }

    public Map<String, Map<String, String>> getF7ExtFieldUseKeyMap() {
        return f7ExtFieldUseKeyMap;
    }

    public void setF7ExtFieldUseKeyMap(Map<String, Map<String, String>> f7ExtFieldUseKeyMap) {
        this.f7ExtFieldUseKeyMap = f7ExtFieldUseKeyMap;
    }

    public Map<String, Map<String, Map<String, String>>> getF7ExtUniqueValFieldMap() {
        return f7ExtUniqueValFieldMap;
    }

    public void setF7ExtUniqueValFieldMap(Map<String, Map<String, Map<String, String>>> f7ExtUniqueValFieldMap) {
        this.f7ExtUniqueValFieldMap = f7ExtUniqueValFieldMap;
    }
}
