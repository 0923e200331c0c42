// Stand-in for the host platform: the F7 match of one imported value.
package kd.hr.impt.common.plugin;

import kd.hr.hies.common.plugin.BaseAfterF7MatchedEventArgs;

public class AfterF7MatchedEventArgs extends BaseAfterF7MatchedEventArgs {
}
