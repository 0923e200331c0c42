/*
 * Checks how the history-model import plugin, once rows are converted, splits them from the single
 * default group into named operation groups, and sets or clears fields on them. It also checks
 * how, after the operation, the plugin narrows the list of success ids. Each plugin is first given
 * its context through afterInitContext, and both hooks are called with an import type set in that
 * context. The n-th converted row lines up with the n-th bill, whose op type and data drive its
 * group. Whether saves are audited comes from a static config map, so a test that changes it
 * restores it.
 */
package kd.hr.hies.formplugin.hismodel;

import static kd.hr.hies.example.HiesEngineExample.BILL;
import static kd.hr.hies.example.HiesEngineExample.bill;
import static kd.hr.hies.example.HiesEngineExample.date;
import static kd.hr.hies.example.HiesEngineExample.importContext;
import static kd.hr.hies.example.HiesEngineExample.row;
import static kd.hr.hies.formplugin.JobsTest.pks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hies.example.HiesEngineExample;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The grouping of converted rows by operation, and the trimming of success ids.
 */
class HisModelComHRImptPluginTest {

    @BeforeAll
    static void sample() {
        HiesEngineExample.registerSample();
    }

    /**
     * Builds a plugin that already holds the context, as the later hooks expect.
     */
    private static HisModelComHRImptPlugin plugin(ImptPluginContext context) {
        HisModelComHRImptPlugin plugin = new HisModelComHRImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(context);
        plugin.afterInitContext(init);
        return plugin;
    }

    private static Map<String, DynamicObject[]> group(ImptPluginContext context, DynamicObject[] rows, ImportBillData... bills) {
        AfterConvertDynamicObjectsEventArgs args = new AfterConvertDynamicObjectsEventArgs();
        args.setContext(context);
        // The rows start under one default key in a mutable map, so the plugin can replace that
        // entry with its own groups.
        args.setDynamicObjects(new HashMap<>(Collections.singletonMap("default", rows)));
        args.setImportBillDatas(Arrays.asList(bills));
        // A fresh plugin is made per call, so no state carries over between groupings.
        plugin(context).afterConvertDynamicObjects(args);
        return args.getDynamicObjects();
    }

    /** 5001 is enabled ("10") in its current version, 5002 is not; 5003 is new, 5004 has another op type. */
    private static DynamicObject[] rows() {
        // Ordered to line up with bills(): update, op type x, update carrying bsled, new.
        return new DynamicObject[]{row(BILL, "id", 5002L, "bsled", date("2030-01-01")), row(BILL, "id", 5004L),
                row(BILL, "id", 5001L, "bsled", date("2030-01-01")), row(BILL, "id", 5003L)};
    }

    private static ImportBillData[] bills() {
        return new ImportBillData[]{bill("update", 1), bill("x", 2), bill("update", 3, "bsled", "2030-01-01"), bill("new", 4)};
    }

    @Test
    void withoutAuditDisabledUpdatesConfirmTheChange() {
        DynamicObject[] rows = rows();
        // Without audit, the update whose current version is not enabled (5002) and the row with
        // op type x (5004) go to confirmchange, while the enabled update 5001 and the new row 5003
        // are saved.
        Map<String, DynamicObject[]> groups = group(importContext("update"), rows, bills());
        assertEquals(Arrays.asList(5002L, 5004L), pks(groups.get("confirmchange")));
        assertEquals(Arrays.asList(5001L, 5003L), pks(groups.get("save")));
        // Both update rows get status C, whichever group they land in; the new row gets no status.
        assertEquals("C", rows[0].getString("status"));
        assertEquals("C", rows[2].getString("status"));
        assertNull(rows[3].getString("status"));
        // An update without bsled in its data gets no bsled; one with bsled keeps it.
        assertNull(rows[0].get("bsled"));
        assertEquals(date("2030-01-01"), rows[2].get("bsled"));
    }

    @Test
    void withAuditEveryUpdateIsSavedAsItIs() {
        // AUDIT is a static map shared by the whole run, so the entry is removed in finally to
        // keep it from leaking into other tests.
        HRBaseDataConfigUtil.AUDIT.put(BILL, true);
        try {
            DynamicObject[] rows = rows();
            Map<String, DynamicObject[]> groups = group(importContext("update"), rows, bills());
            // With audit on, no confirmchange group is made and the update rows are left without a
            // status.
            assertEquals(Collections.singleton("save"), groups.keySet());
            assertNull(rows[0].getString("status"));
        } finally {
            HRBaseDataConfigUtil.AUDIT.remove(BILL);
        }
    }

    @Test
    void newAndDeleteImportsAndOtherEntitiesKeepTheirGroups() {
        // Only update imports are regrouped; new and delete imports keep the single default group.
        for (String importType : new String[]{"new", "delete"}) {
            assertEquals(Collections.singleton("default"), group(importContext(importType), rows(), bills()).keySet());
        }
        ImptPluginContext other = importContext("update");
        // An update import whose entity set holds only the history base data entity is not
        // regrouped either.
        other.setAllEntityId(new HashSet<>(Collections.singletonList(HiesEngineExample.HIS_BD)));
        assertEquals(Collections.singleton("default"), group(other, rows(), bills()).keySet());
    }

    private static List<Object> trim(Map<Object, String> billNos, List<Object> successPkIds) {
        AfterCallOperationEventArgs args = new AfterCallOperationEventArgs();
        // These two rows stand for the records the operation was called with.
        args.setDynamicObjects(new DynamicObject[]{row(BILL, "id", 5001L), row(BILL, "id", 5003L)});
        OperationResult result = new OperationResult();
        result.setBillNos(billNos);
        // Copied into a mutable list, so the plugin is free to change it before it is read back.
        result.setSuccessPkIds(new ArrayList<>(successPkIds));
        args.setResult(result);
        plugin(importContext("update")).afterCallOperation(args);
        return result.getSuccessPkIds();
    }

    @Test
    void successIdsAreTrimmedToTheBillsOrElseToTheRowsOfTheCall() {
        Map<Object, String> billNos = new HashMap<>();
        billNos.put(5001L, "B1");
        billNos.put(5002L, "B2");
        // With bill numbers present, only ids that have a bill number are kept, each once: 5001,
        // 5002, 5002, 9 becomes 5001 and 5002.
        assertEquals(new HashSet<>(Arrays.asList(5001L, 5002L)), new HashSet<>(trim(billNos, Arrays.asList(5001L, 5002L, 5002L, 9L))));
        // The size check shows the duplicate 5002 is dropped, which the set comparison above
        // cannot show.
        assertEquals(2, trim(billNos, Arrays.asList(5001L, 5002L, 5002L, 9L)).size());
        // With no bill numbers, the rows of the call decide: 5002 is dropped and the two entries
        // of 5003 collapse to one.
        assertEquals(new HashSet<>(Arrays.asList(5001L, 5003L)),
                new HashSet<>(trim(new HashMap<>(), Arrays.asList(5001L, 5002L, 5003L, 5003L))));
        // A single id is left as it is.
        assertEquals(Collections.singletonList(9L), trim(billNos, Collections.singletonList(9L)));
    }
}
