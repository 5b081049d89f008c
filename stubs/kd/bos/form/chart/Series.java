/* Stand-in of the host platform: one series of a chart. */
package kd.bos.form.chart;

import java.util.List;

public class Series {

    private List<?> data;
    private String itemColor;

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public String getItemColor() {
        return itemColor;
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }
}
