/*
 * Jump-to-handle (j2h): a jump into the patient workspace waits for the workspace's sessions to
 * load, then reports completion to the listener set on it.
 */
package com.brivitra.haiku.android.jumpToHyperspace;

public interface JumpListener {

    /**
     * The jump is done; tag is the message left by a jump that had to wait for sessions, or null.
     */
    void onJumpComplete(String tag);

    void setJumpListener(JumpListener listener);

    /**
     * Sets up for the jump; the listener is called once the sessions it waits for are loaded.
     */
    void prepareSessionLoad(boolean shouldShowWorkspace);

    /**
     * Called when waiting for sessions ends.
     */
    boolean continuePendingJump();

    void dismissProgressIndicator();
}
