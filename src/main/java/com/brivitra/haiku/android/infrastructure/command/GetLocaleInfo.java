/*
 * Defines the request and response payloads for the locale-information command, and the two nested
 * classes carry the descriptor names that a serializer uses to match them. Request holds a locale
 * identifier and a flag for loading all settings. Response is a flat bean of separators, patterns,
 * decimal places, group sizes and format maps, which is filled in through its setters and then
 * read by the caller. Nothing is validated or derived: every getter returns exactly what its
 * setter last stored, and unset fields keep Java defaults (null, 0, 0.0, false).
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.communication.serialization.CommandDescriptor;
import com.brivitra.haiku.android.infrastructure.model.LocaleInfo;
import com.brivitra.model.DayOfWeek;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Command Name:      Epic.Mobile.I18N.GetLocaleInfo
 */
public final class GetLocaleInfo {

    /**
     * Same string as the prefix of both descriptor names below, which add .Request and .Response
     * to it.
     */
    public static final String COMMAND_NAME = "Epic.Mobile.I18N.GetLocaleInfo";

    /**
     * The private constructor means the outer class is never instantiated and serves only as a
     * namespace for the nested payload types.
     */
    private GetLocaleInfo() {
    }

    /**
     * Serializable bean with only the implicit no-argument constructor, so the identifier starts
     * as null and the flag as false until the setters are called.
     */
    @CommandDescriptor(name = "Epic.Mobile.I18N.GetLocaleInfo.Request")
    public static final class Request implements Serializable {
		private String _identifier;
		private boolean _loadAllSettings;

		public String getIdentifier() {
			return _identifier;
		}

		public boolean getLoadAllSettings() {
			return _loadAllSettings;
		}

		public void setIdentifier(String identifier) {
			_identifier = identifier;
		}

		public void setLoadAllSettings(boolean loadAllSettings) {
			_loadAllSettings = loadAllSettings;
		}
	}

    /**
     * Plain data holder whose setters do not check their arguments, so negative counts, null
     * strings or null maps are stored as given and reach callers unchanged.
     */
    @CommandDescriptor(name = "Epic.Mobile.I18N.GetLocaleInfo.Response")
    public static final class Response implements Serializable
    {
		/**
		 * Currency, number and percent each keep their own decimal places, group size and pattern
		 * fields, so code formatting one kind of value must read that kind's set; no field is
		 * shared between them.
		 */
		private int _currencyDecimalPlaces;
		private int _currencyGroupSize;
		private String _currencyNegativeParenthesesPattern;
		private String _currencyNegativePattern;
		private String _currencyPositivePattern;
		/**
		 * Held as a double, so it is subject to binary floating-point representation, and it stays
		 * 0.0 if never set.
		 */
		private double _currencyRoundingFactor;
		private String _currencySymbol;
		/**
		 * The three map fields share the same String-to-String shape, and their keys are whatever
		 * the sender put there. None of the Default... fields is looked up in or checked against
		 * these maps.
		 */
		private HashMap<String, String> _dateFormats;
		private String _dateSeparator;
		private String _decimalSeparator;
		private String _defaultDateFormat;
		private String _defaultTimeDurationFormatHour;
		private String _defaultTimeDurationFormatMinute;
		private String _defaultTimeFormat;
		/**
		 * Typed as the project's DayOfWeek rather than a primitive, so it is null, not a weekday,
		 * when the response never set it.
		 */
		private DayOfWeek _firstDayOfTheWeek;
		private String _groupingSeparator;
		private String _listSeparator;
		/**
		 * Stored independently of _listSeparator, and nothing in this class combines the two, so
		 * any spacing rule is applied by whoever reads them.
		 */
		private boolean _listUseSpaces;
		/**
		 * An int with no constants defined here; because 0 is the default, a response that never
		 * set it reads the same as one that set 0.
		 */
		private int _localeCheck;
		private String _localeIdentifier;
		/**
		 * Nested model object held by reference: neither the setter nor the getter copies it, so
		 * changes made through either reference are seen by both.
		 */
		private LocaleInfo _localeInfo;
		private String _localeMessage;
		private String _localeName;
		private String _nationalIdentifierAbbreviation;
		private int _numberDecimalPlaces;
		private int _numberGroupSize;
		private String _numberNegativePattern;
		private int _percentDecimalPlaces;
		private int _percentGroupSize;
		private String _percentNegativePattern;
		private String _percentPositivePattern;
		private String _percentSymbol;
		private String _rangeSeparator;
		private boolean _rangeUseSpaces;
		private String _sSNFormat;
		private boolean _shouldDisplayNationalIdentifier;
		private HashMap<String, String> _timeDurationFormats;
		private HashMap<String, String> _timeFormats;
		private String _timeSeparator;
		private boolean _use24HourClock;

