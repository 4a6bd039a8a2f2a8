/*
 * Told when the host activity has finished resuming.
 */
package com.brivitra.clinical.model;

public interface IActivityPostResumeListener {

    void onActivityPostResume();
}
