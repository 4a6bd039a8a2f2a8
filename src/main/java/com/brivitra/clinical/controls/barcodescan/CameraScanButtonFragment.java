/*
 * Shows a camera scan button inside a container of a host fragment and opens a scan dialog when it
 * is tapped. attach builds the fragment from a ScanHost's button and dialog types, which travel as
 * integers in an argument bundle and are read back in onCreate. onCreateView styles the button and
 * makes its layout the clickable container. A tap checks the camera permission: if it is granted,
 * the dialog chosen by the DialogType opens. If not, it shows a toast, a retry snackbar or a
 * permission request, and onRequestPermissionsResult handles the answer. The snackbar field is
 * shared by these steps and is cleared on pause.
 */
package com.brivitra.clinical.controls.barcodescan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.R;
import com.brivitra.barcoding.TargetPlatform;
import com.brivitra.clinical.controls.ColorIds;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.MessageStrings;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.clinical.controls.DrawableIds;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import app.core.environment.AppEnvironment;
import app.core.graphics.ColorUtils;

public class CameraScanButtonFragment extends DockableFragment {

  /**
   * Bundle keys written by createArguments and read back in onCreate.
   */
  private static String buttonTypeKey = "BUTTON_TYPE_BUNDLE_KEY";
  private static String dialogTypeKey = "DIALOG_TYPE_BUNDLE_KEY";

  private ButtonType buttonType;
  private DialogType dialogType;
  /**
   * Created in onCreate and replaced by a fresh instance on every showScanDialog;
   * dismissCameraBarcodeScannerView forwards to whichever instance is current.
   */
  private CameraScanDialog scanDialog;

  /**
   * The clickable button layout, set by onCreateView through setContainer. It stays null for the
   * Custom type or before the view exists.
   */
  private ViewGroup container;
  /**
   * Non-null while a permission snackbar is showing. onPause, the retry action and the settings
   * action clear it.
   */
  private Snackbar snackbar;

  private View.OnClickListener clickListener = v -> onScanButtonClicked(v);

  /**
   * Stores the enums' integer values rather than the enums themselves: Docked with Default gives 1
   * and 0, which onCreate turns back into enums with fromValue.
   */
  public static Bundle createArguments(ButtonType buttonType, DialogType dialogType)
  {
    Bundle arguments = new Bundle();
    arguments.putInt(buttonTypeKey, buttonType.getValue());
    arguments.putInt(dialogTypeKey, dialogType.getValue());
    return arguments;
  }

  private ButtonType getButtonType() { return buttonType; }

  public static CameraScanButtonFragment newInstance(Bundle arguments)
  {
    CameraScanButtonFragment fragment = new CameraScanButtonFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  private void hideKeyboard(View v)
  {
    KeyboardUtils.hide(getContext(), v);
  }

  private boolean hasSnackbar()
  {
    return snackbar != null;
  }

  /**
   * Shows the scan dialog, or asks for the camera permission first if it has not been granted.
   */
  private void onScanButtonClicked(View v)
  {
    // The keyboard is hidden before any dialog, toast or permission prompt appears.
    hideKeyboard(v);

    if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {
      // Alert buttons never ask for the permission; they only show a toast.
      if(getButtonType() == ButtonType.Alert) {
        Toast.makeText(getContext(), getParentFragment().getString(R.string.camera_scanning_permission_unavailable_on_current_screen), Toast.LENGTH_LONG).show();
      } else {

        // When a rationale is due, a snackbar with a retry action is shown instead of asking
        // straight away.
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
          try {
            // The result of getActivity() is cast to HaikuActivity. If it is not one, the
            // ClassCastException below falls back to a toast.
            snackbar = ((HaikuActivity) getActivity()).getSnackbarHelper().showSnackbar(getString(R.string.camera_scanning_permission_required),
                    Snackbar.LENGTH_INDEFINITE,
                    getString(StringIds.retry),
                    v1 -> onPermissionRetryClicked(v1));
          }catch(ClassCastException e) {
            Toast.makeText(getContext(), MessageStrings.camera_scanning_permission_prompt_unavailable, Toast.LENGTH_LONG).show();
          }
        } else {
          // Request code 17 must match the code onRequestPermissionsResult checks, or the answer
          // is ignored there.
          requestPermissions(new String[] { Manifest.permission.CAMERA }, 17);
        }
      }
    }
    else {
      showScanDialog();
    }
  }

  private void onPermissionRetryClicked(View v)
  {
    // Asks again only while the parent fragment is still added; otherwise it just dismisses and
    // forgets the stale snackbar.
    if (getParentFragment() != null && getParentFragment().isAdded())
    {
      requestPermissions(new String[] { Manifest.permission.CAMERA }, 17);
    }
    else if (snackbar != null) {
      snackbar.dismiss();
      snackbar = null;
    }
  }

