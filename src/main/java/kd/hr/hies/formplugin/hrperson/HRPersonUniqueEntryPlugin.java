/*
 * Narrows person lookups in a multi-entry import down to one record. Before the query, it adds the
 * columns that HrPersonPluginUtil chooses for the referenced entity kind. After F7 matching, it
 * replaces the list of candidates with the single record the helper picks. The second hook relies
 * on the first, because the selection rules read the columns added there.
 */
package kd.hr.hies.formplugin.hrperson;

import java.util.LinkedHashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hies.multientry.common.plugin.impt.AfterF7MatchedEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.multientry.common.plugin.impt.HREntryImportPlugin;

public class HRPersonUniqueEntryPlugin extends HRDataBaseEdit implements HREntryImportPlugin {
    private static final Log log = LogFactory.getLog(HRPersonImptPlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // The helper returns null when the call was not invoked from import or the entity is not a
        // person entity. It returns an empty set for a person entity kind it has no columns for.
        LinkedHashSet<String> addFields = HrPersonPluginUtil.getUniqueF7SelectFields(args.isImportInvoke(),args.getBaseDataName(),args.getProp());
        // This check covers both null and empty, so nothing is added in either case.
        if(ObjectUtils.isEmpty(addFields)){
            return;
        }
        args.getSelectFields().addAll(addFields);
    }
    @Override
    public void afterF7Matched(AfterF7MatchedEventArgs args) {
        // The helper returns null when there are no candidates or the field is not a person field.
        // In that case the matched list stays as it was.
        DynamicObject uniqueF7Data = HrPersonPluginUtil.getUniqueF7Data(args.getBaseDataDys(),args.getEntityId(),args.getFieldId(),args.getProp());
        if(uniqueF7Data==null){
            return;
        }
        // Clearing the list and then adding the chosen record leaves exactly one candidate, and
        // that record is what gets bound to the field.
        args.getBaseDataDys().clear();
        args.getBaseDataDys().add(uniqueF7Data);
    }
}
