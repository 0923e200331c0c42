/*
 * Drives the step-by-step import start form: it listens for clicks on the form's buttons and
 * labels, and for uploads from both the file panel and the re-upload button. The operation type
 * held in optype decides the flow. Update and update-and-new imports reveal the update-strategy
 * panels, while other imports skip straight to showing the start button. Whenever updatetype
 * changes or a file is uploaded, the chosen strategy is merged into a JSON parameter map stored on
 * the model, so the property-change handler and the upload handler both end in dealUpdateType.
 */
package kd.hr.hies.formplugin.hismodel;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.common.enu.OprCategory;

/**
 * 导入开始界面插件
 */
@ExcludeFromJacocoGeneratedReport
public final class HRHisModelImportStartPlugin extends HRDataBaseEdit implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(
                "btndowntpl",
                "lblviewhis",
                "btnupstep",
                "btndownstep",
                "btnstart",
                "btnstop",
                "btnbackground",
                // 下载详细报表错误信息
                "btndownerror",
                // 下载详细报表整体信息
                "btndownall",
                "btnreupload",
                "lblfilename1",
                "lblfilename2",
                "lblfilename3",
                "lblfilename4",
                "lblfilename5",
                "lblfilename6",
                "lblfilename7");
        // Both the attachment panel and the re-upload button report to upload on this same plugin,
        // so a first upload and a re-upload take the same path.
        AttachmentPanel attachmentPanel = this.getControl("fileupload");
        attachmentPanel.addUploadListener(this);
        Button btnreupload = this.getControl("btnreupload");
        btnreupload.addUploadListener(this);
    }

    public void click(EventObject evt) {
        // Read once before the switch and shared by the step branches below.
        String optype = this.getModelValStr("optype");
        switch (((Control) evt.getSource()).getKey()) {
            case "btnupstep":
                // For imports that are not updates, going back shows the start button and hides
                // the next-step button directly.
                if (!(OprCategory.isUpdate(optype) || OprCategory.isUpdateAndNew(optype))) {
                    hideSelectDialog();
                }
                break;
            case "btndownstep":
                if (OprCategory.isUpdate(optype) || OprCategory.isUpdateAndNew(optype)) {
                    this.getView().setVisible(Boolean.TRUE, "flexupdatetype", "flexupdatetype2");
                    this.getView().setEnable(Boolean.TRUE, "radnonupd", "radcover");
                } else {
                    this.getView().setVisible(Boolean.FALSE, "flexupdatetype", "flexupdatetype2");
                    this.getView().setEnable(Boolean.TRUE, "radnonupd", "radcover");
                    // 新增导入，默认不更新
                    this.getModel().setValue("updatetype", "0");
                }
                break;
            case "btnstart":
                // The cast assumes the field holds a String; when no strategy has been chosen,
                // this branch only shows the notification and does nothing more.
                Object updatetype = this.getModel().getValue("updatetype");
                if (HRStringUtils.isEmpty((String) updatetype)) {
                    getView().showErrorNotification(ResManager.loadKDString("请选择更新策略", "HRHisModelImportStartPlugin_1", "hrmp-hies-api", new Object[0]));
                }
                break;
            case "btnreupload":
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "updatetype":
                dealUpdateType();
                break;
            default:
                break;
        }
    }

    private void dealUpdateType() {
        // Reads the JSON held in extparam and writes the merged result back there, keeping the
        // map's other keys. For example, {"a":1} with updatetype "0" becomes
        // {"a":1,"updatetype":"0"}, and a blank value starts from an empty map.
        String extParam = (String) this.getModel().getValue("extparam");
        Map extParamMap;
        if (StringUtils.isNotBlank(extParam)) {
            extParamMap = SerializationUtils.fromJsonString(extParam, Map.class);
        } else {
            extParamMap = new HashMap<String, Object>(8);
        }
        String updateType = (String) this.getModel().getValue("updatetype");
        extParamMap.put("updatetype", updateType);
        this.getModel().setValue("extparam", SerializationUtils.toJsonString(extParamMap));
    }

    @Override
    public void upload(UploadEvent evt) {
        String optype = this.getModelValStr("optype");
        if (!(OprCategory.isUpdate(optype) || OprCategory.isUpdateAndNew(optype))) {
            hideSelectDialog();
        }
        // Runs for every upload, so the current strategy is stored again even when it has not
        // changed.
        dealUpdateType();
    }

    /**
     * Skips the strategy-selection step by exposing the start button and hiding the next-step
     * button.
     */
    private void hideSelectDialog() {
        this.getView().setVisible(Boolean.TRUE, "btnstart");
        this.getView().setVisible(Boolean.FALSE, "btndownstep");
    }

}
