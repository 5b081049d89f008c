/* Replacement of the shared treasury library: cost share types: straight line by days, or effective interest. */
package kd.tmc.fbp.common.enums;

public enum ShareTypeEnum {
    STRAIGHT("straight"), INTEREST("interest");

    private final String value;

    ShareTypeEnum(String value) {
        this.value = value;
    }

    public static boolean isStraight(String value) {
        return STRAIGHT.value.equals(value);
    }

    public static boolean isInterest(String value) {
        return INTEREST.value.equals(value);
    }
}
