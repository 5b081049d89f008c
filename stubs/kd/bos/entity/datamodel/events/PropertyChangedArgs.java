/* Stand-in of the host platform: a field's value has changed. */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

    private final Property property;

    /**
     * No old or new values, unlike the platform.
     */
    public PropertyChangedArgs(String name) {
        this.property = new Property(name);
    }

    public Property getProperty() {
        return property;
    }

    public static class Property {

        private final String name;

        Property(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
