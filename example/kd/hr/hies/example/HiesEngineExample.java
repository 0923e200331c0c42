/*
 * Plays the import/export engine for every plug-in of this project, on the stand-in platform in
 * stubs/: it registers a small sample, builds the event args the engine would pass, calls each
 * plug-in's hooks in the engine's order and prints what they produced under the plug-in's name.
 */
package kd.hr.hies.example;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.ext.hr.metadata.field.HRPositionField;
import kd.bos.ext.hr.metadata.field.HisModelBasedataField;
import kd.bos.form.FormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hies.common.constant.TplDownLoadRefBdDealSource;
import kd.hr.hies.common.dto.KeyValue;
import kd.hr.hies.common.dto.PluginContext;
import kd.hr.hies.formplugin.hismodel.HRHisModelImportStartPlugin;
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
import kd.hr.impt.business.templateConf.TemplateConfService;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterSortDataTempStoreArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hrmp.hies.multientry.common.dto.EntryImptBillData;
import kd.hrmp.hies.multientry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.multientry.common.plugin.expt.BeforeWriteDataEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs;

/**
 * Calls each plug-in hook directly with event args built by hand, one scenario per method, and
 * prints the results. The scenarios share only what registerSample stores (metadata, saved rows,
 * the template) and the static audit map that billAudit sets and then clears. Each scenario builds
 * its own args, so one scenario's output never feeds the next.
 */
public class HiesEngineExample {
    /** The history-model entity that is imported and exported, and its entry. */
    public static final String BILL = "hies_hisbill";
    /**
     * Used both as the entry's EntityType name and as the JSON key that holds entry rows in
     * multiEntryImport, and as a sheet key in captions.
     */
    public static final String ENTRY = "entryentity";
    /** The sequence history-model base data that its reference fields refer to. */
    public static final String HIS_BD = "hies_hisbd";
    /**
     * Registered with the same history-model columns as HIS_BD, but registerSample saves no rows
     * for it. Queries on position fields are shown the HIS_BD rows that fillAfter supplies.
     */
    public static final String POSITION = "hbpm_positionhr";
    /** A person F7 query entity, on the employee entity. */
    public static final String PERSON_QUERY = "hrpi_empposf7query";
    /**
     * Number of the import template saved at the end of registerSample. importContext puts it in
     * every import context, so a plug-in that reads field confs by template number finds these
     * four rows.
     */
    public static final String TPL = "tpl_hisbill";

    /**
     * registerSample must run first, because prop() and BusinessDataReader.rows read what it
     * registers. The later calls are independent of each other.
     */
    public static void main(String[] args) throws Exception {
        registerSample();
        standardPlugins();
        personPlugins();
        billAudit();
        hisModelImport();
        multiVersionImport();
        importStartForm();
        hisModelExport();
        multiEntryImport();
        multiEntryExport();
    }

    /**
     * Read and written only inside the synchronized registerSample. A second call, from main or
     * from another caller of this public method, returns without registering anything.
     */
    private static boolean registered;

