/*
 * Holds three icon resource ids in one array, and FIRST, SECOND and THIRD give the index of each;
 * and the pump check row view's attributes.
 */
package com.brivitra.clinical.mar;

import com.brivitra.rover.R;

/**
 * Resource ids and the index of each within iconIds.
 */
public final class ResourceIds {

    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    public static final int[] iconIds = new int[] { 2130969021, 2130969528,
            2130969571 };

    public static final int[] InlineInfusionChecksAlertRowView = R.styleable.InlineInfusionChecksAlertRowView;
    public static final int InlineInfusionChecksAlertRowView_title = R.styleable.InlineInfusionChecksAlertRowView_title;
    public static final int InlineInfusionChecksAlertRowView_value = R.styleable.InlineInfusionChecksAlertRowView_value;
    public static final int InlineInfusionChecksAlertRowView_highlighted = R.styleable.InlineInfusionChecksAlertRowView_highlighted;
}
