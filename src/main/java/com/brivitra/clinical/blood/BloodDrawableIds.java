/*
 * Holds the drawable resource ID used as the blood navigation icon.
 */
package com.brivitra.clinical.blood;

public final class BloodDrawableIds
{
    public final static int drawableBadge = 2131230908;
}
