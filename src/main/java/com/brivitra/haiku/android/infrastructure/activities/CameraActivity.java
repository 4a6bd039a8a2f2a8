/*
 * Base of the screens that get an image from the device: the device's own camera app (or, without
 * one, the device's image picker) is started through the platform's intent, and the chosen image
 * arrives as JPEG bytes in onImageTaken. Nothing else is a camera here.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivitra.haiku.android.HaikuActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CameraActivity extends HaikuActivity {

    /** Whether the user may leave the capture screen for other pages (the wound note's rule). */
    public enum NavigationPolicy { Allow, Block }

    /** The same rule as the flowsheet data entry names it. */
    public enum NavigationMode { Allow, Block }

    public static final String EXTRA_NAVIGATION = "NavigationPolicy";

    private static final int REQUEST_TAKE = 41;

    /** Asks the device for an image: its camera app, else its image picker. */
    protected void takeImage() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(capture, REQUEST_TAKE);
        } catch (ActivityNotFoundException noCamera) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_TAKE);
            } catch (ActivityNotFoundException none) {
                onImageTaken(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE) {
            return;
        }
        onImageTaken(resultCode == RESULT_OK ? readImage(data) : null);
    }

    /** The image's bytes, or null when the user cancelled or the image could not be read. */
    protected abstract void onImageTaken(byte[] image);

    private byte[] readImage(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.size() > 0 ? out.toByteArray() : null;
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
        Object thumbnail = data.getExtras() != null ? data.getExtras().get("data") : null;
        if (thumbnail instanceof Bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }
        return null;
    }
}
