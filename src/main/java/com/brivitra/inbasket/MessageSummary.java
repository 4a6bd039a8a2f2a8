/*
 * Declares what a message-list item exposes, together with the codes shared by in-basket messages.
 * Each nested enum fills a SparseArray of its integer codes once, in a static block. Each lookup
 * returns a fallback constant instead of null when a code is unknown. Responsibility and Indicator
 * also translate legacy codes. CommandInfo is a serializable holder for a command's label, order,
 * description, value and enabled state.
 */
package com.brivitra.inbasket;

import android.util.SparseArray;

import com.brivitra.inbasket.model.IBBanner;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;

/**
 * A generic interface for what the list data must have.
 *
 * @param <T> The class type of IBMessageSummary
 */
@Deprecated
public interface MessageSummary<T extends MessageItem> extends MessageItem {

    String getPatientDemographics();

    boolean isMessageListSummary();

    @Override
    String getPatientDisplayName();

    String getLegacyLastMessageIdentifier();

    IBBanner getMessageListBanner();

    boolean hasMoreToLoad();

    T getIBMessageSummary();

    String getMTZWarning();

    String getGenderAbbv();

    String getGenderTitle();

    String getReroutedBannerMessage();

	/**
	 * Priority enum
	 */
	enum Priority {
		High(1),
		Routine(2),
		Low(3);

		public int value;

		Priority(int priorityValue)
		{
			value = priorityValue;
		}

		public int getIntegerValue(){
			return value;
		}

		private static final SparseArray<Priority> intToTypeMap = new SparseArray<Priority>();
		static {
			for (Priority type : Priority.values()) {
				intToTypeMap.put(type.value, type);
			}
		}

		/**
		 * Safe value of
		 * @param i
		 * @return Message priority
		 */
		public static Priority getFromInt(int i) {
			// Codes outside 1 to 3, such as 0, fall back to Routine rather than null.
			Priority type = intToTypeMap.get(i);
			if (type == null) {
				return Priority.Routine;
			}
			return type;
		}
	}

	enum RecipientStatus implements ValueHolder<Integer> {
		/**
		 * Values equal declaration order, so value and ordinal match for every status.
		 */
		Unknown(0), New(1), Read(2), Pend(3), Postpone(4), Done(5);
		public final int value;

		/**
		 * Create a new RecipientStatus item
		 * @param currentValue The numeric value of the status this object represents.
		 */
		RecipientStatus(int currentValue)
		{
			value = currentValue;
		}

		private static final SparseArray<RecipientStatus> intToTypeMap = new SparseArray<RecipientStatus>();
		static {
			for (RecipientStatus type : RecipientStatus.values()) {
				intToTypeMap.put(type.value, type);
			}
		}

		/**
		 * Safely converts an integer into a RecipientStatus.
		 * @param i The integer value of the status to convert.
		 * @return The converted RecipientStatus.
		 */
		public static RecipientStatus getRecipientStatusFromInt(int i) {
			// Any unmapped code, such as 9, returns Unknown.
			RecipientStatus type = intToTypeMap.get(i);
			if (type == null) {
				return RecipientStatus.Unknown;
			}
			return type;
		}

		@Override
		public Integer getValue(){
			return value;
		}

	}

	/**
	 * Modern codes are 0 to 3 plus 256 for Unknown; legacy codes use a different numbering,
	 * handled by mapLegacyResponsibility.
	 */
	enum Responsibility implements ValueHolder<Integer> {
		None(0),
		OtherUser(1),
		UserPool(2),
		User(3),
		Unknown(256);

		public static final int LEGACY_RESPONSIBILITY_CODE_NONE = 5;
		private static final SparseArray<Responsibility> intToTypeMap = new SparseArray<Responsibility>();
		static {
			for (Responsibility type : Responsibility.values()) {
				intToTypeMap.put(type._modernValue, type);
			}
		}

