// Stand-in for the host platform: a reference base-data query of a multi-entry export, after it ran.
package kd.hrmp.hies.multientry.common.plugin.expt;

import kd.hrmp.hies.multientry.common.plugin.EntryBaseAfterQueryRefBdEventArgs;

public class AfterQueryRefBdEventArgs extends EntryBaseAfterQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
