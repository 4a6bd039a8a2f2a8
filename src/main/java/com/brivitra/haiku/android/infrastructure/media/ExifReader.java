/*
 * Reads the orientation an image's EXIF data records; an image without it, or unreadable, is
 * taken as upright.
 */
package com.brivitra.haiku.android.infrastructure.media;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Converts an image's EXIF orientation tag into an ImageOrientation, reading the bytes from memory
 * through a ByteArrayInputStream.
 */
public final class ExifReader {
    private ExifReader() {
    }

    public static ImageOrientation readOrientation(byte[] imageBytes) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(imageBytes));
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored or transposed tag values also
            // reach the default branch, so only the three plain rotations come out turned.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return ImageOrientation.ROTATE_90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return ImageOrientation.ROTATE_180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return ImageOrientation.ROTATE_270;
                default:
                    return ImageOrientation.NORMAL;
            }
        } catch (IOException e) {
            // If ExifInterface cannot read the bytes, the image counts as upright and no error is
            // raised.
            return ImageOrientation.NORMAL;
        }
    }
}
