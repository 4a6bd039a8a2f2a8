/*
 * Reports how far a screen's scanning has come: whether its order can still be edited and
 * whether its host still holds it locked. The blood screens answer from the unit scan matched so
 * far.
 */
package com.brivitra.clinical.controls.barcodescan;

public interface ScanStateProvider {
    boolean isOrderEditable();

    boolean isLockedByHost();
}
