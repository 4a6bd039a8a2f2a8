/*
 * An activity that tells one listener when it has finished resuming.
 */
package com.brivitra.clinical.model;

public interface IActivityPostResumeDispatcher {

    /**
     * Replaces the listener; null removes it.
     */
    void setActivityPostResumeListener(IActivityPostResumeListener listener);

    boolean isActivityPostResumed();
}
