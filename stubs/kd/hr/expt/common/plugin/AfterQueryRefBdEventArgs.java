// Stand-in for the host platform: a reference base-data query of an export, after it ran.
package kd.hr.expt.common.plugin;

import kd.hr.hies.common.plugin.BaseAfterQueryRefBdEventArgs;

public class AfterQueryRefBdEventArgs extends BaseAfterQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