    /**
     * Registers the sample in the stand-in, once: entity types, designer metadata, rows and a template.
     */
    public static synchronized void registerSample() {
        // The check and the set happen under the method's lock, so two threads cannot both get
        // past this point.
        if (registered) {
            return;
        }
        registered = true;
        // Both base data get boid to group versions, iscurrentversion, and the bsed/bsled
        // effective range that version matching works with.
        for (String baseData : new String[]{HIS_BD, POSITION}) {
            EntityMetadataCache.register(type(new MainEntityType(baseData), "id", "number", "name", "boid",
                    "iscurrentversion", "bsed", "bsled", "datastatus", "enable"));
        }
        // Kept in a variable because the person query entity at 134 is built on this type.
        MainEntityType employee = type(new MainEntityType("hrpi_employee"), "id", "number", "name", "bsed");
        EntityMetadataCache.register(employee);
        // Designer metadata for the employee, mapping designer field f_empbsed to property bsed.
        MetadataDao.register(new EntityMetadata("md_employee", "hrpi_employee", new Entity<Object, Object>("e_employee",
                "hrpi_employee", new EntityItem<Object>("f_empbsed", "bsed"))));
        // The query type declares only id, number and name. The candidate rows in personCandidates
        // set their other keys directly on each row.
        EntityMetadataCache.register(type(new QueryEntityType(PERSON_QUERY, employee), "id", "number", "name"));

        // The bill has the history-model columns plus status (read by the audit plug-in scenario)
        // and effdate, the date source for the position field.
        MainEntityType bill = type(new MainEntityType(BILL), "id", "number", "boid", "iscurrentversion", "bsed",
                "bsled", "status", "enable", "effdate");
        // The three reference properties differ in class (history-model basedata, position field,
        // plain basedata), and each points at a different base data entity.
        bill.addProperty(new HisModelBasedataProp("hisfield", "History field", HIS_BD));
        bill.addProperty(new PositionFieldProp("position", "Position", POSITION));
        bill.addProperty(new BasedataProp("person", "Person", PERSON_QUERY));
        // The entry has its own boid and date column, and a position field whose designer metadata
        // takes its date from entrydate.
        EntityType entry = type(new EntityType(ENTRY), "entryboid", "entrydate");
        entry.addProperty(new PositionFieldProp("entryposition", "Entry position", POSITION));
        // The result of addEntry is registered, so the entry type is reachable from the bill's
        // registered type.
        EntityMetadataCache.register(bill.addEntry(entry));

        // Designer metadata: the position fields take their date from effdate / entrydate.
        MetadataDao.register(new EntityMetadata("md_hisbill", BILL,
                new Entity<Object, Object>("e_main", BILL, new EntityItem<Object>("f_effdate", "effdate"),
                        new EntityItem<Object>("f_bsed", "bsed"),
                        new HisModelBasedataField("f_his", "hisfield", "f_effdate", "bd"),
                        new HRPositionField("f_pos", "position", "1", "f_effdate", "boid", false)),
                new EntryEntity("e_entry", ENTRY, new EntityItem<Object>("f_entryboid", "entryboid"),
                        new EntityItem<Object>("f_entrydate", "entrydate"),
                        new HRPositionField("f_entrypos", "entryposition", "1", "f_entrydate", "id", false))));

        // Versions of one business object (boid 1001), and current versions of the bill with enable.
        BusinessDataReader.save(
                row(HIS_BD, "id", 1001L, "boid", 1001L, "number", "HB01", "name", "Grade A", "iscurrentversion", "1",
                        "bsed", date("2024-01-01"), "bsled", date("2999-12-31")),
                row(HIS_BD, "id", 1002L, "boid", 1001L, "number", "HB01", "name", "Grade A", "iscurrentversion", "0",
                        "bsed", date("2020-01-01"), "bsled", date("2023-12-31")),
                row(BILL, "id", 5001L, "boid", 5001L, "iscurrentversion", "1", "enable", "10"),
                row(BILL, "id", 5002L, "boid", 5002L, "iscurrentversion", "1", "enable", "0"));

        // An import template: bsed and bsled are mandatory on the bill, bsled is not on the base data.
        DynamicObjectCollection confs = new DynamicObjectCollection();
        // Each fieldconf row names an entity, a field key and whether the field is mandatory. The
        // engine would read these from the template.
        confs.add(row("fieldconf", "entityid", BILL, "fieldkey", "bsed", "ismustinput", true));
        confs.add(row("fieldconf", "entityid", BILL, "fieldkey", "bsled", "ismustinput", true));
        // On the base data, bsed is mandatory but bsled is not, unlike on the bill.
        confs.add(row("fieldconf", "entityid", HIS_BD, "fieldkey", "bsed", "ismustinput", true));
        confs.add(row("fieldconf", "entityid", HIS_BD, "fieldkey", "bsled", "ismustinput", false));
        // The template row is found by its number, TPL, and carries the four confs as a
        // collection.
        BusinessDataReader.save(row(TemplateConfService.TPL_ENTITY, "number", TPL, "fieldconfs", confs));
    }

    /**
     * Four plug-ins that each only switch or read an engine option. The print after each call
     * shows the value the plug-in left.
     */
    private static void standardPlugins() {
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs();
        new DisableDataRulePermValidatorPlugin().beforeInitValidator(validatorArgs);
        // Prints each registered validator key next to what setValidatorRole() returns for it.
        print(DisableDataRulePermValidatorPlugin.class, "validators: " + validatorArgs.getValidators().entrySet().stream()
                .map(e -> e.getKey() + " -> role " + e.getValue().setValidatorRole()).collect(Collectors.toList()));

        AfterInitContextArgs initArgs = new AfterInitContextArgs();
        // Set to true first, so the printed value shows whether the plug-in turned pre-sorting
        // off.
        initArgs.setNeedPreSortData(true);
        new DisablePreSortInstorePlugin().afterInitContext(initArgs);
        print(DisablePreSortInstorePlugin.class, "needPreSortData: " + initArgs.isNeedPreSortData());
        // Reuses initArgs, so this plug-in sees the args as DisablePreSortInstorePlugin left them.
        new OneCusValidateMaxThreadPlugin().afterInitContext(initArgs);
        print(OneCusValidateMaxThreadPlugin.class, "cusValidateMaxThread: " + initArgs.getCusValidateMaxThread());

        AfterLoadStartPageEventArgs startPageArgs = new AfterLoadStartPageEventArgs();
        new HisModelShowUpdateStrategyPlugin().afterLoadStartPage(startPageArgs);
        print(HisModelShowUpdateStrategyPlugin.class, "enableSelectModelView: " + startPageArgs.isEnableSelectModelView());

        // Fully qualified because a class with the same simple name, from the kd.hr.impt package,
        // is already imported.
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs entryValidatorArgs =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeInitValidatorEventArgs();
        new EnableDataRuleValidatorPlugin().beforeInitValidator(entryValidatorArgs);
        print(EnableDataRuleValidatorPlugin.class, "enableDataRuleValidator: " + entryValidatorArgs.isEnableDataRuleValidator());
    }

