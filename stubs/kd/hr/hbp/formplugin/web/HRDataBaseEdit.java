// Stand-in for the host platform: the base of HR form plug-ins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
    /**
     * The model's value of the field as text, "" when it holds none.
     */
    public String getModelValStr(String key) {
        Object value = getModel().getValue(key);
        return value == null ? "" : value.toString();
    }
}
