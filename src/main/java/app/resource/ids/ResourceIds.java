/*
 * Holds two fixed attribute id arrays and named positions for them: the four ITEM_ values 0 to 3
 * match ATTRS_FIRST's four entries, and the three OPTION_ values 0 to 2 match ATTRS_SECOND's three
 * entries. The LabBanner set holds the lab banner's attributes.
 */
package app.resource.ids;

import com.brivitra.rover.R;

/**
 * Attribute id sets and the positions of attributes within them.
 */
public final class ResourceIds {

    public static final int ITEM_FIRST = 0;

    public static final int ITEM_SECOND = 1;

    public static final int ITEM_THIRD = 2;

    public static final int ITEM_FOURTH = 3;

    public static final int OPTION_FIRST = 0;

    public static final int OPTION_SECOND = 1;

    public static final int OPTION_THIRD = 2;

    public static final int[] ATTRS_FIRST = new int[] { 2130968657, 2130968658, 2130968659, 2130969017 };

    public static final int[] ATTRS_SECOND = new int[] { 2130969237, 2130969246, 2130969419 };

    public static final int[] LabBanner = R.styleable.LabBanner;

    public static final int LabBanner_bannerType = R.styleable.LabBanner_bannerType;

    public static final int LabBanner_bannerText = R.styleable.LabBanner_bannerText;

    public static final int LabBanner_bannerActionText = R.styleable.LabBanner_bannerActionText;

    public static final int LabBanner_hideDivider = R.styleable.LabBanner_hideDivider;
}
