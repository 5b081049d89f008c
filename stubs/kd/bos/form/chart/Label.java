/* Stand-in of the host platform: the value labels of a chart series. */
package kd.bos.form.chart;

public class Label {

    private Boolean show = Boolean.FALSE;

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }
}
