// Stand-in for the host platform: the import templates, stored as rows of TPL_ENTITY.
package kd.hr.impt.business.templateConf;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;

public class TemplateConfService {
    /**
     * The entity whose stored rows are the import templates (number, fieldconfs).
     */
    public static final String TPL_ENTITY = "hies_impttpl";

    public static DynamicObject[] getTplByNumber(String number) {
        return BusinessDataReader.rows(TPL_ENTITY).stream()
                .filter(tpl -> number.equals(tpl.getString("number")))
                .toArray(DynamicObject[]::new);
    }
}
