/* Replacement of the shared treasury library: bill statuses. */
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isSave(String value) {
        return SAVE.value.equals(value);
    }
}
