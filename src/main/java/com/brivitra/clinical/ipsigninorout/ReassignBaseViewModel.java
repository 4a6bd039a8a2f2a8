/*
 * Base of the sign-in services: they run their commands on the signed-in session's connection of
 * the Application they are built with.
 */
package com.brivitra.clinical.ipsigninorout;

import android.app.Application;

import com.brivitra.android.EpicApplication;
import com.brivitra.communication.Connection;
import com.brivitra.communication.InvocableObject;

public class ReassignBaseViewModel implements InvocableObject {
    private final Application application;

    public ReassignBaseViewModel(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Connection getConnection() {
        return ((EpicApplication) application).getEpicConnection();
    }
}
