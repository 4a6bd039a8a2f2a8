/*
 * Client-side coordinator that hands out cached thumbnails and requests missing ones from
 * ProviderPhotoLoaderService. getThumbnail checks the shared cache. On a miss, requestLoad either
 * submits the photo to the bound service or parks its info in pendingInfos. The listener
 * registered in the constructor flushes those parked infos once the service connects.
 * bindLoaderService must be called before loads can reach the service, and queuedIds stops a photo
 * from being submitted twice once the service has accepted it.
 */
package com.brivitra.haiku.android.providerphotos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderPhotoManager {

    /**
     * Supplied by the owner of the manager: it provides the Android context for binding, and the
     * connection and settings passed to loadPhoto.
     */
    public interface ManagerHost {
        Bitmap loadThumbnail(String customImagePath, ProviderPhotoInfo info);

        Context getContext();

        Connection getEpicConnection();

        EpicSettings getEpicContext();
    }

    private ProviderPhotoServiceConnection serviceConnection;
    private ManagerHost host;

    public ProviderPhotoManager(ManagerHost host) {
        this.host = host;
        connect();
    }

    /** A new connection to the loader (the first, or the next after a disconnect cleared it). */
    private void connect() {
        serviceConnection = new ProviderPhotoServiceConnection();

        // The manager has only one listener, so setting it here replaces any earlier one on this
        // connection.
        registerListener(new ProviderPhotoServiceConnection.ConnectionListener() {
            @Override
            public void onConnected() {
                flushPending();
            }

            @Override
            public void onDisconnected() {
                serviceConnection = null;
            }
        });
    }

    // Photos we've issued a loadPhoto request for
    private List<String> queuedIds = new ArrayList<>();

    private boolean isQueued(String photoId) {
        return queuedIds.contains(photoId);
    }

    // Photos we'd like to load but the service isn't up yet.
    private Map<String, ProviderPhotoInfo> pendingInfos = new HashMap<>();

    private void requestLoad(String photoId, ProviderPhotoInfo info) {
        // A null info skips the request entirely, so the photo is neither queued nor parked.
        if (info == null) return;

        if (serviceConnection != null && serviceConnection.isBound())
            submitPhoto(photoId, info);
        else
            pendingInfos.put(photoId, info);
    }

    private void flushPending() {
        if (pendingInfos == null)
            return;

        Iterator<String> itr = pendingInfos.keySet().iterator();
        String key;
        ProviderPhotoInfo info;
        while (itr.hasNext()) {
            key = itr.next();
            info = pendingInfos.get(key);
            // Each entry is removed through the iterator before it is submitted, which keeps the
            // map consistent while it is being walked.
            itr.remove();

            submitPhoto(key, info);
        }
    }

    private void submitPhoto(String photoId, ProviderPhotoInfo info) {
        if (isQueued(photoId))
            return;

        if (serviceConnection.getService().loadPhoto(host.getEpicConnection(),
                host.getEpicContext(), photoId, info)) {
            queuedIds.add(photoId);
        }
    }

    private void registerListener(ProviderPhotoServiceConnection.ConnectionListener listener) {
        serviceConnection.setListener(listener);
    }

    // Connections handed to bindService that have not been unbound yet.
    private List<ProviderPhotoServiceConnection> boundConnections = new ArrayList<>();

    public boolean bindLoaderService() {
        if (serviceConnection == null) {
            connect();
        }
        if (!boundConnections.contains(serviceConnection))
            boundConnections.add(serviceConnection);
        Intent intent = new Intent(host.getContext().getApplicationContext(), ProviderPhotoLoaderService.class);
        return host.getContext().getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the cached bitmap or null. On null, the caller waits for the loader's broadcast for
     * this id and then calls again.
     */
    public Bitmap getThumbnail(String photoId, EpicSettings context, ProviderPhotoInfo info) {
        Bitmap bitmap = context.sharedObject(ProviderPhotoThumbnailCache.class).get(photoId);
        if (bitmap != null) {
            queuedIds.remove(photoId);
            return bitmap;
        }

        requestLoad(photoId, info);
        return null;
    }

    // if there was an image in the cache, then remove it from the cache so that it's loaded again
    // from the source when we need it.
    public void evictThumbnail(String customImagePath, EpicSettings settings) {
        if (TextHelper.isEmptyOrBlank(customImagePath, true)) return;
        if (settings == null) return;

        ProviderPhotoThumbnailCache cache = settings.sharedObject(ProviderPhotoThumbnailCache.class);
        cache.removeFromCache(customImagePath);
    }

    /**
     * Unbinds every connection passed to bindService, including one the disconnect listener has
     * already cleared from the connection field. The service drops its unfinished loads when it
     * stops, so the queued photos are asked for again after the next bind.
     */
    public void unbindLoaderService() {
        for (ProviderPhotoServiceConnection connection : boundConnections)
            host.getContext().getApplicationContext().unbindService(connection);
        boundConnections.clear();
        queuedIds.clear();
    }
}
