/*
 * Turns an ImageList indicator for an admin row into its icon resource and its description text.
 * Both methods switch over the same entries, so an added entry needs a case in each.
 * ChartCorrection depends on the admin's chart-correction action, while the text lookup also reads
 * the medication and the session. Entries without a match give a transparent color resource or an
 * empty string.
 */
package com.brivitra.clinical.mar.display;

import android.content.Context;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ChartCorrectionAction;
import com.brivitra.clinical.model.mar.ImageList;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;

/**
 * Picks the right image and text for an entry in a medication image list.
 */
public class ImageListHelper {

	/**
	 * Gets the image resource for an image list entry.
	 * @param image - The image list entry to look up an image resource for.
	 * @param admin - The admin that applies to this image
	 * @return The resource ID of the requested image.
	 */
	public static int getImageResource(ImageList image, Admin admin) {
		// A null image throws NullPointerException at the switch.
		switch (image) {
			case DualRNVerifyRequired:
				return AdminIconIds.dualRnVerifyIcon;
			case RNVerifyRequired:
				return AdminIconIds.rnVerifyIcon;
			case InExceptionList:
				return AdminIconIds.exceptionListIcon;
			case RxUnverified:
				return AdminIconIds.rxUnverifiedIcon;
			case WeightWarning:
				return AdminIconIds.weightWarningIcon;
			case Interactions:
				return AdminIconIds.interactionsIcon;
			case DualSignOff:
				return AdminIconIds.dualSignOffIcon;
			case RelatedContact:
				return AdminIconIds.relatedContactIcon;
			case AdminInstructions:
				return AdminIconIds.adminInstructionsIcon;
			// RxUnverifiedNotRequired shares the exception-list icon with InExceptionList.
			case RxUnverifiedNotRequired:
				return AdminIconIds.exceptionListIcon;
			case MiniFlowsheet:
				return AdminIconIds.miniFlowsheetIcon;
			case PatientEducationNeeded:
				return AdminIconIds.patientEducationIcon;
			case ChartCorrection:
				// ChartCorrection with a null admin, or with an action other than Flag, RemoveFlag
				// or Modify, breaks out to the transparent fallback.
				if(admin != null) {
					if(admin.getCCAction() == ChartCorrectionAction.Flag) {
						return AdminIconIds.flagIcon;
					} else if(admin.getCCAction() == ChartCorrectionAction.RemoveFlag) {
						return AdminIconIds.removeFlagIcon;
					} else if(admin.getCCAction() == ChartCorrectionAction.Modify) {
						return AdminIconIds.modifyIcon;
					}
				}
				break;
		}

		// Returned for RxMessage and every other entry without an icon case; it is a transparent
		// color resource rather than an icon ID.
		return android.R.color.transparent;
	}

	/**
	 * Gets the text description for an image list entry.
	 * @param image - The image list entry to get text for.
	 * @param medModel - The fully-populated medication model the image list corresponds to.
	 * @param admin - The admin the image list applies to
	 * @param context - The context to use to get localized strings
	 * @return The description text for the image entry.
	 */
	public static String getImageDescription(ImageList image, Medication medModel,
			Admin admin, MARSession currentSession, Context context) {
		// Only the cases that need medModel or currentSession dereference them, so for other
		// entries these arguments may be null.
		switch (image) {
			case DualRNVerifyRequired:
				return context.getString(MarStrings.dualRnVerifyRequired);
			case RNVerifyRequired:
				return context.getString(MarStrings.rnVerifyRequired);
			case InExceptionList:
				return context.getString(MarStrings.inExceptionList);
			case RxUnverified:
				return context.getString(MarStrings.rxUnverified);
			case WeightWarning:
				// The weight warning text comes from the medication as is, not from string
				// resources.
				return medModel.getWeightWarning();
			case Interactions:
				// Blood sessions get blood-specific interaction text.
				if (currentSession.isBlood())
					return context.getString(MarStrings.interactionsBlood);
				else
					return context.getString(MarStrings.interactions);
			case DualSignOff:
				return context.getString(MarStrings.dualSignOff);
			// If the encounter name lookup returns null, String.format writes the word null after
			// the label.
			case RelatedContact:
				// encounter names are looked up by the order's DAT
				return String.format("%s: %s",
						context.getString(MarStrings.relatedContactLabel),
						currentSession.getPatientSettings().getEncounterNames().get(medModel.getOrderDAT()));
			case AdminInstructions:
				// Blood sessions are checked before the feedings session type, so a blood session
				// never gets feedings text. Each variant switches to its viewed text once the
				// medication's instructions are marked viewed.
				if (currentSession.isBlood()) {
					if (medModel.isAdminInstructionsViewed()) {
						return context.getString(MarStrings.adminInstructionsBloodViewed);
					}
					else {
						return context.getString(MarStrings.adminInstructionsBlood);
					}
				}
				if (currentSession.getSessionType() == RoverSessionType.Feedings) {
					if (medModel.isAdminInstructionsViewed()) {
						return context.getString(MarStrings.adminInstructionsFeedingsViewed);
					} else {
						return context.getString(MarStrings.adminInstructionsFeedings);
					}
				}
				if (medModel.isAdminInstructionsViewed()) {
					return context.getString(MarStrings.adminInstructionsViewed);
				}
				else {
					return context.getString(MarStrings.adminInstructions);
				}
			case RxUnverifiedNotRequired:
				return context.getString(MarStrings.rxUnverifiedNotRequired);
			case MiniFlowsheet:
				return context.getString(MarStrings.miniFlowsheet);
			case PatientEducationNeeded:
				return context.getString(MarStrings.patientEducationNeeded);
			case ChartCorrection:
				if(admin != null) {
					if(admin.getCCAction() == ChartCorrectionAction.Flag) {
						return context.getString(MarStrings.chartCorrectionFlag);
					} else if (admin.getCCAction() == ChartCorrectionAction.RemoveFlag) {
						return context.getString(MarStrings.chartCorrectionRemoveFlag);
					} else if (admin.getCCAction() == ChartCorrectionAction.Modify) {
						return context.getString(MarStrings.chartCorrectionModify);
					}
				}
				// As in getImageResource, an unmatched chart-correction action or a null admin
				// falls through to the empty string.
				break;
			case RxMessage:
				return context.getString(MarStrings.rxMessage);

		}

		return "";
	}
}
