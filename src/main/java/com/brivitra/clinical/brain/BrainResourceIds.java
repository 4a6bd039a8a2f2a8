/*
 * Holds a single fixed integer resource identifier for this package.
 */
package com.brivitra.clinical.brain;

public final class BrainResourceIds
{
    public static final int resourceId = 2131623942;
}
