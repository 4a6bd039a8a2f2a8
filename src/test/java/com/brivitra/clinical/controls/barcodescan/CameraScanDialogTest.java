/*
 * Drives one camera scan end to end: camera scanning is enabled with decoder settings, a receiver
 * is registered, the default scan dialog is shown, and a decode fed through CameraDecoder must
 * reach the receiver and close the dialog. The reader's scanning state is static, so the teardown
 * stops receiving and turns camera scanning off.
 */
package com.brivitra.clinical.controls.barcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeSettings;
import com.brivitra.barcoding.CameraScanningDecoderType;
import com.brivitra.barcoding.camera.CameraDecoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScanDialogTest {

    @After
    public void stopScanning() {
        BarcodeReader.stopReceivingBarcodes();
        BarcodeReader.setAllowCameraScanning(false);
    }

    @Test
    public void aCameraScanClosesTheScanViewAndReachesTheScreenReceivingBarcodes() {
        assertTrue(BarcodeReader.tryEnablingCameraScanning(
                new BarcodeSettings(CameraScanningDecoderType.Scandit, "key", "app"), true));
        List<String> received = new ArrayList<>();
        BarcodeReader.startReceivingBarcodes(received::add);

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Resolves the dialog type through its value, so the lookup must map the default type's
        // value back to that type.
        CameraScanDialog dialog = DialogType.fromValue(DialogType.Default.getValue()).getCameraScanDialogFragment();
        // The dialog listens to its own scanner, and that is how a decode reaches it.
        dialog.getBarcodeScanner().setListener(dialog);
        dialog.show(activity.getSupportFragmentManager(), "Scan_Mode_Fragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());

        assertTrue(CameraDecoder.decode("MRN123"));
        // Idling after the decode lets the main-thread delivery and dismissal run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("MRN123"), received);
        assertFalse(dialog.isAdded());
    }
}
