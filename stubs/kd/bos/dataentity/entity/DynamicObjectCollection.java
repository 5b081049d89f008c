/* Stand-in of the host platform: the rows of one entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String name;

    public DynamicObjectCollection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(name);
        add(row);
        return row;
    }

    public DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection(name);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
