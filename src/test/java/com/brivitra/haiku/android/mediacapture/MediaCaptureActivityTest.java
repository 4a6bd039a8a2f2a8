/*
 * Drives MediaCaptureActivity under Robolectric against a StubServer that serves the media
 * resource folder, signed in with the media-capture capability and with image import enabled. Each
 * test builds the capture intent from a PatientPage caller and takes the camera request the
 * activity starts. It then feeds a camera result back and inspects the DocumentTypeFragment the
 * activity shows. Server answers are handled through the main looper, so waitFor polls while
 * idling that looper before it asserts. findList digs the document-type list out of the picker
 * dialog's views.
 */
package com.brivitra.haiku.android.mediacapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.activities.CameraActivity;
import com.brivitra.haiku.android.solberen.OpenPatientTest;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.communication.ServerInfo;
import com.brivitra.rover.R;
import com.brivitra.util.AccessLevel;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HaikuApplication.class)
public class MediaCaptureActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own running server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Paths.get on the resource URI needs the resource folder to sit on the file system, where
        // the server reads its responses.
        server = new StubServer(Paths.get(getClass().getResource("/solberen/media").toURI()), 0).start();
        // The server must already be running when signIn connects to it; the returned settings are
        // then changed to enable the import-image security point for this session.
        OpenPatientTest.signIn(server, new Gson().fromJson("{\"capabilities\":[\"BASE_2012\",\"MEDIA_CAPTURE_SERVER_SETTINGS_CAPABILITY\"]}", ServerInfo.class))
                .setAccessibility(HaikuSecurityPoint.MediaManagerImportImage, AccessLevel.Enabled);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1000 rounds of 5 ms sleeps, about five seconds plus looper work. Each round
     * idles the main looper so that work posted after background loads runs. The final assert
     * makes a condition that never held fail the test, not just end the loop.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * From a patient's screen: the device's picture is previewed under the patient's banner, a
     * document type from the server's media profile is chosen with a description, and saving
     * answers the caller with result 3, the type and the description (the image stays stashed).
     */
    @Test
    public void thePictureIsFiledUnderTheChosenDocumentType() throws Exception {
        Fragment caller = new PatientPage();
        // The caller fragment supplies the patient for the banner. setup() runs the activity
        // through resume, and by then the activity has already asked for the camera, which the
        // next lines pick up.
        Intent intent = MediaCaptureActivity.createIntentWithDescription(RuntimeEnvironment.getApplication(), caller,
                MediaCaptureActivity.MediaRequestType.ClinicalImage, true, "LUE", CameraActivity.NavigationPolicy.Block);
        MediaCaptureActivity activity = Robolectric.buildActivity(MediaCaptureActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // A 40 x 30 bitmap under the "data" extra models a picture returned inline in the result,
        // unlike the file URI used in the second test.
        Intent taken = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, taken);
        // Idling lets the activity handle the camera result and add the form fragment before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        DocumentTypeFragment form = (DocumentTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("DocumentTypeFragment");
        assertEquals("Test, Patient", ((TextView) form.getView().findViewById(R.id.patientName)).getText().toString());
        // The two types come from the server's media profile, and the preview can arrive at a
        // different time, so each has its own wait.
        waitFor(() -> form.getDocumentTypes().size() == 2);
        waitFor(() -> ((ImageView) form.getView().findViewById(R.id.previewImage)).getDrawable() != null);

        form.getView().findViewById(R.id.doc_type_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DocumentTypeSelectDialogFragment");
        // findList walks the dialog's decor view depth-first and returns the first ListView it
        // meets.
        ListView types = findList(picker.getDialog().getWindow().getDecorView());
        // Position 1 is the second entry, which the asserts below expect to be "Wound photo" with
        // ID "31". getView builds a row to pass as the clicked view.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.getView().findViewById(R.id.description_edit_text)).setText("Left heel");
        // Saving after the type is picked and "Left heel" is typed puts both into the result
        // intent checked below.
        form.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MediaCaptureActivity.RESULT_IMAGE, shadow.getResultCode());
        assertEquals("Wound photo", shadow.getResultIntent().getStringExtra("DocTypeTitle"));
        assertEquals("31", shadow.getResultIntent().getStringExtra("DocTypeID"));
        assertEquals("Left heel", shadow.getResultIntent().getStringExtra("RoverDescription"));
        // The picture itself goes into the shared CameraImageCache rather than into the result
        // intent.
        assertNotNull(activity.getEpicSettings().sharedObject(CameraImageCache.class).getStashedImage());
    }

    /**
     * A full-size photo (6144 x 4608) that the camera hands back as a file is shown sampled to the
     * preview's width (60% of the 320 px screen), and the capture stays open for its type.
     */
    @Test
    public void aFullSizePhotoIsPreviewedSampledToTheScreen() throws Exception {
        Intent intent = MediaCaptureActivity.createIntentWithDescription(RuntimeEnvironment.getApplication(), new PatientPage(),
                MediaCaptureActivity.MediaRequestType.ClinicalImage, true, "LUE", CameraActivity.NavigationPolicy.Block);
        MediaCaptureActivity activity = Robolectric.buildActivity(MediaCaptureActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 6144 x 4608 image has a 4:3 ratio. The preview is 60% of a 320 px screen, 192 px wide,
        // so the width is sampled by 6144 / 192 = 32 and the height becomes 4608 / 32 = 144.
        ImageIO.write(new BufferedImage(6144, 4608, BufferedImage.TYPE_BYTE_GRAY), "jpg", jpeg);
        Uri photo = Uri.parse("content://camera/photo.jpg");
        // Registering the stream on the shadow content resolver lets the activity open the
        // returned URI as the camera's saved photo.
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));

        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(photo));
        shadowOf(Looper.getMainLooper()).idle();
        DocumentTypeFragment form = (DocumentTypeFragment) activity.getSupportFragmentManager().findFragmentByTag("DocumentTypeFragment");
        ImageView preview = form.getView().findViewById(R.id.previewImage);
        // The wait also ends if the activity finishes instead, so the assertFalse below reports
        // that case directly rather than the wait running out.
        waitFor(() -> activity.isFinishing() || ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 192);

        assertFalse(activity.isFinishing());
        // A height of 144 shows the 4:3 ratio was kept while sampling: 4608 * 192 / 6144 = 144.
        assertEquals(144, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());
    }

    /** A patient's page that starts the capture (as the flowsheet screens do), for patient Z100, encounter E1. */
    public static class PatientPage extends Fragment implements PatientContext {
        @Override
        public Patient getPatient() {
            // Each call builds a new Patient. The ID Z100 and the name "Test, Patient" are what
            // the banner check reads.
            return new Patient("45 y", "Z100", "D1", "Test, Patient", "Test, Patient", "Female", "2", "Ms.", "F", false);
        }

        @Override
        public Encounter getEncounter() {
            return new Encounter("E1");
        }

        @Override
        public OpenPatientSource getOriginalOpenPatientSource() {
            return null;
        }
    }

    /**
     * Depth-first search. It returns the view itself if it is a ListView, otherwise the first
     * ListView among its descendants in child order, or null when there is none.
     */
    private static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
