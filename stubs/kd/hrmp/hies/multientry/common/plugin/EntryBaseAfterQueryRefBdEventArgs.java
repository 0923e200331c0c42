// Stand-in for the host platform: the base of multi-entry reference queries, after they ran.
package kd.hrmp.hies.multientry.common.plugin;

import kd.hr.hies.common.plugin.BaseAfterQueryRefBdEventArgs;

public class EntryBaseAfterQueryRefBdEventArgs extends BaseAfterQueryRefBdEventArgs {
    private static final long serialVersionUID = 1L;
}
