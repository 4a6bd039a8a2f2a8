/*
 * Implemented by a fragment or view that wants the back key before its activity: the host asks it
 * first and does its own back handling only when onBackPressed returns false.
 */
package com.brivitra.haiku.android.infrastructure.navigation;

public interface BackPressHandler {
    /**
     * @return true when the back press was consumed here.
     */
    boolean onBackPressed();
}