    /**
     * Six person plug-ins, for single-entity and multi-entry import and export. Each gets the same
     * starting select fields, so any fields a plug-in adds or removes show up in its printed set.
     */
    private static void personPlugins() {
        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        query.setBaseDataName(PERSON_QUERY);
        // fields() returns a LinkedHashSet, so the printed order is insertion order with any added
        // fields after.
        query.setSelectFields(fields("id", "name", "status"));
        query.setContext(importContext("update"));
        HRPersonImptPlugin personImpt = new HRPersonImptPlugin();
        personImpt.beforeQueryRefBd(query);
        BeforeValidateEventArgs validate = new BeforeValidateEventArgs();
        validate.setContext(importContext("update"));
        // The same plug-in instance gets beforeValidate after beforeQueryRefBd, as the engine
        // orders them. Only validate's maps are printed for this call.
        personImpt.beforeValidate(validate);
        print(HRPersonImptPlugin.class, "select fields: " + query.getSelectFields(),
                "f7ExtUniqueValMap: " + validate.getF7ExtUniqueValMap(), "f7ExtFieldUseKeyMap: " + validate.getF7ExtFieldUseKeyMap());

        // Fresh args for the uniqueness plug-in: an import call on the bill's person property,
        // starting from id and number.
        query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        query.setImportInvoke(true);
        query.setBaseDataName(PERSON_QUERY);
        query.setProp(prop(BILL, "person"));
        query.setSelectFields(fields("id", "number"));
        HRPersonUniquePlugin unique = new HRPersonUniquePlugin();
        unique.beforeQueryRefBd(query);
        // Fully qualified because the imported AfterF7MatchedEventArgs is the multi-entry one.
        kd.hr.impt.common.plugin.AfterF7MatchedEventArgs matched = new kd.hr.impt.common.plugin.AfterF7MatchedEventArgs();
        matched.setEntityId(BILL);
        matched.setFieldId("person");
        matched.setProp(prop(BILL, "person"));
        // Three candidates, 3001 to 3003. The printed id of the first remaining row shows which
        // candidate the plug-in put or left first.
        matched.setBaseDataDys(personCandidates());
        unique.afterF7Matched(matched);
        print(HRPersonUniquePlugin.class, "select fields: " + query.getSelectFields(),
                "chosen record: " + matched.getBaseDataDys().get(0).get("id"));

        // The export package has its own args class, so it cannot share the import args above.
        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs exptQuery = new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs();
        exptQuery.setBaseDataName(PERSON_QUERY);
        exptQuery.setSelectFields(fields("id", "name", "status"));
        new HRPersonExptPlugin().beforeQueryRefBd(exptQuery);
        print(HRPersonExptPlugin.class, "select fields: " + exptQuery.getSelectFields());

        // One PluginContext is passed to the entry import query, the entry validate and the entry
        // export query. Anything a plug-in stores in it during one call is visible in the later
        // ones.
        PluginContext pluginContext = new PluginContext();
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs entryQuery =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        entryQuery.setBaseDataName(PERSON_QUERY);
        entryQuery.setPluginContext(pluginContext);
        entryQuery.setSelectFields(fields("id", "name", "status"));
        HRPersonEntryImptPlugin entryImpt = new HRPersonEntryImptPlugin();
        entryImpt.beforeQueryRefBd(entryQuery);
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs entryValidate =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs();
        entryValidate.setEntityId(BILL);
        entryValidate.setPluginContext(pluginContext);
        entryImpt.beforeValidate(entryValidate);
        print(HRPersonEntryImptPlugin.class, "select fields: " + entryQuery.getSelectFields(),
                "f7ExtUniqueValMap: " + entryValidate.getF7ExtUniqueValMap(), "f7ExtFieldUseKeyMap: " + entryValidate.getF7ExtFieldUseKeyMap());

        // New args without a PluginContext, as an import call on the person property, mirroring
        // the single-entity uniqueness case above.
        entryQuery = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        entryQuery.setImportInvoke(true);
        entryQuery.setBaseDataName(PERSON_QUERY);
        entryQuery.setProp(prop(BILL, "person"));
        entryQuery.setSelectFields(fields("id", "number"));
        HRPersonUniqueEntryPlugin uniqueEntry = new HRPersonUniqueEntryPlugin();
        uniqueEntry.beforeQueryRefBd(entryQuery);
        AfterF7MatchedEventArgs entryMatched = new AfterF7MatchedEventArgs();
        entryMatched.setEntityId(BILL);
        entryMatched.setFieldId("person");
        entryMatched.setProp(prop(BILL, "person"));
        entryMatched.setBaseDataDys(personCandidates());
        uniqueEntry.afterF7Matched(entryMatched);
        print(HRPersonUniqueEntryPlugin.class, "select fields: " + entryQuery.getSelectFields(),
                "chosen record: " + entryMatched.getBaseDataDys().get(0).get("id"));

        // Starts from id and name only, unlike the other person queries, which start with status
        // as well.
        kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs entryExptQuery =
                new kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs();
        entryExptQuery.setBaseDataName(PERSON_QUERY);
        entryExptQuery.setPluginContext(pluginContext);
        entryExptQuery.setSelectFields(fields("id", "name"));
        new HRPersonEntryExptPlugin().beforeQueryRefBd(entryExptQuery);
        print(HRPersonEntryExptPlugin.class, "select fields: " + entryExptQuery.getSelectFields());
    }

