// Stand-in for the host platform: the import start page's settings.
package kd.hr.impt.common.plugin;

public class AfterLoadStartPageEventArgs {
    private boolean enableSelectModelView;

    public boolean isEnableSelectModelView() {
        return enableSelectModelView;
    }

    public void setEnableSelectModelView(boolean enableSelectModelView) {
        this.enableSelectModelView = enableSelectModelView;
    }
}
