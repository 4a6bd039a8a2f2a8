/*
 * The break-the-glass part of a patient check: the break-the-glass settings.
 */
package com.brivitra.haiku.resources.infrastructure.patientcontext.btg;

import com.brivitra.haiku.android.infrastructure.btg.BTGInitSettings;

import java.io.Serializable;

public final class BTGDataEntity implements Serializable {
    public BTGInitSettings BTGSettings;
}
