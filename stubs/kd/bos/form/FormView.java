/*
 * Stand-in of the host platform: an open form and the host's part around it. open() reads the
 * form's metadata (resource forms/<form id>.json), creates the plug-ins it names and the data
 * model, and calls their events. The other public methods are what the plug-ins call on their
 * view, what a user does (click, run an operation, answer a confirm, close) and what the screen
 * shows. A business error thrown by a plug-in is shown to the user as a notification.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.chart.Chart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView {

    private final FormShowParameter parameter;
    private final JSONObject meta;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Set<String> clickKeys = new HashSet<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private String confirmMessage;
    private boolean closed;

    protected FormView(FormShowParameter parameter, String formId, String pluginsKey) {
        this.parameter = parameter;
        this.meta = JSON.parseObject(new Scanner(FormView.class.getResourceAsStream("/forms/" + formId + ".json"), "UTF-8")
                .useDelimiter("\\A").next());
        this.model = new AbstractFormDataModel(this, section("fields"));
        section("fields").forEach((key, type) -> {
            if ("date".equals(type)) {
                controls.put(key, new DateEdit(key));
            }
        });
        section("controls").forEach((key, type) -> controls.put(key,
                "label".equals(type) ? new Label(key) : "chart".equals(type) ? new Chart(key) : new Control(key)));
        for (String name : meta.getJSONArray(pluginsKey).toJavaList(String.class)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens a form or a list as the host does, and calls the plug-ins' opening events. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    protected static FormView open(FormShowParameter parameter, DynamicObject pushed) {
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter)
                : new FormView(parameter, parameter.getFormId(), "edit");
        view.start(pushed);
        return view;
    }

    protected void start(DynamicObject pushed) {
        Object pkId = parameter.getPkId();
        boolean copy = pkId != null && parameter.getStatus() == OperationStatus.ADDNEW;
        DynamicObject data = pkId != null ? BusinessDataServiceHelper.loadSingle(pkId, parameter.getFormId())
                : pushed != null ? pushed : new DynamicObject(parameter.getFormId());
        if (copy) {
            data.set("id", 0L);
        }
        model.setDataEntity(data);
        EventObject event = new EventObject(this);
        // Only registerListener, the create or copy event and afterBindData are fired here, while
        // the platform also fires opening events such as initialize and beforeBindData.
        fire(plugin -> plugin.registerListener(event));
        if (copy) {
            fire(plugin -> plugin.afterCopyData(event));
        } else if (pkId == null) {
            fire(plugin -> plugin.afterCreateNewData(event));
        }
        fire(plugin -> plugin.afterBindData(event));
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : plugins) {
            try {
                event.accept(plugin);
            } catch (KDBizException e) {
                notifications.add(e.getMessage());
            }
        }
    }

    protected JSONObject section(String key) {
        return meta.containsKey(key) ? meta.getJSONObject(key) : new JSONObject();
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            clickKeys.add(key);
        }
    }

    /**
     * Nothing is pushed here, unlike the platform's view, which sends the control's current value
     * to the client.
     */
    public void updateView(String key) {
    }

    public void showTipNotification(String message) {
        notifications.add(message);
    }

    public void showSuccessNotification(String message) {
        notifications.add(message);
    }

    /**
     * The button options and confirm type are ignored and only the latest box is kept, whereas the
     * platform shows the box with the requested buttons.
     */
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        confirmMessage = message;
        confirm = listener;
    }

    public void showForm(FormShowParameter shown) {
        shown.setParentFormId(parameter.getFormId());
        shownForms.add(open(shown));
    }

    public OperationResult invokeOperation(String key) {
        FormOperate operate = new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        // No validators or operation services run here, so the result is success whenever no
        // plug-in cancels, while the platform's operation can fail and report errors.
        execute(section("operations").getString(key));
        OperationResult result = new OperationResult(true);
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result)));
        return result;
    }

    /** Runs an operation by its type in the metadata: save, audit, unaudit, refresh, deleteentry:<entry>, none. */
    protected void execute(String type) {
        DynamicObject data = model.getDataEntity();
        String[] parts = type.split(":");
        switch (parts[0]) {
            case "audit":
            case "unaudit":
                data.set("billstatus", "audit".equals(parts[0]) ? "C" : "A");
                SaveServiceHelper.save(new DynamicObject[]{data});
                break;
            case "save":
                SaveServiceHelper.save(new DynamicObject[]{data});
                model.setDataChanged(false);
                break;
            case "refresh":
                model.setDataEntity(BusinessDataServiceHelper.loadSingle(data.get("id"), data.getName()));
                fire(plugin -> plugin.afterBindData(new EventObject(this)));
                break;
            case "deleteentry":
                model.deleteEntryRows(parts[1], new int[]{model.getEntryCurrentRowIndex(parts[1])});
                break;
            default:
                break;
        }
    }

    /** The user clicks a control; plug-ins hear it only for keys given to addClickListeners. */
    public void click(String key) {
        click(key, new EventObject(controls.get(key)));
    }

    /** The user clicks a chart's category. */
    public void clickChart(String key, String category) {
        click(key, new ChartClickEvent(controls.get(key), category));
    }

    private void click(String key, EventObject event) {
        if (clickKeys.contains(key)) {
            fire(plugin -> plugin.click(event));
        }
    }

    /** The user answers the open confirm box. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        confirmMessage = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId()));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }
}
