/*
 * Feeds rows of number, bsed, bsled and an optional update flag into the multi-version import's
 * sort hook, and reads back the rounds it builds and the row messages it logs. Rows with one
 * number form a group whose versions are checked against each other. A bad row rejects its whole
 * group, and rejected rows are absent from the rounds. Indexes in the rounds count from 0 in data
 * order, while log keys are source rows, the first data row being row 2.
 */
package kd.hr.hies.formplugin.hismodel;

import static kd.hr.hies.example.HiesEngineExample.sortArgs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.hr.hies.example.HiesEngineExample;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterSortDataTempStoreArgs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The date checks of a group of versions, and the rounds of seq numbers.
 */
class HisModelMultiVersionImptPluginTest {

    @BeforeAll
    static void sample() {
        HiesEngineExample.registerSample();
    }

    /** Sorts the rows (number, bsed, bsled[, "update"]) and returns the sort result; row logs go to logs. */
    private static List<List<Integer>> sort(Map<Integer, String> logs, String[]... data) {
        AfterSortDataTempStoreArgs args = sortArgs(data);
        new HisModelMultiVersionImptPlugin().afterSortDataTempStore(args);
        // Several messages for one source row are joined with a bar, so each can still be looked
        // for.
        args.getImportLog().getRowLogs().forEach(log -> logs.merge(log.getStartIndex(), log.getMessage(), (a, b) -> a + " | " + b));
        return args.getSortResult().get("sheet1");
    }

    /**
     * A single open-ended version that passes every check, used as the group that should survive.
     */
    private static final String[] OK = {"B9", "2021-01-01", "2999-12-31"};

    @Test
    void aGroupWithAMissingOrUnparseableDateIsRejectedWhole() {
        Map<Integer, String> logs = new TreeMap<>();
        // Rows start at source row 2; B9 (seq 3) is the only group left.
        List<List<Integer>> rounds = sort(logs, new String[]{"B1", "", "2999-12-31"}, new String[]{"B1", "2020-01-01", "2023-12-31"},
                new String[]{"B2", "2024-13-45", "2999-12-31"}, OK);
        // Only index 3 survives: group B1 falls with its empty bsed, and group B2 with its
        // impossible month 13.
        assertEquals(Collections.singletonList(Collections.singletonList(3)), rounds);
        assertTrue(logs.get(2).contains("生效日期或失效日期为空"), logs.get(2));
        // The valid second B1 row is rejected too, and its message points at the bad source row 2.
        assertTrue(logs.get(3).contains("源文件第2行有误"), logs.get(3));
        // The B2 row is logged as a date that could not be parsed, not as an empty one.
        assertTrue(logs.get(4).contains("解析生效/失效日期异常"), logs.get(4));
        assertFalse(logs.containsKey(5));
    }

    @Test
    void neighbouringVersionsMustNotShareOverlapOrLeaveAGap() {
        // Pairs of B1 versions: the same start, the first ending on the day the second starts, and
        // the first ending two days before the second starts; only an end on 2023-12-31, the day
        // before 2024-01-01, would join them.
        String[][][] cases = {
                {{"B1", "2024-01-01", "2999-12-31"}, {"B1", "2024-01-01", "2999-12-31"}},
                {{"B1", "2020-01-01", "2024-01-01"}, {"B1", "2024-01-01", "2999-12-31"}},
                {{"B1", "2020-01-01", "2023-12-30"}, {"B1", "2024-01-01", "2999-12-31"}}};
        // Expected messages, in case order: same effective date, overlapping dates, dates not
        // continuous.
        String[] messages = {"存在相同生效日期", "生效日期存在重叠", "生/失效日期不连续"};
        for (int i = 0; i < cases.length; i++) {
            Map<Integer, String> logs = new TreeMap<>();
            List<List<Integer>> rounds = sort(logs, cases[i][0], cases[i][1], OK);
            // In every case both B1 rows drop out, and only OK, at index 2, survives.
            assertEquals(Collections.singletonList(Collections.singletonList(2)), rounds, messages[i]);
            // Each of the two rows names the other row in its message.
            assertTrue(logs.get(2).contains(messages[i]) && logs.get(2).contains("第3行"), logs.get(2));
            assertTrue(logs.get(3).contains(messages[i]) && logs.get(3).contains("第2行"), logs.get(3));
        }
    }

    @Test
    void theLatestNewVersionMustBeOpenEndedButAnUpdateNeedNot() {
        Map<Integer, String> logs = new TreeMap<>();
        // A new version ending 2030-12-31 is the latest of its group, so it is rejected for not
        // ending on 2999-12-31 and no round is built.
        assertEquals(Collections.emptyList(), sort(logs, new String[]{"B1", "2024-01-01", "2030-12-31"}));
        assertTrue(logs.get(2).contains("必须是2999-12-31"), logs.get(2));
        logs.clear();
        // The same row flagged as an update passes, logs nothing and forms a round of its own.
        assertEquals(Collections.singletonList(Collections.singletonList(0)), sort(logs, new String[]{"B1", "2024-01-01", "2030-12-31", "update"}));
        assertTrue(logs.isEmpty());
    }

    @Test
    void anEarlierRequestForPreSortingLeavesTheImportAlone() {
        HisModelMultiVersionImptPlugin plugin = new HisModelMultiVersionImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(HiesEngineExample.importContext("new"));
        // Pre-sorting is already requested on the init args when this plugin sees them.
        init.setNeedPreSortData(true);
        plugin.afterInitContext(init);
        // In that case the plugin leaves its own pre-sort parameter unset.
        assertNull(init.getCustomPreSortParam());
        AfterSortDataTempStoreArgs args = sortArgs(new String[][]{OK});
        plugin.afterSortDataTempStore(args);
        // With no pre-sort set up by this plugin, the sort hook builds no rounds at all.
        assertNull(args.getSortResult());
    }
}
