/*
 * What the device is able to show.
 */
package com.brivitra.barcoding;

public final class Device {
    private Device() {
    }

    public enum Quality {
        SupportsVideoContent,
        DoesNotSupportVideoContent
    }
}
