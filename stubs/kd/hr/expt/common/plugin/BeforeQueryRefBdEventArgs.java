// Stand-in for the host platform: a reference base-data query of an export, before it runs.
package kd.hr.expt.common.plugin;

import kd.hr.hies.common.plugin.BaseBeforeQueryRefBdEventArgs;

public class BeforeQueryRefBdEventArgs extends BaseBeforeQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
