/* Stand-in of the host platform: a filter column of a list. */
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
