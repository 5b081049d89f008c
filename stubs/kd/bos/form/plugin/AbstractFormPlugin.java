/* Stand-in of the host platform: base of every form and list plug-in; the host calls its event methods. */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;

public abstract class AbstractFormPlugin {

    private FormView view;

    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public AbstractFormDataModel getModel() {
        return view.getModel();
    }

    public Map<String, String> getPageCache() {
        return view.getPageCache();
    }

    public void addClickListeners(String... keys) {
        view.addClickListeners(keys);
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void click(EventObject evt) {
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }
}
