// Stand-in for the host platform: the header of an export, before it is written.
package kd.hr.expt.common.plugin;

public class BeforeCreateHeaderColumnEventArgs {
}
