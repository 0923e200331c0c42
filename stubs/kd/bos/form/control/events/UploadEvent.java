// Stand-in for the host platform: an upload on a control, which is its source.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public UploadEvent(Object source) {
        super(source);
    }
}
