/*
 * Adds barcode login to the authentication workflow and throws in onCreateSecure unless
 * DeviceTypes.isRover is true. Barcode reading starts in onResume and stops in onPause and on
 * every way out of the workflow: submit, setup cancelled, back and device failure. A scanned
 * barcode is resolved with ResolveUserBarcode, and resolveCallback hands the returned employee and
 * login IDs to the current device child when that child implements UserBarcodeReceiver.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.authentication.AuthStrings;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.UserBarcodeReceiver;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.rover.ResolveUserBarcode;

public class BarcodeAuthenticationFragment extends AuthenticationWorkflowFragment {

    /**
     * The request passes this fragment as the call context, which is why the callback casts it
     * back. The progress dialog is hidden first so it closes on every outcome, and the receiver is
     * looked up again because the active child can change while the request runs.
     */
    private final ResponseDelegate<ResolveUserBarcode.Request, ResolveUserBarcode.Response> resolveCallback =
            new ResponseDelegate<ResolveUserBarcode.Request, ResolveUserBarcode.Response>() {
                @Override
                public void commandDidFinish(CallContext context, Command<? extends ResolveUserBarcode.Request, ? extends ResolveUserBarcode.Response> command) {

                    hideProgressDialog();

                    BarcodeAuthenticationFragment fragment = (BarcodeAuthenticationFragment) context;
                    UserBarcodeReceiver barcodeReceiver = fragment.getBarcodeReceiver();

                    if (barcodeReceiver == null) {
                        return;
                    }

                    if (command.hasError()) {
                        Toast.makeText(fragment.getContext(), AuthStrings.barcode_resolve_error, Toast.LENGTH_LONG).show();
                    } else {
                        ResolveUserBarcode.Response cmdResponse = command.getResponse();
                        barcodeReceiver.onUserBarcodeReceived(cmdResponse.getEmpID(), cmdResponse.getLoginID());
                    }
                }
            };

    /**
     * Returns the active device child only when it accepts user barcodes. Otherwise it returns
     * null, and both the scan handler and the callback then skip the result.
     */
    @Nullable
    private UserBarcodeReceiver getBarcodeReceiver() {

        AuthenticationDeviceFragment currentDevice = getCurrentFragment();

        if (currentDevice != null && currentDevice instanceof UserBarcodeReceiver) {
            return (UserBarcodeReceiver) currentDevice;
        } else {
            return null;
        }
    }

    private void startBarcodeReading() {

        BarcodeReader.startReceivingBarcodes(new ScanHost() {

            @Override
            public Fragment getHostFragment() {
                // This fragment is offered as host only while shouldReadBarcode holds, that is, a
                // login ID is required and none has been set yet.
                if (shouldReadBarcode()) {
                    return BarcodeAuthenticationFragment.this;
                }

                return null;
            }

            @Override
            public ButtonType getButtonType() {
                return ButtonType.Floating;
            }

            @Override
            public void barcodeReceived(String barcode) {

                // The progress dialog is shown and the barcode is sent only when a receiver
                // exists at scan time.
                if (getBarcodeReceiver() != null) {
                    showProgressDialog(getString(AuthStrings.barcode_resolve_progress), false);
                    ResolveUserBarcode.send(getEpicConnection(), barcode, BarcodeAuthenticationFragment.this, resolveCallback);
                }
            }
        });
    }

    private boolean shouldReadBarcode() {
        return isLoginIdRequired() && TextUtils.isEmpty(getLoginId());
    }

    private void stopBarcodeReading() {

        BarcodeReader.stopReceivingBarcodes();
    }

    /**
     * Each way out of the workflow stops barcode reading before the base class reports to the
     * listener.
     */
    @Override
    protected void submitAuthentication() {
        stopBarcodeReading();

        super.submitAuthentication();
    }

    @Override
    public void onSetupCancelled() {
        stopBarcodeReading();

        super.onSetupCancelled();
    }

    @Override
    public boolean onBackPressed() {

        stopBarcodeReading();

        return super.onBackPressed();
    }

    @Override
    public void setBarcodeScanButtonVisible(boolean visible) {

        CameraScanButtonFragment cameraScanButtonFragment = (CameraScanButtonFragment) DockableFragment.findDockable(this);

        // The button is toggled only when the docked scan button exists, this fragment is visible
        // and its state has not been saved.
        if (cameraScanButtonFragment != null &&
                BarcodeAuthenticationFragment.this.isVisible() &&
                !BarcodeAuthenticationFragment.this.isStateSaved()) {

            cameraScanButtonFragment.setHidden(!visible);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        if (!DeviceTypes.isRover()) {
            throw new UnsupportedOperationException(BarcodeAuthenticationFragment.class.getSimpleName() +
                    " is only supported by Rover. Use " + AuthenticationWorkflowFragment.class.getSimpleName() + " instead.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopBarcodeReading();
    }

    /**
     * Reading follows the resumed state: it starts here and stops in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        startBarcodeReading();
    }

    @Override
    public void onDeviceFailed(String message, boolean canForceAsUser) {

        stopBarcodeReading();

        super.onDeviceFailed(message, canForceAsUser);
    }
}
