/*
 * Stand-in of the host platform: the data model of an open form. The form's metadata gives each
 * field's type ("fields": header fields, and each entry as an object of its row fields); new data
 * and new rows take type defaults and declared defaults such as "text=interest". Outside
 * beginInit/endInit a change marks the data changed and reaches every plug-in's propertyChanged.
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AbstractFormDataModel {

    private final FormView view;
    private final JSONObject fields;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean dataChanged;
    private boolean init;

    public AbstractFormDataModel(FormView view, JSONObject fields) {
        this.view = view;
        this.fields = fields;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public void setDataEntity(DynamicObject data) {
        this.data = fill(data, fields);
        currentRows.clear();
        dataChanged = false;
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public Object getValue(String key, int row) {
        return target(key, row).get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(row);
        target.set(key, convert((String) (entry == null ? fields : fields.getJSONObject(entry)).get(key), value));
        if (!init) {
            dataChanged = true;
            view.fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(key)));
        }
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    /**
     * No row event is fired here, unlike the platform's model, which tells plug-ins after an entry
     * row is added.
     */
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.add(fill(new DynamicObject(entry), fields.getJSONObject(entry)));
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            int row = createNewEntryRow(entry);
            for (int i = 0; i < values.length; i++) {
                setValue(setter.getFields().get(i), values[i], row);
            }
        }
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    /**
     * No row events are fired here, unlike the platform's model, which tells plug-ins before and
     * after entry rows are deleted.
     */
    public void deleteEntryRows(String entry, int[] rows) {
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            getEntryEntity(entry).remove(sorted[i]);
        }
    }

    public void updateEntryCache(DynamicObjectCollection rows) {
        data.set(rows.getName(), rows);
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public boolean getDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    private DynamicObject target(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? data : getEntryEntity(entry).get(row);
    }

    private String entryOf(String key) {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof Map && ((Map<?, ?>) field.getValue()).containsKey(key)) {
                return field.getKey();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fill(DynamicObject record, Map<String, Object> types) {
        types.forEach((key, type) -> {
            if (type instanceof Map) {
                record.getDynamicObjectCollection(key).forEach(row -> fill(row, (Map<String, Object>) type));
            } else if (!record.containsProperty(key)) {
                String[] parts = ((String) type).split("=", 2);
                record.set(key, parts.length > 1 ? convert(parts[0], parts[1]) : typeDefault(parts[0]));
            }
        });
        return record;
    }

    private static Object typeDefault(String type) {
        switch (type) {
            case "text":
                return "";
            case "boolean":
                return Boolean.FALSE;
            case "decimal":
                return BigDecimal.ZERO;
            case "long":
                return 0L;
            default:
                return null;
        }
    }

    private static Object convert(String type, Object value) {
        if ("decimal".equals(type) && value != null && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (type.startsWith("ref:") && value instanceof Number) {
            return BusinessDataServiceHelper.loadSingle(value, type.substring(4));
        }
        return value;
    }
}
