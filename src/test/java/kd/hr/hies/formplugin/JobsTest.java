/*
 * Tests the history-model and person plug-ins of import and export. Each test builds the engine's
 * event arguments by hand, calls the plug-in hook directly and asserts how the hook changed those
 * arguments. Fixtures such as bills, rows, captions and candidate lists come from
 * HiesEngineExample, whose sample is registered once for the whole class. The longer tests push
 * one plug-in through several hooks in sequence and feed one step's output into the next step's
 * input. The pks helpers reduce rows to primary keys so that results compare as plain lists.
 */
package kd.hr.hies.formplugin;

import static kd.hr.hies.example.HiesEngineExample.BILL;
import static kd.hr.hies.example.HiesEngineExample.ENTRY;
import static kd.hr.hies.example.HiesEngineExample.HIS_BD;
import static kd.hr.hies.example.HiesEngineExample.PERSON_QUERY;
import static kd.hr.hies.example.HiesEngineExample.POSITION;
import static kd.hr.hies.example.HiesEngineExample.bill;
import static kd.hr.hies.example.HiesEngineExample.captions;
import static kd.hr.hies.example.HiesEngineExample.condition;
import static kd.hr.hies.example.HiesEngineExample.date;
import static kd.hr.hies.example.HiesEngineExample.fields;
import static kd.hr.hies.example.HiesEngineExample.fillAfter;
import static kd.hr.hies.example.HiesEngineExample.fillQuery;
import static kd.hr.hies.example.HiesEngineExample.importContext;
import static kd.hr.hies.example.HiesEngineExample.json;
import static kd.hr.hies.example.HiesEngineExample.personCandidates;
import static kd.hr.hies.example.HiesEngineExample.prop;
import static kd.hr.hies.example.HiesEngineExample.row;
import static kd.hr.hies.example.HiesEngineExample.sortArgs;
import static kd.hr.hies.example.HiesEngineExample.startForm;
import static kd.hr.hies.example.HiesEngineExample.versionsByRange;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hies.common.constant.TplDownLoadRefBdDealSource;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.hies.common.dto.PluginContext;
import kd.hr.hies.example.HiesEngineExample;
import kd.hr.hies.formplugin.hismodel.HisModelBillAuditPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelComHRExptPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelComHRImptPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelMultiEntryComHRExptPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelMultiEntryComHRImptPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelMultiVersionImptPlugin;
import kd.hr.hies.formplugin.hismodel.HisModelShowUpdateStrategyPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonEntryExptPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonEntryImptPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonExptPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonImptPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonUniqueEntryPlugin;
import kd.hr.hies.formplugin.hrperson.HRPersonUniquePlugin;
import kd.hr.hies.formplugin.standard.entryimpt.EnableDataRuleValidatorPlugin;
import kd.hr.hies.formplugin.standard.impt.DisableDataRulePermValidatorPlugin;
import kd.hr.hies.formplugin.standard.impt.DisablePreSortInstorePlugin;
import kd.hr.hies.formplugin.standard.impt.OneCusValidateMaxThreadPlugin;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterSortDataTempStoreArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeWriteDataEventArgs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One test per job of the plug-ins, each driving the hooks as the engine calls them.
 */
public class JobsTest {

    /**
     * Runs once before any test, so every test shares the same registered sample. A test that
     * changes static state has to undo it itself, as the audit test does in its finally block.
     */
    @BeforeAll
    static void sample() {
        HiesEngineExample.registerSample();
    }

    @Test
    void disableDataRulePermValidatorPutsAnIgnoredValidatorInPlace() {
        // The map of validators starts empty here, so whatever the lookup below returns was placed
        // there by the plug-in's hook.
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs();
        new DisableDataRulePermValidatorPlugin().beforeInitValidator(args);
        AbstractValidateHandler validator = args.getValidators().get(ValidatorEnum.DATA_RULE_PERM_VALIDATOR);
        // The replacement validator reports the IGNORE order rather than a normal position in the
        // validation sequence.
        assertEquals(ValidatorOrderEnum.IGNORE, validator.setValidatorRole());
        ImportLog log = new ImportLog();
        // One bill in "new" mode is run through the validator. An empty row log afterwards shows
        // that the validator rejected nothing, so the data-rule permission check has no effect on
        // the import.
        validator.validate(Arrays.asList(bill("new", 1)), log);
        assertTrue(log.getRowLogs().isEmpty());
    }

