/*
 * Holds the style resource ID constant used by the blood screens.
 */
package com.brivitra.clinical.blood;

public final class BloodStyleIds
{
    public static final int styleId = 2130772025;
}
