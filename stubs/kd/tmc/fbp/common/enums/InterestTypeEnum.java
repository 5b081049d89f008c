/* Replacement of the shared treasury library: interest types. */
package kd.tmc.fbp.common.enums;

public enum InterestTypeEnum {
    FIXED("fixed"), FLOAT("float");

    private final String value;

    InterestTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isFixed(String value) {
        return FIXED.value.equals(value);
    }
}
