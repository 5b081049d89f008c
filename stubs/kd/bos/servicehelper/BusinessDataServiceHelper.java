/* Stand-in of the host platform: the in-memory data store; loads hand out copies. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /**
     * Records live only in this static in-memory map for the life of the process, unlike the
     * platform, which reads from its database.
     */
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static Map<Object, DynamicObject> table(String entity) {
        return STORE.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject record = table(entity).get(pk);
        return record == null ? null : record.copy();
    }

    public static DynamicObject[] load(String entity, QFilter[] filters) {
        return table(entity).values().stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static void clear() {
        STORE.clear();
    }
}