    @Test
    void disablePreSortInstoreTurnsPreSortingOff() {
        AfterInitContextArgs args = new AfterInitContextArgs();
        // Pre-sorting is switched on first, so the assertion proves that the hook turns it off
        // rather than merely reading a default false.
        args.setNeedPreSortData(true);
        new DisablePreSortInstorePlugin().afterInitContext(args);
        assertFalse(args.isNeedPreSortData());
    }

    @Test
    void oneCusValidateMaxThreadSetsOneThread() {
        AfterInitContextArgs args = new AfterInitContextArgs();
        new OneCusValidateMaxThreadPlugin().afterInitContext(args);
        // The thread limit is held as a string in the args, which is why it is compared with "1"
        // and not with an int.
        assertEquals("1", args.getCusValidateMaxThread());
    }

    @Test
    void showUpdateStrategyEnablesModelViewSelection() {
        AfterLoadStartPageEventArgs args = new AfterLoadStartPageEventArgs();
        new HisModelShowUpdateStrategyPlugin().afterLoadStartPage(args);
        assertTrue(args.isEnableSelectModelView());
    }

    @Test
    void personImptInsertsNumberAndBuildsMapsPerEntity() {
        HRPersonImptPlugin plugin = new HRPersonImptPlugin();
        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        query.setBaseDataName(PERSON_QUERY);
        query.setSelectFields(fields("id", "name", "status"));
        // For the person query the hook inserts "number" directly after the second select field:
        // id, name, status becomes id, name, number, status.
        plugin.beforeQueryRefBd(query);
        assertEquals(Arrays.asList("id", "name", "number", "status"), new ArrayList<>(query.getSelectFields()));
        // An employee lookup only with personid on.
        query.setBaseDataName("hrpi_employee");
        // The same args object is reused with a fresh field list, so each assertion reflects only
        // the latest call.
        query.setSelectFields(fields("id", "name"));
        query.setContext(importContext("update"));
        // In update mode with personid off, the employee lookup is left unchanged at id, name.
        plugin.beforeQueryRefBd(query);
        assertEquals(Arrays.asList("id", "name"), new ArrayList<>(query.getSelectFields()));
        // This changes the context that the query already holds, so the next call sees personid
        // enabled without new args being built. With only two fields, inserting after the second
        // one puts number at the end.
        query.getContext().setEnablePersonid(true);
        plugin.beforeQueryRefBd(query);
        assertEquals(Arrays.asList("id", "name", "number"), new ArrayList<>(query.getSelectFields()));

        BeforeValidateEventArgs validate = new BeforeValidateEventArgs();
        validate.setContext(importContext("update"));
        // The import version of the hook keys both maps first by entity and then by field. For
        // BILL, the field person gets person.number both as its extra unique value and as its
        // lookup key.
        plugin.beforeValidate(validate);
        Map<String, Map<String, String>> expected = Collections.singletonMap(BILL, Collections.singletonMap("person", "person.number"));
        assertEquals(expected, validate.getF7ExtUniqueValMap());
        assertEquals(expected, validate.getF7ExtFieldUseKeyMap());
    }

    @Test
    void personUniqueAddsColumnsAndKeepsOneRecord() {
        HRPersonUniquePlugin plugin = new HRPersonUniquePlugin();
        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        // Only the import-invoked path is exercised. The person property tells the hook which bill
        // field is being resolved.
        query.setImportInvoke(true);
        query.setBaseDataName(PERSON_QUERY);
        query.setProp(prop(BILL, "person"));
        query.setSelectFields(fields("id"));
        plugin.beforeQueryRefBd(query);
        // The hook adds the primary flag, the assignment stage and the employee assignment columns
        // that the match below needs.
        assertTrue(query.getSelectFields().containsAll(Arrays.asList("isprimary", "hrpi_assignment.empstage", "employee.assignment")));

        kd.hr.impt.common.plugin.AfterF7MatchedEventArgs matched = new kd.hr.impt.common.plugin.AfterF7MatchedEventArgs();
        matched.setEntityId(BILL);
        matched.setFieldId("person");
        matched.setProp(prop(BILL, "person"));
        matched.setBaseDataDys(personCandidates());
        plugin.afterF7Matched(matched);
        // Of the fixture's person candidates, only pk 3002 is kept, so the field resolves to a
        // single record.
        assertEquals(Arrays.asList(3002L), pks(matched.getBaseDataDys()));
    }

