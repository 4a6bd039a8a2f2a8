/*
 * The camera scanning view a camera scan button opens. The button makes the dialog the camera
 * scanner's listener, so each barcode the camera decodes comes here: the view closes and the
 * barcode goes on to BarcodeReader, which hands it to the screen receiving barcodes, as a hardware
 * scan would. DialogType picks this class or one of its subclasses by reflection, so each needs a
 * public no-argument constructor.
 */
package com.brivitra.clinical.controls.barcodescan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.barcoding.scanners.BarcodeScanner;
import com.brivitra.clinical.controls.DockableFragment;

public class CameraScanDialog extends DialogFragment implements BarcodeScanInterface {

    /**
     * The camera scan button that opened this view.
     */
    private DockableFragment cameraScanButton;

    public void setCameraScanButton(DockableFragment cameraScanButton) {
        this.cameraScanButton = cameraScanButton;
    }

    /**
     * The camera scanner that is on, or null when camera scanning is off.
     */
    public BarcodeScanner getBarcodeScanner() {
        return BarcodeReader.currentCameraScanner();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The camera preview area.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void barcodeReceived(String barcode) {
        dismissCameraBarcodeScannerView();
        BarcodeReader.barcodeScanned(barcode);
    }

    public void dismissCameraBarcodeScannerView() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
