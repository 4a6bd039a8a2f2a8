/*
 * Holds one row of pump verification data: a parameter type, an amount and unit joined for
 * display, an optional free-text title, a validity flag and an optional edit listener. Every
 * constructor chains to the three-argument form, so type, amount and unit are always set before
 * any extra field.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import android.content.Context;

import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.mar.MarStrings;

/**
 * Model for rows in the pump verification list view.
 */
public class VerificationItem
{
	public VerificationItem(PumpParameterType type, String amount, String unit)
	{
		this.type = type;
		this.amount = amount;
		this.unit = unit;
	}

	public VerificationItem(PumpParameterType type, String text, String amount, String unit)
	{
		this(type, amount, unit);
		this.text = text;
	}

	/**
	 * Starts with an empty unit and fills it from string resources only for patient weight, height
	 * and BSA. Every other type keeps the empty unit, so getDisplayText gives the amount followed
	 * by a trailing space.
	 */
	public VerificationItem(PumpParameterType type, String amount, Context context)
	{
		this(type, amount, "");

		switch (this.type){
			case PatientWeight: this.unit = context.getString(MarStrings.patientWeightUnit); break;
			case PatientHeight: this.unit = context.getString(MarStrings.patientHeightUnit); break;
			case PatientBSA: this.unit = context.getString(MarStrings.patientBsaUnit); break;
		}

	}

	public VerificationItem(PumpParameterType type, String amount, String unit, StringCallback changeListener)
	{
		this(type, amount, unit);
		this.changeListener = changeListener;
	}

	public StringCallback getChangeListener()
	{
		return changeListener;
	}

	/**
	 * Joins the two with one space, e.g. amount "100" and unit "mL" give "100 mL".
	 */
	public String getDisplayText()
	{
		return amount + " " + unit;
	}

	public boolean isValid() { return valid;}

	/**
	 * Fixed types map to string resources. The pump-setting types return the text from the
	 * four-argument constructor, which is null for items built any other way. Types not listed
	 * fall through to an empty string.
	 */
	public String getTitle(Context context)
	{
		switch (type)
		{
			case PatientBSA: return context.getString(MarStrings.patientBsaTitle);
			case PatientHeight: return context.getString(MarStrings.patientHeightTitle);
			case PatientWeight:return context.getString(MarStrings.patientWeightTitle);
			case Dose: return context.getString(MarStrings.doseTitle);
			case VTBI: return context.getString(MarStrings.vtbiTitle);
			case Rate: return context.getString(MarStrings.rateTitle);
			case Concentration: return context.getString(MarStrings.concentrationTitle);
			case Volume: return context.getString(MarStrings.volumeTitle);
			case Duration: return context.getString(MarStrings.durationTitle);
			case BasalRate:
			case BolusDose:
			case DoseLimitInHours:
			case DosesPerHour:
			case LoadingDose:
			case Lockout: return text;
		}

		return "";
	}

	public PumpParameterType getType()
	{
		return type;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	/**
	 * Defaults to false. The fragment sets it only on the VTBI row, and the adapter reads it to
	 * choose an input row over a read-only one.
	 */
	private boolean valid;
	private PumpParameterType type;
	private String amount;
	private String unit;
	private String text;
	private StringCallback changeListener;
}
