/*
 * The MAR's icons, by resource id.
 */
package com.brivitra.clinical.mar;

/**
 * Holds only static int fields, each assigned from an R.drawable field, so callers can name a MAR
 * icon as AdminIconIds.X rather than by its drawable name.
 */
public final class AdminIconIds {
    /**
     * This private constructor is the only one, so no instance can be made, and the class being
     * final means it cannot be subclassed either.
     */
    private AdminIconIds() {
    }

    /**
     * The fields are sorted by ASCII name order, upper-case names first, so a new icon belongs
     * where its name sorts; CART, FEEDINGS and MAR each take the drawable with their lower-case
     * name plus _mar, for example CART takes cart_mar.
     */
    public static final int CART = R.drawable.cart_mar;
    public static final int FEEDINGS = R.drawable.feedings_mar;
    public static final int MAR = R.drawable.mar_mar;
    public static final int adminInstructionsIcon = R.drawable.admininstructionsicon_mar;
    /**
     * Unlike most fields here, alertIcon takes a drawable name with no _mar suffix, as do
     * overdueIcon, recommendedIcon, requiredIcon and warning_icon, so renaming resources by that
     * suffix would miss these five.
     */
    public static final int alertIcon = R.drawable.alertIcon;
    public static final int calendar = R.drawable.calendar_mar;
    /**
     * comment_empty and comment_filled take different drawables from ic_comment_empty and
     * ic_comment_filled further down, so the two pairs are not interchangeable.
     */
    public static final int comment_empty = R.drawable.comment_empty_mar;
    public static final int comment_filled = R.drawable.comment_filled_mar;
    public static final int data_req_recommended = R.drawable.data_req_recommended_mar;
    public static final int data_req_required = R.drawable.data_req_required_mar;
    public static final int default_status_icon = R.drawable.default_status_icon_mar;
    public static final int dualRnVerifyIcon = R.drawable.dualrnverifyicon_mar;
    public static final int dualSignOffIcon = R.drawable.dualsignofficon_mar;
    public static final int exceptionListIcon = R.drawable.exceptionlisticon_mar;
    public static final int flagIcon = R.drawable.flagicon_mar;
    public static final int flyingIcon = R.drawable.flyingicon_mar;
    public static final int givenIcon = R.drawable.givenicon_mar;
    public static final int heldIcon = R.drawable.heldicon_mar;
    public static final int ic_comment_empty = R.drawable.ic_comment_empty_mar;
    public static final int ic_comment_filled = R.drawable.ic_comment_filled_mar;
    public static final int ic_dose_warning = R.drawable.ic_dose_warning_mar;
    /**
     * ic_lock and icon_locked take separate drawables, so swapping one for the other changes the
     * image shown.
     */
    public static final int ic_lock = R.drawable.ic_lock_mar;
    public static final int ic_question_not_editable = R.drawable.ic_question_not_editable_mar;
    public static final int ic_question_unsupported = R.drawable.ic_question_unsupported_mar;
    /**
     * ic_recommended, recommended_icon and recommendedIcon take three different drawables, and
     * ic_required, required_icon and requiredIcon do the same, so the field chosen decides which
     * image appears.
     */
    public static final int ic_recommended = R.drawable.ic_recommended_mar;
    public static final int ic_required = R.drawable.ic_required_mar;
    public static final int icon_editable = R.drawable.icon_editable_mar;
    public static final int icon_locked = R.drawable.icon_locked_mar;
    public static final int interactionsIcon = R.drawable.interactionsicon_mar;
    public static final int mass_immunization = R.drawable.mass_immunization_mar;
    public static final int miniFlowsheetIcon = R.drawable.miniflowsheeticon_mar;
    public static final int mismatchIcon = R.drawable.mismatchicon_mar;
    public static final int missedIcon = R.drawable.missedicon_mar;
    public static final int modifyIcon = R.drawable.modifyicon_mar;
    public static final int normalIcon = R.drawable.normalicon_mar;
    public static final int overdueIcon = R.drawable.overdueIcon;
    public static final int patientEducationIcon = R.drawable.patienteducationicon_mar;
    public static final int recommendedIcon = R.drawable.recommendedIcon;
    public static final int recommended_icon = R.drawable.recommended_icon_mar;
    public static final int relatedContactIcon = R.drawable.relatedcontacticon_mar;
    public static final int release_count_badge = R.drawable.release_count_badge_mar;
    public static final int removeFlagIcon = R.drawable.removeflagicon_mar;
    public static final int requiredIcon = R.drawable.requiredIcon;
    public static final int required_icon = R.drawable.required_icon_mar;
    public static final int rightIconDisabled = R.drawable.righticondisabled_mar;
    public static final int rightIconEnabled = R.drawable.righticonenabled_mar;
    public static final int rnVerifyIcon = R.drawable.rnverifyicon_mar;
    public static final int rxUnverifiedIcon = R.drawable.rxunverifiedicon_mar;
    public static final int sectionHeaderIcon = R.drawable.sectionheadericon_mar;
    public static final int section_icon = R.drawable.section_icon_mar;
    public static final int stopIcon = R.drawable.stopicon_mar;
    public static final int warning_background = R.drawable.warning_background_mar;
    public static final int warning_icon = R.drawable.warning_icon;
    public static final int web_view_action_bar = R.drawable.web_view_action_bar_mar;
    /**
     * As with most fields, the drawable name is the field name lower-cased with _mar appended, for
     * example dualRnVerifyIcon takes dualrnverifyicon_mar.
     */
    public static final int weightWarningIcon = R.drawable.weightwarningicon_mar;
}
