/*
 * Holds the layout resource ID constant for a blood button layout.
 */
package com.brivitra.clinical.blood;

public final class BloodLayoutIds
{
    public static final int layoutButton = 2131558519;
}
