/*
 * Lists where the scan button appears, each with a fixed integer so the type can travel in a
 * Bundle. fromValue turns an integer back into its constant through a static map and returns null
 * for an unknown value.
 */
package com.brivitra.clinical.controls.barcodescan;

import java.util.HashMap;
import java.util.Map;

public enum ButtonType {

  /// <summary>
  /// The scanning button will show up floating on top of other components
  /// </summary>
  Floating(0),

  /// <summary>
  /// The scanning button will show up docked to the bottom of the content fragment
  /// </summary>
  Docked(1),

  /**
   * Alert buttons are added through addFragmentNow, and when the permission is missing they show a
   * toast instead of asking for it.
   */
  Alert(2),

  /// <summary>
  /// Implement all logic for displaying the camera scanning button
  /// </summary>
  Custom(3);


  private int value;

  private ButtonType(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return value;
  }


  private static final Map<Integer, ButtonType> MAP = new HashMap<>();
  static
  {
    for (ButtonType type : values())
    {
      MAP.put(type.value, type);
    }
  }

  public static ButtonType fromValue(int value)
  {
    // For example, fromValue(3) returns Custom and fromValue(7) returns null.
    return MAP.get(value);
  }
}
