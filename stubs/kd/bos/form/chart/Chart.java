/* Stand-in of the host platform: a chart control with its categories and series; axis titles are not drawn here. */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private String[] categories = new String[0];
    private final List<Series> series = new ArrayList<>();

    public Chart(String key) {
        super(key);
    }

    public void clearData() {
        series.clear();
    }

    public void setXAxis(String title, String[] categories) {
        this.categories = categories;
    }

    public void setYTitle(String title) {
    }

    public BarSeries createBarSeries() {
        BarSeries bar = new BarSeries();
        series.add(bar);
        return bar;
    }

    public String[] getCategories() {
        return categories;
    }

    public List<Series> getSeries() {
        return series;
    }
}
