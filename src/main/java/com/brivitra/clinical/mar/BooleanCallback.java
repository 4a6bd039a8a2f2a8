/*
 * Callback that receives a single on or off value.
 */
package com.brivitra.clinical.mar;

public interface BooleanCallback {
    void onToggled(boolean enabled);
}