		/**
		 * Getters are plain reads with no fallback, so every int getter returns 0 and every String
		 * getter returns null until the matching setter has run.
		 */
		public int getCurrencyDecimalPlaces() {
			return _currencyDecimalPlaces;
		}

		public int getCurrencyGroupSize() {
			return _currencyGroupSize;
		}

		public String getCurrencyNegativeParenthesesPattern() {
			return _currencyNegativeParenthesesPattern;
		}

		public String getCurrencyNegativePattern() {
			return _currencyNegativePattern;
		}

		public String getCurrencyPositivePattern() {
			return _currencyPositivePattern;
		}

		public double getCurrencyRoundingFactor() {
			return _currencyRoundingFactor;
		}

		public String getCurrencySymbol() {
			return _currencySymbol;
		}

		/**
		 * Returns the live map, not a copy, so edits made by the caller change what later reads of
		 * this response see.
		 */
		public HashMap<String, String> getDateFormats() {
			return _dateFormats;
		}

		public String getDateSeparator() {
			return _dateSeparator;
		}

		public String getDecimalSeparator() {
			return _decimalSeparator;
		}

		public String getDefaultDateFormat() {
			return _defaultDateFormat;
		}

		public String getDefaultTimeDurationFormatHour() {
			return _defaultTimeDurationFormatHour;
		}

		public String getDefaultTimeDurationFormatMinute() {
			return _defaultTimeDurationFormatMinute;
		}

		public String getDefaultTimeFormat() {
			return _defaultTimeFormat;
		}

		public DayOfWeek getFirstDayOfTheWeek() {
			return _firstDayOfTheWeek;
		}

		public String getGroupingSeparator() {
			return _groupingSeparator;
		}

		public String getListSeparator() {
			return _listSeparator;
		}

		public boolean getListUseSpaces() {
			return _listUseSpaces;
		}

		public int getLocaleCheck() {
			return _localeCheck;
		}

		public String getLocaleIdentifier() {
			return _localeIdentifier;
		}

		public LocaleInfo getLocaleInfo() {
			return _localeInfo;
		}

		public String getLocaleMessage() {
			return _localeMessage;
		}

		public String getLocaleName() {
			return _localeName;
		}

		public String getNationalIdentifierAbbreviation() {
			return _nationalIdentifierAbbreviation;
		}

		public int getNumberDecimalPlaces() {
			return _numberDecimalPlaces;
		}

		public int getNumberGroupSize() {
			return _numberGroupSize;
		}

		public String getNumberNegativePattern() {
			return _numberNegativePattern;
		}

		public int getPercentDecimalPlaces() {
			return _percentDecimalPlaces;
		}

		public int getPercentGroupSize() {
			return _percentGroupSize;
		}

		public String getPercentNegativePattern() {
			return _percentNegativePattern;
		}

		public String getPercentPositivePattern() {
			return _percentPositivePattern;
		}

		public String getPercentSymbol() {
			return _percentSymbol;
		}

		public String getRangeSeparator() {
			return _rangeSeparator;
		}

		public boolean getRangeUseSpaces() {
			return _rangeUseSpaces;
		}

		public String getSSNFormat() {
			return _sSNFormat;
		}

		public boolean getShouldDisplayNationalIdentifier() {
			return _shouldDisplayNationalIdentifier;
		}

		public HashMap<String, String> getTimeDurationFormats() {
			return _timeDurationFormats;
		}

		public HashMap<String, String> getTimeFormats() {
			return _timeFormats;
		}

		public String getTimeSeparator() {
			return _timeSeparator;
		}

		public boolean getUse24HourClock() {
			return _use24HourClock;
		}

		/**
		 * Setters may run in any order because no field depends on another, and a partly populated
		 * response leaves the remaining fields at their defaults.
		 */
		public void setCurrencyDecimalPlaces(int currencyDecimalPlaces) {
			_currencyDecimalPlaces = currencyDecimalPlaces;
		}

		public void setCurrencyGroupSize(int currencyGroupSize) {
			_currencyGroupSize = currencyGroupSize;
		}

		public void setCurrencyNegativeParenthesesPattern(String currencyNegativeParenthesesPattern) {
			_currencyNegativeParenthesesPattern = currencyNegativeParenthesesPattern;
		}

		public void setCurrencyNegativePattern(String currencyNegativePattern) {
			_currencyNegativePattern = currencyNegativePattern;
		}

		public void setCurrencyPositivePattern(String currencyPositivePattern) {
			_currencyPositivePattern = currencyPositivePattern;
		}