    /**
     * Two primary, latest assignments of one person; only 3002 has the employee's assignment.
     */
    public static List<DynamicObject> personCandidates() {
        // The candidates differ in isprimary, assignment.id and createtime. Keys with dots are set
        // as flat property names on each row.
        List<DynamicObject> candidates = new ArrayList<>();
        // Months come from id - 3000, giving "2024-01-01" to "2024-03-01". The string building
        // only yields a valid date for single-digit months.
        for (long id = 3001; id <= 3003; id++) {
            // For id 3002: isprimary is true, assignment.id is "88" (equal to
            // employee.assignment.id), and createtime is 2024-02-01. For 3003, isprimary is false.
            candidates.add(row(PERSON_QUERY, "id", id, "isprimary", id != 3003, "isdeleted", false,
                    "islatestrecord", true, "empstage.id", "7", "hrpi_assignment.empstage.id", "7",
                    "employee.assignment.id", "88", "assignment.id", id == 3002 ? "88" : "99",
                    "createtime", date("2024-0" + (id - 3000) + "-01")));
        }
        // Returns a new mutable list on each call, so the two plug-ins that get it never see each
        // other's changes.
        return candidates;
    }

    /**
     * Bill rows with status C, A, C go through the audit plug-in, with the audit flag for the bill
     * turned on only for these two calls.
     */
    private static void billAudit() {
        // The flag is removed at 303, so no later scenario sees audit enabled for the bill.
        HRBaseDataConfigUtil.AUDIT.put(BILL, true);
        AfterConvertDynamicObjectsEventArgs convert = new AfterConvertDynamicObjectsEventArgs();
        Map<String, DynamicObject[]> groups = new HashMap<>();
        groups.put("default", new DynamicObject[]{row(BILL, "id", 1L, "status", "C"), row(BILL, "id", 2L, "status", "A"),
                row(BILL, "id", 3L, "status", "C")});
        convert.setDynamicObjects(groups);
        HisModelBillAuditPlugin plugin = new HisModelBillAuditPlugin();
        plugin.afterConvertDynamicObjects(convert);
        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs();
        call.setGroupName("confirmchange");
        // Takes whatever the convert hook put under "confirmchange". If the plug-in made no such
        // group, this is null.
        call.setDynamicObjects(convert.getDynamicObjects().get("confirmchange"));
        // A LinkedHashMap, so effectImmediate is printed for confirmchange first, then audit.
        Map<String, OperateOption> options = new LinkedHashMap<>();
        options.put("confirmchange", new OperateOption());
        options.put("audit", new OperateOption());
        call.setOperateOptions(options);
        plugin.beforeCallOperation(call);
        HRBaseDataConfigUtil.AUDIT.remove(BILL);
        // Prints the pks of each group after conversion, and the effectImmediate variable of each
        // operate option.
        print(HisModelBillAuditPlugin.class, "groups: " + ids(convert.getDynamicObjects()),
                "effectImmediate: " + options.entrySet().stream().map(e -> e.getKey() + "="
                        + e.getValue().getVariableValue("effectImmediate")).collect(Collectors.toList()));
    }

