// Stand-in for the host platform: the person-information entities.
package kd.hr.hies.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.ext.hr.metadata.prop.IQueryProp;

public class HRPersonUtil {
    private static final Set<String> EMPLOYEE_ENTITIES = new HashSet<>(Arrays.asList("hrpi_employee"));
    private static final Set<String> PERSON_ENTITIES = new HashSet<>(Arrays.asList("hrpi_employee", "hrpi_person",
            "hrpi_empposf7query", "hsbs_empposf7query", "hrpi_assignmentf7query", "hsbs_assignmentquery"));

    public static boolean isHRPersonEntity(String entityName) {
        return PERSON_ENTITIES.contains(entityName);
    }

    public static boolean isHRPersonEmployeeEntity(String entityName) {
        return EMPLOYEE_ENTITIES.contains(entityName);
    }

    /**
     * The field refers to a person entity.
     */
    public static boolean isHRPersonField(String fieldId, Map<String, IDataEntityProperty> fields) {
        IDataEntityProperty property = fields.get(fieldId);
        return property instanceof IQueryProp && isHRPersonEntity(((IQueryProp) property).getBaseEntityId());
    }
}
