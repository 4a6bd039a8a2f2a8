/*
 * How a camera image must be turned to stand upright, as its EXIF orientation tag records it.
 */
package com.brivitra.haiku.android.infrastructure.media;

public enum ImageOrientation {
    NORMAL(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    private final int degrees;

    ImageOrientation(int degrees) {
        this.degrees = degrees;
    }

    public int getDegrees() {
        return degrees;
    }
}
