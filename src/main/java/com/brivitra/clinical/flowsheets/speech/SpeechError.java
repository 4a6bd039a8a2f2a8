/*
 * Enumerates the speech recognition error states, each paired with a fixed integer code exposed
 * through ValueHolder. NoError is 0, UnknownError is -1, and the specific validation failures run
 * from 1 to 16. SpeechValue.hasError and SpeechItem.isAbnormal compare against NoError to tell
 * failed values from good ones. The systole and diastole members report the two parts of a blood
 * pressure value separately.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.util.ValueHolder;

import java.io.Serializable;

/**
 * Enum that indicates the types of errors that can affect a Speech Value
 */
public enum SpeechError implements ValueHolder<Integer>, Serializable {

  /**
   * An unknown error occurred, preventing a normalized value from being generated
   */
  UnknownError(-1),

  /**
   * No error occurred
   */
  NoError(0),

  /**
   * A match to a row definition could not be found
   */
  NoMatchFound(1),

  /**
   * The value created by speech recognition can't be normalized because it exceeds the maximum length configured
   * for the associated row definition
   */
  TooLong(2),

  /**
   * The value created by speech recognition can't be normalized because it contains invalid characters
   */
  HasIllegalCharacters(3),

  /**
   * The value created by speech recognition can't be normalized because the number of decimal points exceeds the
   * maximum decimal point count configured for the associated row definition
   */
  TooManyDecimalPlaces(4),

  /**
   * The value created by speech recognition can't be normalized because it is higher than the
   * configured limit for the associated row definition's high value
   */
  TooHigh(5),

  /**
   * The value created by speech recognition can't be normalized because it is lower than the
   * configured limit for the associated row definition's low value
   */
  TooLow(6),

  /**
   * The date value is too high
   */
  DateTooHigh(7),

  /**
   * The date value is too low
   */
  DateTooLow(8),

  /**
   * The systole value is lower than the diastole value
   */
  SystoleLessThanDiastole(9),

  /**
   * The systole value created by speech retocognition cannot be normalized because it exceeds the maximum number
   * of decimal places for an item
   */
  SystoleTooManyDecimalPlaces(10),

  /**
   * The systole value created by speech recognition cannot be normalized because it exceeds the
   * configured limit for the associated row definition's high value
   */
  SystoleTooHigh(11),

  /**
   * The systole value created by speech recognition cannot be normalized because it is lower than the
   * configured limit for the associated row definition's low value
   */
  SystoleTooLow(12),

  /**
   * The diastole value created by speech recognition cannot be normalized because it exceeds the maximum number
   * of decimal places for an item
   */
  DiastoleTooManyDecimalPlaces(13),

  /**
   * The diastole value created by speech recognition cannot be normalized because it exceeds the
   * configured limit for the associated row definition's high value
   */
  DiastoleTooHigh(14),

  /**
   * The diastole value created by speech recognition cannot be normalized because it is lower than the
   * configured limit for the associated row definition's low value
   */
  DiastoleTooLow(15),

  /**
   * The value created by speech recognition can't be normalized because it matches more than one custom list item/external code
   */
  AmbiguousCustomListValue(16);

  /**
   * Initializes a new instance of the SpeechError enum
   *
   * @param value The value to set for this error value
   */
  SpeechError(int value) {
    // The codes are distinct, so each code identifies exactly one member. SpeechValue.hasError
    // compares codes rather than members, so new members need a code not already used.
    _value = value;
  }

  /**
   * Gets the value associated with this error
   *
   * @return The value associated with this error
   */
  @Override
  public Integer getValue() {
    // Returns the code boxed as an Integer. Values from -1 to 16 fall in the range where boxing
    // yields shared cached objects, which the reference comparison in SpeechValue.hasError depends
    // on.
    return _value;
  }

  /**
   * The value associated with this error
   */
  private final int _value;

}
