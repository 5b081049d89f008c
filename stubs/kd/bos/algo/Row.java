/* Stand-in of the host platform: one row of a query result, keyed by the selected field names. */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row extends DynamicObject {

    public Row() {
        super("row");
    }
}
