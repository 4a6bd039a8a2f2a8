/*
 * Holds three icon resource ids in one array, and FIRST, SECOND and THIRD give the index of each.
 */
package com.brivitra.clinical.mar;

/**
 * Resource ids and the index of each within iconIds.
 */
public final class ResourceIds {

    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    public static final int[] iconIds = new int[] { 2130969021, 2130969528,
            2130969571 };
}
