/* Replacement of the shared treasury library: emptiness checks; a number equal to zero counts as empty. */
package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        return value == null;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
