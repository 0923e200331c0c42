/*
 * What HisModelComUtil.getHisModelTplInfo finds about an entity's template: whether it extends the
 * history model, and whether it holds enable and status fields.
 */
package kd.hr.hies.formplugin.hismodel.util;

public class HisModelTplInfo {

    private boolean extendHisModelTpl = false;

    private boolean containEnable = false;

    private boolean containStatus = false;

    public boolean isExtendHisModelTpl() {
        return extendHisModelTpl;
    }

    public void setExtendHisModelTpl(boolean extendHisModelTpl) {
        this.extendHisModelTpl = extendHisModelTpl;
    }

    public boolean isContainEnable() {
        return containEnable;
    }

    public void setContainEnable(boolean containEnable) {
        this.containEnable = containEnable;
    }

    public void setContainStatus(boolean containStatus) {
        this.containStatus = containStatus;
    }
}
