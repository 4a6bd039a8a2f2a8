/*
 * Base for hosts that supply the button type, the parent fragment and the dialog type.
 * showCameraScanningButton hands the host to CameraScanButtonFragment.attach, which reads these
 * values to build or reuse the button.
 */
package com.brivitra.clinical.controls.barcodescan;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.CameraBarcodeScanInterface;

public abstract class ScanHost implements CameraBarcodeScanInterface {

  /**
   * Returns the type of button that should be shown
   */
  public abstract ButtonType getButtonType();

  /**
   *
   * @return The fragment that will act as a parent to the CameraScanButtonFragment
   */
  public abstract Fragment getHostFragment();

  /**
   * Returns the type of the dialog to display in the scanning view upon clicking the camera scan button.
   * The default return type is the default camera scan dialog.
   * This method can be overriden to return custom types of scan dialogs.
   */
  public DialogType getDialogType(){
    return DialogType.Default;
  }

  /**
   * attach returns without effect when getHostFragment gives null, and it requires the host
   * fragment's view to contain the button container.
   */
  @Override
  public void showCameraScanningButton() {
    CameraScanButtonFragment.attach(this);
  }
}
