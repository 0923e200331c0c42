// Stand-in for the host platform: the settings an import or export run hands to its plug-ins.
package kd.hr.hies.common.dto;

public class PluginContext {
    private boolean enablePersonid;

    public boolean isEnablePersonid() {
        return enablePersonid;
    }

    public void setEnablePersonid(boolean enablePersonid) {
        this.enablePersonid = enablePersonid;
    }
}
