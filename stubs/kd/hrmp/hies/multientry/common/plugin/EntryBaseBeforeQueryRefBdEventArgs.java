// Stand-in for the host platform: the base of multi-entry reference queries, before they run.
package kd.hrmp.hies.multientry.common.plugin;

import kd.hr.hies.common.plugin.BaseBeforeQueryRefBdEventArgs;

public class EntryBaseBeforeQueryRefBdEventArgs extends BaseBeforeQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
