/* Stand-in of the host platform: the result of an operation. */
package kd.bos.entity.operate.result;

public class OperationResult {

    private final boolean success;
    private boolean showMessage = true;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }
}
