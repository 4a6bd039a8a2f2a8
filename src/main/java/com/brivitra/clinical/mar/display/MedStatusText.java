/*
 * Turns a medication status into display text, reading localized strings from the context's
 * resources for every status except MARHold, whose text the caller supplies. Null and unlisted
 * statuses give an empty string.
 */
package com.brivitra.clinical.mar.display;

import android.content.Context;

import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.mar.MedStatus;

/**
 * Gets text representations of a medication status indicator.
 */
public class MedStatusText {

	/**
	 * Gets the text value of a medication status indicator.
	 * @param status - The medication status to get text for.
	 * @param context - The context to use to get localized text.
	 * @param medListHoldText - Text to use for the MAR Hold status.
	 * @return The text for the medication status.
	 */
	public static String getMedStatusText(MedStatus status, Context context, String medListHoldText) {
		String resultString;

		// Null is checked first because switching on a null enum throws NullPointerException.
		if (status == null) {
			resultString = "";
		}
		else {
			switch (status) {
				case Discontinued:
					resultString = getResourceString(MarStrings.discontinuedStatus, context);
					break;

				case Override:
					resultString = getResourceString(MarStrings.overrideStatus, context);
					break;

				case Completed:
					resultString = getResourceString(MarStrings.completedStatus, context);
					break;

				case Future:
					resultString = getResourceString(MarStrings.futureStatus, context);
					break;

				case MARHold:
					// The caller's hold text is returned as given, including null.
					resultString = medListHoldText;
					break;

				case Linked:
					resultString = getResourceString(MarStrings.linkedStatus, context);
					break;

				case ReadOnly:
					resultString = getResourceString(MarStrings.readOnlyStatus, context);
					break;

				case RelatedContact:
					resultString = getResourceString(MarStrings.relatedContactStatus, context);
					break;
					
				case OTF:
					resultString = getResourceString(MarStrings.otfStatus, context);
					break;
					
				case ReqStopAction:
					resultString = getResourceString(MarStrings.reqStopActionStatus, context);
					break;
					
				// Statuses without a case give empty text rather than an error, which also covers
				// enum values added later.
				default:
					resultString = "";
					break;
			}
		}

		return resultString;
	}

	private static String getResourceString(int stringResourceID, Context context) {
		// Throws Resources.NotFoundException if the ID has no string resource.
		return context.getResources().getString(stringResourceID);
	}
}
