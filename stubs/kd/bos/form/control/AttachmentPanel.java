// Stand-in for the host platform: a file upload panel.
package kd.bos.form.control;

public class AttachmentPanel extends Control {
    public AttachmentPanel(String key) {
        super(key);
    }
}
