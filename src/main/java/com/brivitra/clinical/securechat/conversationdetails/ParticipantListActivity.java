/*
 * Hosts the conversation details fragment and asks for confirmation before a participant is
 * removed. showUnlinkDialog stores the participant in pendingRemoval and shows an
 * UnlinkGroupDialog. That dialog's confirm callback passes the participant to the fragment tagged
 * PARTICIPANT_LIST_FRAGMENT. pendingRemoval is written to the saved state, and onContentReady uses
 * it to rebuild the dialog after the activity is recreated. Opening a patient from the summary
 * closes the activity, but only once the open succeeds.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.brivitra.clinical.securechat.conversation.ConversationSummaryFragment;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

public class ParticipantListActivity extends HaikuActivity implements ConversationSummaryFragment.OpenPatientListener
{

    /**
     * Tag for finding the dialog in the framework fragment manager; UnlinkGroupDialog extends
     * android.app.DialogFragment, so it is registered there and not in the support manager.
     */
    private static final String UNLINK_DIALOG_TAG = ParticipantListActivity.class.getName() + "!UnlinkGroupDialog";

    /**
     * Participant awaiting confirmation; it is cleared on cancel or after a removal, and carried
     * across recreation under the participantToRemove key.
     */
    private ParticipantInfo pendingRemoval = null;

    /**
     * Only conversationId, patient and chatStationId are optional; the current user and the draft
     * flag are always written. chatStationId is stored under the patientID key.
     */
    public static Intent createIntent(Context context, String conversationId, String currentUserId, Patient patient, boolean isDraft, String chatStationId) {
        Intent participantListIntent = new Intent(context, ParticipantListActivity.class);
        Bundle extras = new Bundle();
        if (conversationId != null) {
            extras.putSerializable("conversationId", conversationId);
        }

        extras.putSerializable("currentUser", currentUserId);

        if (patient != null) {
            extras.putSerializable("patient", patient);
        }

        if (chatStationId != null) {
            extras.putSerializable("patientID", chatStationId);
        }

        extras.putSerializable("isDraftConversation", isDraft);

        DateTimeResultParser.putExtras(context, participantListIntent, extras);
        return participantListIntent;
    }

    /**
     * The participant name goes under GroupName, which UnlinkGroupDialog formats into its title.
     */
    private UnlinkGroupDialog buildUnlinkDialog(ParticipantInfo participant){
        Bundle unlinkDialogArgs = new Bundle();
        unlinkDialogArgs.putString("GroupName",participant.getName());
        UnlinkGroupDialog dialog = new UnlinkGroupDialog();
        dialog.setArguments(unlinkDialogArgs);
        return dialog;
    }

    @Override
    protected void onContentReady(Bundle savedState) {
        super.onContentReady(savedState);

        // Adds the details fragment only on first creation; its tag is the one onConfirm later
        // searches for.
        if (savedState == null) {
            launchFragmentWithTag(ConversationDetailsFragment.class, getIntentBundle(), "PARTICIPANT_LIST_FRAGMENT");
        }

        // A dialog restored by the framework has no listener, because the listener lives only in a
        // field and not in its arguments. So the dialog is dismissed and rebuilt with a fresh
        // listener for the saved participant.
        if(getFragmentManager() != null && getFragmentManager().findFragmentByTag(UNLINK_DIALOG_TAG) != null) {
            final UnlinkGroupDialog dialog = (UnlinkGroupDialog) getFragmentManager().findFragmentByTag(UNLINK_DIALOG_TAG);
            dialog.dismiss();

            if (savedState != null && savedState.containsKey("participantToRemove")) {
                pendingRemoval = (ParticipantInfo) savedState.getSerializable("participantToRemove");
            }

            if (pendingRemoval != null) {
                showUnlinkDialog(pendingRemoval);
            }
        }
    }

    public void showUnlinkDialog(final ParticipantInfo info)
    {

        // Dismissing any earlier dialog keeps at most one dialog under the tag.
        DialogFragment existingFragment = (UnlinkGroupDialog) getFragmentManager().findFragmentByTag(UNLINK_DIALOG_TAG);
        if (existingFragment != null) {
            existingFragment.dismiss();
        }

        final UnlinkGroupDialog dialog = buildUnlinkDialog(info);
        if(dialog == null)
            return;

        pendingRemoval = info;

        dialog.setListener(new ConfirmDialogFragment.Listener()
        {
            @Override
            public void onConfirm() {
                FragmentManager manager = getSupportFragmentManager();
                ConversationDetailsFragment participantFragment = (ConversationDetailsFragment) manager.findFragmentByTag("PARTICIPANT_LIST_FRAGMENT");

                // pendingRemoval is cleared only when the fragment was found; otherwise it stays
                // set and is still saved.
                if(participantFragment !=  null) {
                    participantFragment.removeParticipant(pendingRemoval);
                    pendingRemoval = null;
                }
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                pendingRemoval = null;
            }
        });

        if(!dialog.isAdded()){
            dialog.show(getFragmentManager(),UNLINK_DIALOG_TAG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With nothing pending no key is written, so after recreation no dialog is rebuilt.
        if (pendingRemoval != null) {
            outState.putSerializable("participantToRemove", pendingRemoval);
        }
    }

    @Override
    public void onOpenPatient(Patient thePatient) {
        boolean opened = OpenPatientUriParser.openWithoutMenuEntry(this, thePatient.getID(), thePatient.getDAT(), OpenPatientSource.SecureChat);
        // The activity stays open when the patient could not be opened.
        if(opened) {
            finish();
        }
    }
}
