// Stand-in for the host platform: the base of import event args, with the run's context.
package kd.hr.impt.common.plugin;

import kd.hr.hies.common.dto.AbstractEventArgs;
import kd.hr.impt.common.dto.ImptPluginContext;

public class ImportBaseEventArgs extends AbstractEventArgs {
    private static final long serialVersionUID = 1L;
    private ImptPluginContext context;

    public ImptPluginContext getContext() {
        return context;
    }

    public void setContext(ImptPluginContext context) {
        this.context = context;
    }
}
