// Stand-in for the host platform: a form with its controls, field values and plug-ins.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Only records the visible and enable states and the error messages in maps and a list, read back
 * through its getters, while the platform's form view applies them to the form on the client and
 * shows each message to the user.
 */
public class FormView implements IFormView {
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visibleStates = new LinkedHashMap<>();
    private final Map<String, Boolean> enableStates = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final IDataModel model = new IDataModel() {
        private final Map<String, Object> values = new HashMap<>();

        @Override
        public Object getValue(String key) {
            return values.get(key);
        }

        /**
         * A changed value raises propertyChanged on the plug-ins of the form.
         */
        @Override
        public void setValue(String key, Object value) {
            Object oldValue = values.put(key, value);
            if (!Objects.equals(oldValue, value)) {
                PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key, key));
                plugins.forEach(plugin -> plugin.propertyChanged(args));
            }
        }
    };

    /**
     * Host side: puts a control on the form.
     */
    public FormView addControl(Control control) {
        controls.put(control.getKey(), control);
        return this;
    }

    /**
     * Host side: attaches a plug-in to the form and lets it register its listeners.
     */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        plugin.registerListener(new EventObject(this));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibleStates.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enableStates.put(key, enable);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
    }

    public Map<String, Boolean> getVisibleStates() {
        return visibleStates;
    }

    public Map<String, Boolean> getEnableStates() {
        return enableStates;
    }

    public List<String> getNotifications() {
        return notifications;
    }
}
