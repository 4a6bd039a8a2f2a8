/*
 * Keeps the list of tag UUIDs assigned to one encounter and writes new UUIDs to physical tags. The
 * list comes from a resource client obtained for the encounter. Once this object is attached as
 * delegate, updated() replaces assignedTags and marks it loaded, and after each successful write
 * saveTag purges the resource and puts the whole list back. writeTag checks the scanned tag
 * against that list, writes an NDEF message holding a random UUID by formatting or overwriting the
 * tag, and reports the outcome to the listener. Tags reach the activity only while foreground
 * dispatch is enabled, and updates arrive only after attachListener.
 */
package com.brivitra.nfc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.haiku.resources.nfc.NfcTagListEntity;
import com.brivitra.haiku.resources.nfc.NfcTagListIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * All the functionality needed to bind a nfc tag to a patient. Prevents a tag from being
 * assigned twice to the same patient. Messages are passed to a {@link NfcEventListener}.
 */
public class NfcTagAssigner implements ResourceClientDelegate<NfcTagListEntity>  {

    /**
     * Null until the first successful update or the first saveTag. Callers such as
     * AssignNfcTagActivity treat null as not yet loaded.
     */
    private ArrayList<String> assignedTags;
    private final ResourceClient<NfcTagListEntity> tagListResource;
    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    private NfcEventListener listener;
    private String encounterId;
    /**
     * Set to true in updated and never reset.
     */
    private boolean loaded;

    /**
     * Creates a new NfcTagAssigner.
     * @param listen A listener receiving message events.
     * @param activity The activity associated with this component
     * @param epicEncounterId An Epic encounter id for the patient in context
     */
    public NfcTagAssigner(NfcEventListener listen, EpicHostActivity activity,
                          String epicEncounterId) {
        this.listener = listen;
        encounterId = epicEncounterId;
        
        // Identifies this encounter's tag list. The resource client fetched for it is used both to
        // receive the list and to store changes.
        NfcTagListIdentifier identifier = new NfcTagListIdentifier(epicEncounterId);
        
        initNfc(activity);

        tagListResource = ((HaikuApplication) activity.getApplication()).getClientFor(identifier);

        loaded = false;
    }

    /**
     * Appends the UUID locally, then builds a new entity holding the encounter id and a copy of
     * the whole local list. It purges the resource and puts that entity, so the stored list is
     * replaced wholesale rather than added to. For example, with tags [a, b] loaded, writing c
     * sends [a, b, c].
     */
    private void saveTag(String uuid) {
        if (assignedTags == null) {
            assignedTags = new ArrayList<>();
        }
        assignedTags.add(uuid);

        NfcTagListEntity newAssignedList = new NfcTagListEntity();
        newAssignedList.encounter = new EncounterIdentifier(encounterId,"");
        
        if(newAssignedList.assignedNfcTags == null){
        	newAssignedList.assignedNfcTags = new ArrayList<>();
    	}
        
        newAssignedList.assignedNfcTags.addAll(assignedTags);
        tagListResource.purge();
        tagListResource.put(newAssignedList);
    }

