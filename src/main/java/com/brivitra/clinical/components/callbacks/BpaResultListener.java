package com.brivitra.clinical.components.callbacks;

/**
 * A simple interface for communicating back from the BPA fragment of the success or failure of the BPA.
 */
public interface BpaResultListener {

    /**
     * This method will be fired when the BPA logging has been successfully posted
     * @param successfulCheck a boolean that determines if the user cancelled or continued through the BPA. True signifies
     * a success, false will signify a user cancel
     */
    void onBpaResult(boolean successfulCheck);
}
