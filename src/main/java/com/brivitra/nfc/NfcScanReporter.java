/*
 * Collects NFC scan events for an encounter and context and saves them to a scan-list resource.
 * recordScan queues a timestamped entity, with the listener's location if there is one. flushScans
 * appends the queue to the loaded scan list, replaces the resource using purge and put, then
 * clears the queue. Scans recorded before the list arrives wait in pendingScans until updated()
 * stores the list and flushes them. Separately, scanTags holds the UUIDs seen this session for
 * callers to read and clear. attachListener must run before updated() is called.
 */
package com.brivitra.nfc;

import android.location.Location;
import android.widget.Toast;

import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.nfc.NfcScanEntity;
import com.brivitra.haiku.resources.nfc.NfcScanListEntity;
import com.brivitra.haiku.resources.nfc.NfcScanListIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NfcScanReporter implements ResourceClientDelegate<NfcScanListEntity> {

    private EpicApplication application;
    private final ResourceClient<NfcScanListEntity> scanListResource;
    /**
     * Null until the first non-error update, and flushScans does nothing while it is null.
     */
    private NfcScanListEntity scanList;
    private ArrayList<NfcScanEntity> pendingScans;
    private ArrayList<String> scanTags;
    private DecimalFormat coordinateFormat;
    private NfcEventListener listener;
    private boolean loaded;

    /**
     * Constructor that sets up a scan resource.
     * @param listen
     * @param activity
     * @param encounterId
     * @param context
     */
    public NfcScanReporter(NfcEventListener listen, EpicHostActivity activity, String encounterId,
                           String context) {
        this.listener = listen;

        NfcScanListIdentifier identifier = new NfcScanListIdentifier(encounterId,context);
        application = (EpicApplication)activity.getApplication();

        scanListResource = ((HaikuApplication)activity.getApplication()).getClientFor(identifier);

        pendingScans = new ArrayList<>();
        scanTags = new ArrayList<>();

        loaded = false;

        // The separator is forced to '.' because the default locale may use a comma. With the
        // pattern ###.######, at most six fraction digits are kept under the default HALF_EVEN
        // rounding, so a latitude of 47.1234567 becomes 47.123457.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
        dfs.setDecimalSeparator('.');

        coordinateFormat = new DecimalFormat("###.######", dfs);
    }

    private String formatLatitude(Location location) {
        // BigDecimal.valueOf goes through Double.toString, so the formatter rounds the shortest
        // decimal form of the double rather than its binary expansion.
        BigDecimal lat = BigDecimal.valueOf(location.getLatitude());
        return coordinateFormat.format(lat);
    }

    private String formatLongitude(Location location) {
        BigDecimal lng = BigDecimal.valueOf(location.getLongitude());
        return coordinateFormat.format(lng);
    }

    private void notifyScansLoaded() {
        if (listener != null) listener.onScansLoaded();
    }

    /**
     * Creates an NfcScanEntity based on scanType. Stored in {@link #pendingScans} to be persisted
     * by {@link #flushScans()}.
     * @param scanType
     */
    public void recordScan(int scanType) {
        NfcScanEntity scan = new NfcScanEntity();
        scan.scanType = scanType;
        scan.scanInstant = new Date();

        // The coordinates stay null when there is no listener or the listener has no location.
        if (listener != null && listener.getLocation() != null) {
            scan.latitude = formatLatitude(listener.getLocation());
            scan.longitude = formatLongitude(listener.getLocation());
        }

        pendingScans.add(scan);
    }

    /**
     * True if this component has been updated at least once.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Removes all tags scanned in this session.
     */
    public void clearScanTags() {
        scanTags.clear();
    }

    /**
     * All tags scanned this session.
     */
    public ArrayList<String> getScanTags() {
        return scanTags;
    }

    /**
     * Add a tag uuid to the list of tags scanned this session.
     * @param uuid
     */
    public void addScanTag(String uuid) {
        scanTags.add(uuid);
    }

    /**
     * Saves all pending scans to {@link #scanList}, if they exist, the scan list is loaded
     * and the app is connected or offline.
     */
    public void flushScans() {
        // Each early return (app not ready, nothing pending, list not loaded) leaves pendingScans
        // intact for a later call, so no queued scan is dropped.
        if (!NfcUtils.isAppReady(application))
            return;

        if (pendingScans == null || pendingScans.isEmpty()) return;

        if (scanList == null) return; // Scan list not loaded.

        if (scanList.nfcScans == null) scanList.nfcScans = new ArrayList<>();
        // The pending scans are added to the loaded list object itself, and the whole list is
        // purged and put back, so the resource is rewritten with every scan held so far.
        scanList.nfcScans.addAll(pendingScans);

        scanListResource.purge();
        scanListResource.put(scanList);

        pendingScans.clear();
    }

    /**
     * Attaches this as the resource delegate and clears the listener.
     */
    public void attach() {
        attachListener(null);
    }

    /**
     * Sets the listener and attaches this as the resource delegate.
     * @param listener
     */
    public void attachListener(NfcEventListener listener) {
        scanListResource.setDelegate(this);

        // Unlike NfcTagAssigner.attachListener, a null argument clears the listener here, so
        // attach() leaves no listener set.
        this.listener = listener;
    }

    /**
     * Detaches this from the resource and sets the listener to null.
     */
    public void detach() {
        scanListResource.setDelegate(null);
        listener = null;
    }

    /**
     * Called when the scan list resource is updated.
     * @param value
     * @param status
     */
    @Override
    public void updated(NfcScanListEntity value, ResourceStatus status) {
        // An error update shows a long Toast on the application context and keeps the previous
        // scanList, leaving loaded unchanged.
        if (value == null || status.isBusy()) return;

        if (!TextHelper.isEmptyOrBlank(value.errorMessage, true)) {
            Toast.makeText(application, value.errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        scanList = value;

        // Scans queued before the list loaded are flushed now, though flushScans still returns
        // early if the app is not ready.
        if (!pendingScans.isEmpty()) flushScans();

        loaded = true;
        notifyScansLoaded();
    }
}
