/* Stand-in of the host platform: queries the in-memory store; a reference field selects its id. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        try (DataSet dataSet = queryDataSet("queryOne", entity, fields, filters, null)) {
            return dataSet.isEmpty() ? null : dataSet.iterator().next();
        }
    }

    /**
     * The algoKey and orderBy arguments are ignored, so rows come back in stored order rather than
     * sorted as the platform does.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, filters)) {
            Row row = new Row();
            for (String field : fields.split(",")) {
                Object value = QFilter.valueAt(record, field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }
}
