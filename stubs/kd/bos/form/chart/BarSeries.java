/* Stand-in of the host platform: a bar series. */
package kd.bos.form.chart;

public class BarSeries extends Series {

    private Label label = new Label();

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
