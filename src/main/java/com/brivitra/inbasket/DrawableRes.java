/*
 * Drawable resource ids of the in-basket lists and messages: folder, status and badge icons.
 */
package com.brivitra.inbasket;

/**
 * Each constant copies an ib_-prefixed drawable id under its unprefixed name, so callers write
 * DrawableRes.attachment rather than R.drawable.ib_attachment.
 */
public final class DrawableRes {
    /**
     * The letter case of each resource name is kept exactly, so OVERDUE_ICON and ic_overdue are
     * two distinct drawables.
     */
    public static final int OVERDUE_ICON = R.drawable.ib_OVERDUE_ICON;
    public static final int attachment = R.drawable.ib_attachment;
    public static final int ic_overdue = R.drawable.ib_ic_overdue;
    public static final int ic_priority_high = R.drawable.ib_ic_priority_high;
    public static final int ic_priority_low = R.drawable.ib_ic_priority_low;
    public static final int ptMedAdviceIcon = R.drawable.ib_ptMedAdviceIcon;
    public static final int quick_note = R.drawable.ib_quick_note;
    public static final int referralsIcon = R.drawable.ib_referralsIcon;
    public static final int responsible = R.drawable.ib_responsible;
    public static final int resulting_done_badge = R.drawable.ib_resulting_done_badge;
    public static final int resulting_pending_badge = R.drawable.ib_resulting_pending_badge;
    public static final int resultsIcon = R.drawable.ib_resultsIcon;
    public static final int rxRequestIcon = R.drawable.ib_rxRequestIcon;
    public static final int staffIcon = R.drawable.ib_staffIcon;
    public static final int videoVisitIcon = R.drawable.ib_videoVisitIcon;

    /**
     * The private constructor stops instances from being made; the class only holds constants.
     */
    private DrawableRes() {
    }
}