    /**
     * One plug-in instance gets eight hooks in engine order, from afterInitContext through
     * afterF7Matched. Any state the plug-in keeps between hooks is therefore exercised as in a
     * real run. Every context is an "updateandnew" import.
     */
    private static void hisModelImport() {
        HisModelComHRImptPlugin plugin = new HisModelComHRImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(importContext("updateandnew"));
        plugin.afterInitContext(init);
        BeforeValidateEventArgs validate = new BeforeValidateEventArgs();
        validate.setContext(importContext("updateandnew"));
        plugin.beforeValidate(validate);

        // Two imported bills refer to HB01 on different dates.
        List<ImportBillData> bills = Arrays.asList(bill("update", 1, "hisfield", "HB01", "bsed", "2021-06-01"),
                bill("update", 2, "hisfield", "HB01", "bsed", "2024-03-01"));
        // The query on the history field is an import call. Its bill list and source conditions
        // describe the two bills.
        kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs();
        fillQuery(query, "hisfield", HIS_BD, true);
        query.setBillDataList(bills);
        // One source condition per bill: "data" is the bill's JSON text and "val" is
        // {number=HB01}.
        query.setSourceCondition(bills.stream().map(b -> condition(b.toString(), "number", "HB01")).collect(Collectors.toList()));
        plugin.beforeQueryRefBd(query);
        kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs after = new kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs();
        // A null source means an import lookup rather than an export drop-down.
        fillAfter(after, "hisfield", HIS_BD, null);
        plugin.afterQueryRefBd(after);

        AfterConvertDynamicObjectsEventArgs convert = new AfterConvertDynamicObjectsEventArgs();
        convert.setContext(importContext("updateandnew"));
        Map<String, DynamicObject[]> groups = new HashMap<>();
        // 5001 and 5002 are saved as current versions (enable "10" and "0"), while 5003 was never
        // saved. The bill datas pair them with update, update and new.
        groups.put("default", new DynamicObject[]{row(BILL, "id", 5001L), row(BILL, "id", 5002L), row(BILL, "id", 5003L)});
        convert.setDynamicObjects(groups);
        convert.setImportBillDatas(Arrays.asList(bill("update", 1), bill("update", 2), bill("new", 3)));
        plugin.afterConvertDynamicObjects(convert);

        BeforeCallOperationEventArgs call = new BeforeCallOperationEventArgs();
        call.setContext(importContext("updateandnew"));
        call.setGroupName("confirmchange");
        // Uses the group the convert hook produced under "confirmchange", which may be null if it
        // made none.
        call.setDynamicObjects(convert.getDynamicObjects().get("confirmchange"));
        Map<String, String> submitOps = new HashMap<>();
        // Maps submit to save. It is printed afterwards to show any entries the plug-in changed.
        submitOps.put("submit", "save");
        call.setSubmitOPs(submitOps);
        plugin.beforeCallOperation(call);

        AfterCallOperationEventArgs called = new AfterCallOperationEventArgs();
        // Takes the "save" group from the convert result.
        called.setDynamicObjects(convert.getDynamicObjects().get("save"));
        OperationResult result = new OperationResult();
        // Includes a duplicate 5003 and 9999, which matches no object. The list is a mutable
        // ArrayList, so the plug-in can remove or add ids.
        result.setSuccessPkIds(new ArrayList<>(Arrays.asList(5001L, 5003L, 5003L, 9999L)));
        called.setResult(result);
        plugin.afterCallOperation(called);

        kd.hr.impt.common.plugin.AfterF7MatchedEventArgs matched = new kd.hr.impt.common.plugin.AfterF7MatchedEventArgs();
        matched.setProp(prop(BILL, "hisfield"));
        // The key is a number and a date. Among the versionsByRange entries, 2024-03-01 falls
        // within the 2024-01-01 to 2999-12-31 version (id 1001), not the 2020 to 2023 one (id
        // 1002).
        matched.setCurrentF7Key("HB01,2024-03-01");
        matched.setF7QueryDataMap(versionsByRange());
        plugin.afterF7Matched(matched);
        print(HisModelComHRImptPlugin.class, "callopStandExpense: " + init.getCallopStandExpense(),
                "f7ExtUniqueValMap: " + validate.getF7ExtUniqueValMap(), "f7ExtUniqueValFieldMap: " + validate.getF7ExtUniqueValFieldMap(),
                "filters: " + Arrays.toString(query.getFilters()), "select fields: " + query.getSelectFields(),
                "reloaded: " + ids(after.getDatas()) + ", addNewPkids: " + after.getAddNewPkids(),
                "groups: " + ids(convert.getDynamicObjects()), "submitOPs: " + submitOps,
                "successPkIds: " + result.getSuccessPkIds(), "matched version: " + ids(matched.getBaseDataDys().toArray(new DynamicObject[0])));
    }

    /**
     * The multi-version plug-in under a "new" import: its init flags, then the sorting of
     * pre-sorted rows into rounds by number.
     */
    private static void multiVersionImport() {
        HisModelMultiVersionImptPlugin plugin = new HisModelMultiVersionImptPlugin();
        AfterInitContextArgs init = new AfterInitContextArgs();
        init.setContext(importContext("new"));
        plugin.afterInitContext(init);

        // B001: two contiguous versions; B002: overlapping versions; B003: one version.
        AfterSortDataTempStoreArgs sort = sortArgs(new String[][]{{"B001", "2020-01-01", "2023-12-31"},
                {"B002", "2022-01-01", "2023-06-30"}, {"B001", "2024-01-01", "2999-12-31"},
                {"B002", "2023-01-01", "2999-12-31"}, {"B003", "2021-01-01", "2999-12-31"}});
        // Rows sit at seq 0 to 4, which are source rows 2 to 6. B001 is at seq 0 and 2, with the
        // end 2023-12-31 followed by the start 2024-01-01. B002 is at seq 1 and 3, overlapping
        // from 2023-01-01 to 2023-06-30.
        plugin.afterSortDataTempStore(sort);
        // Prints the two init flags, the entities excluded from custom pre-sort, the sort result
        // and each row log on its own line.
        print(HisModelMultiVersionImptPlugin.class, "needPreSortData: " + init.isNeedPreSortData()
                        + ", disableRepeatDataValidator: " + init.isDisableRepeatDataValidator(),
                "excluded entities: " + init.getCustomPreSortParam().getExcludeEntity(),
                "rounds of seq: " + sort.getSortResult(), "row logs: " + sort.getImportLog().getRowLogs().stream()
                        .map(Object::toString).collect(Collectors.joining("\n    ", "\n    ", "")));
    }

