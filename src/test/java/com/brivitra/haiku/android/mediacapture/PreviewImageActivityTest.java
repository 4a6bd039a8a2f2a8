/*
 * Checks that PreviewImageActivity, given an image index and the details-footer flag, shows the
 * stashed image at that index with its type and the no-description text. The images come from the
 * shared PreviewImageCache, which the test fills before the activity starts, after a brief sign-in
 * against a StubServer.
 */
package com.brivitra.haiku.android.mediacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class PreviewImageActivityTest {
    /** The stashed images are paged; the footer names the shown image's type and description. */
    @Test
    public void theChosenImageIsPreviewedWithItsTypeAndDescription() throws Exception {
        // Only signing in uses the server. Stopping it before the activity starts leaves the cache
        // filled below as the source of what the footer shows.
        StubServer server = new StubServer(Paths.get(getClass().getResource("/solberen/media").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        server.stop();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real JPEG encoding of a 40 x 30 bitmap, reused for both stashed images.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HaikuApplication app = (HaikuApplication) RuntimeEnvironment.getApplication();
        // The second image has a null description, which is the case the footer check looks at.
        app.getEpicSettings().sharedObject(PreviewImageCache.class).setStashedImages(Arrays.asList(
                new PreviewImageCache.StashedImage(jpeg.toByteArray(), "Wound photo", "Left heel"),
                new PreviewImageCache.StashedImage(jpeg.toByteArray(), "Skin photo", null)));
        // Index 1 selects the second stashed image, "Skin photo".
        Intent intent = new Intent(app, PreviewImageActivity.class)
                .putExtra("ImageIndex", 1).putExtra("ShowDetailsFooter", true);

        PreviewImageActivity activity = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();

        assertEquals("Skin photo", ((TextView) activity.findViewById(R.id.preview_details_title)).getText().toString());
        // Only the end of the text is compared, so any text placed before the no-description
        // string still passes.
        assertTrue(((TextView) activity.findViewById(R.id.preview_details_description)).getText().toString()
                .endsWith(activity.getString(R.string.preview_details_no_description)));
    }
}
