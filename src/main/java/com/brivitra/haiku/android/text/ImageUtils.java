/*
 * Bitmap helpers for the screens that show or upload images: the size of encoded image bytes, the
 * power-of-two sampling that keeps a decode at least as large as its target, scaled decodes and
 * upload sizes, turning a camera image upright, and trimming a photo to a square thumbnail.
 */
package com.brivitra.haiku.android.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brivitra.haiku.android.infrastructure.media.ImageOrientation;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * @return width and height of the encoded image, without decoding its pixels
     */
    public static int[] getImageSize(byte[] imageBytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The largest power of two that, dividing both sides, leaves them at least the required size.
     */
    public static int calculateMinSampleSize(int height, int width, int reqHeight, int reqWidth) {
        int sampleSize = 1;
        while (height / (sampleSize * 2) >= reqHeight && width / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the image sampled down toward the given size.
     */
    public static Bitmap decodeScaledBitmap(byte[] imageBytes, int reqHeight, int reqWidth) {
        int[] size = getImageSize(imageBytes);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateMinSampleSize(size[1], size[0], reqHeight, reqWidth);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    /**
     * @return width and height of the image scaled so its longer side is at most maxSide
     */
    public static int[] getScaledDimensions(byte[] imageBytes, int maxSide) {
        int[] size = getImageSize(imageBytes);
        int longer = Math.max(size[0], size[1]);
        if (longer <= maxSide) {
            return size;
        }
        return new int[]{Math.round((float) size[0] * maxSide / longer), Math.round((float) size[1] * maxSide / longer)};
    }

    public static Bitmap applyOrientation(Bitmap bitmap, ImageOrientation orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation.getDegrees());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Trims the photo to its centred square, as thumbnails are shown.
     */
    public static Bitmap prepareThumbnail(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getWidth() == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
