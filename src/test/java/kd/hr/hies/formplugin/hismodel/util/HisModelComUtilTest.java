/*
 * Tests the shared helper behind history-model reference queries: the before-query hook that picks
 * the version or business strategy and rewrites the filters, the builders that turn import rows
 * and their source conditions into date windows, the after-query hook that reloads or thins the
 * results, and the lookup of a field's date field. A one-time setup registers extra entity types
 * and form metadata beside the sample, and the strategy choice reads that metadata. Expected
 * filters are compared as their string forms. Where a hash set or map decides the order of OR
 * parts, every order is accepted.
 */
package kd.hr.hies.formplugin.hismodel.util;

import static kd.bos.servicehelper.basedata.BaseDataServiceHelper.BASE_DATA_CTRL;
import static kd.hr.hies.example.HiesEngineExample.BILL;
import static kd.hr.hies.example.HiesEngineExample.ENTRY;
import static kd.hr.hies.example.HiesEngineExample.HIS_BD;
import static kd.hr.hies.example.HiesEngineExample.POSITION;
import static kd.hr.hies.example.HiesEngineExample.date;
import static kd.hr.hies.example.HiesEngineExample.fields;
import static kd.hr.hies.example.HiesEngineExample.json;
import static kd.hr.hies.example.HiesEngineExample.prop;
import static kd.hr.hies.example.HiesEngineExample.registerSample;
import static kd.hr.hies.example.HiesEngineExample.row;
import static kd.hr.hies.example.HiesEngineExample.type;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.addDataCtrlDateFilter;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.afterQueryRefBdCom;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.beforeQueryRefBdCom;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.buildBasicQFilter;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.buildDataCtrlBasicQFilter;
import static kd.hr.hies.formplugin.hismodel.util.HisModelComUtil.getBsedFieldField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.ext.hr.metadata.field.HRAdminOrgField;
import kd.bos.ext.hr.metadata.field.HRPositionField;
import kd.bos.ext.hr.metadata.field.HisModelBasedataField;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hies.common.constant.TplDownLoadRefBdDealSource;
import kd.hr.hies.formplugin.hismodel.common.HisModelAfterQueryRefBdEventArgs;
import kd.hr.hies.formplugin.hismodel.common.HisModelBeforeQueryRefBdEventArgs;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The rules of the history-model reference queries: the strategy choice, the date windows, the
 * filter rewrites, the handling of the query results and the resolution of the date field.
 */
class HisModelComUtilTest {
    private static final String SEQ = "hmcut_seqhost"; // sequence history-model host
    private static final String PLAIN = "hmcut_plainhost"; // not a history-model host
    private static final String NOSEQ_BD = "hmcut_noseqbd"; // history-model base data without bsled
    private static final String TWO_ENTRIES = "hmcut_twoentries"; // education entry, then transfer entry
    /**
     * Today in the format used inside filters; it appears in the future-version cutoff and stands
     * in for a row date where a bill has none.
     */
    private static final String TODAY = HRDateTimeUtils.formatDate(new Date());
    /**
     * Data status clause that the rewrites append to the last filter.
     */
    private static final String DS = " AND datastatus in ('0', '1', '2')";
    /**
     * Cutoff appended when future versions are excluded: only versions whose bsed is not after
     * today.
     */
    private static final String FUT = " AND bsed <= " + TODAY;
    /**
     * Default select list; the version strategy appends bsed and bsled to it.
     */
    private static final List<String> SELECT = Arrays.asList("id", "number", "name");

