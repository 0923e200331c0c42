/*
 * Narrows person lookups in a single-entity import down to one record. Before the query, it adds
 * the columns that HrPersonPluginUtil chooses for the entity kind. After F7 matching, it swaps the
 * candidate list for the single record the helper selects. The selection depends on the columns
 * added by the first hook.
 */
package kd.hr.hies.formplugin.hrperson;

import java.util.LinkedHashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public final class HRPersonUniquePlugin extends HRDataBaseList implements HRImportPlugin {
    private static final Log log = LogFactory.getLog(HRPersonUniquePlugin.class);
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        // The result is null outside import or for a non-person entity, and it is empty for a
        // person entity kind with no rules.
        LinkedHashSet<String> addFields = HrPersonPluginUtil.getUniqueF7SelectFields(args.isImportInvoke(),args.getBaseDataName(),args.getProp());
        // Null and empty are both treated as "nothing to add".
        if(ObjectUtils.isEmpty(addFields)){
            return;
        }
        args.getSelectFields().addAll(addFields);
    }
    @Override
    public void afterF7Matched(AfterF7MatchedEventArgs args) {
        // A null result means there are no candidates or the field is not a person field, so the
        // list is kept.
        DynamicObject uniqueF7Data = HrPersonPluginUtil.getUniqueF7Data(args.getBaseDataDys(),args.getEntityId(),args.getFieldId(),args.getProp());
        if(uniqueF7Data==null){
            return;
        }
        // The list is cleared before the add so that it holds exactly the chosen record.
        args.getBaseDataDys().clear();
        args.getBaseDataDys().add(uniqueF7Data);
    }
}