		/**
		 * Safely converts an integer into an Responsibility.
		 * @param i The integer value of the Responsibility to convert.
		 * @return The converted Responsibility type.
		 */
		public static Responsibility getResponsibilityFromInt(int i) {
			// Unmapped codes, such as 4, return Unknown, and so does 256 itself.
			Responsibility type = intToTypeMap.get(i);
			if (type == null) {
				return Responsibility.Unknown;
			}
			return type;
		}

		/**
		 * Maps a legacy responsibility code to a Responsibility.
		 * @param i The integer of the legacy responsibility code
		 * @return A Responsibility or Unknown if it couldn't be parsed.
		 */
		public static Responsibility mapLegacyResponsibility(int i){
			// Legacy and modern numbers differ: legacy 1 and 3 give User (modern 3), and legacy 4
			// gives OtherUser (modern 1). Legacy 5 and 6 give None, legacy 2 gives UserPool, and
			// anything else gives Unknown.
			switch (i){
				case 6:
				case LEGACY_RESPONSIBILITY_CODE_NONE:
					return None;
				case 4:
					return OtherUser;
				case 2:
					return UserPool;
				case 1:
				case 3:
					return User;
				default:
					return Unknown;
			}
		}

		private final int _modernValue;
		Responsibility(int modernValue){
			_modernValue = modernValue;
		}

		@Override
		public Integer getValue(){
			return _modernValue;
		}
	}

	/**
	 * Each value is a single bit, but lookups below match the whole value exactly.
	 */
	enum Indicator {
		None(0x0000),
		Critical(0x0002),
		Abnormal(0x0004),
		Important(0x0008),
		PreviousAbnormal(0x0010),
		Unknown(0x8000);

		private int indicator;

		Indicator(int inIndicator){
			indicator = inIndicator;
		}

		public int getValue() {
			return indicator;
		}

		private static final SparseArray<Indicator> intToTypeMap = new SparseArray<Indicator>();
		static {
			for (Indicator type : Indicator.values()) {
				intToTypeMap.put(type.indicator, type);
			}
		}

		/**
		 * Safely converts an integer into an Indicator.
		 * @param i The integer value of the indicator to convert.
		 * @return The converted Indicator type.
		 */
		public static Indicator getIndicatorFromInt(int i) {
			// Only an exact value maps; a combined mask such as 0x0006 (Critical and Abnormal)
			// returns Unknown.
			Indicator type = intToTypeMap.get(i);
			if (type == null) {
				return Indicator.Unknown;
			}
			return type;
		}

		/**
		 * Maps a legacy indicator code to an indicator value.
		 *
		 * @param i The legacy code.
		 * 1 = critical
		 * 2 = abnormal
		 * 3 = previous abnormal
		 */
		public static int mapLegacyIndicator(int i) {
			// Returns the bit value, not the enum: legacy 2 yields 0x0004, and any code other than
			// 1 to 3 yields Unknown's 0x8000.
			switch (i) {
				case 1:
					return Critical.getValue();
				case 2:
					return Abnormal.getValue();
				case 3:
					return PreviousAbnormal.getValue();
				default:
					return Unknown.getValue();
			}
		}
	}

	/**
	 * Nested in an interface, so it is implicitly public and static; fields stay false, null or 0
	 * until their setters run.
	 */
	class CommandInfo implements Serializable{

		public boolean isEnabled() {
			return enabled;
		}

		private boolean enabled;
		private String label;
		private int sortOrder;
		private String description;
		private String value;

		public String getLabel(){
			return this.label;
		}

		public int getSortOrder(){
			return this.sortOrder;
		}

		public String getDescription(){
			return this.description;
		}

		/**
		 * Returns the value field set by setValue.
		 */
		public String getValue(){
			return this.value;
		}

		public void setEnabled(boolean enabled){
			this.enabled = enabled;
		}
		public void setLabel(String label){
			this.label = label;
		}
		public void setSortOrder(int sortOrder){
			this.sortOrder = sortOrder;
		}
		public void setDescription(String description){
			this.description = description;
		}
		public void setValue(String value){
			this.value = value;
		}
	}
}
