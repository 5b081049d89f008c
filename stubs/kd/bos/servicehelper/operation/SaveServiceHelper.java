/* Stand-in of the host platform: saves records into the in-memory store, giving new ones a Long id. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {

    private static long lastId = 100000L;

    public static DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", ++lastId);
            }
            BusinessDataServiceHelper.table(record.getName()).put(record.get("id"), record.copy());
        }
        return records;
    }
}
