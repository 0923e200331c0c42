// Stand-in for the host platform: the in-memory data store, rows by entity name, saved by the host.
package kd.bos.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BusinessDataReader {
    private static final Map<String, List<DynamicObject>> ROWS = new ConcurrentHashMap<>();

    /**
     * Host side: saves rows into the store, under the name of each row's entity type.
     */
    public static void save(DynamicObject... rows) {
        for (DynamicObject row : rows) {
            ROWS.computeIfAbsent(row.getDataEntityType().getName(), k -> new ArrayList<>()).add(row);
        }
    }

    /**
     * The stored rows of an entity.
     */
    public static List<DynamicObject> rows(String entityName) {
        return ROWS.getOrDefault(entityName, new ArrayList<>());
    }

    /**
     * The stored rows of type's entity whose pk is one of pks, holding just type's fields.
     */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
        List<Object> pkList = Arrays.asList(pks);
        return rows(type.getName()).stream()
                .filter(row -> pkList.stream().anyMatch(pk -> sameValue(pk, row.getPkValue())))
                .map(row -> copy(row, type))
                .toArray(DynamicObject[]::new);
    }

    /**
     * A row of the given type, with the row's values of that type's fields.
     */
    public static DynamicObject copy(DynamicObject row, DynamicObjectType type) {
        DynamicObject result = new DynamicObject(type);
        type.getProperties().keySet().forEach(name -> result.set(name, row.get(name)));
        return result;
    }

    /**
     * Equal, or equal once both are written as text (1L and "1", '1' and "1").
     */
    public static boolean sameValue(Object a, Object b) {
        return Objects.equals(a, b) || (a != null && b != null && String.valueOf(a).equals(String.valueOf(b)));
    }
}
