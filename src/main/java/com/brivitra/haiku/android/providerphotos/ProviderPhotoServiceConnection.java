/*
 * Adapter between Android's binding callbacks and ProviderPhotoManager. It keeps the loader's
 * LocalBinder while the service is connected and clears it on disconnect, which is what isBound
 * and getService report. Each change is passed on to a single optional listener, and getService
 * returns null whenever no binder is held.
 */
package com.brivitra.haiku.android.providerphotos;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ProviderPhotoServiceConnection implements ServiceConnection {

    interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Returns null until onServiceConnected runs and again after onServiceDisconnected, so callers
     * should check isBound first.
     */
    public ProviderPhotoLoaderService getService() {
        if (binder == null)
            return null;

        return binder.getService();
    }

    private ProviderPhotoLoaderService.LocalBinder binder;

    boolean isBound() {
        return binder != null;
    }

    private ConnectionListener listener;

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // We've bound to ProviderPhotoLoaderService, cast the IBinder to its local binder
        binder = (ProviderPhotoLoaderService.LocalBinder) service;
        if (listener != null)
            listener.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        binder = null;
        if (listener != null)
            listener.onDisconnected();
    }
}