    @BeforeAll
    static void register() {
        registerSample();
        // A host with boid, version flag and date columns, plus effdate as the date item its
        // fields point to.
        MainEntityType seq = type(new MainEntityType(SEQ), "id", "boid", "iscurrentversion", "bsed", "bsled", "effdate");
        seq.addProperty(new AdminOrgFieldProp("org", "Org", HIS_BD));
        // Three position properties that are the same at runtime and differ only in the form
        // metadata below.
        for (String pos : new String[]{"pos0", "posid", "posfut"}) {
            seq.addProperty(new PositionFieldProp(pos, pos, POSITION));
        }
        EntityMetadataCache.register(seq);
        // No query date on the positions: pos0 returns boid (business F7), posid returns id (version F7, with
        // future), posfut has no return type (business F7, with future).
        MetadataDao.register(new EntityMetadata("md_" + SEQ, SEQ, new Entity<Object, Object>("e_seq", SEQ,
                new EntityItem<Object>("s_eff", "effdate"),
                new HRAdminOrgField("s_org", "org", "1", "s_eff", "boid", false),
                new HRPositionField("s_pos0", "pos0", "0", "s_eff", "boid", false),
                new HRPositionField("s_posid", "posid", "0", "s_eff", "id", true),
                new HRPositionField("s_posfut", "posfut", "0", "s_eff", null, true))));
        // A host without version columns, holding one history-model base data field whose date
        // comes from effdate.
        MainEntityType plain = type(new MainEntityType(PLAIN), "id", "effdate");
        plain.addProperty(new HisModelBasedataProp("hisfield", "His", HIS_BD));
        EntityMetadataCache.register(plain);
        MetadataDao.register(new EntityMetadata("md_" + PLAIN, PLAIN, new Entity<Object, Object>("e_plain", PLAIN,
                new EntityItem<Object>("p_eff", "effdate"), new HisModelBasedataField("p_his", "hisfield", "p_eff", "bd"))));
        // History base data that has bsed but no bsled; the helper treats it as unable to take
        // date windows.
        EntityMetadataCache.register(type(new MainEntityType(NOSEQ_BD), "id", "boid", "iscurrentversion", "bsed"));
        // The transfer entry: its movedate is the date field of newposition.
        EntityType transfer = type(new EntityType("transferentry"), "movedate");
        transfer.addProperty(new PositionFieldProp("newposition", "New position", POSITION));
        // The education entry is added first and has no date, so the date field has to be looked
        // up in the transfer entry, not taken from the first entry.
        EntityMetadataCache.register(type(new MainEntityType(TWO_ENTRIES), "id").addEntry(type(new EntityType("eduentry"), "degree"))
                .addEntry(transfer));
        // newposition has query date 1, reads its date from t_movedate and returns id.
        MetadataDao.register(new EntityMetadata("md_" + TWO_ENTRIES, TWO_ENTRIES, new Entity<Object, Object>("e_two", TWO_ENTRIES),
                new EntryEntity("e_edu", "eduentry", new EntityItem<Object>("t_degree", "degree")),
                new EntryEntity("e_transfer", "transferentry", new EntityItem<Object>("t_movedate", "movedate"),
                        new HRPositionField("t_newpos", "newposition", "1", "t_movedate", "id", false))));
    }

    /**
     * Event args for one field lookup, with an ordered mutable copy of the select list, so
     * additions and their order can be checked.
     */
    private static HisModelBeforeQueryRefBdEventArgs args(String entity, String field, String baseData, QFilter... filters) {
        HisModelBeforeQueryRefBdEventArgs args = new HisModelBeforeQueryRefBdEventArgs();
        args.setEntityId(entity);
        args.setFieldId(field);
        args.setBaseDataName(baseData);
        args.setProp(prop(entity, field));
        args.setSelectFields(new LinkedHashSet<>(SELECT));
        args.setFilters(filters);
        return args;
    }

