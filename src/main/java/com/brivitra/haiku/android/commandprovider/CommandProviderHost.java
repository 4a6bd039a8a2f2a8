/*
 * Gives a command provider its fragment host, session settings, current patient and encounter
 * identifiers, and activity.
 */
package com.brivitra.haiku.android.commandprovider;

import android.app.Activity;

import com.brivitra.communication.EpicSettings;

public interface CommandProviderHost
{
    Object getFragmentHost();
    EpicSettings getEpicSettings();
    String getPatientID();
    String getEncounterDAT();
    Activity getActivity();
}
