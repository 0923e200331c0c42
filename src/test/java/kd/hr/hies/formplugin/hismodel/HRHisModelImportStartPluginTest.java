/*
 * Drives the import start form through its step buttons, model values and upload controls, then
 * reads back the visible states, enable states and notifications that the form plugin leaves. The
 * import type given to startForm decides which strategy panels the steps show. It also decides
 * which update type ends up merged into the extparam JSON text.
 */
package kd.hr.hies.formplugin.hismodel;

import static kd.hr.hies.example.HiesEngineExample.startForm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormView;

import org.junit.jupiter.api.Test;

/**
 * The flow of the import start form, through its controls and model.
 */
class HRHisModelImportStartPluginTest {

    @Test
    void anUpdateAndNewImportShowsTheStrategyPanels() {
        FormView view = startForm("updateandnew");
        view.getControl("btnupstep").click();
        // On this import type, stepping up sets no visible state for btnstart at all, unlike the
        // new import below.
        assertNull(view.getVisibleStates().get("btnstart"));
        view.getControl("btndownstep").click();
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("flexupdatetype2"));
        assertEquals(Boolean.TRUE, view.getEnableStates().get("radcover"));
        // The strategy is left for the user to pick; once it is set to "1", starting raises no
        // notification.
        assertNull(view.getModel().getValue("updatetype"));
        view.getModel().setValue("updatetype", "1");
        view.getControl("btnstart").click();
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void aNewImportSkipsTheStrategyAndMergesItIntoExtparam() {
        FormView view = startForm("new");
        // Starts with an update type of "1" already in extparam, next to an unrelated key a.
        view.getModel().setValue("extparam", "{\"a\":1,\"updatetype\":\"1\"}");
        view.getControl("btndownstep").click();
        // A new import hides the strategy panel on the down step, overwrites the stored update
        // type with "0" and keeps a.
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("flexupdatetype"));
        assertEquals("{\"a\":1,\"updatetype\":\"0\"}", JSON.parseObject((String) view.getModel().getValue("extparam")).toJSONString());
        view.getControl("btnupstep").click();
        // Stepping back up on a new import shows the start button and hides the down step.
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("btnstart"));
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("btndownstep"));
    }

    @Test
    void everyUploadStoresTheStrategyAgain() {
        // Each upload control is checked on a fresh form, since every run changes extparam.
        for (String control : new String[]{"fileupload", "btnreupload"}) {
            FormView view = startForm("update");
            view.getModel().setValue("updatetype", "1");
            view.getModel().setValue("extparam", "{\"b\":2}");
            view.getControl(control).upload();
            // Compared as parsed objects, so the key order of the stored text does not matter: b
            // is kept and the chosen strategy "1" is added.
            assertTrue(JSON.parseObject((String) view.getModel().getValue("extparam")).equals(JSON.parseObject("{\"b\":2,\"updatetype\":\"1\"}")));
            // An upload sets no visible state for the start button.
            assertNull(view.getVisibleStates().get("btnstart"));
        }
    }
}
