/* Replacement of the shared treasury library: interest day-count bases. */
package kd.tmc.fbp.common.enums;

public enum BasisEnum {
    ACT_360("act_360", 360), ACT_365("act_365", 365);

    private final String value;
    private final int days;

    BasisEnum(String value, int days) {
        this.value = value;
        this.days = days;
    }

    public int getDays() {
        return days;
    }

    /** The basis of a stored value, or null for none or an unknown one. */
    public static BasisEnum getEnum(String value) {
        for (BasisEnum basis : values()) {
            if (basis.value.equals(value)) {
                return basis;
            }
        }
        return null;
    }
}