  private void onOpenSettingsClicked(View v)
  {
    if (getParentFragment() != null && getParentFragment().isAdded()) // still visible
    {
      // Builds an application-details settings intent for this app's package so the user can grant
      // the camera permission by hand.
      String packageName = getContext() != null ? getContext().getPackageName() : null;

      Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.parse("package:" + packageName);
      intent.setData(uri);
      getContext().startActivity(intent);
    }
    else if (snackbar != null) {
      snackbar.dismiss();
      snackbar = null;
    }
  }

  /**
   * All three checks must pass. The result only decides whether onCreateView sets the camera icon
   * or tints the existing icon.
   */
  private boolean isCameraScanAllowed()
  {
    return AppEnvironment.getInstance().isCameraScanningEnabled() &&
            !TargetPlatform.isOnRoverCameraScanningTargetPlatform() &&
            BarcodeReader.isCameraScanningAllowed();
  }

  /**
   * Attach this fragment - only call this method if your activity wants to show the camera scanning button
   * @param barcodeHost This is your barcode host, that needs to show the camera scanning button.
   */
  public static void attach(ScanHost barcodeHost)
  {
    Fragment hostFragment = barcodeHost.getHostFragment();

    if(hostFragment == null)
      return;

    // A button already found under the host is reused, so calling attach again does not add a
    // second one.
    CameraScanButtonFragment cameraScanFragment = (CameraScanButtonFragment) findDockable(hostFragment);

    if (cameraScanFragment == null)
    {
      ButtonType buttonType = barcodeHost.getButtonType();

      Bundle arguments = createArguments(buttonType, barcodeHost.getDialogType());
      cameraScanFragment = CameraScanButtonFragment.newInstance(arguments);

      // Find a suitable container for the fragment
      int containerId = ResourceIds.camera_scan_button_container;
      View contentView = hostFragment.getView();
      // Throws NullPointerException with this message when the host's view has no scan button
      // container. The host's view must also already exist.
      Objects.requireNonNull(contentView.findViewById(containerId), "Could not find appropriate container layout for the camera barcode scanning button.");

      if(buttonType == ButtonType.Alert) {
        addFragmentNow(cameraScanFragment, hostFragment, containerId, false);
      } else {
        addFragment(cameraScanFragment, hostFragment, containerId);
      }
    }

    // Runs for both new and reused buttons: while a permission snackbar from an earlier tap is
    // still up, the host's keyboard is hidden.
    if(cameraScanFragment.hasSnackbar() && hostFragment.getContext() != null && hostFragment.getView() != null) {
      KeyboardUtils.hide(hostFragment.getContext(), hostFragment.getView());
    }
  }

  private void showScanDialog()
  {
    // A new dialog is made for each tap and given a reference back to this button before it is
    // shown under the fixed tag.
    scanDialog = dialogType.getCameraScanDialogFragment();
    scanDialog.setCameraScanButton(this);
    scanDialog.show(getFragmentManager(), "Scan_Mode_Fragment");
  }

  /**
   * Enable/disable the camera scan button
   * @param enable true: enables the scan button, false: disables the scan button
   */
  public void setButtonEnabled(boolean enable)
  {
    // Does nothing until onCreateView has set a container, which never happens for the Custom
    // type.
    if(container == null)
      return;

    if(enable)
    {
      // The enabled state is clickable and fully opaque; the disabled state is unclickable and
      // half transparent.
      container.setClickable(true);
      container.setAlpha(1.0f);
    }
    else
    {
      container.setClickable(false);
      container.setAlpha(0.5f);
    }
  }

  public void setButtonType(ButtonType buttonType) {
    this.buttonType = buttonType;
  }

  public void setContainer(ViewGroup container)
  {
    this.container = container;
    // The click listener is attached here, so any layout passed in becomes the scan trigger.
    container.setOnClickListener(clickListener);
  }

  public void setContainerVisibility(int visibility)
  {
    // Requires setContainer to have run first.
    container.setVisibility(visibility);
  }

