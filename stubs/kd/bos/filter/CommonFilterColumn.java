/* Stand-in of the host platform: a common filter column with its default values. */
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {

    private Object[] defaultValues;

    public CommonFilterColumn(String fieldName, Object[] defaultValues) {
        super(fieldName);
        this.defaultValues = defaultValues;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues;
    }
}
