/*
 * Base of the app's Application: describes the app (AppEnvironment) and follows its activities
 * from the start, and holds the session's current context, whose connection and settings every
 * screen uses.
 */
package com.brivitra.android;

import android.app.Application;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;

import app.core.environment.AppEnvironment;

public abstract class EpicApplication extends Application {
    private static EpicApplication instance;

    private EpicContext applicationContext;

    public static EpicApplication getInstance() {
        return instance;
    }

    public static EpicApplication current() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppEnvironment.initialize(this);
        ComponentLifecycleCallbacks.getInstance(this);
    }

    // The session's context; null when no one is signed in.
    public EpicApplicationContext getEpicApplicationContext() {
        return applicationContext instanceof EpicApplicationContext ? (EpicApplicationContext) applicationContext : null;
    }

    public void setApplicationContext(EpicContext context) {
        this.applicationContext = context;
    }

    public Connection getEpicConnection() {
        return applicationContext == null ? null : applicationContext.getConnection();
    }

    public EpicSettings getEpicSettings() {
        return applicationContext == null ? null : applicationContext.getEpicSettings();
    }

    public boolean isInForeground() {
        return ComponentLifecycleCallbacks.getInstance(this).isInForeground();
    }

    // Drops the collections kept for the session.
    public abstract void clearCollections();
}
