/* Replacement of the shared treasury library: base of chart card plug-ins; drawChart fills the chart from the hooks. */
package kd.tmc.fbp.formplugin.chart;

import java.util.List;

import kd.bos.form.chart.Chart;
import kd.bos.form.chart.Series;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractLineChartEdit extends AbstractFormPlugin {

    private static final String DEFAULT_COLOR = "#5B8FF9";

    protected abstract String getXTitleName();

    protected abstract String getYTitleName();

    protected abstract String getChartCtlName();

    protected abstract String[] getXValue();

    /** One element per series, each a list of numbers. */
    protected abstract List<Object> getSeriesValue();

    protected void initSeriesStyle(int index, Chart chart, Series series, String color) {
        series.setItemColor(color);
    }

    protected void drawChart() {
        Chart chart = getView().getControl(getChartCtlName());
        chart.clearData();
        chart.setXAxis(getXTitleName(), getXValue());
        chart.setYTitle(getYTitleName());
        List<Object> seriesValues = getSeriesValue();
        for (int i = 0; i < seriesValues.size(); i++) {
            Series series = chart.createBarSeries();
            series.setData((List<?>) seriesValues.get(i));
            initSeriesStyle(i, chart, series, DEFAULT_COLOR);
        }
    }
}
