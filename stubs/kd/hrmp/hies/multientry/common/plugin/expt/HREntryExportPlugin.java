// Stand-in for the host platform: the hooks the multi-entry export engine calls on a plug-in.
package kd.hrmp.hies.multientry.common.plugin.expt;

public interface HREntryExportPlugin {
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
    }

    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
    }
}
