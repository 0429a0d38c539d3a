/*
 * Maps three connection sensitivity levels to fixed double values. from looks a level up by its
 * exact value.
 */
package com.mellarel.security.mobileaccess;

public enum BluetoothConnectionSensitivity {
    VERY_LOW(-5.0d),
    LOW(-2.5d),
    NORMAL(0.0d)
    ;

    private final double mValue;

    BluetoothConnectionSensitivity(double value) {
        mValue = value;
    }

    /**
     * Uses exact double equality, so from(-2.5) returns LOW and from(-2.4) returns null.
     */
    public static BluetoothConnectionSensitivity from(double value) {
        for (BluetoothConnectionSensitivity source : values()) {
            if (source.mValue == value) {
                return source;
            }
        }

        return null;
    }

    public double getValue() {
        return mValue;
    }
}
