/*
 * Bound service that fetches provider photo thumbnails and reports each finished photo by
 * broadcasting PHOTO_LOADED_ACTION with the photo id. loadPhoto first checks its inputs and the
 * shared ProviderPhotoThumbnailCache. Blob photos become thumbnail commands held in
 * pendingRequests, and pumpQueue keeps at most two of them running. Each ThumbnailCallback calls
 * pumpQueue again when its command finishes. Direct-address photos are downloaded on the AsyncTask
 * thread pool by ThumbnailDownloadTask. Both paths store the decoded bitmap in the cache under the
 * photo id before broadcasting, so receivers can read the cache as soon as the broadcast arrives.
 */
package com.brivitra.haiku.android.providerphotos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.webservices.WebClientInfo;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.CommandCollection;
import com.brivitra.haiku.android.text.ImageUtils;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.infrastructure.command.GetMediaThumbnail;
import com.brivitra.haiku.communication.sharedcommand.GetMediaFile;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;

public class ProviderPhotoLoaderService extends Service implements CallContext {

    /**
     * Stays -1 until onCreate runs, and is static so the static ThumbnailDownloadTask can read it
     * when choosing a sample size.
     */
    private static int thumbnailSize = -1;

    // region LifeCycle
    @Override
    @SuppressWarnings("RefusedBequest")
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT | START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // For example, an xdpi of 320 gives round(320 / 160 * 150) = 300 pixels, which is used for
        // both width and height.
        thumbnailSize = computeThumbnailSize(getResources());
        // This object is the command registry that pumpQueue asks for the running count and
        // cancels through, so it must exist before any request is queued.
        commandCollection = new CommandCollection(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);
        // The service stops once clients unbind. Returning true asks the platform to call onRebind
        // when a client binds again.
        stopSelf();
        return true;
    }

    @Override
    public void onDestroy() {
        pendingRequests.clear();
        if (commandCollection != null)
            commandCollection.cancelAll();
        super.onDestroy();
    }

    // endregion

    // region Registry

    @Override
    public CommandCollection getCommandCollection() {
        return commandCollection;
    }

    // endregion

    // region BoundService

    // Binder given to clients

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // This is the object that receives interactions from clients.
    private LocalBinder binder =
            new LocalBinder();

    /**
     * In-process binder, so a client can cast the IBinder it receives and call loadPhoto directly.
     */
    public class LocalBinder extends Binder {
        public ProviderPhotoLoaderService getService() {
            return ProviderPhotoLoaderService.this;
        }

        private LocalBinder() {}
    }

    // endregion

    // region Broadcast
    public static String PHOTO_LOADED_ACTION =
            ProviderPhotoLoaderService.class.getCanonicalName() + "!!ProviderPhotoLoaded";
    public static String ID_EXTRA = "id";

    /**
     * Receivers filter on the action from createIntentFilter and read the photo id from ID_EXTRA.
     * A null context means nothing is sent.
     */
    private static void broadcastLoaded(Context context, String id) {
        if (context == null)
            return;

        Intent intent = new Intent(PHOTO_LOADED_ACTION);
        intent.putExtra(ID_EXTRA, id);
        context.sendBroadcast(intent);
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(PHOTO_LOADED_ACTION);
    }

    // endregion

    public boolean loadPhoto(Connection connection, EpicSettings context, String id, ProviderPhotoInfo info) {
        // Returns false when the photo was not accepted. True means it is cached, has nothing to
        // load, or is loading now, and the manager records true results as queued.
        if (id == null) return false;
        if (id.isEmpty()) return false;

        if (context == null) return false;
        if (connection == null) return false;
        if (!connection.isConnectionAuthenticated()) return false;

        // Local and ImageLibrary locations, and a null location, are rejected here. This line also
        // throws if info is null.
        if (!ProviderPhotoLoaderService.isRemoteLocation(info.getImageLocation())) return false;

        // if the thumbnail exists in the cache, then always return true. There's no point in
        // queueing up the thumbnail in that case.
        Bitmap cachedThumbnail = getCachedThumbnail(context, id);
        if (cachedThumbnail != null) {
            // The broadcast goes out even on a cache hit, so listeners refresh the same way
            // whether or not a fetch happened.
            broadcastLoaded(getApplicationContext(), id);
            return true;
        }

        // If the path is empty, there's nothing to do, so return true.
        String path = info.getPhotoPath();
        // An empty path still returns true, so the caller treats the id as handled and does not
        // ask again.
        if (TextHelper.isEmptyText(path)) {
            return true;
        }

        if (isBlobLocation(info.getImageLocation())) {
            // Blob photos are fetched by id through a server command, so the path only needs to be
            // non-empty.
            return requestThumbnail(id, connection, context);
        }

        // Takes the application context, and the task holds it only through a WeakReference.
        ThumbnailDownloadTask downloader = new ThumbnailDownloadTask(id, context, getApplicationContext(), connection.getClientInfo());
        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

        return true;
    }

    private CommandCollection commandCollection;

    private Bitmap getCachedThumbnail(EpicSettings context, String id) {
        ProviderPhotoThumbnailCache cache = context.sharedObject(ProviderPhotoThumbnailCache.class);
        return cache.get(id);
    }

    /**
     * Static, so the task keeps no reference to the service. It downloads the path as a URL and
     * decodes a downsampled bitmap.
     */
    static class ThumbnailDownloadTask extends AsyncTask<String, Void, Bitmap> {

        private String photoId;
        private EpicSettings settings;
        private WeakReference<Context> contextRef;
        private WebClientInfo clientInfo;

        ThumbnailDownloadTask(String photoId, EpicSettings settings, Context context, WebClientInfo clientInfo) {
            this.photoId = photoId;
            this.settings = settings;
            contextRef = new WeakReference<>(context);
            this.clientInfo = clientInfo;
        }

        private URLConnection openUrlConnection(String urlPath) throws IOException {
            URLConnection connection = (new URL(urlPath)).openConnection();
            // Sends the client application's name and version as the User-Agent, for example
            // "AppName/1.2".
            connection.setRequestProperty("User-Agent", this.clientInfo.getApplicationName() + "/" + this.clientInfo.getApplicationVersion());
            connection.connect();

            return connection;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            String urlPath = params[0];
            if (urlPath == null) return null;

            Bitmap bitmap = null;
            BufferedInputStream input = null;
            try {
                // Read the bounds first, then decode with a power-of-two sample size.
                URLConnection connection = openUrlConnection(urlPath);
                input = new BufferedInputStream(connection.getInputStream());

                // With a mark, the stream can be rewound after the bounds pass. If the bounds pass
                // reads past 20 MB, reset throws IOException, and the catch below returns null.
                if (input.markSupported()) {
                    input.mark(20 * 1024 * 1024);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                int height = options.outHeight;
                int width = options.outWidth;

                if (input.markSupported()) {
                    input.reset();
                } else {
                    // Without mark support the image is fetched a second time, because the bounds
                    // pass used up the stream.
                    input.close();
                    connection = openUrlConnection(urlPath);
                    input = new BufferedInputStream(connection.getInputStream());
                }

                int inSampleSize = 1;
                // Doubles the sample size while both halved dimensions stay at or above
                // thumbnailSize. For example, with a 300 size, a 2000x1500 image gives halves of
                // 1000x750. The sample size goes 1 to 2 to 4, and stops at 8 because 1000/8 = 125
                // is below 300. The image then decodes at about 500x375.
                if (height > thumbnailSize || width > thumbnailSize) {
                    int halfHeight = height / 2;
                    int halfWidth = width / 2;

                    while (halfHeight / inSampleSize >= thumbnailSize
                            && halfWidth / inSampleSize >= thumbnailSize) {
                        inSampleSize *= 2;
                    }
                }

                // A fresh Options object, so inJustDecodeBounds from the first pass does not carry
                // over and real pixels are decoded.
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inMutable = true;

                bitmap = BitmapFactory.decodeStream(input, null, options);


            } catch (IOException | OutOfMemoryError ex) {
                ex.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Trimming or scaling happens on the background thread, before onPostExecute touches
            // the UI thread.
            if (bitmap != null)
                bitmap = ImageUtils.prepareThumbnail(bitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // A failed download, or a garbage-collected context, ends silently: nothing is cached
            // and nothing is broadcast.
            if (result == null || contextRef.get() == null)
                return;

            ProviderPhotoThumbnailCache cache = settings.sharedObject(ProviderPhotoThumbnailCache.class);
            cache.addToCache(photoId, result);

            ProviderPhotoLoaderService.broadcastLoaded(contextRef.get(), photoId);
        }
    }

    /**
     * One queued thumbnail command and the photo id it is for.
     */
    private class PendingRequest {

        final Command<GetMediaThumbnail.Request, GetMediaFile.Response> request;
        final String photoId;

        PendingRequest(Command<GetMediaThumbnail.Request, GetMediaFile.Response> request, String photoId) {
            super();
            this.request = request;
            this.photoId = photoId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null) return false;
            if (PendingRequest.class != other.getClass()) return false;
            PendingRequest rhs = (PendingRequest)other;

            // Equality uses the photo id only, so requestThumbnail's contains check finds an
            // earlier request for the same photo even though each call builds a new Command.
            return photoId.equals(rhs.photoId);
        }

        @Override
        public int hashCode() {
            int result = photoId.hashCode();
            result = 31 * result + photoId.hashCode();
            return result;
        }
    }

    // queue pending requests
    private LinkedList<PendingRequest> pendingRequests = new LinkedList<>();

    /**
     * Runs when a queued thumbnail command finishes. It caches and broadcasts a decoded bitmap,
     * then starts the next queued request.
     */
    private class ThumbnailCallback implements ResponseDelegate<GetMediaThumbnail.Request, GetMediaFile.Response> {

        private EpicSettings settings;
        private String photoId;

        private ThumbnailCallback(EpicSettings settings, String photoId) {
            this.settings = settings;
            this.photoId = photoId;
        }

        @Override
        public void commandDidFinish(CallContext context, Command<? extends GetMediaThumbnail.Request, ? extends GetMediaFile.Response> command) {

            ProviderPhotoThumbnailCache cache = settings.sharedObject(ProviderPhotoThumbnailCache.class);
            Bitmap bitmap = decodeResponse(command);

            if (bitmap != null) {
                cache.addToCache(photoId, bitmap);
                broadcastLoaded(getApplicationContext(), photoId);
            }

            // Runs whether or not decoding succeeded, so a failed request still frees its slot and
            // the queue keeps draining.
            ProviderPhotoLoaderService.this.pumpQueue(settings);
        }
    }

    /**
     * Starts at most one queued request per call. It returns false when the queue is dropped or
     * two commands are already running.
     */
    private boolean pumpQueue(EpicSettings settings) {

        // Safety for if we somehow deauth: drop the queue and cancel the running commands.
        if (!pendingRequests.isEmpty() && !pendingRequests.peek().request.getConnection().isConnectionAuthenticated()) {
            // The connection of the head request stands in for the whole queue: if it is no longer
            // authenticated, every queued and running request is dropped.
            pendingRequests.clear();
            commandCollection.cancelAll();

            return false;
        }

        // If fewer than two requests are running, then start another one.
        if (commandCollection.getRunningCount() >= 2)
            return false;

        // With an empty queue, startNextRequest returns without starting anything, yet this still
        // returns true.
        startNextRequest(settings);
        return true;
    }

    private void startNextRequest(EpicSettings settings) {
        PendingRequest request = pendingRequests.poll();
        if (request == null) return;

        // The service is the command's CallContext, and the callback carries the settings needed
        // to reach the shared cache.
        request.request.beginExecuteWithDelegate(this, new ThumbnailCallback(settings, request.photoId));
    }

    private Bitmap decodeResponse(Command<? extends GetMediaThumbnail.Request, ? extends GetMediaFile.Response> command) {
        // A command error, a missing response, or null or empty content all give null, so the
        // callback caches and broadcasts nothing.
        if (command.hasError())
            return null;
        if (command.getResponse() == null)
            return null;

        byte[] bytes = command.getResponse().getContent();
        if (bytes == null)
            return null;
        if (bytes.length == 0)
            return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private int computeThumbnailSize(Resources resources) {
        return Math.round((resources.getDisplayMetrics().xdpi / 160.0F) * 150.0F);
    }

    private int getThumbnailSize() {
        return thumbnailSize;
    }


    private static boolean isRemoteLocation(ImageLocation location) {
        return isBlobLocation(location) || isDirectAddressLocation(location);
    }

    private static boolean isBlobLocation(ImageLocation location) {
        return location == ImageLocation.Blob;
    }

    private static boolean isDirectAddressLocation (ImageLocation location) {
        return location == ImageLocation.DirectAddress;
    }

    /**
     * Builds a GetMediaThumbnail request for a square thumbnail of the device size, keyed by photo
     * id. It always returns true, even when the id is already queued.
     */
    private boolean requestThumbnail(String photoId, Connection connection, EpicSettings context) {
        GetMediaFile.Request request = new GetMediaThumbnail.Request(photoId, getThumbnailSize(), getThumbnailSize());
        request.setIni("EMP");

        Command command = new Command<>(connection, "Epic.Mobile.MediaViewer.GetMediaThumbnail", request, GetMediaFile.Response.class);
        // Connection errors are suppressed for this command, so a failed thumbnail shows up only
        // as a null bitmap in decodeResponse.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        // Queue the request if it isn't already queued
        PendingRequest pending = new PendingRequest(command, photoId);
        // Drops duplicates of a photo that is still waiting. Once its command has been polled and
        // started, the same id can be queued again.
        if (pendingRequests.contains(pending)) return true;

        pendingRequests.add(pending);
        pumpQueue(context);

        return true;
    }
}