    /**
     * The engine's pre-sorted rows of the bill (number, bsed, bsled[, "update"]), one sheet, keyed by
     * number; the source rows start at 2.
     */
    public static AfterSortDataTempStoreArgs sortArgs(String[][] data) {
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            Map<String, Object> values = new HashMap<>();
            // seq is the row's position in the input array, starting at 0.
            values.put("seq", i);
            // Each row's data is a one-row bill's JSON text, with index i + 2. For example,
            // {"B001","2020-01-01","2023-12-31"} at i = 0 becomes row 2 with number B001.
            values.put("data", bill("new", i + 2, "number", data[i][0], "bsed", data[i][1], "bsled", data[i][2]).toString());
            // Only the presence of a fourth element counts, so any fourth string marks the row as
            // an update.
            values.put("is_update", data[i].length > 3);
            rows.add(new Row(values));
        }
        AfterSortDataTempStoreArgs sort = new AfterSortDataTempStoreArgs();
        // All rows go into one DataSet named sheet1, and the bill is mapped to that sheet.
        sort.setDatas(Collections.singletonMap("sheet1", new DataSet(rows)));
        sort.setEntitySheetMap(Collections.singletonMap(BILL, "sheet1"));
        // The number field alone is the bill's unique key, so rows group by number.
        sort.setFieldUniqueKeyListMap(Collections.singletonMap(BILL, Arrays.asList("number")));
        // A fresh log, whose row logs the caller prints after the hook.
        sort.setImportLog(new ImportLog());
        return sort;
    }

    /**
     * The import start form with its controls, the plug-in attached, and the operation type set.
     */
    public static FormView startForm(String optype) {
        FormView view = new FormView();
        view.addControl(new Button("btndownstep")).addControl(new Button("btnupstep")).addControl(new Button("btnstart"))
                .addControl(new Button("btnreupload")).addControl(new AttachmentPanel("fileupload"));
        view.addPlugin(new HRHisModelImportStartPlugin());
        view.getModel().setValue("optype", optype);
        return view;
    }

    private static void importStartForm() {
        // Starts as an update import with extparam holding {"a":1}, then steps through the form.
        FormView view = startForm("update");
        view.getModel().setValue("extparam", "{\"a\":1}");
        view.getControl("btndownstep").click();
        view.getControl("btnstart").click();
        // extparam is read right after updatetype becomes "1", because the later steps may change
        // it again.
        view.getModel().setValue("updatetype", "1");
        String afterChange = (String) view.getModel().getValue("extparam");
        // Switching to a new import, stepping back and forward, then uploading gives the second
        // extparam value printed below.
        view.getModel().setValue("optype", "new");
        view.getControl("btnupstep").click();
        view.getControl("btndownstep").click();
        view.getControl("fileupload").upload();
        print(HRHisModelImportStartPlugin.class, "visible: " + view.getVisibleStates(), "enabled: " + view.getEnableStates(),
                "notifications: " + view.getNotifications(), "extparam after updatetype 1: " + afterChange,
                "extparam after a new-import upload: " + view.getModel().getValue("extparam"));
    }

    /**
     * A non-import (export) query on the position field, then an after-query with the drop-down
     * list source, whose rows are printed as "number;name".
     */
    private static void hisModelExport() {
        HisModelComHRExptPlugin plugin = new HisModelComHRExptPlugin();
        kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs query = new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs();
        fillQuery(query, "position", POSITION, false);
        plugin.beforeQueryRefBd(query);
        kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs after = new kd.hr.expt.common.plugin.AfterQueryRefBdEventArgs();
        fillAfter(after, "position", POSITION, TplDownLoadRefBdDealSource.DROPDOWN_LIST);
        plugin.afterQueryRefBd(after);
        print(HisModelComHRExptPlugin.class, "filters: " + Arrays.toString(query.getFilters()),
                "drop-down rows: " + Arrays.stream(after.getDatas()).map(d -> d.getString("number") + ";" + d.getString("name"))
                        .collect(Collectors.toList()));
    }

    /**
     * The multi-entry import plug-in on the bill's entry: header creation, init, validation,
     * reference query and F7 match, in that order on one instance.
     */
    private static void multiEntryImport() {
        HisModelMultiEntryComHRImptPlugin plugin = new HisModelMultiEntryComHRImptPlugin();
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs header =
                new kd.hrmp.hies.multientry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs();
        header.setEntityId(BILL);
        header.setEntryKey(ENTRY);
        header.setHeaderWriterFormats(captions());
        plugin.beforeCreateHeaderColumn(header);
        kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs init = new kd.hrmp.hies.multientry.common.plugin.impt.AfterInitContextArgs();
        init.setEntityId(BILL);
        init.setEntryKey(ENTRY);
        // Mutable map and list, so the plug-in can add unique fields for the bill or the entry.
        init.setUniqueFields(new HashMap<>(Collections.singletonMap(BILL, new ArrayList<>(Arrays.asList("number")))));
        plugin.afterInitContext(init);
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs validate = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeValidateEventArgs();
        validate.setEntityId(BILL);
        validate.setEntryKey(ENTRY);
        plugin.beforeValidate(validate);

        // One bill with two entry rows that refer to position P01 on two dates.
        JSONArray entryRows = new JSONArray();
        // Both entry rows refer to P01 but on dates that lie in different version ranges.
        entryRows.add(json("entryposition", "P01", "entrydate", "2021-05-01"));
        entryRows.add(json("entryposition", "P01", "entrydate", "2024-05-01"));
        EntryImptBillData bill = new EntryImptBillData();
        // The bill data nests the rows under the entry key, e.g. {"entryentity":[{...},{...}]}.
        bill.setData(json(ENTRY, entryRows));
        kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs();
        fillQuery(query, "entryposition", POSITION, true);
        query.setBillDataList(Arrays.asList(bill));
        // One source condition per entry row, not per bill, each carrying the row's JSON text.
        query.setSourceCondition(entryRows.stream().map(r -> condition(r.toString(), "number", "P01")).collect(Collectors.toList()));
        plugin.beforeQueryRefBd(query);
        kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs after = new kd.hrmp.hies.multientry.common.plugin.impt.AfterQueryRefBdEventArgs();
        fillAfter(after, "entryposition", POSITION, null);
        plugin.afterQueryRefBd(after);
        AfterF7MatchedEventArgs matched = new AfterF7MatchedEventArgs();
        matched.setProp(prop(BILL, "entryposition"));
        // The key uses HB01 because versionsByRange is built from HIS_BD rows. 2021-05-01 lies
        // within the 2020-01-01 to 2023-12-31 version (id 1002).
        matched.setCurrentF7Key("HB01,2021-05-01");
        matched.setF7QueryDataMap(versionsByRange());
        plugin.afterF7Matched(matched);
        print(HisModelMultiEntryComHRImptPlugin.class, "header: " + captionsText(header.getHeaderWriterFormats()),
                "uniqueFields: " + init.getUniqueFields(), "f7ExtUniqueValMap: " + validate.getF7ExtUniqueValMap(),
                "f7ExtUniqueValFieldMap: " + validate.getF7ExtUniqueValFieldMap(), "filters: " + Arrays.toString(query.getFilters()),
                "rows after query: " + ids(after.getDatas()), "matched version: " + ids(matched.getBaseDataDys().toArray(new DynamicObject[0])));
    }

    /**
     * The multi-entry export plug-in: header captions, rewriting of row cells before writing, and
     * the reference query with its drop-down rows.
     */
    private static void multiEntryExport() {
        HisModelMultiEntryComHRExptPlugin plugin = new HisModelMultiEntryComHRExptPlugin();
        BeforeCreateHeaderColumnEventArgs header = new BeforeCreateHeaderColumnEventArgs();
        header.setEntityId(BILL);
        header.setEntryKey(ENTRY);
        header.setFieldCaptions(captions());
        plugin.beforeCreateHeaderColumn(header);
        BeforeWriteDataEventArgs write = new BeforeWriteDataEventArgs();
        List<Map<String, Object>> rows = new ArrayList<>();
        // One row with a real boid, 7001, and one with boid "0". The printed boid cell shows how
        // each is written.
        for (String boid : new String[]{"7001", "0"}) {
            Map<String, Object> cells = new LinkedHashMap<>();
            // Each cell is a mutable map holding "val", so the plug-in can change values in place.
            // entrydate is the only cell given.
            cells.put("entrydate", new HashMap<>(Collections.singletonMap("val", "2024-01-01")));
            Map<String, Object> row = new HashMap<>();
            // "obj" is the entry row the cells belong to, carrying entryboid as a string.
            row.put("obj", row(ENTRY, "entryboid", boid));
            row.put("cells", cells);
            rows.add(row);
        }
        write.setRows(rows);
        plugin.beforeWriteData(write);
        kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs query = new kd.hrmp.hies.multientry.common.plugin.expt.BeforeQueryRefBdEventArgs();
        fillQuery(query, "entryposition", POSITION, false);
        plugin.beforeQueryRefBd(query);
        kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs after = new kd.hrmp.hies.multientry.common.plugin.expt.AfterQueryRefBdEventArgs();
        fillAfter(after, "entryposition", POSITION, TplDownLoadRefBdDealSource.DROPDOWN_LIST);
        plugin.afterQueryRefBd(after);
        // Expects the plug-in to have added an entryboidext cell with a "val" entry. If it did
        // not, the lookup yields null and the print throws.
        print(HisModelMultiEntryComHRExptPlugin.class, "header: " + captionsText(header.getFieldCaptions()),
                "cells: " + rows.stream().map(r -> ((Map<?, ?>) r.get("cells")).keySet() + " boid cell "
                        + ((Map<?, ?>) ((Map<?, ?>) r.get("cells")).get("entryboidext")).get("val")).collect(Collectors.toList()),
                "filters: " + Arrays.toString(query.getFilters()), "drop-down rows: " + ids(after.getDatas()));
    }

    /**
     * The entity ids list the bill first, then the employee. The template number ties the context
     * to the saved field confs.
     */
    public static ImptPluginContext importContext(String importType) {
        ImptPluginContext context = new ImptPluginContext();
        context.setAllEntityId(new LinkedHashSet<>(Arrays.asList(BILL, "hrpi_employee")));
        context.setImporttype(importType);
        context.setTplNumber(TPL);
        return context;
    }

    /** The engine's query on a reference field: current versions of two numbers, enabled. */
    public static void fillQuery(kd.hr.hies.common.plugin.BaseBeforeQueryRefBdEventArgs query, String field, String baseData, boolean importInvoke) {
        query.setEntityId(BILL);
        query.setFieldId(field);
        query.setBaseDataName(baseData);
        query.setProp(prop(BILL, field));
        query.setImportInvoke(importInvoke);
        query.setSelectFields(fields("id", "number", "name"));
        query.setFilters(new QFilter[]{new QFilter("number", "in", Arrays.asList("HB01", "P01"))
                .and(new QFilter("iscurrentversion", "=", '1')), new QFilter("enable", "=", "1")});
    }

    /** What the query found: both versions of HB01, and a second row with the same number and name. */
    public static void fillAfter(kd.hr.hies.common.plugin.BaseAfterQueryRefBdEventArgs after, String field, String baseData, String source) {
        after.setEntityId(BILL);
        after.setFieldId(field);
        after.setBaseDataName(baseData);
        after.setProp(prop(BILL, field));
        after.setSource(source);
        after.setDatas(BusinessDataReader.rows(HIS_BD).toArray(new DynamicObject[0]));
    }

    /**
     * Each key is number, bsed and bsled joined by commas, and each value is a one-element list. A
     * LinkedHashMap keeps the order in which the rows were read. Two versions with the same number
     * and range would share a key, and the later one would be kept.
     */
    public static Map<Object, List<DynamicObject>> versionsByRange() {
        Map<Object, List<DynamicObject>> map = new LinkedHashMap<>();
        for (DynamicObject version : BusinessDataReader.rows(HIS_BD)) {
            map.put(version.getString("number") + "," + HRDateTimeUtils.formatDate(version.getDate("bsed")) + ","
                    + HRDateTimeUtils.formatDate(version.getDate("bsled")), Arrays.asList(version));
        }
        return map;
    }

    /**
     * Captions keyed by sheet: the bill's number at index 0, and the entry's id and date at 0 and
     * 1. The lists are ArrayList copies, so plug-ins can add or remove captions.
     */
    public static Map<String, List<KeyValue>> captions() {
        Map<String, List<KeyValue>> captions = new LinkedHashMap<>();
        captions.put(BILL, new ArrayList<>(Arrays.asList(new KeyValue("number", "Number", null, 0))));
        captions.put(ENTRY, new ArrayList<>(Arrays.asList(new KeyValue("entryid", "Entry id", null, 0),
                new KeyValue("entrydate", "Entry date", null, 1))));
        return captions;
    }

    /** Each sheet's captions, then the comment of the first caption that has one. */
    private static String captionsText(Map<String, List<KeyValue>> captions) {
        return captions.entrySet().stream().map(e -> e.getKey() + " " + e.getValue().stream()
                .map(kv -> kv.getKey() + " '" + kv.getValue() + "'").collect(Collectors.toList())).collect(Collectors.joining(", "))
                + "\n  comment: " + captions.values().stream().flatMap(List::stream).filter(kv -> kv.getFormats() != null)
                .map(kv -> ((FieldHeaderWriterFormat) kv.getFormats()[0]).getComment().replace("\n", " ")).findFirst().orElse("none");
    }

    /**
     * Start and end index are equal, so each bill covers one source row. For example,
     * bill("update", 1, "hisfield", "HB01", "bsed", "2021-06-01") holds
     * {"hies_hisbill":{"hisfield":"HB01","bsed":"2021-06-01"}} for row 1.
     */
    public static ImportBillData bill(String opType, int index, Object... keyValues) {
        ImportBillData bill = new ImportBillData();
        bill.setOpType(opType);
        bill.setStartIndex(index);
        bill.setEndIndex(index);
        bill.setData(json(BILL, json(keyValues)));
        return bill;
    }

    /**
     * The shape of a source condition: the row's JSON text under "data", and a one-entry map of
     * field to value under "val".
     */
    public static Map<String, Object> condition(String data, String key, Object value) {
        Map<String, Object> condition = new HashMap<>();
        condition.put("data", data);
        condition.put("val", Collections.singletonMap(key, value));
        return condition;
    }

    /**
     * Reads arguments as key/value pairs. An odd count runs past the end of the array, and a
     * non-String key fails the cast. The LinkedHashMap keeps keys in the given order when printed.
     */
    public static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < keyValues.length; i += 2) {
            json.put((String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    /**
     * Adds one property per name and returns the same instance with its own type, so the result
     * can take further addProperty calls or be registered.
     */
    public static <T extends DynamicObjectType> T type(T type, String... fields) {
        for (String field : fields) {
            type.addProperty(new DynamicProperty(field, field));
        }
        return type;
    }

    /**
     * Works only for entities registered in registerSample; the property is looked up by field
     * name on the registered type.
     */
    public static kd.bos.dataentity.metadata.IDataEntityProperty prop(String entity, String field) {
        return EntityMetadataCache.getDataEntityType(entity).getProperty(field);
    }

    /**
     * Each row gets a new DynamicObjectType named after the entity, not the registered type, so
     * any key can be set. Pairs work as in json().
     */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    public static LinkedHashSet<String> fields(String... fields) {
        return new LinkedHashSet<>(Arrays.asList(fields));
    }

    /**
     * Wraps the checked ParseException so callers building rows inline need no throws clause.
     */
    public static Date date(String text) {
        try {
            return HRDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Produces "group=[pks]" per group, joined with ", ". With a HashMap the group order is not
     * fixed.
     */
    private static String ids(Map<String, DynamicObject[]> groups) {
        return groups.entrySet().stream().map(e -> e.getKey() + "=" + ids(e.getValue())).collect(Collectors.joining(", "));
    }

    private static List<Object> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * A header line with the plug-in's simple name, then each line indented by two spaces.
     */
    private static void print(Class<?> plugin, String... lines) {
        System.out.println("== " + plugin.getSimpleName());
        Arrays.stream(lines).forEach(line -> System.out.println("  " + line));
    }
}
