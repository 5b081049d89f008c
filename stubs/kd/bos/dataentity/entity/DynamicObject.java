/* Stand-in of the host platform: a stored record or an entry row, as a map of field values. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key);
    }

    /**
     * A key never set gives null in this stub, unlike the platform's DynamicObject, which checks
     * keys against its entity type and throws for a property the type lacks.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public BigDecimal getBigDecimal(String key) {
        return (BigDecimal) get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }

    public long getLong(String key) {
        Number value = (Number) get(key);
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String key) {
        Number value = (Number) get(key);
        return value == null ? 0 : value.intValue();
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, DynamicObjectCollection::new);
    }

    /** A copy with copied entry rows; referenced records stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(name);
        values.forEach((key, value) -> copy.set(key, value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).copy() : value));
        return copy;
    }
}
