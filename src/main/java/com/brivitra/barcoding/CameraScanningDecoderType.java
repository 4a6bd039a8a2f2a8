/*
 * The decoder library camera scanning uses, by the number settings store it as.
 */
package com.brivitra.barcoding;

public enum CameraScanningDecoderType {
    Unknown(0),
    Scandit(1);

    private final int value;

    CameraScanningDecoderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CameraScanningDecoderType fromValue(int value) {
        for (CameraScanningDecoderType type : values()) {
            if (type.value == value) return type;
        }
        return Unknown;
    }
}