    private void initNfc(EpicHostActivity activity){
    	Context appContext = activity.getApplicationContext();
    	
    	nfcAdapter = NfcAdapter.getDefaultAdapter(appContext);

        // Route scanned tags to onNewIntent() of the activity.
        Intent foregroundDispatch = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every enableForeground call reuses this pending intent. SINGLE_TOP makes a tag scanned
        // while the activity is on top arrive in its onNewIntent rather than starting a new
        // instance. It is mutable, as the system adds the scanned tag to it.
        pendingIntent = PendingIntent.getActivity(appContext, 0, foregroundDispatch, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * These notify helpers drop events while no listener is set, as happens between detach and the
     * next attachListener.
     */
    private void notifyError(String title, String m) {
        if (listener != null) listener.showErrorDialog(title,m);
    }
    
    private void notifyMessage(String m) {
        if (listener != null) listener.showMessage(m);
    }

    private void notifyLoaded() {
        if (listener != null) listener.onAssignmentsLoaded();
    }

    private static void closeQuietly(Closeable connection) {
        try {
            connection.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Returns true if the nfc tags assigned to the patient in context have been loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Any nfc tags assigned to the patient in context.
     */
    public ArrayList<String> getAssignedTags() {
        return assignedTags;
    }

    /**
     * Determine if a uuid's nfc tag is assigned to the patient in context.
     * @param uuid
     */
    public boolean isTagAssigned(String uuid) {
        return assignedTags != null && assignedTags.contains(uuid);
    }

    /**
     * True if at least one tag is assigned to patient in context.
     */
    public boolean hasAssignedTags() {
        return assignedTags != null && !assignedTags.isEmpty();
    }

    /**
     * Enable the NFC receiver. All NFC results are passed to onNewIntent() of the HostActivity.
     * @param activity
     */
    public void enableForeground(EpicHostActivity activity) {
        // Passing null filters and tech lists makes the foreground activity receive every
        // discovered tag, which AssignNfcTagActivity then filters by action.
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    /**
     * Stops nfc hardware events, but does not detach the listener.
     * @param activity
     */
    public void disableForeground(EpicHostActivity activity) {
        nfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * Attaches this as a network delegate.
     */
    public void attach() {
        // The current listener is kept, because attachListener ignores a null argument.
        attachListener(null);
    }

    /**
     * Attaches this as a network delegate and sets the listener.
     * @param listen
     */
    public void attachListener(NfcEventListener listen) {
        tagListResource.setDelegate(this);

        // A null argument leaves the existing listener in place. Only detach clears it.
        if (listen != null) listener = listen;
    }

    /**
     * Detaches the listener and resource delegate.
     */
    public void detach() {
        tagListResource.setDelegate(null);
        listener = null;
    }

    /**
     * Called when the tag list resource is updated.
     * @param value
     * @param status
     */
    @Override
    public void updated(NfcTagListEntity value, ResourceStatus status) {
        // Busy updates are ignored. An update carrying an error message is shown to the listener
        // and leaves assignedTags and loaded unchanged.
        if (status.isBusy()) return;

        if (value == null) {
            return;
        }

        if (!TextHelper.isEmptyOrBlank(value.errorMessage,true)) {
            notifyMessage(value.errorMessage);
            return;
        }

        // assignedTags now refers to the entity's own list, so later saveTag calls add to that
        // same list object. If the entity has no list, assignedTags becomes null even though
        // loaded is set to true.
        assignedTags = (ArrayList<String>) value.assignedNfcTags;

        loaded = true;
        notifyLoaded();
    }

    /**
     * Writes an auto-generated uuid to a tag, formatting it if needed, unless the tag is
     * already assigned to the current patient.
     * @param activity
     * @param intent
     */
    public boolean writeTag(AssignNfcTagActivity activity, Intent intent) {
        // The duplicate check reads the UUID already on the scanned tag. It runs only when the tag
        // carries an NDEF message and the list is non-empty. A tag whose UUID is not in this
        // encounter's list passes and gets a new UUID written over it.
        if (assignedTags != null && !assignedTags.isEmpty()) {
            String existingTagId = NfcUtils.readTagUuid(intent);
            if (existingTagId != null && assignedTags.contains(existingTagId)) {
                notifyError(activity.getString(IdResources.tagAlreadyAssignedTitle), activity.getString(IdResources.tagAlreadyAssignedMessage));
                return false;
            }
        }

        // The write is refused unless the app has a network connection or is offline.
        if (!NfcUtils.isActivityReady(activity)) {
            notifyMessage(activity.getString(IdResources.errorNotReady));
            return false;
        }

        Context context = activity.getApplicationContext();
        // In read-only mode the tag is locked after writing and cannot be overwritten later.
        boolean readOnly = NfcUtils.isReadOnlyMode(activity);
        // A new random UUID is made for each attempt. It is saved only if the physical write
        // succeeds.
        String generatedId = UUID.randomUUID().toString();
        boolean success = false;
        String errorMsg = "";

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        NdefMessage msg = NfcUtils.createUuidMessage("uuid", generatedId);

        // Ndef.get returns null for a tag that is not NDEF-formatted. Such a tag is formatted with
        // the message instead, which needs NdefFormatable support.
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            // Unformatted tag, format it.
            NdefFormatable formatter = NdefFormatable.get(tag);

            if (formatter == null) {
                errorMsg = context.getString(IdResources.errorTagNotFormatable);
            } else {
                try {
                    formatter.connect();
                    if (readOnly) {
                        formatter.formatReadOnly(msg);
                    } else {
                        formatter.format(msg);
                    }
                    formatter.close();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(formatter);
                    errorMsg = context.getString(IdResources.errorWriteFailed);
                }
            }
        } else {
            // Formatted tag, write it.
            if (!ndef.isWritable()) {
                errorMsg = context.getString(IdResources.errorTagReadOnly);
            } else if (ndef.getMaxSize() < 56) { // Room needed for the uuid message.
                errorMsg = context.getString(IdResources.errorTagTooSmall);
            } else {
                try {
                    ndef.connect();
                    ndef.writeNdefMessage(msg);
                    // Locking happens after the write and inside the same try block, so a failure
                    // in either step reports errorWriteFailed.
                    if (readOnly) ndef.makeReadOnly();
                    ndef.close();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(ndef);
                    errorMsg = context.getString(IdResources.errorWriteFailed);
                }
            }
        }

        // On failure, errorMsg holds the message set by whichever branch failed.
        if (success) {
            saveTag(generatedId);
            notifyMessage(activity.getString(IdResources.tagAssigned));
            return true;
        } else {

            notifyError(activity.getString(IdResources.writeFailedTitle), errorMsg);
        }

        return false;
    }
}
