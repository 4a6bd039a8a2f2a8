/*
 * Single-method callback; onComplete takes no arguments and returns nothing.
 */
package com.brivitra.clinical.mar;

public interface Listener {
    public void onComplete();
}
