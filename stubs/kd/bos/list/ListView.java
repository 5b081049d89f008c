/*
 * Stand-in of the host platform: an open list of one bill form's stored records, filtered by the
 * list filter parameter, with the user's selection and the common filter columns of the metadata.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends FormView {

    private final ListShowParameter parameter;
    private final List<Long> selectedIds = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private DynamicObject[] rows;

    public ListView(ListShowParameter parameter) {
        super(parameter, parameter.getBillFormId(), "list");
        this.parameter = parameter;
    }

    @Override
    protected void start(DynamicObject pushed) {
        section("filters").forEach((key, value) -> filterColumns.add(new CommonFilterColumn(key, new Object[]{value})));
        EventObject event = new EventObject(this);
        fire(plugin -> plugin.registerListener(event));
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        fire(plugin -> plugin.filterContainerInit(args));
        loadRows();
    }

    /** A list runs refresh (reloads its rows) and push:<target>:<target field>=<source field>,... on each selected record. */
    @Override
    protected void execute(String type) {
        String[] parts = type.split(":");
        if ("refresh".equals(parts[0])) {
            loadRows();
        } else if ("push".equals(parts[0])) {
            for (Long id : selectedIds) {
                DynamicObject source = BusinessDataServiceHelper.loadSingle(id, parameter.getBillFormId());
                DynamicObject target = new DynamicObject(parts[1]);
                for (String pair : parts[2].split(",")) {
                    String[] fields = pair.split("=");
                    target.set(fields[0], source.get(fields[1]));
                }
                FormShowParameter shown = new FormShowParameter();
                shown.setFormId(parts[1]);
                getShownForms().add(open(shown, target));
            }
        }
    }

    private void loadRows() {
        rows = BusinessDataServiceHelper.load(parameter.getBillFormId(), parameter.getListFilterParameter().getQFilters().toArray(new QFilter[0]));
    }

    /** The user selects rows by their ids. */
    public void select(Long... ids) {
        selectedIds.clear();
        selectedIds.addAll(Arrays.asList(ids));
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }

    public DynamicObject[] getRows() {
        return rows;
    }
}
