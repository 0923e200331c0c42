// Stand-in for the host platform: listens for uploads on controls.
package kd.bos.form.control.events;

public interface UploadListener {
    void upload(UploadEvent evt);
}
