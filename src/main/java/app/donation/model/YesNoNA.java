/*
 * Maps codes 11, 12 and 13 to Yes, No and NA; get returns Void for 0 or any other unmatched code.
 */
package app.donation.model;

public enum YesNoNA {

  Void(0),
  Yes(11),
  No(12),
  NA(13);

  private final int _value;

  private YesNoNA(final int value) {
    _value = value;
  }

  public static YesNoNA get(final int value) {
    for (final YesNoNA type : YesNoNA.values()) {
      if (type.getValue() == value) {
        return type;
      }
    }

    return Void;
  }

  private Integer getValue() {
    return _value;
  }
}
