/*
 * Implemented by a fragment or view that wants the back key before its activity: the host asks it
 * first and does its own back handling only when onBackPressed returns false (as it does for one
 * that leaves the back key alone).
 */
package com.brivitra.haiku.android.infrastructure.navigation;

public interface BackPressHandler {
    /**
     * @return true when the back press was consumed here.
     */
    default boolean onBackPressed() {
        return false;
    }
}
