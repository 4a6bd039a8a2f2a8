/*
 * Shows the list of blood orders, with one tab fragment per tag built by BloodUnitListFragment,
 * and routes the scans made on that screen. A scan stops barcode input, clears any open alerts,
 * shows progress and hands the barcode to barcodeMatching. The BloodScanHandler from
 * createBarcodeDelegate then calls back through BloodDialogHandler to move the floating scan
 * button, restart input and reset the matcher. Because this screen reports a dialog as showing,
 * blood-unit scans lead to the order picker.
 */
package com.brivitra.clinical.blood.fragments;

import android.app.Dialog;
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
import com.brivitra.clinical.mar.medlist.MedListFragment;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.mar.Medication;

public class FloatingBloodFragment extends MedListFragment implements BloodDialogHandler, ScanStateProvider {

    /**
     * Frame that last received the scan button; it is null until the first showDialog call, which
     * fills it with the frame the button is leaving.
     */
    FrameLayout dialogFrame;
    // Moves the floating scan button between this fragment's frame and the dialog's frame
    @Override
    public void showDialog(Dialog dialog, boolean shown) {
        CameraScanButtonFragment dockable = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (dockable==null)
            return;
        View scanButton = dockable.getView();

        if (scanButton==null)
            return;

        FrameLayout dialogFrameNew, dialogFrameOld;
        // Showing moves the button from its current frame into the dialog's frame, and hiding
        // moves it back into this fragment's frame.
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

        // The button is taken from its real parent, and the move is skipped when that parent is
        // already the target frame.
        if (dialogFrameOld!=null && dialogFrameOld.getId()==IdResources.scan_button_frame && temp!=dialogFrameNew) {
            temp.removeView(scanButton);
            dialogFrameNew.addView(scanButton);

            dialogFrame = dialogFrameNew;
        }
    }


    @Override
    protected CharSequence getTitleText() {
        return getString(StringResources.blood_list_title);
    }

    @Override
    protected BarcodeScanInterface createBarcodeListener() {
        return new ScanHost() {
            @Override
            public Fragment getHostFragment() {
                if (getSession().isMARReadOnly())
                    return null;
                return FloatingBloodFragment.this;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String barcode) {
                BarcodeReader.stopReceivingBarcodes();

                // Alerts left over from an earlier scan are dismissed before the new barcode is
                // matched. alertDialog may be null, so it is checked first.
                if (alertDialog != null) {
                    alertDialog.dismissAll();
                }

                showProgressDialog(getString(StringResources.scan_progress), false);
                barcodeMatching.scanBarcode(barcode, BarcodeMatchingType.ALL);
            }

            @Override
            public DialogType getDialogType() {
                DialogType type = DialogType.Default;
                // Returns BloodSelection at the first blood medication that has a unit number; a
                // null medication map, or no such entry, gives Default.
                if (getSession().getMeds() != null) {
                    for (Medication med : getSession().getMeds().values()) {
                        if (med.isBlood() && med.getUnitNumber() != null)
                            return DialogType.BloodSelection;
                    }
                }
                return type;
            }
        };
    }

    @Override
    protected int getPendingAdminsMessageId() {
        return StringResources.pending_admins_message;
    }

    @Override
    protected Fragment createTabFragment(int tag) {
        return BloodUnitListFragment.createForType(tag);
    }

    @Override
    protected int getRefreshLabelId() {
        return StringResources.refresh_label;
    }

    @Override
    public boolean isOrderEditable() {
        // Editable until the matcher holds a product code; barcodeMatching must be a
        // BloodUnitScanMatcher for the cast to succeed.
        return !(((BloodUnitScanMatcher)barcodeMatching).hasProductCode());
    }

    @Override
    protected MarBarcodeMatchHandler createBarcodeDelegate() {
        // The identifier is null here, whereas the docked screen passes its order number.
        return new BloodScanHandler((BloodHostFragment) this.getFragmentHost(), null, getSession(), this);
    }

    @Override
    public void onDismiss() {
        ((BloodUnitScanMatcher)barcodeMatching).reset();
    }

    @Override
    public void restartBarcodeInput() {
        BarcodeReader.startReceivingBarcodes(createBarcodeListener());
    }

    @Override
    public void pauseForSelf() {
        showMessage(FloatingBloodFragment.class.getName());
    }

    @Override
    public boolean isLockedByHost() {
        return !((BloodUnitScanMatcher)barcodeMatching).hasUnitNumber();
    }

    @Override
    public boolean isDialogShowing() {
        // Always true, so a blood-unit scan on this screen reaches the order picker rather than a
        // cart alert.
        return true;
    }
}
