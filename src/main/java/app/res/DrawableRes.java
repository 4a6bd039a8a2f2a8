/*
 * Drawable resource ids of the care plan screens (icons of problems, goals, tasks and notes, and
 * the row background that shows presses).
 */
package app.res;

import com.brivitra.haiku.android.R;

/**
 * Reads its ids from com.brivitra.haiku.android.R, not the app's R used by the other resource
 * holders, so each drawable named here must be declared in that library's resources.
 */
public final class DrawableRes {
    /**
     * Drawable ids go to ImageView.setImageResource or ContextCompat.getDrawable; the int itself
     * is not a drawable.
     */
    public static final int addIcon = R.drawable.addIcon;
    public static final int canceledIcon = R.drawable.canceledIcon;
    public static final int care_plan_icon = R.drawable.care_plan_icon;
    public static final int checkIcon = R.drawable.checkIcon;
    public static final int defaultNoteIcon = R.drawable.defaultNoteIcon;
    public static final int edit_disabled_icon = R.drawable.edit_disabled_icon;
    public static final int edit_icon = R.drawable.edit_icon;
    public static final int ic_warning = R.drawable.ic_warning;
    public static final int maskedNoteIcon = R.drawable.maskedNoteIcon;
    public static final int noProgressIcon = R.drawable.noProgressIcon;
    public static final int overdueIcon = R.drawable.overdueIcon;
    public static final int progressChangeIcon = R.drawable.progressChangeIcon;
    public static final int progressDefaultIcon = R.drawable.progressDefaultIcon;
    public static final int progressStableIcon = R.drawable.progressStableIcon;
    public static final int resolvedIcon = R.drawable.resolvedIcon;
    public static final int selectableBackground = R.drawable.selectableBackground;
    public static final int visitNoteIcon = R.drawable.visitNoteIcon;
    /**
     * ic_warning and warning_icon are two separate constants, each tied to its own drawable name
     * in R, so they need not share an id.
     */
    public static final int warning_icon = R.drawable.warning_icon;
}
