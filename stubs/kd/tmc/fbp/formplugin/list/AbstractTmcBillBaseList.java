/* Replacement of the shared treasury library: base of treasury bill list plug-ins, with the list's selection. */
package kd.tmc.fbp.formplugin.list;

import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;

public abstract class AbstractTmcBillBaseList extends AbstractFormPlugin {

    /** The first selected id, or null when nothing is selected. */
    protected Long getSelectedId() {
        List<Long> ids = getSelectedEntryIdList();
        return ids.isEmpty() ? null : ids.get(0);
    }

    protected List<Long> getSelectedEntryIdList() {
        return ((ListView) getView()).getSelectedIds();
    }
}
