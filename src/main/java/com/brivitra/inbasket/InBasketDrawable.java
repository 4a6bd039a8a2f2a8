/*
 * Drawable resource ids of the in-basket folder icons.
 */
package com.brivitra.inbasket;

/**
 * Each constant holds the id of the matching ib_-prefixed drawable, most of them folder icons.
 * ic_phone sits among them as well. The value is a resource id, so it goes to setImageResource or
 * a similar call, not used as a drawable itself.
 */
public final class InBasketDrawable {
    public static final int ic_folder_cc_charts = R.drawable.ib_ic_folder_cc_charts;
    public static final int ic_folder_chart_completion = R.drawable.ib_ic_folder_chart_completion;
    public static final int ic_folder_cosign = R.drawable.ib_ic_folder_cosign;
    public static final int ic_folder_emessaging = R.drawable.ib_ic_folder_emessaging;
    public static final int ic_folder_evisit = R.drawable.ib_ic_folder_evisit;
    public static final int ic_folder_home_care = R.drawable.ib_ic_folder_home_care;
    public static final int ic_folder_offline_doc_check = R.drawable.ib_ic_folder_offline_doc_check;
    public static final int ic_folder_patient_calls = R.drawable.ib_ic_folder_patient_calls;
    public static final int ic_folder_patient_escalation = R.drawable.ib_ic_folder_patient_escalation;
    public static final int ic_folder_patient_reminder = R.drawable.ib_ic_folder_patient_reminder;
    public static final int ic_phone = R.drawable.ib_ic_phone;

    /**
     * The private constructor means the class holds only these constants and cannot be
     * instantiated.
     */
    private InBasketDrawable() {
    }
}
