// Stand-in for the host platform: the confirmation shown before an export.
package kd.hr.expt.common.plugin;

public class BeforeShowConfirmMessageEventArgs {
}