		public void setCurrencyRoundingFactor(double currencyRoundingFactor) {
			_currencyRoundingFactor = currencyRoundingFactor;
		}

		public void setCurrencySymbol(String currencySymbol) {
			_currencySymbol = currencySymbol;
		}

		/**
		 * Stores the caller's map reference directly, so changes made to that map after this call
		 * also show through getDateFormats.
		 */
		public void setDateFormats(HashMap<String, String> dateFormats) {
			_dateFormats = dateFormats;
		}

		public void setDateSeparator(String dateSeparator) {
			_dateSeparator = dateSeparator;
		}

		public void setDecimalSeparator(String decimalSeparator) {
			_decimalSeparator = decimalSeparator;
		}

		public void setDefaultDateFormat(String defaultDateFormat) {
			_defaultDateFormat = defaultDateFormat;
		}

		public void setDefaultTimeDurationFormatHour(String defaultTimeDurationFormatHour) {
			_defaultTimeDurationFormatHour = defaultTimeDurationFormatHour;
		}

		public void setDefaultTimeDurationFormatMinute(String defaultTimeDurationFormatMinute) {
			_defaultTimeDurationFormatMinute = defaultTimeDurationFormatMinute;
		}

		public void setDefaultTimeFormat(String defaultTimeFormat) {
			_defaultTimeFormat = defaultTimeFormat;
		}

		public void setFirstDayOfTheWeek(DayOfWeek firstDayOfTheWeek) {
			_firstDayOfTheWeek = firstDayOfTheWeek;
		}

		public void setGroupingSeparator(String groupingSeparator) {
			_groupingSeparator = groupingSeparator;
		}

		public void setListSeparator(String listSeparator) {
			_listSeparator = listSeparator;
		}

		public void setListUseSpaces(boolean listUseSpaces) {
			_listUseSpaces = listUseSpaces;
		}

		public void setLocaleCheck(int localeCheck) {
			_localeCheck = localeCheck;
		}

		public void setLocaleIdentifier(String localeIdentifier) {
			_localeIdentifier = localeIdentifier;
		}

		public void setLocaleInfo(LocaleInfo localeInfo) {
			_localeInfo = localeInfo;
		}

		public void setLocaleMessage(String localeMessage) {
			_localeMessage = localeMessage;
		}

		public void setLocaleName(String localeName) {
			_localeName = localeName;
		}

		public void setNationalIdentifierAbbreviation(String nationalIdentifierAbbreviation) {
			_nationalIdentifierAbbreviation = nationalIdentifierAbbreviation;
		}

		public void setNumberDecimalPlaces(int numberDecimalPlaces) {
			_numberDecimalPlaces = numberDecimalPlaces;
		}

		public void setNumberGroupSize(int numberGroupSize) {
			_numberGroupSize = numberGroupSize;
		}

		public void setNumberNegativePattern(String numberNegativePattern) {
			_numberNegativePattern = numberNegativePattern;
		}

		public void setPercentDecimalPlaces(int percentDecimalPlaces) {
			_percentDecimalPlaces = percentDecimalPlaces;
		}

		public void setPercentGroupSize(int percentGroupSize) {
			_percentGroupSize = percentGroupSize;
		}

		public void setPercentNegativePattern(String percentNegativePattern) {
			_percentNegativePattern = percentNegativePattern;
		}

		public void setPercentPositivePattern(String percentPositivePattern) {
			_percentPositivePattern = percentPositivePattern;
		}

		public void setPercentSymbol(String percentSymbol) {
			_percentSymbol = percentSymbol;
		}

		public void setRangeSeparator(String rangeSeparator) {
			_rangeSeparator = rangeSeparator;
		}

		public void setRangeUseSpaces(boolean rangeUseSpaces) {
			_rangeUseSpaces = rangeUseSpaces;
		}

		public void setSSNFormat(String sSNFormat) {
			_sSNFormat = sSNFormat;
		}

		public void setShouldDisplayNationalIdentifier(boolean shouldDisplayNationalIdentifier) {
			_shouldDisplayNationalIdentifier = shouldDisplayNationalIdentifier;
		}

		/**
		 * Follows the same reference-sharing rule as setDateFormats.
		 */
		public void setTimeDurationFormats(HashMap<String, String> timeDurationFormats) {
			_timeDurationFormats = timeDurationFormats;
		}

		/**
		 * Follows the same reference-sharing rule as setDateFormats.
		 */
		public void setTimeFormats(HashMap<String, String> timeFormats) {
			_timeFormats = timeFormats;
		}

		public void setTimeSeparator(String timeSeparator) {
			_timeSeparator = timeSeparator;
		}

		public void setUse24HourClock(boolean use24HourClock) {
			_use24HourClock = use24HourClock;
		}
	}
}
