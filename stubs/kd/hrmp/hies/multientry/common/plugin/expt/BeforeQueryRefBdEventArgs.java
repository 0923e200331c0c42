// Stand-in for the host platform: a reference base-data query of a multi-entry export, before it runs.
package kd.hrmp.hies.multientry.common.plugin.expt;

import kd.hrmp.hies.multientry.common.plugin.EntryBaseBeforeQueryRefBdEventArgs;

public class BeforeQueryRefBdEventArgs extends EntryBaseBeforeQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
