/*
 * Holds a string resource ID constant for blood text.
 */
package com.brivitra.clinical.blood;

public final class BloodStringIds
{
    public static final int stringBlood = 2131623940;
}
