/*
 * The two outcomes that SetPatientPhoto$Response maps its integer result code to.
 */
package com.brivitra.haiku.android.solberen.command;

import java.io.Serializable;

public enum PatientPhotoResult implements Serializable{
    Success,
    Failure
    ;
}
