// Stand-in for the host platform: queries on one entity's rows of the in-memory data store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Filters rows held in memory by BusinessDataReader instead of querying the database as the
 * platform does, and evaluates only "=" and "in" conditions, throwing
 * UnsupportedOperationException for any other comparison that the platform's query accepts.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The rows matching every filter, with the selected fields ("id, enable").
     */
    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).collect(Collectors.toList());
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, fields);
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : BusinessDataReader.rows(entityName)) {
            if (Arrays.stream(filters).allMatch(filter -> matches(filter, row))) {
                result.add(BusinessDataReader.copy(row, type));
            }
        }
        return result;
    }

    /**
     * Evaluates the "=" and "in" conditions and their nests from left to right.
     */
    private static boolean matches(QFilter filter, DynamicObject row) {
        Object rowValue = row.get(filter.getProperty());
        Object value = filter.getValue();
        boolean result;
        if ("=".equals(filter.getCP())) {
            result = BusinessDataReader.sameValue(rowValue, value);
        } else if ("in".equals(filter.getCP())) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            result = values.stream().anyMatch(item -> BusinessDataReader.sameValue(rowValue, item));
        } else {
            throw new UnsupportedOperationException("condition not supported by the stand-in: " + filter);
        }
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            result = "AND".equals(nest.getOp()) ? result && matches(nest.getFilter(), row) : result || matches(nest.getFilter(), row);
        }
        return result;
    }
}
