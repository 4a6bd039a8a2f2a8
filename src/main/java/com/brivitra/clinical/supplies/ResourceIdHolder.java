/*
 * Holds one integer resource ID as a compile-time constant.
 */
package com.brivitra.clinical.supplies;

public final class ResourceIdHolder {

    public static final int resourceId = 2131624042;
}
