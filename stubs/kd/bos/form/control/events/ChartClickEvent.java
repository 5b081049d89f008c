/* Stand-in of the host platform: a click on a chart, with the clicked category. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ChartClickEvent extends EventObject {

    private final String name;

    public ChartClickEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