    @Test
    void billAuditRegroupsByStatusAndMakesNonSaveGroupsEffective() {
        // AUDIT is a static map shared by all tests. Marking BILL as audited changes this
        // plug-in's behaviour, and the finally block removes the entry so later tests see the
        // default again.
        HRBaseDataConfigUtil.AUDIT.put(BILL, true);
        try {
            HisModelBillAuditPlugin plugin = new HisModelBillAuditPlugin();
            AfterConvertDynamicObjectsEventArgs convert = new AfterConvertDynamicObjectsEventArgs();
            // Three rows arrive in one "default" group with statuses C, A and C. A mutable HashMap
            // is used because the hook replaces the groups.
            convert.setDynamicObjects(new HashMap<>(Collections.singletonMap("default", new DynamicObject[]{
                    row(BILL, "id", 1L, "status", "C"), row(BILL, "id", 2L, "status", "A"), row(BILL, "id", 3L, "status", "C")})));
            plugin.afterConvertDynamicObjects(convert);
            // Rows with status C (ids 1 and 3) are regrouped under confirmchange, and the status A
            // row (id 2) goes under save.
            assertEquals(Arrays.asList(1L, 3L), pks(convert.getDynamicObjects().get("confirmchange")));
            assertEquals(Arrays.asList(2L), pks(convert.getDynamicObjects().get("save")));

            Map<String, OperateOption> options = new HashMap<>();
            options.put("confirmchange", new OperateOption());
            options.put("audit", new OperateOption());
            BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs();
            call.setGroupName("confirmchange");
            call.setDynamicObjects(convert.getDynamicObjects().get("confirmchange"));
            // Both a confirmchange option and an audit option are supplied, to show that the hook
            // sets the variable on every option of the call and not only on the option named after
            // the group.
            call.setOperateOptions(options);
            plugin.beforeCallOperation(call);
            // For the confirmchange group, each option ends up with effectImmediate set to "true".
            options.values().forEach(option -> assertEquals("true", option.getVariableValue("effectImmediate")));

            OperateOption saveOption = new OperateOption();
            // The same call args are reused with the save group. Its option stays without
            // effectImmediate, so only groups other than save are made effective at once.
            call.setGroupName("save");
            call.setOperateOptions(Collections.singletonMap("save", saveOption));
            plugin.beforeCallOperation(call);
            assertEquals(null, saveOption.getVariableValue("effectImmediate"));
        } finally {
            HRBaseDataConfigUtil.AUDIT.remove(BILL);
        }
    }

