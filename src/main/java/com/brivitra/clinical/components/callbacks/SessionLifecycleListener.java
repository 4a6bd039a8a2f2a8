/*
 * Listener with the two lifecycle hooks onStart2 and onStop2.
 */
package com.brivitra.clinical.components.callbacks;

public interface SessionLifecycleListener {

    void onStart2();

    void onStop2();
}
