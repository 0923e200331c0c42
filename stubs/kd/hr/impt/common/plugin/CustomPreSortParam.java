// Stand-in for the host platform: a plug-in's settings for the pre-sorting of import data.
package kd.hr.impt.common.plugin;

import java.util.Set;

public class CustomPreSortParam {
    private Set<String> analysisBillDataIsNewOrUpdateEntity;
    private Set<String> excludeEntity;

    public Set<String> getAnalysisBillDataIsNewOrUpdateEntity() {
        return analysisBillDataIsNewOrUpdateEntity;
    }

    public void setAnalysisBillDataIsNewOrUpdateEntity(Set<String> analysisBillDataIsNewOrUpdateEntity) {
        this.analysisBillDataIsNewOrUpdateEntity = analysisBillDataIsNewOrUpdateEntity;
    }

    public Set<String> getExcludeEntity() {
        return excludeEntity;
    }

    public void setExcludeEntity(Set<String> excludeEntity) {
        this.excludeEntity = excludeEntity;
    }
}
