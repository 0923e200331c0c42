// Stand-in for the host platform: the F7 match of one value of a multi-entry import.
package kd.hrmp.hies.multientry.common.plugin.impt;

import kd.hr.hies.common.plugin.BaseAfterF7MatchedEventArgs;

public class AfterF7MatchedEventArgs extends BaseAfterF7MatchedEventArgs {
}