    @Test
    void hisModelImptRunsTheHooksOfAHistoryModelImport() {
        HisModelComHRImptPlugin plugin = new HisModelComHRImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(importContext("updateandnew"));
        plugin.afterInitContext(init);
        // In updateandnew mode the hook sets the call-operation standard expense to 10000.
        assertEquals(10000, init.getCallopStandExpense());

        BeforeValidateEventArgs validate = new BeforeValidateEventArgs();
        validate.setContext(importContext("updateandnew"));
        plugin.beforeValidate(validate);
        // entryposition on BILL gets bsed,bsled as extra unique values, so a position is matched
        // by number and by a version date window.
        assertEquals("bsed,bsled", validate.getF7ExtUniqueValMap().get(BILL).get("entryposition"));
        // The window start bsed is read from the bill's entrydate field.
        assertEquals("entrydate", validate.getF7ExtUniqueValFieldMap().get(BILL).get("entryposition").get("bsed"));

        // One update bill whose history field holds HB01 with a bsed of 2021-06-01.
        List<kd.hr.impt.common.dto.ImportBillData> bills = Arrays.asList(bill("update", 1, "hisfield", "HB01", "bsed", "2021-06-01"));
        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        fillQuery(query, "hisfield", HIS_BD, true);
        query.setBillDataList(bills);
        // The source condition is keyed by the bill's string form. That key ties the number
        // condition to this bill, and the bill's date then builds the window.
        query.setSourceCondition(Arrays.asList(condition(bills.get(0).toString(), "number", "HB01")));
        plugin.beforeQueryRefBd(query);
        // The first filter gets number = HB01 plus the window bsed <= 2021-06-01 AND bsled >=
        // 2021-06-01. This selects the version whose range contains the bill's date. The second
        // filter limits results to enabled data with a restricted data status.
        assertEquals("(1=1 AND number = 'HB01' AND (bsed <= 2021-06-01 AND bsled >= 2021-06-01))", query.getFilters()[0].toString());
        assertTrue(query.getFilters()[1].toString().startsWith("(enable = '1' AND datastatus in"));
        kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs after = new kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs();
        fillAfter(after, "hisfield", HIS_BD, null);
        plugin.afterQueryRefBd(after);
        // With no deal source given, the after-query hook keeps only 1001 of the fixture's rows.
        assertEquals(Arrays.asList(1001L), pks(after.getDatas()));

        AfterConvertDynamicObjectsEventArgs convert = new AfterConvertDynamicObjectsEventArgs();
        convert.setContext(importContext("updateandnew"));
        // Two converted rows, 5001 and 5002, come with two update bills, 1 and 2. The hook puts
        // 5001 under save and 5002 under confirmchange.
        convert.setDynamicObjects(new HashMap<>(Collections.singletonMap("default", new DynamicObject[]{row(BILL, "id", 5001L), row(BILL, "id", 5002L)})));
        convert.setImportBillDatas(Arrays.asList(bill("update", 1), bill("update", 2)));
        plugin.afterConvertDynamicObjects(convert);
        assertEquals(Arrays.asList(5001L), pks(convert.getDynamicObjects().get("save")));
        assertEquals(Arrays.asList(5002L), pks(convert.getDynamicObjects().get("confirmchange")));

        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs();
        call.setContext(importContext("updateandnew"));
        call.setGroupName("confirmchange");
        call.setDynamicObjects(convert.getDynamicObjects().get("confirmchange"));
        // A mutable map is needed because the hook writes into it. The submit operation starts as
        // save.
        call.setSubmitOPs(new HashMap<>(Collections.singletonMap("submit", "save")));
        plugin.beforeCallOperation(call);
        // For the confirmchange group, the submit operation is redirected to confirmchange.
        assertEquals("confirmchange", call.getSubmitOPs().get("submit"));

        AfterCallOperationEventArgs called = new AfterCallOperationEventArgs();
        called.setDynamicObjects(convert.getDynamicObjects().get("save"));
        OperationResult result = new OperationResult();
        // The result lists 5001 and 9999, but only 5001 is among this call's save rows. The hook
        // removes 9999, so the list must be mutable.
        result.setSuccessPkIds(new ArrayList<>(Arrays.asList(5001L, 9999L)));
        called.setResult(result);
        plugin.afterCallOperation(called);
        assertEquals(Arrays.asList(5001L), result.getSuccessPkIds());

        kd.hr.impt.common.plugin.AfterF7MatchedEventArgs matched = new kd.hr.impt.common.plugin.AfterF7MatchedEventArgs();
        matched.setProp(prop(BILL, "hisfield"));
        // The F7 key is the number and the date joined by a comma. Against the fixture's versions,
        // 2021-06-01 selects 1002.
        matched.setCurrentF7Key("HB01,2021-06-01");
        matched.setF7QueryDataMap(versionsByRange());
        plugin.afterF7Matched(matched);
        assertEquals(Arrays.asList(1002L), pks(matched.getBaseDataDys()));
    }

