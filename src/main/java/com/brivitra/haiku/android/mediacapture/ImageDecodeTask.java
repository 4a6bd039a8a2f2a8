/*
 * Decodes an encoded image byte array into a Bitmap in two passes and reports each result to a
 * weakly held listener. onPreExecute reads the full size on the UI thread and fills in the missing
 * thumbnail dimension from the aspect ratio. It then decodes a coarse preview at eight times the
 * thumbnail sample size and hands it to onBitmapSet. doInBackground uses the fields set there to
 * pick a finer sample size, doubling it after each OutOfMemoryError, and onPostExecute passes the
 * result, possibly null, to onBitmapLoaded. The factory methods differ only in which thumbnail
 * dimension they set and whether sampling to the thumbnail is turned off.
 */
package com.brivitra.haiku.android.mediacapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brivitra.haiku.android.infrastructure.media.ExifReader;
import com.brivitra.haiku.android.infrastructure.media.ImageOrientation;
import com.brivitra.haiku.android.text.ImageUtils;
import app.core.environment.AppEnvironment;

import java.lang.ref.WeakReference;

/**
 * Loads and decodes preview images on a background thread.
 */
public final class ImageDecodeTask<Tag> extends AsyncTask<Void, Void, Bitmap> {

    /**
     * RGB_565 stores two bytes per pixel, which is the factor of 2 in the memory estimate of
     * computeSampleSize; both decode passes use it.
     */
    private static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    /**
     * Receives two results: onBitmapSet gets the coarse preview from onPreExecute, and
     * onBitmapLoaded gets the final decode or null, with isSampled true when that decode used a
     * sample size above 1.
     */
    public interface Listener<Tag> {
        public void onBitmapSet(Tag tag, Bitmap bitmap);

        public void onBitmapLoaded(Tag tag, Bitmap bitmap, boolean isSampled);
    }

    /**
     * Held weakly so a running task does not keep the listener reachable; every callback rechecks
     * it and is skipped once it has been cleared.
     */
    private final WeakReference<Listener<Tag>> listenerRef;
    private final Tag tag;
    private final byte[] imageBytes;
    private final int densityDpi;
    private final ImageOrientation orientation;
    /**
     * Full image size, filled in by onPreExecute; both stay 0 when the size is unreadable, which
     * makes doInBackground return null at once.
     */
    private int height = 0;
    private int width = 0;
    /**
     * Target display size; each factory sets one of these, and onPreExecute derives the other from
     * the image aspect ratio. If both stay 0, doInBackground falls back to a minimum sample size
     * of 8.
     */
    private int thumbnailWidth = 0;
    private int thumbnailHeight = 0;
    /**
     * False only for forExactSize, which makes doInBackground start from a sample size of 1
     * instead of the thumbnail-based one.
     */
    private boolean useSampling = true;
    /**
     * Sample size that actually succeeded in doInBackground; it stays 0 on failure, so
     * onPostExecute then reports isSampled as false.
     */
    private int sampleSize = 0;

    private ImageDecodeTask(Tag tag,
                            Listener<Tag> listener,
                            byte[] imageBytes,
                            int densityDpi) {
        this.tag = tag;
        this.listenerRef = new WeakReference<Listener<Tag>>(listener);
        // Orientation is read once here from the EXIF data, so both decode passes rotate the image
        // the same way.
        this.orientation = ExifReader.readOrientation(imageBytes);
        this.densityDpi = densityDpi;
        this.imageBytes = imageBytes;
    }

