/* Stand-in of the host platform: a form opened by this one has closed. */
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final String actionId;

    public ClosedCallBackEvent(String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