    @Test
    void multiVersionImptSortsVersionsIntoRounds() {
        HisModelMultiVersionImptPlugin plugin = new HisModelMultiVersionImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(importContext("new"));
        plugin.afterInitContext(init);
        // In "new" mode the hook turns pre-sorting on and the repeat-data validator off. It asks
        // for BILL bills to be analysed as new or update and excludes HIS_BD from pre-sorting.
        assertTrue(init.isNeedPreSortData());
        assertTrue(init.isDisableRepeatDataValidator());
        assertEquals(Collections.singleton(BILL), init.getCustomPreSortParam().getAnalysisBillDataIsNewOrUpdateEntity());
        assertEquals(Collections.singleton(HIS_BD), init.getCustomPreSortParam().getExcludeEntity());

        // Three rows on sheet1, by index: 0 is B1 from 2020-01-01 to 2023-12-31, 1 is B2 from
        // 2021-01-01 to 2999-12-31, and 2 is B1 from 2024-01-01 to 2999-12-31.
        AfterSortDataTempStoreArgs sort = sortArgs(new String[][]{{"B1", "2020-01-01", "2023-12-31"},
                {"B2", "2021-01-01", "2999-12-31"}, {"B1", "2024-01-01", "2999-12-31"}});
        plugin.afterSortDataTempStore(sort);
        // The sort result is a list of rounds of row indexes: [2, 1], then [0]. The two B1
        // versions land in different rounds, with B1's later version in the first round next to
        // B2.
        assertEquals(Arrays.asList(Arrays.asList(2, 1), Arrays.asList(0)), sort.getSortResult().get("sheet1"));
        // No row log entries means that the sorting raised no error for these ranges.
        assertTrue(sort.getImportLog().getRowLogs().isEmpty());
    }