    /**
     * Calculates the sample size needed for Bitmap decoding, in powers of two.
     *
     * @param minSampleSize the smallest integral sampling factor required to reduce the size to the displayable size
     * @param imageHeight   the height of the full-size image
     * @param imageWidth    the width of the full-size image
     * @return the sampling size for the decoder to use
     */
    private static int computeSampleSize(int minSampleSize,
                                         int imageHeight,
                                         int imageWidth) {
        // Find the sample size (in powers of two) that brings the image to 100MB or less (whole megabytes)
        double memSize = ((long) imageHeight * imageWidth * 2L) / (1024L * 1024L);
        // The estimate is in whole megabytes at two bytes per pixel and is truncated before the
        // division. Example: 12000x9000 gives 216000000 bytes, or 205 MB; from a minimum of 1, 205
        // exceeds 100, so the size doubles to 2, and 205/4 = 51.25 passes, returning 2. The
        // divisor is the square because sampling by n shrinks each side by n. A 4000x3000 image
        // (22 MB) keeps the minimum unchanged.
        int sampleSize = minSampleSize;
        while (((memSize / (sampleSize * sampleSize)) > 100)) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    /**
     * Sets only the thumbnail height; onPreExecute derives the width from the image aspect ratio.
     */
    public static <Tag> ImageDecodeTask<Tag> forPreview(byte[] imageBytes,
                                                        int densityDpi,
                                                        int thumbnailHeight,
                                                        Tag tag,
                                                        Listener<Tag> listener) {
        ImageDecodeTask<Tag> task = new ImageDecodeTask<>(
                tag,
                listener,
                imageBytes,
                densityDpi
        );
        task.thumbnailHeight = thumbnailHeight;
        return task;
    }

    public static <Tag> ImageDecodeTask<Tag> forExactSize(byte[] imageBytes,
                                                          final int densityDpi,
                                                          int thumbnailHeight,
                                                          Tag tag,
                                                          Listener<Tag> listener) {
        // Same as forPreview, except that the background decode ignores the thumbnail size and
        // starts at sample size 1. Only the 100 MB limit or a memory failure raises it.
        ImageDecodeTask<Tag> task = forPreview(imageBytes, densityDpi, thumbnailHeight, tag, listener);
        task.useSampling = false;
        return task;
    }

    public static <Tag> ImageDecodeTask<Tag> forScreenFraction(byte[] imageBytes,
                                                               DisplayMetrics displayMetrics,
                                                               double widthFraction,
                                                               Tag tag,
                                                               Listener<Tag> listener) {
        ImageDecodeTask<Tag> task = new ImageDecodeTask<>(
                tag,
                listener,
                imageBytes,
                displayMetrics.densityDpi
        );
        // The thumbnail width is a truncated fraction of the screen width in pixels. For example,
        // 1080 px at 0.80 gives 864, and for a 4000x3000 image onPreExecute then derives a height
        // of 648.
        task.thumbnailWidth = (int) (((double) displayMetrics.widthPixels) * widthFraction);
        return task;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // Width and height are set only by onPreExecute, which runs first; a corrupted or
        // unreadable size leaves them at 0 and the result is null.
        if (height < 1 || width < 1) {
            return null;
        }

        // Calculate the sample size
        int minSampleSize;
        if (thumbnailWidth > 0 && thumbnailHeight > 0) {
            if (AppEnvironment.getInstance().isDebugLoggingEnabled()) {
                Log.i(
                        ImageDecodeTask.class.getSimpleName(),
                        "Finding sampling size for " + width + "x" + height
                                + " image for " + thumbnailWidth + "x" + thumbnailHeight
                                + " thumbnail"
                );
            }
            // Without sampling the start is 1, but computeSampleSize may still raise it to stay
            // under 100 MB.
            minSampleSize = this.useSampling ? ImageUtils.calculateMinSampleSize(
                    height,
                    width,
                    thumbnailHeight,
                    thumbnailWidth
            ) : 1;
        } else {
            // Reached only when onPreExecute could not derive both thumbnail dimensions, for
            // example for a forPreview task created with height 0.
            minSampleSize = 8;
        }
        int sampleSize = computeSampleSize(minSampleSize, height, width);

        // Attempt to create the bitmap. If we run out of memory, then increase the sample size and try again.
        final int maxSampleSize = 16;       // Largest sample size to retry with
        Bitmap bitmap = null;
        boolean wasSuccessful = false;
        // Each OutOfMemoryError or null decode doubles the sample size, up to 16. A start of 4
        // tries 4, 8 and 16, and a start above 16 is tried once.
        for (int testSampleSize = sampleSize; testSampleSize <= Math.max(sampleSize, maxSampleSize); testSampleSize *= 2) {
            // If asked to stop, then give up
            if (isCancelled()) {
                // Cancellation is only checked between attempts; a decode already in progress runs
                // to completion.
                break;
            }

            // Log the sampling method
            if (AppEnvironment.getInstance().isDebugLoggingEnabled()) {
                Log.i(
                        ImageDecodeTask.class.getSimpleName(),
                        "Decoding preview with sample size " + testSampleSize
                );
            }

            // Decode the image
            try {
                // Prepare options that will generate only a low-res version
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = testSampleSize;
                options.inPreferQualityOverSpeed = true;        // Slower to decode but better quality
                options.inPreferredConfig = PREFERRED_CONFIG;   // Lowest effective memory size
                options.inDither = true;                        // Enable interpolation, if the alternative is banding

                // Apply the camera rotation info to the thumbnail
                Bitmap workingBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                if (orientation != ImageOrientation.NORMAL) {
                    workingBitmap = ImageUtils.applyOrientation(workingBitmap, orientation);
                }

                // Save the final bitmap
                if (workingBitmap != null) {
                    // The successful size is recorded so onPostExecute can set the isSampled flag.
                    bitmap = workingBitmap;
                    wasSuccessful = true;
                    this.sampleSize = testSampleSize;
                    break;

                }
            } catch (OutOfMemoryError ex) {
                // The error is swallowed so the loop can retry with the next doubled sample size.
                if (AppEnvironment.getInstance().isDebugLoggingEnabled()) {
                    Log.e(MediaCaptureActivity.class.getSimpleName(), "OOME: " + ex);
                }
            }
        }

        // Return the final bitmap (or null on failure)
        return wasSuccessful ? bitmap : null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (isCancelled()) return;          // Don't post results if we have bailed
        if (listenerRef.get() != null) {
            listenerRef.get().onBitmapLoaded(tag, result, sampleSize > 1);      // Hand this bitmap back to the listener that started the task
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the width, height and thumbnail fields
        // it sets are visible there; the coarse decode below also runs on that thread.
        try {
            // Determine the full-image size. If the size is corrupted, then show an error.
            int[] size = ImageUtils.getImageSize(imageBytes);
            this.width = size[0];
            this.height = size[1];
            if (this.width < 1 || this.height < 1) {
                if (AppEnvironment.getInstance().isDebugLoggingEnabled()) {
                    Log.i(
                            ImageDecodeTask.class.getSimpleName(),
                            "Image returned from camera is corrupted."
                    );
                }
                return;
            }

            // Fill in missing thumbnail dimensions
            if (this.thumbnailHeight <= 0) {
                // Derives the missing side from the aspect ratio; if both thumbnail sides are 0,
                // both stay 0.
                this.thumbnailHeight = (int) (((double) this.height / this.width) * this.thumbnailWidth);
            }
            if (this.thumbnailWidth <= 0) {
                this.thumbnailWidth = (int) (((double) this.width / this.height) * this.thumbnailHeight);
            }

            // Determine the minimum sample rate to reduce the image to the thumbnail size
            int minSampleRate;
            minSampleRate = ImageUtils.calculateMinSampleSize(
                    this.height,
                    this.width,
                    this.thumbnailHeight,
                    this.thumbnailWidth
            );
            // Decoding eight times coarser than the thumbnail needs keeps this pass small; for
            // example, a minimum of 2 becomes 16, which is a sixteenth of each side.
            minSampleRate *= 8;             // Decode this first preview at a much lower resolution

            // Calculate a sample size that brings the image to a reasonable size in memory (100MB or less)
            int sampleSize = computeSampleSize(minSampleRate, this.height, this.width);

            // Decode a bitmap to a reasonable size that is unlikely to OOME
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // Density scaling is turned off, so the density values below do not resize the decoded
            // bitmap.
            options.inScaled = false;
            options.inTargetDensity = options.inScreenDensity = this.densityDpi;
            options.inPreferredConfig = PREFERRED_CONFIG;

            // Create the bitmap
            Bitmap workingBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
            if (orientation != ImageOrientation.NORMAL) {
                workingBitmap = ImageUtils.applyOrientation(workingBitmap, orientation);
            }

            // Copy the image to the listener for display on screen
            if (listenerRef.get() != null) {
                listenerRef.get().onBitmapSet(tag, workingBitmap); // Pass the bitmap to the listener, if it is still around
            }
        } catch (OutOfMemoryError ex) {
            // Do nothing on allocation error -- the image just won't get shown
        }
    }

}
