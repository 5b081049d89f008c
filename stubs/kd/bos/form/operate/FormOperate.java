/* Stand-in of the host platform: the operation a user runs on a form or list. */
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