    private static QFilter q(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    private static QFilter current() {
        // The current version of HB01; the version strategy turns its '1' into '0'.
        return q("number", "=", "HB01").and(q("iscurrentversion", "=", '1'));
    }

    private static ImportBillData bill(int index, String entity, Object... keyValues) {
        ImportBillData bill = new ImportBillData();
        bill.setStartIndex(index);
        // Nests the key values under the entity id, the shape in which the builders read bill
        // data.
        bill.setData(json(entity, json(keyValues)));
        return bill;
    }

    /** A source condition: the bill or row it came from, and its key values. */
    private static Map<String, Object> cond(Object data, Object... keyValues) {
        // The source is kept as its string form under data, next to its key values under val.
        return json("data", data.toString(), "val", json(keyValues));
    }

    private static String win(String day) {
        // The versions valid on the given day, inclusive at both ends.
        return "(bsed <= " + day + " AND bsled >= " + day + ")";
    }

    /** Both orders of two parts whose order comes from a hash set or map. */
    private static List<String> anyOrder(String format, String a, String b) {
        return Arrays.asList(String.format(format, a, b), String.format(format, b, a));
    }

    private static List<Object> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Nested
    class StrategyChoice {
        @Test
        void versionUnlessNoDateFieldAndBoReturnedAndFutureConditionPerConfig() {
            // host, field, base data, version F7?, includes future?
            Object[][] cases = {{BILL, "hisfield", HIS_BD, true, false}, {SEQ, "posid", POSITION, true, true},
                    {SEQ, "pos0", POSITION, false, false}, {SEQ, "posfut", POSITION, false, true}};
            // The return value tells whether the version strategy was taken: posid returns id and
            // hisfield on BILL counts as a version F7, while pos0 and posfut return boid or
            // nothing and stay on the business strategy.
            for (Object[] c : cases) {
                boolean version = (Boolean) c[3];
                HisModelBeforeQueryRefBdEventArgs args = args((String) c[0], (String) c[1], (String) c[2], current());
                assertEquals(version, beforeQueryRefBdCom(args, false, null), c[1] + " version");
                // Only the version strategy adds bsed and bsled, at the end of the select list.
                assertEquals(version ? Arrays.asList("id", "number", "name", "bsed", "bsled") : SELECT,
                        new ArrayList<>(args.getSelectFields()), c[1] + " select fields");
                // The version strategy flips the current-version value to '0', the data status
                // clause is always added, and the bsed cutoff is added only where future versions
                // are excluded; for posid this gives number = 'HB01' AND iscurrentversion = '0'
                // plus data status, with no cutoff.
                assertEquals("(number = 'HB01' AND iscurrentversion = '" + (version ? "0" : "1") + "'" + DS
                        + ((Boolean) c[4] ? "" : FUT) + ")", args.getFilters()[0].toString(), c[1] + " filter");
            }
            HisModelBeforeQueryRefBdEventArgs noFields = args(BILL, "hisfield", HIS_BD, current());
            // A null select list becomes just bsed and bsled.
            noFields.setSelectFields(null);
            assertTrue(beforeQueryRefBdCom(noFields, false, null));
            assertEquals(Arrays.asList("bsed", "bsled"), new ArrayList<>(noFields.getSelectFields()));
        }

        @Test
        void leavesQueryUntouchedWithoutFiltersSequenceBaseDataOrIds() {
            // Each case breaks one precondition, and each must return false and leave the filters
            // and the select list as they were.
            Map<String, Consumer<HisModelBeforeQueryRefBdEventArgs>> cases = new LinkedHashMap<>();
            cases.put("null filters", a -> a.setFilters(null));
            cases.put("empty filters", a -> a.setFilters(new QFilter[0]));
            cases.put("non-sequence base data", a -> a.setBaseDataName(NOSEQ_BD));
            // A blank entity id counts as missing even though it is not empty.
            cases.put("blank entity", a -> a.setEntityId(" "));
            cases.put("blank field", a -> a.setFieldId(""));
            for (Map.Entry<String, Consumer<HisModelBeforeQueryRefBdEventArgs>> c : cases.entrySet()) {
                HisModelBeforeQueryRefBdEventArgs args = args(BILL, "hisfield", HIS_BD, current());
                c.getValue().accept(args);
                String before = Arrays.toString(args.getFilters());
                assertFalse(beforeQueryRefBdCom(args, true, null), c.getKey());
                assertEquals(before, Arrays.toString(args.getFilters()), c.getKey());
                assertEquals(SELECT, new ArrayList<>(args.getSelectFields()), c.getKey());
            }
        }
    }

    @Nested
    class DateWindows {
        // Bill 5 lacks the field and bill 6 has no condition: neither adds a key or a date.
        private final List<ImportBillData> bills = Arrays.asList(
                bill(1, BILL, "hisfield", "HB01", "bsed", "2021-06-01"), bill(2, BILL, "hisfield", "HB01", "bsed", "2024-03-01"),
                bill(3, BILL, "hisfield", "HB01", "bsed", "2021-06-01"), bill(4, BILL, "hisfield", "HB02", "bsed", "2022-01-01"),
                bill(5, BILL, "bsed", "2023-01-01"), bill(6, BILL, "hisfield", "HB04", "bsed", "2023-01-01"));
        /**
         * One condition each for bills 1 to 5, none for bill 6; bills 1 to 3 share the key HB01
         * with name Grade A, and bill 4 has HB02.
         */
        private final List<Map<String, Object>> conditions = Arrays.asList(
                cond(bills.get(0), "number", "HB01", "name", "Grade A"), cond(bills.get(1), "number", "HB01", "name", "Grade A"),
                cond(bills.get(2), "number", "HB01", "name", "Grade A"), cond(bills.get(3), "number", "HB02"),
                cond(bills.get(4), "number", "HB03"));

        /** HB01 with both its dates OR HB02 with its date, in any order. */
        private List<String> expected(boolean dataCtrl) {
            // Bills 1 and 3 share 2021-06-01, so HB01 gets two dates, not three; with data control
            // each date is a firstbsed bound beside the master match, otherwise each is a window.
            List<String> hb01Dates = dataCtrl
                    ? anyOrder("(id = masterid OR firstbsed <= %s OR firstbsed <= %s)", "2021-06-01", "2024-03-01")
                    : anyOrder("(%s OR %s)", win("2021-06-01"), win("2024-03-01"));
            // Each key group starts with 1=1, then ANDs its key values and then its date part.
            String hb02 = "(1=1 AND number = 'HB02' AND "
                    + (dataCtrl ? "(id = masterid OR firstbsed <= 2022-01-01)" : win("2022-01-01")) + ")";
            List<String> result = new ArrayList<>();
            // Both the order of the dates inside HB01 and the order of the two groups can vary,
            // which gives four accepted strings.
            for (String dates : hb01Dates) {
                result.addAll(anyOrder("(%s OR %s)", "(1=1 AND number = 'HB01' AND name = 'Grade A' AND " + dates + ")", hb02));
            }
            return result;
        }

        @Test
        void versionImportReplacesFirstFilterByKeyGroupsWithOneWindowPerDistinctDate() {
            // The second filter stands for an extra condition that must survive the rewrite.
            HisModelBeforeQueryRefBdEventArgs args = args(BILL, "hisfield", HIS_BD, current(), q("enable", "=", "1"));
            args.setImportInvoke(true);
            args.setBillDataList(bills);
            args.setSourceCondition(conditions);
            // An import with source conditions replaces the first filter by the key groups and
            // keeps the other filters.
            assertTrue(beforeQueryRefBdCom(args, true, null));
            String first = args.getFilters()[0].toString();
            assertTrue(expected(false).contains(first), first);
            // The data status clause and the today cutoff go only onto the last filter.
            assertEquals("(enable = '1'" + DS + FUT + ")", args.getFilters()[1].toString());
        }

        @Test
        void entryImportMatchesConditionsByEntryRow() {
            JSONArray rows = new JSONArray();
            for (String[] r : new String[][]{{"P01", "2021-05-01"}, {"P01", "2024-05-01"}, {"P02", "2022-02-02"}}) {
                rows.add(json("entryposition", r[0], "entrydate", r[1]));
            }
            EntryImptBillData bill = new EntryImptBillData();
            // Entry rows sit under the entry key; the mapping tells the builder that both the
            // field and its date live in that entry.
            bill.setData(json(ENTRY, rows));
            Map<String, String> mapping = new HashMap<>();
            mapping.put("entryposition", ENTRY);
            mapping.put("entrydate", ENTRY);
            QFilter filter = buildBasicQFilter(BILL, "entryposition", "entrydate", null, Arrays.asList(bill),
                    Arrays.asList(cond(rows.get(0), "number", "P01"), cond(rows.get(1), "number", "P01")), mapping, true, false);
            // The two P01 rows give two windows inside one group.
            assertTrue(anyOrder("(1=1 AND number = 'P01' AND (%s OR %s))", win("2021-05-01"), win("2024-05-01"))
                    .contains(filter.toString()), filter.toString());
        }

        @Test
        void multiEntryImportReadsTheRowsOfTheDateFieldsEntry() {
            String[] days = {"2021-05-01", "2022-07-01", "2024-05-01"};
            JSONArray rows = new JSONArray();
            List<Map<String, Object>> conditions = new ArrayList<>();
            for (String day : days) {
                rows.add(json("newposition", "P01", "movedate", day));
                conditions.add(cond(rows.get(rows.size() - 1), "number", "P01"));
            }
            EntryImptBillData bill = new EntryImptBillData();
            // The bill carries both entries, and the entry holding the date field comes second.
            bill.setData(json("eduentry", new JSONArray(Arrays.asList(json("degree", "Master"))), "transferentry", rows));
            HisModelBeforeQueryRefBdEventArgs args = args(TWO_ENTRIES, "newposition", POSITION, current());
            args.setImportInvoke(true);
            args.setEntryImptBillDataList(Arrays.asList(bill));
            args.setSourceCondition(conditions);
            assertTrue(beforeQueryRefBdCom(args, true, true, null));
            String first = args.getFilters()[0].toString();
            // All three transfer rows share P01, so they form one group holding a window for every
            // date.
            assertTrue(first.startsWith("(1=1 AND number = 'P01' AND ("), first);
            for (String day : days) {
                assertTrue(first.contains(win(day)), first);
            }
        }

        @Test
        void dataControlAcceptsMasterOrFirstBsedNotAfterAnyDate() {
            // Same bills and conditions as the plain windows, but each date becomes a firstbsed
            // bound ORed with the master match.
            QFilter filter = buildDataCtrlBasicQFilter(BILL, "hisfield", "bsed", bills, null, conditions,
                    new HashMap<String, String>(), false, false);
            assertTrue(expected(true).contains(filter.toString()), filter.toString());
            // With no dates, only the master match is ANDed onto the given filter.
            assertEquals("(1=1 AND id = masterid)", addDataCtrlDateFilter(Collections.<Date>emptySet(), QFilter.of("1=1")).toString());
        }

        @Test
        void nullWithoutSourceCondition() {
            // Null and empty source conditions are treated alike: neither builder makes a filter.
            for (List<Map<String, Object>> none : Arrays.asList(null, new ArrayList<Map<String, Object>>())) {
                assertNull(buildBasicQFilter(BILL, "hisfield", "bsed", bills, null, none, new HashMap<>(), false, false));
                assertNull(buildDataCtrlBasicQFilter(BILL, "hisfield", "bsed", bills, null, none, new HashMap<>(), false, false));
            }
        }
    }

    @Nested
    class Rewrites {
        private final Date day = date("2024-03-01");

        @Test
        void versionLoosensCurrentVersionEqualDatesAndRedirectsIdSubqueriesToBoid() {
            // The current-version flag and equal-date conditions, plus range conditions that must
            // stay as they are.
            QFilter dates = q("iscurrentversion", "=", '1').and(q("bsed", "=", day)).and(q("bsled", "=", day))
                    .and(q("bsed", ">=", day)).and(q("bsled", "<", day));
            // Id conditions of several shapes: a nested OR, subqueries selecting fdataid from
            // t_hisbd_u, one on t_hisbd, one selecting fid, and a plain id list.
            QFilter ids = q("number", "=", "HB01").and(q("enable", "=", "1").or(q("iscurrentversion", "<>", '1')))
                    .and(q("id", "in", "select fdataid from t_hisbd_u where fmasterid = fid"))
                    .and(q("id", "in", "select fdataid from t_hisbd_u where fid = 1"))
                    .and(q("id", "in", "select fdataid from t_hisbd where fid = 1"))
                    .and(q("id", "in", "select fid from t_hisbd_u")).and(q("id", "in", Arrays.asList(1L, 2L)));
            HisModelBeforeQueryRefBdEventArgs args = args(BILL, "hisfield", HIS_BD, dates, ids);
            assertTrue(beforeQueryRefBdCom(args, false, null));
            // Under the version strategy '1' becomes '0' and bsed = and bsled = become 1 = 1,
            // while bsed >= and bsled < stay.
            assertEquals("(iscurrentversion = '0' AND 1 = 1 AND 1 = 1 AND bsed >= 2024-03-01 AND bsled < 2024-03-01)",
                    args.getFilters()[0].toString());
            // The flag inside the OR is flipped too; in subqueries selecting fdataid from
            // t_hisbd_u, fmasterid = fid becomes fmasterid = fboid, and the one filtered by fid =
            // 1 moves from id to boid, while the t_hisbd subquery, the fid subquery and the id
            // list stay.
            assertEquals("(number = 'HB01' AND (enable = '1' OR iscurrentversion <> '0')"
                    + " AND id in 'select fdataid from t_hisbd_u where fmasterid = fboid'"
                    + " AND boid in 'select fdataid from t_hisbd_u where fid = 1'"
                    + " AND id in 'select fdataid from t_hisbd where fid = 1' AND id in 'select fid from t_hisbd_u'"
                    + " AND id in (1, 2)" + DS + FUT + ")", args.getFilters()[1].toString());
        }

        @Test
        void businessLoosensFirstBsedOnlyOnControlledImportAndKeepsMastersOtherwise() {
            // The same firstbsed conditions, first kept as they are, then with the equality and
            // is-null ones turned into 1 = 1.
            String kept = "(enable = '1' AND firstbsed = 2024-03-01 AND firstbsed is null AND firstbsed > 2024-03-01";
            String loosened = "(enable = '1' AND 1 = 1 AND 1 = 1 AND firstbsed > 2024-03-01";
            String current = "(number = 'HB01' AND iscurrentversion = '1')";
            // controlled?, import?, expected first filter, expected last filter
            Object[][] cases = {{false, true, current, kept + DS + FUT + ")"},
                    {true, false, current, kept + " AND id = masterid" + DS + FUT + ")"},
                    {true, true, "(1=1 AND number = 'P01' AND (id = masterid OR firstbsed <= " + TODAY + "))", loosened + DS + FUT + ")"}};
            // BASE_DATA_CTRL is a static shared map, so its prior value is kept and put back in
            // finally.
            Boolean saved = BASE_DATA_CTRL.get(POSITION);
            try {
                for (Object[] c : cases) {
                    BASE_DATA_CTRL.put(POSITION, (Boolean) c[0]);
                    HisModelBeforeQueryRefBdEventArgs args = args(SEQ, "pos0", POSITION, current(), q("enable", "=", "1")
                            .and(q("firstbsed", "=", day)).and(q("firstbsed", "is null", null)).and(q("firstbsed", ">", day)));
                    ImportBillData bill = bill(1, SEQ, "pos0", "P01");
                    args.setImportInvoke((Boolean) c[1]);
                    args.setBillDataList(Arrays.asList(bill));
                    args.setSourceCondition(Arrays.asList(cond(bill, "number", "P01")));
                    // pos0 returns boid, so every case stays on the business strategy.
                    assertFalse(beforeQueryRefBdCom(args, true, null));
                    // Without control the first filter is untouched; with control outside an
                    // import, id = masterid is added to the last filter; with control on an
                    // import, the first filter becomes the P01 group bounded by today's firstbsed,
                    // since the bill has no date.
                    assertEquals(c[2], args.getFilters()[0].toString(), Arrays.toString(c));
                    assertEquals(c[3], args.getFilters()[1].toString(), Arrays.toString(c));
                }
            } finally {
                BASE_DATA_CTRL.remove(POSITION);
                if (saved != null) {
                    BASE_DATA_CTRL.put(POSITION, saved);
                }
            }
        }
    }

    @Nested
    class AfterQuery {
        private HisModelAfterQueryRefBdEventArgs after(String source, boolean importInvoke, DynamicObject... datas) {
            // Results for the history base data, with only id and number selected.
            HisModelAfterQueryRefBdEventArgs args = new HisModelAfterQueryRefBdEventArgs();
            args.setBaseDataName(HIS_BD);
            args.setSelectFields(fields("id", "number"));
            args.setSource(source);
            args.setImportInvoke(importInvoke);
            args.setDatas(datas);
            return args;
        }

        @Test
        void reloadsByDistinctBoidOnlyForVersionF7ReturnBoImport() {
            // version F7, returnBo, import
            for (boolean[] c : new boolean[][]{{true, true, true}, {true, true, false}, {true, false, true}, {false, true, true}}) {
                // Two versions of one business object: 1002 and 1001 both have boid 1001.
                HisModelAfterQueryRefBdEventArgs args = after(null, c[2], row(HIS_BD, "id", 1002L, "boid", 1001L),
                        row(HIS_BD, "id", 1001L, "boid", 1001L));
                afterQueryRefBdCom(args, c[0], c[1]);
                // Only a version F7 that returns the business object, called from an import,
                // reloads the rows by their distinct boid: 1002 and 1001 collapse to the single
                // row 1001, which is also reported as a newly added pk.
                boolean reload = c[0] && c[1] && c[2];
                assertEquals(reload ? Arrays.asList(1001L) : Arrays.asList(1002L, 1001L), ids(args.getDatas()), Arrays.toString(c));
                assertEquals(reload ? Collections.singleton(1001L) : null, args.getAddNewPkids(), Arrays.toString(c));
                if (reload) {
                    assertEquals("HB01", args.getDatas()[0].getString("number"));
                    assertNull(args.getDatas()[0].get("name"), "only the select fields are loaded");
                }
            }
        }

        @Test
        void dropDownSourceKeepsFirstRowPerNumberAndName() {
            // (P02, B) repeats at id 3, and (P0, 1A) would equal (P01, A) if number and name were
            // simply joined, yet it is kept as a pair of its own.
            String[][] data = {{"P02", "B"}, {"P01", "A"}, {"P02", "B"}, {"P01", "C"}, {"P0", "1A"}};
            DynamicObject[] rows = new DynamicObject[data.length];
            for (int i = 0; i < data.length; i++) {
                rows[i] = row(HIS_BD, "id", i + 1L, "number", data[i][0], "name", data[i][1]);
            }
            HisModelAfterQueryRefBdEventArgs dropDown = after(TplDownLoadRefBdDealSource.DROPDOWN_LIST, false, rows);
            afterQueryRefBdCom(dropDown, true, false);
            // The drop-down source keeps ids 2, 4, 1 and 5 and drops the repeat at id 3.
            assertEquals(Arrays.asList(2L, 4L, 1L, 5L), ids(dropDown.getDatas()));
            HisModelAfterQueryRefBdEventArgs other = after(null, false, rows);
            afterQueryRefBdCom(other, true, false);
            // Any other source keeps every row in place.
            assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), ids(other.getDatas()));
        }
    }

    @Test
    void bsedFieldResolution() {
        // host, field, resolved date field: position / admin org take the configured field only with query date
        // "1"; other history props take bsed on a sequence host, else the configured field
        String[][] cases = {{BILL, "position", "effdate"}, {SEQ, "org", "effdate"}, {SEQ, "pos0", null},
                {BILL, "hisfield", "bsed"}, {PLAIN, "hisfield", "effdate"}};
        for (String[] c : cases) {
            // item1 of the returned pair is the resolved date field name; for SEQ.org the
            // configured item s_eff resolves to its field effdate, while pos0, whose query date is
            // "0", resolves to null.
            assertEquals(c[2], getBsedFieldField(c[0], c[1], prop(c[0], c[1]), null).item1, c[0] + "." + c[1]);
        }
    }
}
