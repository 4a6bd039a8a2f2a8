package com.brivitra.haiku.android.mediacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.android.solberen.OpenPatientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Paths;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MediaCaptureActivityTest {
    /** The device camera is asked for the picture; its image is stashed and answered with result 3. */
    @Test
    public void theDevicesPictureIsStashedForTheCaller() throws Exception {
        StubServer server = new StubServer(Paths.get(getClass().getResource("/solberen/media").toURI()), 0).start();
        OpenPatientTest.signIn(server);
        Intent intent = MediaCaptureActivity.createIntentWithDescription(RuntimeEnvironment.getApplication(), null,
                MediaCaptureActivity.MediaRequestType.ClinicalImage, true, "LUE", CameraActivity.NavigationPolicy.Block);
        MediaCaptureActivity activity = Robolectric.buildActivity(MediaCaptureActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        server.stop();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Intent taken = new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, taken);

        assertEquals(MediaCaptureActivity.RESULT_IMAGE, shadow.getResultCode());
        assertNotNull(activity.getEpicSettings().sharedObject(CameraImageCache.class).getStashedImage());
    }
}
