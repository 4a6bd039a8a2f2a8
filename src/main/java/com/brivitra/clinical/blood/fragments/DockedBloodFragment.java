/*
 * Shows one blood order on the docked single-administration screen and routes barcode scans for
 * it. A scan stops barcode input, shows progress and hands the barcode to barcodeMatcher. The
 * BloodScanHandler built in createMedicationPresenter then calls back through BloodDialogHandler
 * to move the scan button into and out of its dialog, to restart input through restartBarcodeInput and to
 * reset the matcher through onDismiss. The matcher's captured codes also decide whether the order
 * is editable and whether the host is locked.
 */
package com.brivitra.clinical.blood.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeScanInterface;
import com.brivitra.clinical.blood.BloodDialogHandler;
import com.brivitra.clinical.blood.IdResources;
import com.brivitra.clinical.blood.StringResources;
import com.brivitra.clinical.blood.barcode.BloodScanHandler;
import com.brivitra.clinical.blood.barcode.BloodUnitScanMatcher;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.DialogType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.controls.barcodescan.ScanStateProvider;
import com.brivitra.clinical.mar.MarBarcodeMatchHandler;
import com.brivitra.clinical.mar.medhome.SingleAdminHomeFragment;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.mar.Medication;

/**
 * This class is used to display blood information pushed into this fragment (docked)
 */
public class DockedBloodFragment extends SingleAdminHomeFragment implements BloodDialogHandler, ScanStateProvider {

    /**
     * Frame that last received the scan button, kept between showDialog calls; it starts null and
     * the first call fills it with the frame the button is leaving.
     */
    FrameLayout dialogFrame;

    // Moves the docked scan button between this fragment's frame and the dialog's frame
    @Override
    public void showDialog(Dialog dialog, boolean shown) {
        CameraScanButtonFragment dockable = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (dockable==null)
            return;
        View scanButton = dockable.getView();

        if (scanButton==null)
            return;

        FrameLayout dialogFrameNew, dialogFrameOld;
        // Example: on the first show, dialogFrame is null, so it becomes this fragment's frame,
        // which is the button's parent. The button moves to the dialog's frame and dialogFrame
        // then points there, so the later hide call moves it back to the fragment's frame.
        if (shown) {
            if (dialogFrame==null)
                dialogFrame = getView().findViewById(IdResources.scan_button_frame);
            dialogFrameNew = dialog.findViewById(IdResources.scan_button_frame);
            dialogFrameOld = dialogFrame;
        } else {
            if (dialogFrame==null)
                dialogFrame =  dialog.findViewById(IdResources.scan_button_frame);
            dialogFrameNew = getView().findViewById(IdResources.scan_button_frame);
            dialogFrameOld = dialogFrame;
        }

        FrameLayout temp = (FrameLayout) scanButton.getParent();

        // The button is removed from its actual parent, not from dialogFrameOld. The temp check
        // skips the move when the button already sits in the target frame, so repeating a call
        // with the same flag changes nothing.
        if (dialogFrameOld!=null && dialogFrameOld.getId()==IdResources.scan_button_frame && temp!=dialogFrameNew) {
            temp.removeView(scanButton);
            dialogFrameNew.addView(scanButton);

            dialogFrame = dialogFrameNew;
        }
    }

    @Override
    protected BarcodeScanInterface createBarcodeListener() {
        return new ScanHost() {
            @Override
            public Fragment getHostFragment() {
                if (getSession().isMARReadOnly())
                    return null;
                return DockedBloodFragment.this;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Docked;
            }

            @Override
            public void barcodeReceived(String barcode) {

                // Input stays stopped until restartBarcodeInput registers a new listener, so no second scan
                // starts while this one is being matched.
                stopBarcodeReceiving();

                showProgressDialog(DockedBloodFragment.this.getString(StringResources.scan_progress), false);

                barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
            }

            @Override
            public DialogType getDialogType() {
                DialogType dialogType = DialogType.Default;
                // If there is blood orders -> show the blood selection dialog
                if(getSession().getMeds() != null) {
                    for(Medication med : getSession().getMeds().values()){
                        if(med.isBlood() && med.getUnitNumber() != null)
                            return DialogType.BloodSelection;
                    }
                }

                return dialogType;
            }
        };
    }

    @Override
    protected String buildDoseSummary() {
        return medication.getBloodStatus();
    }

    @Override
    protected String getFrequencyText() {
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the unknown
        // blood-type text before formatting.
        String type = !TextUtils.isEmpty(medication.getBloodType()) ? medication.getBloodType() : this.getString(StringResources.blood_type_unknown);
        return this.getString(StringResources.blood_type_format, type);
    }

    @Override
    protected String getRouteLabel() {
        return medication.getBloodInfo();
    }

    @Override
    public boolean isOrderEditable() {
        // Editable only until the matcher has captured a product code; barcodeMatcher must be a
        // BloodUnitScanMatcher, or the cast throws ClassCastException.
        return !((BloodUnitScanMatcher)barcodeMatcher).hasProductCode();
    }

    @Override
    protected MarBarcodeMatchHandler createMedicationPresenter(String orderNumber) {
        return new BloodScanHandler((BloodHostFragment) this.getFragmentHost(), orderNumber, this.getSession(), this);
    }

    @Override
    public void onDismiss() {
        ((BloodUnitScanMatcher)barcodeMatcher).reset();
    }

    @Override
    protected boolean isReadyForData() {
        // The screen is never ready while the cart has no administrations, whatever the superclass
        // would report.
        if (getSession().getCart().getAdmins().isEmpty())
            return false;
        return super.isReadyForData();
    }

    @Override
    public boolean isPrnMedication() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This check runs after super.onActivityCreated, so a non-blood medication fails at once
        // with IllegalStateException.
        if (!medication.isBlood())
            throw new IllegalStateException(DockedBloodFragment.class.getName() + " should not be used for non-blood orders.");
    }

    @Override
    public void restartBarcodeInput() {
        BarcodeReader.startReceivingBarcodes(createBarcodeListener());
    }

    @Override
    public boolean isLockedByHost() {
        return !((BloodUnitScanMatcher)barcodeMatcher).hasUnitNumber();
    }

    @Override
    public boolean isDialogShowing() {
        // Always false here, so BloodScanHandler answers a blood-unit scan on this screen with a
        // cart alert rather than the order picker.
        return false;
    }
}
