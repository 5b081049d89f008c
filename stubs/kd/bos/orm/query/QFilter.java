/* Stand-in of the host platform: a query filter, evaluated on stored records (dotted paths read through references). */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object field = valueAt(record, property);
        Object actual = field instanceof DynamicObject ? ((DynamicObject) field).get("id") : field;
        // Only in and = are handled; any other operator, such as >, matches whenever the values
        // differ, unlike the platform's QFilter.
        boolean matched = QCP.in.equals(cp) ? ((Collection<?>) value).stream().anyMatch(v -> same(actual, v))
                : same(actual, value) == QCP.equals.equals(cp);
        return matched && ands.stream().allMatch(filter -> filter.test(record));
    }

    /** The value at a dotted path such as "finproduct.name", or null where a step is missing. */
    public static Object valueAt(DynamicObject record, String path) {
        Object value = record;
        for (String key : path.split("\\.")) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(key) : null;
        }
        return value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        return Objects.equals(a, b);
    }
}