  public void dismissCameraBarcodeScannerView()
  {
    if(scanDialog != null)
      scanDialog.dismissCameraBarcodeScannerView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing key reads as 0, which gives Floating and Default. A value with no constant makes
    // fromValue return null.
    if(getArguments() != null)
    {
      ButtonType buttonType = ButtonType.fromValue(getArguments().getInt(buttonTypeKey, 0));
      this.buttonType = buttonType;

     DialogType dialogType = DialogType.fromValue(getArguments().getInt(dialogTypeKey, 0));
      this.dialogType = dialogType;

      // The dialog is created here so its barcode scanner, when there is one, can have the dialog
      // as its listener before any tap.
      this.scanDialog = this.dialogType.getCameraScanDialogFragment();
      this.scanDialog.setCameraScanButton(this);


      if(this.scanDialog.getBarcodeScanner() != null) {
        this.scanDialog.getBarcodeScanner().setListener(this.scanDialog);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(LayoutIds.camera_scan_button, container, false);
    ImageView img = v.findViewById(ResourceIds.camera_scan_button_icon);
    TextView text = v.findViewById(ResourceIds.camera_scan_button_text);

    // The Custom type hides the icon and text and, when what the parent fragment's getActivity() returns
    // implements CustomScanHost, tells it the scan view is suppressed. It then returns null, so
    // there is no view and no container.
    if (buttonType == ButtonType.Custom)
    {
      img.setVisibility(View.GONE);
      text.setVisibility(View.GONE);
      if (getParentFragment().getActivity() instanceof CustomScanHost) {
        ((CustomScanHost) getParentFragment().getActivity()).onScanViewSuppressed();
      }
      return null;
    }

    // A resolved color of 0 counts as unresolved and falls back to the default color resource.
    // Without a context the color stays 0.
    int color = 0;
    if(getContext() != null)
    {
      color = ColorUtils.resolveColor(getContext(), ColorIds.scan_button_foreground);
      if(color == 0)
        color = getContext().getResources().getColor(ColorIds2.scan_button_foreground_default);
    }

   if(this.isCameraScanAllowed())
   {
      img.setImageResource(DrawableIds.camera_scan_icon);
    }
    else
    {
      img.setColorFilter(color);
    }

    text.setTextColor(color);

    // Unlike the foreground lookup above, this assumes getContext() is non-null.
    int borderColor = ColorUtils.resolveColor(getContext(), ColorIds.scan_button_background);
    if(borderColor == 0)
      borderColor = getContext().getResources().getColor(ColorIds2.scan_button_background_default);

    // The stroke and the fill use the same color, so the button is a solid rounded rectangle: a
    // 2dp stroke with 4dp corners.
    GradientDrawable borderDrawable = new GradientDrawable();
    borderDrawable.setShape(GradientDrawable.RECTANGLE);
    borderDrawable.setStroke((int) BorderDrawable.dpToPx(2, getResources()), borderColor);
    borderDrawable.setCornerRadius((int) BorderDrawable.dpToPx(4, getResources()));
    borderDrawable.setColor(borderColor);

    RelativeLayout buttonLayout = v.findViewById(ResourceIds.camera_scan_button);
    buttonLayout.setBackground(borderDrawable);
    setContainer(buttonLayout);

    return v;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // A pending permission snackbar is dismissed and dropped, so it does not outlive the visible
    // screen.
    if(snackbar != null)
    {
      snackbar.dismiss();
      snackbar = null;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the code sent by this fragment is handled. The button is re-enabled whatever the
    // outcome.
    if(requestCode == 17)
    {
      setButtonEnabled(true);

      // An empty result array, as for an interrupted request, leads to no further action.
      if(grantResults.length > 0) {
        // When the permission is granted, only the keyboard is hidden; the scan dialog is not
        // opened, so the user has to tap again.
        if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          hideKeyboard(this.container);
        } else {
          // When the permission is denied and no rationale may be shown, the system will not
          // prompt again, so the snackbar offers the app settings instead.
          if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA))
          {
            snackbar = ((HaikuActivity) getContext()).getSnackbarHelper().showSnackbar(getString(MessageStrings.camera_scanning_permission_denied, AppEnvironment.getInstance().getAppName()),
                    Snackbar.LENGTH_INDEFINITE,
                    getString(MessageStrings.open_settings),
                    v -> onOpenSettingsClicked(v));
          }
        }
      }
    }

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    // Non-floating buttons lose any background. A floating button gets a BorderDrawable with 15dp
    // radius arguments and a 1dp stroke, but only when the layout gave it no background.
    boolean isFloatingButton = this.buttonType == ButtonType.Floating;

    if(!isFloatingButton)
    {
      v.setBackground(null);
    }
    else if(v.getBackground() == null)
    {
      float rad = BorderDrawable.dpToPx(15, getResources());
      BorderDrawable fab = new BorderDrawable(rad, rad, 0, 0);
      fab.setStrokeWidth(BorderDrawable.dpToPx(1, getResources()));
      v.setBackground(fab);
    }
  }
}
