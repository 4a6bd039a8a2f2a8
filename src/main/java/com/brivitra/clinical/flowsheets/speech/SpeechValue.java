/*
 * Holds one value produced by speech recognition for a row: the normalized value, its value type,
 * the row ID, an error code and an optional unit format. Value, error and unit format can be
 * changed later. Value type and row ID are set only by the constructor.
 */
package com.brivitra.clinical.flowsheets.speech;

import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.io.Serializable;

/**
 * Represents a single value created from voice recognition
 */
public class SpeechValue implements Serializable {

  /**
   * Initializes a new SpeechValue
   *
   * @param spokenValue The spoken value, as defined through speech recognition
   * @param normalizedValue The 'normalized' value for this row
   * @param valueType The ValueType associated with this value
   * @param rowId The ID of the recognized row
   * @param error The speech recognition error state of this value
   */
  public SpeechValue(String spokenValue, String normalizedValue, ValueType valueType, String rowId, SpeechError error) {
    _value = normalizedValue;
    _valueType = valueType;
    _rowId = rowId;
    _error = error;
  }

  /**
   * Initializes a default empty instance of a SpeechValue
   */
  public SpeechValue() {
    // Every field starts null, including the error.
    this(null, null, null, null, null);
  }

  /**
   * Enum value which indicates if and what kind of errors this Speech Value has
   */
  private SpeechError _error;

  /**
   * Gets the current speech recognition error state for this Speech Value
   *
   * @return The speech recognition error state for this Speech Value
   */
  public SpeechError getError() {
    return _error;
  }

  /**
   * Gets the Row Id that was recognized by speech recognition
   *
   * @return The Row Id that was recognized by speech recognition
   */
  public String getRowId() {
    // Set only by the constructor.
    return _rowId;
  }

  /**
   * Gets the UnitFormat associated with this Speech Value
   *
   * @return The UnitFormat associated with this Speech Value
   */
  public UnitFormat getUnitFormat() {
    // Null unless setUnitFormat is called; the constructor never sets it.
    return _unitFormat;
  }

  /**
   * Gets whether or not this speech value has an error
   *
   * @return Whether or not this speech value has an error
   */
  public boolean hasError() {
    // Compares the boxed codes returned by getValue. All SpeechError codes lie in -1..16, inside
    // the range where autoboxing returns cached Integer objects, so equal codes are the same
    // object here.
    return _error != null && _error.getValue() != SpeechError.NoError.getValue();
  }

  /**
   * The Row Id that was recognized by speech recognition
   */
  private String _rowId;

  /**
   * Sets the speech recognition error value for this speech value
   *
   * @param value The speech recognition error value for this speech value
   */
  public void setError(SpeechError value) {
    _error = value;
  }

  /**
   * Sets the UnitFormat associated with this Speech Value
   *
   * @param unitFormat The UnitFormat associated with this Speech Value
   */
  public void setUnitFormat(UnitFormat unitFormat) {
    _unitFormat = unitFormat;
  }

  /**
   * The UnitFormat associated with this Speech Value
   */
  private UnitFormat _unitFormat;

  /**
   * Gets the value created from speech recognition
   *
   * @return The value recognized
   */
  public String getValue() {
    return _value;
  }

  /**
   * Gets the ValueType associated with this Speech Value
   *
   * @return The ValueType associated with this Speech Value
   */
  public ValueType getValueType() {
    return _valueType;
  }

  /**
   * Sets the value recognized
   *
   * @param value The value recognized
   */
  public void setValue(String value) {
    _value = value;
  }

  /**
   * The value created from speech recognition
   */
  private String _value;

  /**
   * The ValueType associated with this Speech Value
   */
  private ValueType _valueType;

}
