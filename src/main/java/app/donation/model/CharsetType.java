/*
 * Maps integer codes to charset kinds: get scans every constant for an equal code and returns
 * Unknown when none matches, so no input value throws.
 */
package app.donation.model;

public enum CharsetType {

  Unknown(0),
  Alpha(1),
  Numeric(2);

  private final int _value;

  private CharsetType(final int value) {
    _value = value;
  }

  public static CharsetType get(final int value) {
    for (final CharsetType type : CharsetType.values()) {
      if (type.getValue() == value) {
        return type;
      }
    }

    return Unknown;
  }

  private Integer getValue() {
    return _value;
  }
}
