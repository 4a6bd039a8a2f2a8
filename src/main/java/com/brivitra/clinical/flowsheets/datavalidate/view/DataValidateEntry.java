/*
 * Holds one data validation row: a raw value, a title and subtitle for display, an optional date
 * and flo id, an abnormal flag and a user selection flag. Every field is fixed at construction
 * except the selection, which toggleSelected flips. The public constructor takes the flags, date
 * and flo id from a DeviceData.
 */
package com.brivitra.clinical.flowsheets.datavalidate.view;

import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.haiku.android.text.TooltipBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * DataValidateEntry.  Defines a single data validation entry.  The "selected" flag is mutable and can be toggled.
 */
public class DataValidateEntry implements Serializable
{
	/**
	 * Shared placeholder with no date that is neither abnormal nor selected.
	 */
	public static final DataValidateEntry EMPTY = new DataValidateEntry("", "", "", false, false, null, "");

	//Define display text elements -- referenced within the view.
	private final String value;

	private final String title;

	private final String subtitle;

	/**
	 * Any extra optional date data
	 */
	private final Date date;

	/**
	 * Any extra optional flo id data
	 */
	private final String floId;

	/**
	 * Define the status as abnormal, rather than normal.
	 */
	private final boolean abnormal;

	/**
	 * Define the selection status of the item -- whether it has been selected by the user.
	 */
	private boolean selected;

	/**
	 * deviceData must be non-null, because its getters are called directly to fill the abnormal
	 * flag, selection, date and flo id.
	 */
	public DataValidateEntry(String value, String title, String subtitle, DeviceData deviceData){
		this(value, title, subtitle, deviceData.getIsAbnormal(), deviceData.getSelected(), deviceData.getDateTaken(), deviceData.getFloID());
	}

	/**
	 * Creates an entry.
	 * @param value The raw string value of the entry
	 * @param title The string displayed to represent the field
	 * @param subtitle The value to be displayed
	 * @param isAbnormal Whether the value is abnormal
	 * @param selected Whether the value is already selected
	 * @param date extra optional date data
	 * @param floId extra optional flo id data
	 */
	private DataValidateEntry(String value, String title, String subtitle, boolean isAbnormal, boolean selected, Date date, String floId)
	{
		this.value = value;
		this.title = title;
		this.subtitle = subtitle;

		this.abnormal = isAbnormal;
		this.selected = selected;
		this.date = date;
		this.floId = floId;
	}

	public Date getDate() { return date; }
	public String getFloId() { return floId; }

	/**
	 * Get the display text for the entry - a combination of the title and subtitle.
	 */
	public CharSequence getDisplayText()
	{
		// A new builder is made on every call, with the title first and then the subtitle, and the
		// builder itself is returned as the CharSequence.
		final TooltipBuilder text = new TooltipBuilder();

		text.appendTitle(title);
		text.appendSubtitle(subtitle);

		return text;
	}

	/**
	 * Gets whether the data value is abnormal.
	 * @return True if the value is abnormal. False if the value is normal.
	 */
	public boolean isAbnormal()
	{
		return abnormal;
	}

	/**
	 * Whether the data entry has been toggled on.
	 * @return True if the data is selected by the user.  False if the user has not yet selected the entry.
	 */
	public boolean isSelected()
	{
		return selected;
	}

	public void toggleSelected(){
		// Flips the flag in place, so two calls restore the starting value. The flag is an
		// ordinary field, so it is kept when the entry is serialized.
		selected = !selected;
	}

	/**
	 * Gets the raw string value of the entry.
	 */
	public String getValue(){
		return value;
	}
}
