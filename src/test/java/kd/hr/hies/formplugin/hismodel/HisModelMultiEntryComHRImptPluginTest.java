/*
 * Checks that the multi-entry import, after an F7 key has been matched, picks the base data
 * version whose date range covers the date carried in the key. The key is the code, a comma and a
 * date written with dashes. versionsByRange supplies the candidate versions, and the matched list
 * starts empty, so the result shows only what the plugin adds.
 */
package kd.hr.hies.formplugin.hismodel;

import static kd.hr.hies.example.HiesEngineExample.BILL;
import static kd.hr.hies.example.HiesEngineExample.prop;
import static kd.hr.hies.example.HiesEngineExample.versionsByRange;
import static kd.hr.hies.formplugin.JobsTest.pks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hies.example.HiesEngineExample;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * afterF7Matched of the multi-entry import: the version whose date range holds the row's date.
 */
class HisModelMultiEntryComHRImptPluginTest {

    @BeforeAll
    static void sample() {
        HiesEngineExample.registerSample();
    }

    private static List<Object> match(String currentF7Key) {
        // The property is the entry position field of the sample bill.
        AfterF7MatchedEventArgs args = new AfterF7MatchedEventArgs();
        args.setProp(prop(BILL, "entryposition"));
        args.setCurrentF7Key(currentF7Key);
        args.setF7QueryDataMap(versionsByRange());
        args.setBaseDataDys(Collections.<DynamicObject>emptyList());
        new HisModelMultiEntryComHRImptPlugin().afterF7Matched(args);
        return pks(args.getBaseDataDys());
    }

    @Test
    void theDateRangeHoldsBothEnds() {
        // 2020-01-01 and 2023-12-31 both give version 1002, so both bounds of its range count as
        // inside; the next day, 2024-01-01, falls to 1001.
        assertEquals(Arrays.asList(1002L), match("HB01,2020-01-01"));
        assertEquals(Arrays.asList(1002L), match("HB01,2023-12-31"));
        assertEquals(Arrays.asList(1001L), match("HB01,2024-01-01"));
        // Before every range, another code, or no date part: the match stays as it was.
        assertEquals(Collections.emptyList(), match("HB01,2019-12-31"));
        assertEquals(Collections.emptyList(), match("HB02,2024-01-01"));
        assertEquals(Collections.emptyList(), match("HB01"));
    }

    @Test
    void anUnparseableDateStopsTheMatch() {
        // A date written with slashes cannot be parsed and aborts with a business exception
        // instead of leaving the match empty.
        assertThrows(KDBizException.class, () -> match("HB01,2024/01/01"));
    }
}
