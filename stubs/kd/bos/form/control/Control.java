// Stand-in for the host platform: a control of a form, with the listeners added to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class Control {
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /**
     * Host side: a click on this control reaches its click listeners.
     */
    public void click() {
        EventObject evt = new EventObject(this);
        clickListeners.forEach(listener -> listener.click(evt));
    }

    /**
     * Host side: an upload on this control reaches its upload listeners.
     */
    public void upload() {
        UploadEvent evt = new UploadEvent(this);
        uploadListeners.forEach(listener -> listener.upload(evt));
    }
}