    @Test
    void importStartFormKeepsExtparamAndDrivesTheSteps() {
        FormView view = startForm("update");
        // extparam already holds a key before the steps run, which lets the last assertion check
        // that the existing JSON is kept.
        view.getModel().setValue("extparam", "{\"a\":1}");
        view.getControl("btndownstep").click();
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("flexupdatetype"));
        // Start is clicked before any update type is set, and exactly one notification results.
        view.getControl("btnstart").click();
        assertEquals(1, view.getNotifications().size());
        view.getModel().setValue("updatetype", "1");
        // extparam keeps "a": 1 and gains "updatetype": "1". It is parsed as JSON so that key
        // order does not affect the comparison.
        assertEquals(json("a", 1, "updatetype", "1"), com.alibaba.fastjson.JSON.parseObject((String) view.getModel().getValue("extparam")));
    }

    @Test
    void personExptInsertsNumberAfterTheSecondField() {
        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs();
        query.setBaseDataName(PERSON_QUERY);
        query.setSelectFields(fields("id", "name", "status"));
        // The export hook inserts number after the second field, the same as the import hook.
        new HRPersonExptPlugin().beforeQueryRefBd(query);
        assertEquals(Arrays.asList("id", "name", "number", "status"), new ArrayList<>(query.getSelectFields()));
    }

    @Test
    void hisModelExptRewritesFiltersAndDeduplicatesTheDropDown() {
        HisModelComHRExptPlugin plugin = new HisModelComHRExptPlugin();
        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs();
        fillQuery(query, "position", POSITION, false);
        plugin.beforeQueryRefBd(query);
        // The export hook rewrites the first filter to the numbers HB01 and P01 with
        // iscurrentversion = '0'.
        assertEquals("(number in ('HB01', 'P01') AND iscurrentversion = '0')", query.getFilters()[0].toString());
        assertTrue(query.getFilters()[1].toString().startsWith("(enable = '1' AND datastatus in"));
        kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs after = new kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs();
        fillAfter(after, "position", POSITION, TplDownLoadRefBdDealSource.DROPDOWN_LIST);
        plugin.afterQueryRefBd(after);
        // For a drop-down list source, only one row of the fixture's data is left.
        assertEquals(1, after.getDatas().length);
    }

    @Test
    void enableDataRuleValidatorTurnsTheValidatorOn() {
        // This is the multi-entry args type, which is distinct from the import args used in the
        // first test.
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs args =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs();
        new EnableDataRuleValidatorPlugin().beforeInitValidator(args);
        assertTrue(args.isEnableDataRuleValidator());
    }

    @Test
    void personEntryImptBuildsFlatMaps() {
        HRPersonEntryImptPlugin plugin = new HRPersonEntryImptPlugin();
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        query.setBaseDataName(PERSON_QUERY);
        query.setSelectFields(fields("id", "name", "status"));
        plugin.beforeQueryRefBd(query);
        assertEquals(Arrays.asList("id", "name", "number", "status"), new ArrayList<>(query.getSelectFields()));
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs validate = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs();
        validate.setEntityId(BILL);
        validate.setPluginContext(new PluginContext());
        plugin.beforeValidate(validate);
        // The multi-entry args already carry the entity id, so both maps are keyed by field alone:
        // person maps to person.number.
        assertEquals(Collections.singletonMap("person", "person.number"), validate.getF7ExtUniqueValMap());
        assertEquals(Collections.singletonMap("person", "person.number"), validate.getF7ExtFieldUseKeyMap());
    }

    @Test
    void personUniqueEntryAddsColumnsAndKeepsOneRecord() {
        HRPersonUniqueEntryPlugin plugin = new HRPersonUniqueEntryPlugin();
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        query.setImportInvoke(true);
        query.setBaseDataName(PERSON_QUERY);
        query.setProp(prop(BILL, "person"));
        query.setSelectFields(fields("id"));
        plugin.beforeQueryRefBd(query);
        // The entry variant adds islatestrecord to the select fields and, like the single-entry
        // plug-in, keeps only candidate 3002.
        assertTrue(query.getSelectFields().contains("islatestrecord"));
        kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs matched = new kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs();
        matched.setEntityId(BILL);
        matched.setFieldId("person");
        matched.setProp(prop(BILL, "person"));
        matched.setBaseDataDys(personCandidates());
        plugin.afterF7Matched(matched);
        assertEquals(Arrays.asList(3002L), pks(matched.getBaseDataDys()));
    }

    @Test
    void multiEntryImptPutsBoidFirstAndPicksTheVersionByDate() {
        HisModelMultiEntryComHRImptPlugin plugin = new HisModelMultiEntryComHRImptPlugin();
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs header =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs();
        header.setEntityId(BILL);
        header.setEntryKey(ENTRY);
        header.setHeaderWriterFormats(captions());
        plugin.beforeCreateHeaderColumn(header);
        // entryboid is placed before entrydate in the entry's captions.
        assertBoidFirst(header.getHeaderWriterFormats());

        kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs init = new kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs();
        init.setEntityId(BILL);
        init.setEntryKey(ENTRY);
        // The unique fields start with an unrelated "other" key.
        init.setUniqueFields(new HashMap<>(Collections.singletonMap("other", new ArrayList<>(Arrays.asList("number")))));
        plugin.afterInitContext(init);
        // After the hook the whole map is BILL mapped to [entryboid], so the earlier key is gone
        // rather than merged.
        assertEquals(Collections.singletonMap(BILL, Arrays.asList("entryboid")), init.getUniqueFields());

        kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs validate = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs();
        validate.setEntityId(BILL);
        validate.setEntryKey(ENTRY);
        plugin.beforeValidate(validate);
        assertEquals(Collections.singletonMap("entryposition", "bsed,bsled"), validate.getF7ExtUniqueValMap());

        JSONArray entryRows = new JSONArray();
        // One entry row with position P01 dated 2021-05-01. The bill holds it under the entry key,
        // and the source condition below is keyed by this row's string form.
        entryRows.add(json("entryposition", "P01", "entrydate", "2021-05-01"));
        EntryImptBillData bill = new EntryImptBillData();
        bill.setData(json(ENTRY, entryRows));
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        fillQuery(query, "entryposition", POSITION, true);
        query.setBillDataList(Arrays.asList(bill));
        query.setSourceCondition(Arrays.asList(condition(entryRows.get(0).toString(), "number", "P01")));
        plugin.beforeQueryRefBd(query);
        // The window is built from the entry row's own date, 2021-05-01.
        assertTrue(query.getFilters()[0].toString().contains("number = 'P01' AND (bsed <= 2021-05-01 AND bsled >= 2021-05-01)"));
        kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs after = new kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs();
        fillAfter(after, "entryposition", POSITION, null);
        plugin.afterQueryRefBd(after);
        // Unlike the header import, which kept only 1001, the multi-entry after-query hook keeps
        // both 1001 and 1002.
        assertEquals(Arrays.asList(1001L, 1002L), pks(after.getDatas()));
        // Not invoked from the import flow: the window is the date that the form holds.
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs manual = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        fillQuery(manual, "entryposition", POSITION, false);
        manual.setDataModel(new FormView().getModel());
        // The date is set on a fresh form's model. This value becomes both ends of the window in
        // the expected filter, next to iscurrentversion = '0'.
        manual.getDataModel().setValue("entrydate", date("2022-02-02"));
        plugin.beforeQueryRefBd(manual);
        assertEquals("(number in ('HB01', 'P01') AND iscurrentversion = '0' AND (bsed <= 2022-02-02 AND bsled >= 2022-02-02))",
                manual.getFilters()[0].toString());

        kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs matched = new kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs();
        matched.setProp(prop(BILL, "entryposition"));
        // With 2024-05-01 the same version fixture yields 1001, while 2021-06-01 yielded 1002 in
        // the header test, so the date chooses the version.
        matched.setCurrentF7Key("HB01,2024-05-01");
        matched.setF7QueryDataMap(versionsByRange());
        plugin.afterF7Matched(matched);
        assertEquals(Arrays.asList(1001L), pks(matched.getBaseDataDys()));
    }

    @Test
    void personEntryExptAddsNumber() {
        kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs();
        query.setBaseDataName(PERSON_QUERY);
        query.setPluginContext(new PluginContext());
        query.setSelectFields(fields("id"));
        new HRPersonEntryExptPlugin().beforeQueryRefBd(query);
        // With a single select field, inserting number after the second position places it at the
        // end.
        assertEquals(Arrays.asList("id", "number"), new ArrayList<>(query.getSelectFields()));
    }

    @Test
    void multiEntryExptWritesTheBoidColumn() {
        HisModelMultiEntryComHRExptPlugin plugin = new HisModelMultiEntryComHRExptPlugin();
        kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs header =
                new kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs();
        header.setEntityId(BILL);
        header.setEntryKey(ENTRY);
        header.setFieldCaptions(captions());
        plugin.beforeCreateHeaderColumn(header);
        // The header check is shared with the import test: entryboid comes first and its comment
        // starts with "1.".
        assertBoidFirst(header.getFieldCaptions());

        List<Map<String, Object>> rows = new ArrayList<>();
        // One row with a real boid, 7001, and one row with "0".
        for (String boid : new String[]{"7001", "0"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("obj", row(ENTRY, "entryboid", boid));
            // Each row's cells start with only entrydate, in a mutable LinkedHashMap so that the
            // hook can add the entryboidext cell.
            row.put("cells", new LinkedHashMap<>(Collections.singletonMap("entrydate", Collections.singletonMap("style", null))));
            rows.add(row);
        }
        BeforeWriteDataEventArgs write = new BeforeWriteDataEventArgs();
        write.setRows(rows);
        plugin.beforeWriteData(write);
        // The row with 7001 gets "7001" in its entryboidext cell. The row with "0" still gets the
        // cell, since reading "val" would otherwise fail, but its value is null.
        assertEquals(Arrays.asList("7001", null), rows.stream()
                .map(row -> ((Map<?, ?>) ((Map<?, ?>) row.get("cells")).get("entryboidext")).get("val")).collect(Collectors.toList()));

        kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs();
        fillQuery(query, "entryposition", POSITION, false);
        plugin.beforeQueryRefBd(query);
        // The export hook adds the current-version condition iscurrentversion = '0' to the first
        // filter.
        assertTrue(query.getFilters()[0].toString().contains("iscurrentversion = '0'"));
        kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs after = new kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs();
        fillAfter(after, "entryposition", POSITION, TplDownLoadRefBdDealSource.DROPDOWN_LIST);
        plugin.afterQueryRefBd(after);
        // The drop-down list source leaves one row, as in the single-entry export.
        assertEquals(1, after.getDatas().length);
    }

    /**
     * Used by both the import and export header tests. The entry's caption keys must be exactly
     * entryboid then entrydate, and the first caption's first format must be a
     * FieldHeaderWriterFormat whose comment starts with "1."; any other format type fails the
     * cast.
     */
    private static void assertBoidFirst(Map<String, List<KeyValue>> captions) {
        List<KeyValue> entryCaptions = captions.get(ENTRY);
        assertEquals(Arrays.asList("entryboid", "entrydate"), entryCaptions.stream().map(KeyValue::getKey).collect(Collectors.toList()));
        assertTrue(((kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat) entryCaptions.get(0).getFormats()[0])
                .getComment().startsWith("1."));
    }

    /**
     * Array form of the helper below. It wraps the array as a list, so each order is kept.
     */
    public static List<Object> pks(DynamicObject[] rows) {
        return pks(Arrays.asList(rows));
    }

    /**
     * Maps each row to its primary key in input order, so assertions also check the order of rows.
     */
    public static List<Object> pks(List<DynamicObject> rows) {
        return rows.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
