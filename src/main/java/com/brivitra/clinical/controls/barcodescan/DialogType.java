/*
 * Pairs each scan dialog variant with a fixed integer for Bundle transport and with the
 * CameraScanDialog subclass to instantiate. fromValue reverses the integer through a static map
 * and returns null for an unknown value.
 */
package com.brivitra.clinical.controls.barcodescan;

import java.util.HashMap;
import java.util.Map;

public enum DialogType {

  /**
   * The default scan dialog.
   */
  Default(0, CameraScanDialog.class),

  /**
   * Scan dialog that is the custom display for the blood administration module.
   */
  BloodAdministration(1, BloodAdministrationDialog.class),

  /**
   * Scan dialog that is the custom display for blood selection.
   */
  BloodSelection(2, BloodSelectionDialog.class),
  ;

  private int _value;
  private Class<? extends CameraScanDialog> _dialogClass;

  private <T extends CameraScanDialog> DialogType(int value, Class<T> dialogClass)
  {
    _value = value;
    _dialogClass = dialogClass;
  }

  public int getValue()
  {
    return _value;
  }

  /**
   * Creates a new dialog by reflection on every call, so each dialog subclass needs an accessible
   * no-argument constructor. Any failure becomes an unchecked RuntimeException without a cause.
   */
  public CameraScanDialog getCameraScanDialogFragment()
  {
    try {
      return _dialogClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException();
    }
  }


  private static final Map<Integer, DialogType> MAP = new HashMap<>();
  static
  {
    for (DialogType type : values())
    {
      MAP.put(type._value, type);
    }
  }

  public static DialogType fromValue(int value)
  {
    return MAP.get(value);
  }
}
