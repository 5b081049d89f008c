/* Stand-in of the host platform: an operation of a form, with its option variables. */
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractOperate {

    private final String operateKey;
    private final Option option = new Option();

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Option getOption() {
        return option;
    }

    public static class Option {

        private final Map<String, String> variables = new HashMap<>();

        public void setVariableValue(String name, String value) {
            variables.put(name, value);
        }
    }
}
