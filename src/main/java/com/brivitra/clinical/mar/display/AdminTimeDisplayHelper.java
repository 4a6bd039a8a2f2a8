/*
 * Maps an admin time display type to the icon and color resources used to draw it, using two
 * stateless switches over the same enum in which Stop, Cancel and Custom always share one look.
 */
package com.brivitra.clinical.mar.display;

import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.AdminTimeColors;
import com.brivitra.clinical.model.mar.AdminTimeDisplayType;

/**
 * Helper methods for translating {@link AdminTimeDisplayType} instances into displayable values.
 */
public class AdminTimeDisplayHelper {

	/**
	 * Gets the image resource ID for an admin time display type.
	 * @param displayType - The admin time display type to analyze.
	 * @return The image resource ID for the given display type.
	 */
	public static int getTimeDisplayIcon(AdminTimeDisplayType displayType) {
		// Zero is returned for any type without a case here, such as Due or Pend, so callers get 0
		// rather than an icon ID for those types.
		int imageResourceID = 0;
		// Switching on a null display type throws NullPointerException, because neither method
		// checks for null first.
		switch (displayType) {
			case Overdue:
				imageResourceID = AdminIconIds.overdueIcon;
				break;
			case Missed:
				imageResourceID = AdminIconIds.missedIcon;
				break;
			case Held:
				imageResourceID = AdminIconIds.heldIcon;
				break;
            // Stop, Cancel and Custom fall through to the same stop icon.
            case Stop:
            case Cancel:
            case Custom:
				imageResourceID = AdminIconIds.stopIcon;
				break;
            case Given:
                imageResourceID = AdminIconIds.givenIcon;
                break;
		}
		return imageResourceID;
	}

	/**
	 * Gets the color resource ID for an admin time display type.
	 * @param displayType - The admin time display type to analyze.
	 * @return The color resource ID for the given display type.
	 */
	public static int getTimeDisplayColor(AdminTimeDisplayType displayType) {
		// Unlike the icon lookup, every type yields a color here, because the default branch maps
		// unlisted types to the due color.
		int color;
		switch (displayType) {
			case Due:
				color = AdminTimeColors.dueColor;
				break;
			case Given:
				color = AdminTimeColors.givenColor;
				break;
			case Overdue:
				color = AdminTimeColors.overdueColor;
				break;
			case Missed:
				color = AdminTimeColors.missedColor;
				break;
			case Held:
				color = AdminTimeColors.heldColor;
				break;
			case Pend:
				color = AdminTimeColors.pendColor;
				break;
			case Stop:
            case Cancel:
            case Custom:
				color = AdminTimeColors.stopColor;
				break;
			default:
				color = AdminTimeColors.dueColor;
				break;
		}
		return color;
	}
}
