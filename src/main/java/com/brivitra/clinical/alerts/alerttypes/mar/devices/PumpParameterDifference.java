/*
 * Mutable data holder for one labelled parameter compared between the system side (the epic*
 * fields) and the pump side (the pump* fields). Each side has a numeric value, a string value and
 * a GenericCategory unit, and flags mark equivalence, value difference, unit difference and
 * display conversion. The class compares nothing itself; callers set every value and flag. The
 * flags are only as consistent as whoever fills them.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.core.GenericCategory;

import java.io.Serializable;

/**
 * Represents a parameter difference between the system and the pump.
 */
@SerializedType(name = "Epic.Mobile.MAR.Devices.PumpParameterDifference")
public final class PumpParameterDifference implements Serializable {

	/**
	 * Defaults to false; the class only stores this flag and converts nothing.
	 */
	private boolean _convertDisplay;
	/**
	 * A boxed Double, so it can be null when no numeric value has been set. Unboxing it into a
	 * double without a null check throws NullPointerException.
	 */
	private Double _epicNumericValue;
	private String _epicStringValue;
	private GenericCategory _epicValueUnit;
	/**
	 * The three comparison flags are stored independently and default to false. Nothing stops
	 * isEquivalent being true alongside isValueDifferent, so readers decide how to combine them.
	 */
	private boolean _isEquivalent;
	private boolean _isValueDifferent;
	private boolean _isValueUnitDifferent;
	/**
	 * Null until setLabel is called.
	 */
	private String _label;
	/**
	 * The same nullable Double as the system value. Comparing the two with == checks whether they
	 * are the same box, not whether the numbers match, so use equals or unbox after null checks.
	 */
	private Double _pumpNumericValue;
	private String _pumpStringValue;
	private GenericCategory _pumpValueUnit;

	/**
	 * Returns whether or not to convert the display.
	 * @return whether or not to convert the display.
	 */
	public boolean getConvertDisplay() {
		return _convertDisplay;
	}

	/**
	 * Returns the system's numeric value.
	 * @return the system's numeric value.
	 */
	public Double getEpicNumericValue() {
		return _epicNumericValue;
	}

	/**
	 * Returns the system's string value.
	 * @return the system's string value.
	 */
	public String getEpicStringValue() {
		return _epicStringValue;
	}

	/**
	 * Returns the system's value unit.
	 * @return the system's value unit.
	 */
	public GenericCategory getEpicValueUnit() {
		return _epicValueUnit;
	}

	/**
	 * Returns whether or not the system and pump values are equivalent.
	 * @return whether or not the system and pump values are equivalent.
	 */
	public boolean getIsEquivalent() {
		return _isEquivalent;
	}

	/**
	 * Returns whether or not the value is different between the system and the pump.
	 * @return whether or not the value is different between the system and the pump.
	 */
	public boolean getIsValueDifferent() {
		return _isValueDifferent;
	}

	/**
	 * Returns whether or not the unit is different between the system and the pump.
	 * @return whether or not the unit is different between the system and the pump.
	 */
	public boolean getIsValueUnitDifferent() {
		return _isValueUnitDifferent;
	}

	/**
	 * Returns the label.
	 * @return the label.
	 */
	public String getLabel() {
		return _label;
	}

	/**
	 * Returns the pump numeric value.
	 * @return the pump numeric value.
	 */
	public Double getPumpNumericValue() {
		return _pumpNumericValue;
	}

	/**
	 * Returns the pump string value.
	 * @return the pump string value.
	 */
	public String getPumpStringValue() {
		return _pumpStringValue;
	}

	/**
	 * Returns the pump value unit.
	 * @return the pump value unit.
	 */
	public GenericCategory getPumpValueUnit() {
		return _pumpValueUnit;
	}

	/**
	 * Sets the flag of whether or not to convert the display.
	 * @param convertDisplay whether or not to convert the display.
	 */
	public void setConvertDisplay(boolean convertDisplay) {
		_convertDisplay = convertDisplay;
	}

	/**
	 * Sets the system's numeric value.
	 * @param epicNumericValue the system's numeric value.
	 */
	public void setEpicNumericValue(Double epicNumericValue) {
		// Accepts null, which leaves the numeric value absent.
		_epicNumericValue = epicNumericValue;
	}

	/**
	 * Sets the system's string value.
	 * @param epicStringValue the system's string value.
	 */
	public void setEpicStringValue(String epicStringValue) {
		_epicStringValue = epicStringValue;
	}

	/**
	 * Sets the system's value unit.
	 * @param epicValueUnit the system's value unit.
	 */
	public void setEpicValueUnit(GenericCategory epicValueUnit) {
		_epicValueUnit = epicValueUnit;
	}

	/**
	 * Sets the flag of whether or not the system and pump values are equivalent.
	 * @param isEquivalent whether or not the system and pump values are equivalent.
	 */
	public void setIsEquivalent(boolean isEquivalent) {
		_isEquivalent = isEquivalent;
	}

	/**
	 * Sets the flag of whether or not the value is different between the system and the pump.
	 * @param isValueDifferent whether or not the value is different between the system and the pump.
	 */
	public void setIsValueDifferent(boolean isValueDifferent) {
		_isValueDifferent = isValueDifferent;
	}

	/**
	 * Sets the flag of whether or not the unit is different between the system and the pump.
	 * @param isValueUnitDifferent whether or not the unit is different between the system and the pump.
	 */
	public void setIsValueUnitDifferent(boolean isValueUnitDifferent) {
		_isValueUnitDifferent = isValueUnitDifferent;
	}

	/**
	 * Sets the label.
	 * @param label the label.
	 */
	public void setLabel(String label) {
		_label = label;
	}

	/**
	 * Sets the pump numeric value.
	 * @param pumpNumericValue the pump numeric value.
	 */
	public void setPumpNumericValue(Double pumpNumericValue) {
		_pumpNumericValue = pumpNumericValue;
	}

	/**
	 * Sets the pump string value.
	 * @param pumpStringValue the pump string value.
	 */
	public void setPumpStringValue(String pumpStringValue) {
		_pumpStringValue = pumpStringValue;
	}

	/**
	 * Sets the pump value unit.
	 * @param pumpValueUnit the pump value unit.
	 */
	public void setPumpValueUnit(GenericCategory pumpValueUnit) {
		_pumpValueUnit = pumpValueUnit;
	}
}
