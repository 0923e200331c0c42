// Stand-in for the host platform: the header of an import template, before it is written.
package kd.hr.impt.common.plugin;

public class BeforeCreateHeaderColumnEventArgs {
}
