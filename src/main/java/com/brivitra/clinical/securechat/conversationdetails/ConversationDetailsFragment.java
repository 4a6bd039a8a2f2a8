/*
 * Shows who is in a chat conversation: participants split into primary and other lists, groups
 * split into active and inactive, and an optional summary of the patient conversation.
 * onCreateSecure reads the arguments or saved state and fills usersByKey and groupsByKey, either
 * from the conversation cache or from the draft's recipients. onStart then either builds the list
 * locally (drafts) or sends a LoadReadInformation request, whose handler builds sorted lists and
 * index maps and renders them into four LinearLayout containers. Chat update events, refresh and
 * resume send an empty SendParticipantChanges request; its response replaces the user and group
 * maps and requests read info again. Photo broadcasts and availability changes rebuild a single
 * row through the index maps. onStart and onStop pair every connection, binding and receiver
 * registration.
 */
package com.brivitra.clinical.securechat.conversationdetails;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.clinical.securechat.ColorIds;
import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ThemeAttrs;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.conversation.ConversationCache;
import com.brivitra.clinical.securechat.conversation.ConversationSummaryFragment;
import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderActivity;
import com.brivitra.clinical.securechat.conversationbuilder.usersearch.DraftConversation;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.ErrorDialog;
import com.brivitra.clinical.securechat.services.LoadReadInformation;
import com.brivitra.clinical.securechat.services.ParticipantChange;
import com.brivitra.clinical.securechat.services.SendParticipantChanges;
import com.brivitra.clinical.securechat.updates.ChatUpdatesListener;
import com.brivitra.clinical.securechat.updates.ChatUpdatesSession;
import com.brivitra.clinical.unifieddirectory.DirectoryRowBuilder;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.availability.AvailabilityListener;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.AvailabilitySubscriber;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.command.GetListPatients;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.profile.UserProfileActivity;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoLoaderService;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager;
import com.brivitra.haiku.android.text.ActionReceiver;
import com.brivitra.haiku.android.text.BroadcastRegistrar;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import app.messages.LegacyServerCommand;
import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that builds the content body for the conversation details activity. Handles the lists of active and inactive groups, the primary and other participants and the one-on-one conversation part of the details.
 */
public class ConversationDetailsFragment extends BaseFragment implements ChatUpdatesListener, PatientContext, ProviderPhotoManager.ManagerHost, AvailabilityListener {
    /**
     * Tags let an existing dialog be found again after the fragment is recreated. The access tag
     * is shared by showErrorThenFinish and findErrorFragment; the leave tag is shared by
     * getOrCreateLeaveDialog and onResume.
     */
    private static final String ACCESS_DIALOG_TAG = ConversationDetailsFragment.class.getName() + "ConversationAccessDialog";
    private static final String LEAVE_DIALOG_TAG = ConversationDetailsFragment.class.getName() + "!AlertDialog";

    //view for the fragment
    private View rootView;

    /**
     * Created only when conversationId is non-empty, so it stays null for drafts without an id.
     * onStart and onStop both check it for null.
     */
    private ChatUpdatesSession chatSession;
    /**
     * refreshAvailability calls watchUser on it for each participant whose key type is "EMP". It
     * is connected in onStart and disconnected in onStop.
     */
    private AvailabilitySubscriber availabilityTracker;
    /**
     * Replaced by a new receiver on every onStart and unregistered in onStop, so at most one is
     * registered at a time.
     */
    private BroadcastReceiver photoReceiver;

    //values read from the arguments or the saved state
    private String conversationId; //The unique identifier for the conversation
    /**
     * Compared with each user's key in buildParticipantItem to add the current-user suffix, and
     * sent as the changer on every participant change.
     */
    private String currentUserKey; //The mobile user doing the activity
    /**
     * Set only when the arguments or saved state contain "isDraftConversation". When true, every
     * server request is skipped and participants come from the local maps.
     */
    private Boolean isDraft;

    //associates user details with their key, used to get names
    private HashMap<String, ChatUser> usersByKey;
    /**
     * Passed to the row presenter so group rows can show group details; also read by
     * populateParticipantSections to split groups into active and inactive.
     */
    private HashMap<String, ChatUser> groupsByKey; //group details associated with their key
    /**
     * Either deserialized from the arguments or filled by onPatientLoaded. A non-null value makes
     * onCreateView show the conversation summary section.
     */
    private Patient patient; //only used for one-on-one pages
    /**
     * Used by onViewCreated only when no patient object is present and the fragment is not being
     * restored.
     */
    private String patientId; //used to load the patient when no patient object was passed in

    /**
     * Rebuilt wholesale by buildParticipantLists or loadLocalParticipants, never edited in place.
     * After a server build, the current user (if present) sits last, after the sorted entries.
     */
    private ArrayList<ParticipantInfo> primaryParticipants; //participant lists built from the read information
    private ArrayList<ParticipantInfo> otherParticipants;
    /**
     * Rebuilt from groupsByKey on every render, so a group change appears once the maps are
     * updated and the fragment renders again.
     */
    private ArrayList<ParticipantInfo> activeParticipants; //group lists built from the groups of the conversation
    private ArrayList<ParticipantInfo> inactiveParticipants;

    /**
     * Maps a participant key to its index in the matching list. The row for index i sits at child
     * i + 1 in the container, because showSection puts the header first.
     */
    private HashMap<String, Integer> primaryIndexByKey; //The location of the participant in its respective list, used to update them.
    private HashMap<String, Integer> otherIndexByKey;

    /**
     * Created in onCreateView. onPhotoBroadcast ignores broadcasts while it is still null.
     */
    private ParticipantCellFactory presenter; //Used to generate participant rows

    private LinearLayout primaryContainer; //The views participants are put into
    private LinearLayout otherContainer;
    private LinearLayout activeContainer;
    private LinearLayout inactiveContainer;

    private BroadcastRegistrar lifecycleHelper;

    private ProviderPhotoManager photoManager;

    /**
     * Cleared in onCreateSecure when the fragment is restored from saved state.
     */
    private boolean animateFirstLoad = true;
    /**
     * Set just before the leave request is sent, so the SendParticipantChanges handler finishes
     * the activity instead of refreshing the lists.
     */
    private boolean leaving = false;
    /**
     * Read from the server info in onCreateSecure. It hides the remove buttons and action buttons,
     * blocks leaving, and stops onResume from syncing.
     */
    private boolean isReadOnly;



    /**
     * Does nothing when the fragment has no view yet or the id is not in the layout. Using GONE
     * instead of INVISIBLE means a hidden section takes no space.
     */
    private void setViewVisible(int viewId, boolean visible) {
        if (this.getView() == null) {
            return;
        }

        View view = this.getView().findViewById(viewId);
        if (view == null) {
            return;
        }

        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates and displays the list containing the primary participants.
     */
    private void showPrimarySection() {
        // Drafts get no subtitle under the header, and the caption switches between the draft and
        // primary header strings.
        String headerDescription = this.isDraft ? null : getResources().getString(StringIds.section_subtitle);
        String caption = this.isDraft ? getResources().getString(StringIds.draft_participants_header) : getResources().getString(StringIds.primary_participants_header);

        this.showSection(this.primaryParticipants, this.primaryContainer, caption, headerDescription, android.R.color.transparent);
    }

    /**
     * Goes through all groups associated with the conversation and sorts them into 2 lists. One for active groups, one for inactive. A list without items isn't shown.
     */
    private void populateParticipantSections() {
        // New lists on each call, so rendering again replaces the groups rather than appending
        // duplicates.
        this.activeParticipants = new ArrayList<>();
        this.inactiveParticipants = new ArrayList<>();

        //Go through group list and add to appropriate list
        for (Map.Entry<String, ChatUser> group : this.groupsByKey.entrySet()) {
            // Only the exact string "0" counts as inactive. Any other value, including null, puts
            // the group in the active list.
            if ("0".equals(group.getValue().getIsActive())) {
                this.inactiveParticipants.add(this.toParticipantItem(group.getValue()));
            } else {
                this.activeParticipants.add(this.toParticipantItem(group.getValue()));
            }
        }

        //Show active participants
        String headerDescription = this.isDraft ? getResources().getString(StringIds.draft_groups_header) : getResources().getString(StringIds.active_groups_header);
        // showSection hides a container whose list is empty, so a conversation without groups
        // shows no group headers.
        this.showSection(this.activeParticipants, this.activeContainer, headerDescription, null, android.R.color.transparent);

        //Show Inactive participants
        this.showSection(this.inactiveParticipants, this.inactiveContainer, getResources().getString(StringIds.inactive_groups_header), null, android.R.color.transparent);
    }

    private void showOtherSection() {
        // The string is passed as the subtitle argument of showSection, not as a color.
        String color = getResources().getString(StringIds.section_subtitle);
        String caption = getResources().getString(StringIds.other_participants_header);
        this.showSection(this.otherParticipants, this.otherContainer, caption, color, android.R.color.transparent);
    }

    /**
     * Builds one row per participant through createParticipantRow and appends it to the container.
     * Afterwards it gives the last row 8 extra pixels of bottom padding; for example, an existing
     * bottom padding of 12 becomes 20.
     */
    private void addParticipantRows(ArrayList<ParticipantInfo> participantList, final LinearLayout container) {
        View lastView = null;
        for (final ParticipantInfo participantItem : participantList) {
            lastView = this.createParticipantRow(participantItem);

            this.addViewIfDetached(lastView, container);
        }

        //add extra bottom padding to the last item
        if (lastView != null) {
            setPaddingDelta(lastView, 0, 0, 0, 8);
        }

        // Request a layout pass once the rows are attached
        container.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout localView = container;
                if (localView != null) {
                    localView.requestLayout();
                }
            }
        });
    }

    /**
     * Displays a section header title, subtitle and the associated participants of the section
     *
     * @param participantList - The list of participants in the section
     * @param container - The view that everything should be displayed on
     * @param caption - The title of the section
     * @param subtitle - The subtitle of the section
     * @param color - The background color resource of the header
     */
    private void showSection(ArrayList<ParticipantInfo> participantList, LinearLayout container, String caption, String subtitle, int color) {
        //remove header and don't show if there are no items
        if (participantList != null && participantList.size() > 0) {
            // Clearing the container first means a second render replaces the old header and rows
            // instead of adding a copy below them.
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
        } else {
            // A null or empty list hides the whole container and skips the header, so an empty
            // section shows no caption.
            container.setVisibility(View.GONE);
            return;
        }

        if (caption != null  || subtitle != null) {
            // With a non-null container, LayoutInflater.inflate(int, ViewGroup) attaches the
            // layout itself and returns the container. For that reason the add below goes through
            // addViewIfDetached.
            View header = this.inflateHeaderRow(caption, subtitle, color, container);
            addViewIfDetached(header, container);
        }

        this.addParticipantRows(participantList, container);
    }

    /**
     * Leaves alone any view that already has a parent. Calling addView on such a view would throw
     * IllegalStateException.
     */
    private void addViewIfDetached(View view, LinearLayout container) {
        if (view != null && container != null) {
            // Ensure the view is not already attached to a parent.
            if (view.getParent() == null) {
                container.addView(view);
            }
        }
    }

    private boolean hasActiveParticipants() {
        return this.activeParticipants != null && this.activeParticipants.size() > 0;
    }

    private boolean hasInactiveParticipants() {
        return this.inactiveParticipants != null && this.inactiveParticipants.size() > 0;
    }

    /**
     * Displays an error dialog before returning to the chat list.
     *
     * @param errorMessage - The message displayed to the user
     */
    private void showErrorThenFinish(String errorMessage) {
        // Without an attached activity no dialog can be shown, and the activity is not finished
        // either.
        if (this.getHaikuActivity() == null) {
            return;
        }

        // Reuses a dialog already registered under the access tag, for example one shown before
        // the fragment was recreated. It attaches a listener bound to this instance, so dismissing
        // the dialog still sets result Activity.RESULT_OK and finishes the host.
        ErrorDialog errorFragment = this.findErrorFragment();
        if (errorFragment == null) {
            //create error dialog
            ErrorDialog dialog = this.createErrorDialog(errorMessage);
            dialog.show(this.getHaikuActivity().getFragmentManager(), ConversationDetailsFragment.ACCESS_DIALOG_TAG);

        } else {
            errorFragment.setListener(new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismiss(ErrorDialog frag) {
                    ConversationDetailsFragment.this.getHostActivity().setResult(Activity.RESULT_OK);
                    ConversationDetailsFragment.this.getHostActivity().finish();
                }
            });
        }
    }

    /**
     * Shows a message to the user such as displayed when there are no participants in the conversation
     *
     * @param message - The message that will be displayed
     */
    private void showStatusMessage(String message) {
        // A null message, such as a failure status with no error text, returns before showContent.
        if (message == null) {
            return;
        }

        // Passing a null container returns an unattached row, which addViewIfDetached then adds to
        // the primary container. The status background color sets it apart from the transparent
        // section headers.
        View headerRow = this.inflateHeaderRow(message, null, ColorIds.status_message_background, null);
        this.addViewIfDetached(headerRow, this.primaryContainer);

        //since we've aborted, we're going to want to show content
        this.showContent();
    }

    /**
     * Determines whether the current user is the only one in the conversation, which changes the message of the leave dialog.
     */
    private boolean isSoleParticipant() {
        // True when there is at most one primary participant and no active group. For example,
        // [me] alone gives true, [me, A] gives false, and [me] plus one active group gives false.
        // Other participants and inactive groups are not counted.
        return !((this.primaryParticipants != null && this.primaryParticipants.size() > 1) || this.hasActiveParticipants());
    }

    /**
     * Gets the conversation id or empty.
     *
     * @return the conversation id or empty
     */
    private String getConversationIdOrEmpty() {
        // Used where a non-null id is required, such as the read info request and each
        // ParticipantChange.
        return this.conversationId == null ? "" : this.conversationId;
    }


    /**
     * Gets the current user key or empty.
     *
     * @return the current user key or empty
     */
    private String getCurrentUserKeyOrEmpty() {
        return this.currentUserKey == null ? "" : this.currentUserKey;
    }

    private ErrorDialog findErrorFragment() {
        if (this.getHaikuActivity() == null) {
            return null;
        }

        return (ErrorDialog) this.getHaikuActivity().getFragmentManager().findFragmentByTag(ConversationDetailsFragment.ACCESS_DIALOG_TAG);
    }

    /**
     * Reuses a dialog that is still in the fragment manager under the leave tag, so
     * showLeaveDialog binds a new listener to it instead of showing a second one.
     */
    private ConfirmDialogFragment getOrCreateLeaveDialog() {
        ConfirmDialogFragment dialog = (ConfirmDialogFragment) getFragmentManager().findFragmentByTag(ConversationDetailsFragment.LEAVE_DIALOG_TAG);
        if (dialog == null) {
            dialog = new ConfirmDialogFragment();
        }

        return dialog;
    }

    private String getLeaveDialogMessage() {
        return this.isSoleParticipant() ? getResources().getString(StringIds.leave_sole_participant_message) : getResources().getString(StringIds.leave_conversation_message);
    }

    /**
     * Called from onCreateView only when the server has the add/remove capability and the fragment
     * is neither read-only nor a draft. Request code 7038 is matched again in onActivityResult.
     */
    private void setupActionButtons() {
        Button button = (Button) this.rootView.findViewById(ViewIds.leave_button);
        button.setTextColor(ColorUtils.getThemeColor(this.getContext(), ThemeAttrs.actionButtonColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeaveDialog();
            }
        });

        button = (Button) this.rootView.findViewById(ViewIds.add_people_button);
        button.setTextColor(ColorUtils.getThemeColor(this.getContext(), ThemeAttrs.actionButtonColor));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The patient, which may be null, is passed to the builder together with the
                // conversation id.
                Intent intent = ConversationBuilderActivity.createIntent(getHostActivity(), conversationId, patient);
                startActivityForResult(intent, 7038);
            }
        });
    }

    private void findSectionContainers() {
        //get containers
        this.activeContainer = (LinearLayout) this.rootView.findViewById(ViewIds.active_groups_container);
        this.inactiveContainer = (LinearLayout) this.rootView.findViewById(ViewIds.inactive_groups_container);
        this.primaryContainer = (LinearLayout) this.rootView.findViewById(ViewIds.primary_participants_container);
        this.otherContainer = (LinearLayout) this.rootView.findViewById(ViewIds.other_participants_container);
    }

    /**
     * Helper for initializing and attaching the conversation fragment to this one
     */
    private void showConversationFragment() {
        // Placed through the child fragment manager, so the summary lives inside this fragment's
        // view and lifecycle. Called from onCreateView when a patient was passed in, and from
        // onPatientLoaded after a lookup.
        Fragment fragment = new ConversationSummaryFragment(isDraft);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(ViewIds.conversation_container, fragment);
        transaction.commit();
    }


    /**
     * Determines what category the user falls into depending on the capabilities of the connecting epic server.
     *
     * @param participant - The user being categorized
     * @param categorize - If the epic server supports categories
     * @return whether the participant belongs to the primary list
     */
    private boolean isPrimaryParticipant(ParticipantInfo participant, boolean categorize) {
        // A null participant is never primary. Without the category capability every participant
        // is primary; with it, only an isPrimary value of exactly "1" counts.
        if (participant == null) {
            return false;
        } else if (!categorize) {
            return true; //Without the capability every participant counts as primary
        }

        return "1".equals(participant.getIsPrimary());
    }

    /**
     * Does nothing for a null or empty id. Otherwise it asks the server for that single patient
     * within the user's current department, and the callback forwards the result to
     * onPatientLoaded.
     */
    private void loadPatientById(String patientId) {
        if (patientId == null || patientId.equals("")) {
            return;
        }

        GetListPatients.Request request = new GetListPatients.Request();
        request.addPatientID(patientId);
        String deptId = this.getEpicSettings().getDepartment().getID();
        request.setDeptID(deptId);

        String listCommand = "urn:epicsystems-com:EpicOnHand.2008-05.Services.PatientManager.GetListPatients";

        Command<GetListPatients.Request, GetListPatients.Response> cmd = new LegacyServerCommand<>(getEpicConnection(), listCommand, request, GetListPatients.Response.class);

        // The callback receives the fragment given to beginExecute as thisObject and forwards the
        // command to onPatientLoaded.
        cmd.beginExecute(this, new ServiceCallback<GetListPatients.Request, GetListPatients.Response, ConversationDetailsFragment>() {

            @Override
            public void didFinish(ConversationDetailsFragment thisObject, Command<GetListPatients.Request, GetListPatients.Response> cmd) {
                thisObject.onPatientLoaded(cmd);
            }
        });
    }

    /**
     * Creates error dialog.
     *
     * @return dialog the created error dialog
     */
    private ErrorDialog createErrorDialog(String errorMessage) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(ErrorDialog.createArguments(getResources().getString(StringIds.error_dialog_title), errorMessage, getResources().getString(StringIds.error_dialog_button)));

        //finish the activity once the dialog is dismissed
        dialog.setListener(new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismiss(ErrorDialog frag) {
                ConversationDetailsFragment.this.getHostActivity().setResult(Activity.RESULT_OK);
                ConversationDetailsFragment.this.getHostActivity().finish();
            }
        });

        return dialog;
    }

    /**
     * Creates a participant item with an empty read history.
     *
     * @param item - The user or group the participant is created for
     */
    private ParticipantInfo toParticipantItem(ChatUser item) {
        // Groups have no read information of their own, so each one gets an empty
        // MessageReadHistory.
        return new ParticipantInfo(item, new LoadReadInformation.MessageReadHistory(), this.getEpicSettings());
    }

    /**
     * Inflates a participant header into the container, if given, and returns the inflated view. If the caption and subtitle are not specified, a header isn't created.
     *
     * @param caption - The header title seen by the user
     * @param subtitle - The text directly below the title
     * @param color - The background color resource of the header
     * @param container - The View the participant header will be added to
     */
    private View inflateHeaderRow(String caption, String subtitle, int color, ViewGroup container) {
        //do not create header row if there is no text to show it
        if (caption == null && subtitle == null) {
            return null;
        }

        // With a null container the row comes back unattached. With a container, inflate attaches
        // the row and returns the container itself.
        View view = LayoutInflater.from(this.getHaikuActivity()).inflate(LayoutIds.participant_header_row, container);
        if (view == null) {
            return null;
        }

        // color is a color resource id, such as android.R.color.transparent for section headers or
        // the status message background.
        view.setBackgroundColor(getResources().getColor(color));

        //set title
        TextView title = (TextView) view.findViewById(ViewIds.header_title);
        if (title != null) {
            title.setText(caption);
        }

        //set subtitle
        TextView subText = (TextView) view.findViewById(ViewIds.header_subtitle);
        // A null subtitle leaves whatever text the layout defines.
        if (subText != null && subtitle != null) {
            subText.setText(subtitle);
        }

        return view;
    }

    //Builds the read information request for the conversation
    private Command<LoadReadInformation.Request, LoadReadInformation.Response> createReadInfoRequest(String conversationId) {
        // The command name matches the @ServiceName on handleLoadReadInformation, which handles
        // the response once beginExecuteWithEvents is called.
        LoadReadInformation.Request request = new LoadReadInformation.Request();
        request.setConversationID(conversationId);

        return new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.LoadReadInformation", request, LoadReadInformation.Response.class);
    }

    /**
     * Returns null for a null history or for a user key that is not in usersByKey. Such entries
     * are skipped by buildParticipantLists, so a participant missing from the cached users is
     * never shown.
     */
    private ParticipantInfo buildParticipantItem(LoadReadInformation.MessageReadHistory readHistory) {
        if (readHistory == null) {
            return null;
        }

        ChatUser user = this.usersByKey.get(readHistory.getUserKey());
        if (user == null) {
            // Ignore unknown participants
            return null;
        }

        ParticipantInfo participantItem = new ParticipantInfo(user, readHistory, this.getEpicSettings());

        //Append a suffix to the name of the current user
        if(user.getKey().equals(this.currentUserKey)) {
            participantItem.setName(participantItem.getName() + getResources().getString(StringIds.current_user_suffix));
        }

        return participantItem;
    }

    /*
        Handlers
    */


    /**
     * Handles the commands return from the server.
     *
     * @param command The command that was initially executed
     */
    @ServiceName(name = "Epic.Mobile.SecureChat.LoadReadInformation")
    private void handleLoadReadInformation(Command<LoadReadInformation.Request, LoadReadInformation.Response> command) {
        // Checks run in a fixed order. Status 4 or 6 shows an error dialog and finishes the
        // activity; a command error shows the error; a null response or nonzero status shows a
        // status row; an empty history shows the no-participants message. Only then are the lists
        // built and rendered.
        if (command == null || this.getHostActivity() == null) {
            return;
        }

        LoadReadInformation.Response readInfoResponse = command.getResponse();
        if (readInfoResponse != null && readInfoResponse.getStatus() == 4) {
            this.showErrorThenFinish(this.getString(StringIds.conversation_unavailable_message));

            return;
        }

        if (readInfoResponse != null && readInfoResponse.getStatus() == 6) {
            this.showErrorThenFinish(this.getString(StringIds.conversation_ended_message));

            return;
        }

        if (command.hasError()) {
            // The fragment's title is used as the error title.
            this.showError(this.getTitle().getValue(), command.getError());

            return;
        }

        if (readInfoResponse == null) {
            this.showStatusMessage(this.getString(StringIds.read_information_error));

            return;
        }

        if (readInfoResponse.getStatus() != 0) {
            this.showStatusMessage(readInfoResponse.getErrorMessage());

            return;
        }

        // A null or empty list means nobody can be shown, so the status message replaces the
        // sections.
        List<LoadReadInformation.MessageReadHistory> readHistories = readInfoResponse.getReadInformation();
        if (readHistories == null || readHistories.size() == 0) {
            //There are no participants in the conversation
            this.showStatusMessage(this.getString(StringIds.no_participants_message));
            return;
        }
        this.buildParticipantLists(readHistories);
        this.renderParticipants();
    }

    @ServiceName(name = "Epic.Mobile.SecureChat.SendParticipantChanges")
    private void handleSendParticipantChangesCommand(Command<SendParticipantChanges.Request, SendParticipantChanges.Response> command) {
        // Hidden before any check, so every return path below clears the indicator shown by
        // leaveConversation or removeParticipant.
        BusyIndicator.hide(this);

        if (command == null) {
            return;
        }

        if (command.hasError()) {
            this.showError(command.getError());

            return;
        }

        // Request type "2" is the type leaveConversation sends. Together with the leaving flag, it
        // leads to finishing with result -1. Sync ("1") and removal ("11") responses replace the
        // maps on status 0, and read info is requested again even when the status is nonzero.
        if (!this.leaving && !command.getRequest().getType().equals("2")) {
            SendParticipantChanges.Response response = command.getResponse();
            if (response.getStatus() == 0) {
                this.updateParticipants(response.getParticipants(), response.getGroups());
            }

            this.requestReadInfo();
        } else {
            this.getHostActivity().setResult(Activity.RESULT_OK);
            this.getHostActivity().finish();
        }
    }

    private View createParticipantRow(final ParticipantInfo participantItem) {
        //Check whether the key belongs to a TGR group
        String key = ColorKeys.getType(participantItem.getKey());
        boolean showGroupInfo = "TGR".equals(key);

        View row = this.presenter.createRowView(participantItem, showGroupInfo, this.groupsByKey, !isDraft);

        //If read only or draft mode, do not show remove user button
        ImageButton removeButton = (ImageButton) row.findViewById(ViewIds.remove_button);
        if (removeButton != null) {
            // The remove button is wired only for editable, non-draft conversations; in any other
            // case it is hidden. A click on a key with a blank id part is ignored. Otherwise the
            // host, cast to ParticipantListActivity, shows the unlink dialog for this participant.
            if (!isReadOnly && !this.isDraft) {
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skip keys without an ID
                        if (TextHelper.isEmptyOrBlank(ColorKeys.getId(participantItem.getKey()), true)) {
                            return;
                        }

                        if (ConversationDetailsFragment.this.getHostActivity() != null) {
                            ((ParticipantListActivity) ConversationDetailsFragment.this.getHostActivity()).showUnlinkDialog(participantItem);
                        }
                    }
                });
            } else {
                removeButton.setVisibility(View.GONE);
            }
        }

        //add accessibility content description
        DirectoryRowBuilder builder = new DirectoryRowBuilder(this.getHaikuActivity());
        builder.setName(participantItem.getName());
        builder.setRelationshipToPatient(participantItem.getRelationshipToPatient());
        builder.setRole(participantItem.getRole());
        builder.setSpecialty(participantItem.getSpecialty());
        builder.setAutoForwardInfo(participantItem.getAutoForwardInfo());
        builder.setDescription(participantItem.getDescription());
        builder.setDifferentiators(participantItem.getDifferentiators());
        if (!showGroupInfo) {
            builder.setAvailability(AvailabilityManager.getAvailabilityText(ColorKeys.getId(participantItem.getKey()), this.getEpicSettings()));
            // Passes the names of the participant's groups, joined from groupsByKey.
            builder.setPhotoInfo(ParticipantCellFactory.joinUserNames(participantItem.getGroupKeys(), this.groupsByKey));
        }
        AccessibilityUtils.setContentDescription(row, builder.build());

        // Draft rows are not clickable. Other rows open a profile only when both the id and the
        // type part of the key are non-blank, and nothing happens when createProfileIntent returns
        // null.
        if (!this.isDraft) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userKey = ColorKeys.getId(participantItem.getKey());
                    String groupKey = ColorKeys.getType(participantItem.getKey());
                    // Only open a profile when both parts of the key are present
                    if (TextHelper.isEmptyOrBlank(userKey, true) || TextHelper.isEmptyOrBlank(groupKey, true)) {
                        return;
                    }

                    // Start profile activity
                    Intent intent = UserProfileActivity.createProfileIntent(getContext(), userKey, groupKey, true, ConversationDetailsFragment.this.getEpicSettings());
                    if (intent != null) {
                        getHostActivity().startActivity(intent);
                    }
                }
            });
        }

        return row;
    }

    // Handles the result of the patient lookup
    private void onPatientLoaded(Command<GetListPatients.Request, GetListPatients.Response> cmd) {
        // Errors and a null or empty patient array are ignored, which leaves the conversation
        // section hidden. When several patients come back, only the first is used.
        if (cmd.hasError()) {
            return;
        }

        Patient patients[] = cmd.getResponse().getPatients();

        if (patients == null) {
            return;
        }

        if (patients.length < 1) {
            return;
        }

        this.patient = patients[0];
        showConversationFragment();
        this.rootView.findViewById(ViewIds.conversation_section).setVisibility(View.VISIBLE);
    }

    private void onPhotoBroadcast(Intent intent) {
        // Broadcasts that arrive before onCreateView or before the first list build are dropped,
        // because no rows exist yet to update.
        if (this.presenter == null || this.otherIndexByKey == null || this.primaryIndexByKey == null) {
            return;
        }

        if (intent.getAction().equals(ProviderPhotoLoaderService.PHOTO_LOADED_ACTION)) {
            // Grab userKey from the intent
            String userKey = ColorKeys.fromProjectedKey(intent.getStringExtra(ProviderPhotoLoaderService.ID_EXTRA));
            this.refreshParticipantRow(userKey);
        }
    }

    /**
     * Builds the list of participants from the read information sent from the server.
     * @param history - The read information sent from the server
     */
    private void buildParticipantLists(List<LoadReadInformation.MessageReadHistory> history) {
        // Clear the participant lists
        this.primaryParticipants = new ArrayList<>();
        this.otherParticipants = new ArrayList<>();

        // Index of every participant in its list (for local updates)
        this.primaryIndexByKey = new HashMap<>();
        this.otherIndexByKey = new HashMap<>();

        // Decide if we need to check the is primary property on participants
        boolean epicSupportsCategories = this.getEpicConnection().getServerInfo().hasCapability(HaikuCapability.SECURE_CHAT_ADD_REMOVE_PARTICIPANTS);
        ParticipantInfo thisUserParticipant= null;
        for (LoadReadInformation.MessageReadHistory user : history) {
            this.updateAvailability(user);

            ParticipantInfo participantItem = this.buildParticipantItem(user);
            if (participantItem == null) {
                continue;
            }

            this.refreshAvailability(participantItem);

            String compoundKey = participantItem.getKey();

            // make sure it isnt this user
            if (this.getEpicSettings() != null && ColorKeys.isValid(compoundKey) && ColorKeys.getId(compoundKey).equals(this.getEpicSettings().getUserID())) {
                //store this user to be appended to end of list later
                thisUserParticipant = participantItem;
            } else if (this.isPrimaryParticipant(participantItem, epicSupportsCategories)) {
                this.primaryParticipants.add(participantItem);
            } else {
                this.otherParticipants.add(participantItem);
            }
        }

        // Sort the primary participant list; the logged in user is appended last
        Collections.sort(this.primaryParticipants);
        for (int i = 0; i < this.primaryParticipants.size(); ++i) {
            ParticipantInfo thisParticipant = this.primaryParticipants.get(i);
            this.primaryIndexByKey.put(thisParticipant.getKey(), i);
        }

        if (thisUserParticipant != null) {
            // Currently logged in user, append as last item
            this.primaryParticipants.add(thisUserParticipant);
            // Add to cache manually to avoid having to re-sort
            this.primaryIndexByKey.put(thisUserParticipant.getKey(), this.primaryParticipants.size() - 1);
        }

        // Sort the other participants and index them
        Collections.sort(this.otherParticipants);
        for (int i = 0; i < this.otherParticipants.size(); ++i) {
            ParticipantInfo thisParticipant = this.otherParticipants.get(i);
            this.otherIndexByKey.put(thisParticipant.getKey(), i);
        }
    }

    /**
     * Used only for drafts. Every cached user becomes a primary participant with no read history,
     * the other list stays empty, and the current user is sorted with everyone else instead of
     * being placed last.
     */
    private void loadLocalParticipants() {
        this.primaryParticipants = new ArrayList<>();
        this.otherParticipants = new ArrayList<>();
        this.primaryIndexByKey = new HashMap<>();
        this.otherIndexByKey = new HashMap<>();

        for (ChatUser localUser : this.usersByKey.values()) {
            ParticipantInfo participant = new ParticipantInfo(localUser, null, this.getEpicSettings());
            this.refreshAvailability(participant);
            this.primaryParticipants.add(participant);
        }

        Collections.sort(this.primaryParticipants);
        for (int i = 0; i < this.primaryParticipants.size(); ++i) {
            ParticipantInfo thisParticipant = this.primaryParticipants.get(i);
            this.primaryIndexByKey.put(thisParticipant.getKey(), i);
        }
    }

    /**
     * Sends a type "1" request with an empty change list. Its response carries the current
     * participants and groups, which the handler stores before requesting read info. Called on
     * chat update events, refresh and resume.
     */
    private void requestParticipantSync() {
        if (this.isDraft) {
            //skip for draft conversations
            return;
        }

        ArrayList<ParticipantChange> list = new ArrayList<>();
        SendParticipantChanges.Request request = new SendParticipantChanges.Request();
        request.setParticipantChanges(list);
        request.setConversationID(this.conversationId);
        request.setType("1");
        request.setChangedByKey(this.currentUserKey);

        this.sendParticipantChanges(request);
    }

    private void sendParticipantChanges(SendParticipantChanges.Request request) {
        Command<SendParticipantChanges.Request, SendParticipantChanges.Response> cmd = new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.SendParticipantChanges", request, SendParticipantChanges.Response.class);

        cmd.beginExecuteWithEvents(this);
    }

    /**
     * Adds the deltas to the view's current padding. addParticipantRows calls it once on a freshly
     * created row, so the extra space does not build up over renders.
     */
    private static void setPaddingDelta(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }

        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top, view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    private void registerPhotoReceiver() {
        this.photoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConversationDetailsFragment.this.onPhotoBroadcast(intent);
            }
        };

        // Registered on the context in onStart and unregistered in onStop, so photo broadcasts
        // update rows only while the fragment is started.
        ActionReceiver.register(getContext(), this.photoReceiver, ProviderPhotoLoaderService.createIntentFilter());
    }

    /**
     * Checks run in order. With no lists or no server info, leaving is not allowed. With the
     * leave-one-on-one capability, only read-only mode blocks leaving. Otherwise drafts cannot
     * leave, and leaving needs more than two primary participants: three (me plus two others)
     * allows it, two does not.
     */
    private boolean canLeaveConversation() {
        boolean overrideAllowed = false;
        if (this.primaryParticipants == null) {
            return false;
        }

        if (getEpicConnection() == null) {
            //Not able to determine, so capability not supported
            return false;
        }

        if (getEpicConnection().getServerInfo() == null) {
            //Not able to determine, so capability not supported
            return false;
        }


        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.SECURE_CHAT_ALLOW_LEAVE_ONE_ON_ONE_CONVERSATIONS)) {
            //Capability is supported, so only read only mode prevents leaving
            return !isReadOnly;
        }

        if (isDraft) {
            //Cannot leave drafts
            return false;
        }

        if (this.primaryParticipants.size() > 2 && !isReadOnly) {
            overrideAllowed = true;
        }

        return overrideAllowed;
    }

    private void showLeaveDialog() {
        final ConfirmDialogFragment confirmDialog = getOrCreateLeaveDialog();

        if (confirmDialog == null) {
            return;
        }

        // The message is worked out again on each call, so it reflects the participant counts at
        // that moment.
        confirmDialog.setMessage(getLeaveDialogMessage());
        confirmDialog.setListener(new ConfirmDialogFragment.Listener() {
            @Override
            public void onConfirm() {
                // The flag is set before the request is sent, so the response handler takes the
                // finish path.
                setLeaving(true);
                leaveConversation();
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }
        });

        // Showing only when the dialog is not yet added lets onResume call this again to rebind
        // the listener without showing a duplicate.
        if (!confirmDialog.isAdded()) {
            confirmDialog.show(getFragmentManager(), ConversationDetailsFragment.LEAVE_DIALOG_TAG);
        }
    }

    private void refreshAvailability(ParticipantInfo participant) {
        if (participant == null) {
            return;
        }

        String key = participant.getKey();
        // Only keys of type "EMP" are watched, by their id part. Groups and other key types are
        // skipped.
        if (!"EMP".equals(ColorKeys.getType(key))) {
            return;
        }

        this.availabilityTracker.subscribe(ColorKeys.getId(key));
    }

    private void updateAvailability(LoadReadInformation.MessageReadHistory item) {
        if (item == null) {
            return;
        }

        String key = item.getUserKey();
        // Stores the availability from the read history under the key's id part.
        // createParticipantRow passes that same id to getAvailabilityText.
        if (!"EMP".equals(ColorKeys.getType(key))) {
            return;
        }

        String loginName = ColorKeys.getId(key);
        AvailabilityManager.saveAvailability(loginName, item.getAvailabilityInfo(), this.getEpicSettings());
    }

    /**
     * Shows the primary participants, other participants, active and inactive groups and hides the leave button and its spacer if leaving is not allowed.
     */
    private void renderParticipants() {
        // Groups are split first, then the primary and other sections are filled. The wrapping
        // section views are shown or hidden afterwards by the checks below.
        this.populateParticipantSections();
        this.showPrimarySection();
        this.showOtherSection();

        // Set visibility of buttons. They are shown by default and can therefore be hidden here.
        if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.SECURE_CHAT_ADD_REMOVE_PARTICIPANTS) && !this.isDraft) {
            boolean canLeave = this.canLeaveConversation();
            this.setViewVisible(ViewIds.leave_button, canLeave);
            //The spacer next to the leave button follows its visibility
            this.setViewVisible(ViewIds.leave_spacer, canLeave);
        }

        //Show the "Other" section only if there are both primary and other participants
        boolean showOther = this.primaryParticipants != null && this.otherParticipants != null && this.primaryParticipants.size() > 0 && this.otherParticipants.size() > 0;

        this.setViewVisible(ViewIds.other_participants_section, showOther);
        this.setViewVisible(ViewIds.active_groups_section, this.hasActiveParticipants());
        this.setViewVisible(ViewIds.inactive_groups_section, this.hasInactiveParticipants());

        if (this.rootView != null && this.animateFirstLoad && !firstLoadFinished) {
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Called last, so the content appears only after every section has been filled and its
        // visibility set.
        this.showContent();
    }

    /**
     * The other list is checked before the primary one. The child index is offset by one for the
     * header: position 2 replaces child 3. A key in neither map does nothing. The replacement row
     * is built again in full, including its listeners and content description.
     */
    private void refreshParticipantRow(String userKey) {
        if (this.otherIndexByKey.containsKey(userKey)) {
            int position = this.otherIndexByKey.get(userKey);
            View participantRow = this.createParticipantRow(this.otherParticipants.get(position));

            // remove the old row and insert the new one
            this.otherContainer.removeView(this.otherContainer.getChildAt(position + 1));
            this.otherContainer.addView(participantRow, position + 1);
        } else if (this.primaryIndexByKey.containsKey(userKey)) {
            int position = this.primaryIndexByKey.get(userKey);
            View participantRow = this.createParticipantRow(this.primaryParticipants.get(position));

            // remove the old row and insert the new one
            this.primaryContainer.removeView(this.primaryContainer.getChildAt(position + 1));
            this.primaryContainer.addView(participantRow, position + 1);
        }
    }

    /*
        ChatUpdatesListener Methods
     */

    @Override
    public void onParticipantsAdded(String loginName, String conversationKey, Date dateUpdated) {
        // Only events for this conversation trigger a sync. Read status changes request read info
        // no matter which conversation they name.
        if (conversationKey.equals(this.conversationId)) {
            this.requestParticipantSync();
        }
    }

    @Override
    public void onParticipantsRemoved(String loginName, String conversationKey, Date dateUpdated) {
        if (conversationKey.equals(this.conversationId)) {
            this.requestParticipantSync();
        }
    }

    @Override
    public void onReadStatusChanged(String loginName, String introduction, Date dateUpdated) {
        this.requestReadInfo();
    }

    @Override
    public void onUserBadgeChanged(String badgeLoginName, Date dateUpdated) {
    }

    @Override
    public void onConversationChanged(String conversationKey, Date dateUpdated) {
    }

    @Override
    public void onConversationBadgeChanged(String badgeLoginName, String conversationKey, Date dateUpdated) {
    }

    /*
        Manager Host Methods
     */

    @Override
    public Bitmap loadThumbnail(String loginName, ProviderPhotoInfo details) {
        // Delegates to the photo manager, which was constructed with this fragment as its host.
        return this.photoManager.getThumbnail(loginName, this.getEpicSettings(), details);
    }


    /**
     * Drafts are skipped. The busy indicator shown here is hidden in
     * handleSendParticipantChangesCommand, which, for this type "2" request, finishes the activity
     * with result -1.
     */
    public void leaveConversation() {
        if (this.isDraft) {
            //The current user isn't a participant, so don't leave
            return;
        }

        BusyIndicator.show(this);

        ArrayList<ParticipantChange> list = new ArrayList<>();
        ParticipantChange change = new ParticipantChange();
        // The current user is both the participant removed and the one making the change. The
        // empty-string fallbacks keep the change fields non-null.
        change.setConversationID(this.getConversationIdOrEmpty());
        change.setUserKey(this.getCurrentUserKeyOrEmpty());
        change.setChangedByKey(this.getCurrentUserKeyOrEmpty());
        change.setType("2");
        list.add(change);

        SendParticipantChanges.Request request = new SendParticipantChanges.Request();
        request.setParticipantChanges(list);
        request.setConversationID(this.conversationId);
        request.setType("2");
        request.setChangedByKey(this.currentUserKey);
        this.sendParticipantChanges(request);
    }

    /**
     * Updates the usersByKey and groupsByKey variable contents based on params.
     *
     * @param participants - A list of the individuals part of the conversation
     * @param groups - A list of the groups part of the conversation
     */
    public void updateParticipants(ArrayList<ChatUser> participants, ArrayList<ChatUser> groups) {
        // A null list leaves its map as it was; a non-null list, even an empty one, clears the map
        // and refills it, and for duplicate keys the last entry wins. Nothing is re-rendered here,
        // because the caller requests read info next.
        if (participants != null) {
            this.usersByKey.clear();
            for (ChatUser user : participants) {
                this.usersByKey.put(user.getKey(), user);
            }
        }

        if (groups != null) {
            this.groupsByKey.clear();
            for (ChatUser group : groups) {
                this.groupsByKey.put(group.getKey(), group);
            }
        }
    }

    /**
     * Removes a participant from the conversation.
     *
     * @param item - The participant that will be removed from the conversation
     */
    public void removeParticipant(ParticipantInfo item) {
        // Ignored for null items and drafts. The type "11" response takes the refresh path in the
        // handler, which updates the maps and requests read info.
        if (item == null || this.isDraft) {
            return;
        }

        BusyIndicator.show(this);

        ArrayList<ParticipantChange> list = new ArrayList<>();

        ParticipantChange change = new ParticipantChange();
        change.setConversationID(this.getConversationIdOrEmpty());
        change.setUserKey(item.getKey());
        change.setChangedByKey(this.currentUserKey);
        change.setType("11");
        list.add(change);

        SendParticipantChanges.Request request = new SendParticipantChanges.Request();
        request.setParticipantChanges(list);
        request.setConversationID(this.conversationId);
        request.setType("11");
        request.setChangedByKey(this.currentUserKey);
        this.sendParticipantChanges(request);
    }

	/*
		Fragment Methods
	*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7038 is the request code used by the add-people button. When that builder returns
        // Activity.RESULT_OK, the host finishes with result 10.
        if (requestCode == 7038 && resultCode == Activity.RESULT_OK) {
            //pass the result on to the activity and close it
            getHostActivity().setResult(10);
            getHostActivity().finish();
        }
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);

        // Retrieve arguments
        Bundle arguments = savedInstanceState;
        if (arguments == null) {
            arguments = getSecureArguments();
        } else {
            this.animateFirstLoad = false;
        }


        if (arguments != null) { //do we have data?
            // The read-only flag is read only when arguments or saved state exist.
            this.isReadOnly = getEpicConnection().getServerInfo().isReadOnly();

            if (arguments.containsKey("conversationId")) {
                this.conversationId = arguments.getString("conversationId");
            }

            if (arguments.containsKey("currentUser")) {
                this.currentUserKey = arguments.getString("currentUser");
            }

            if (arguments.containsKey("patient")) {
                this.patient = (Patient) arguments.getSerializable("patient");
            }

            if (arguments.containsKey("patientID")) {
                this.patientId = arguments.getString("patientID");
            }

            if (arguments.containsKey("isDraftConversation")) {
                this.isDraft = arguments.getBoolean("isDraftConversation");
            }
        }

        // Prepare data
        if (!TextUtils.isEmpty(this.conversationId)) {
            this.chatSession = new ChatUpdatesSession(((EpicHostActivity) this.getHostActivity()), this, this.conversationId);
            this.usersByKey = ConversationCache.getUsersForConversation(this.conversationId, this.getEpicSettings());
            this.groupsByKey = ConversationCache.getAllGroupsForConversation(this.conversationId, this.getEpicSettings());
        } else if (this.isDraft && this.getEpicSettings() != null) {
            ConversationCache cache = this.getEpicSettings().sharedObject(ConversationCache.class);
            DraftConversation draft = cache.getDraftConversation();
            if (draft != null) {
                this.usersByKey = new HashMap<>();
                this.groupsByKey = new HashMap<>();

                // The draft's recipients are split between the two new maps, users and groups.
                draft.getRecipients().fillUserAndGroupMaps(this.usersByKey, this.groupsByKey);
            }
        }

        this.photoManager = new ProviderPhotoManager(this);
        this.availabilityTracker = new AvailabilitySubscriber(((EpicHostActivity) this.getHostActivity()), this);

        setTitle(this.isDraft ? StringIds.draft_details_title : StringIds.details_title);
        setSubtitle("");

        // The listener ignores every intent; the helper is only started and stopped with the host
        // activity.
        this.lifecycleHelper = new BroadcastRegistrar(new ActionReceiver.Listener() {
            @Override
            public void onActionReceived(Intent intent) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inputBundle) {
        // Returns the view from the superclass. The inflated root is handed to it through
        // setContentView instead of being returned directly.
        View view = super.onCreateView(inflater, container, inputBundle);

        this.presenter = new ParticipantCellFactory(this.getHaikuActivity(), this.getHaikuApplication(), this);

        this.rootView = inflater.inflate(LayoutIds.conversation_details_fragment, container, false);

        // A patient passed in shows the summary at once. Otherwise onViewCreated may load the
        // patient by id, and onPatientLoaded shows it later.
        if (this.patient != null) {
            this.showConversationFragment();
            this.rootView.findViewById(ViewIds.conversation_section).setVisibility(View.VISIBLE);
        }

        //do not show options if not supported
        this.findSectionContainers();
        // The leave and add buttons and their divider are hidden together when the capability is
        // missing, when the connection is read-only, or for drafts.
        if (!getEpicConnection().getServerInfo().hasCapability(HaikuCapability.SECURE_CHAT_ADD_REMOVE_PARTICIPANTS) || this.isReadOnly || this.isDraft) {
            this.rootView.findViewById(ViewIds.leave_button).setVisibility(View.GONE);
            this.rootView.findViewById(ViewIds.add_people_button).setVisibility(View.GONE);
            this.rootView.findViewById(ViewIds.actions_divider).setVisibility(View.GONE);
        } else {
            this.setupActionButtons();
        }

        this.setContentView(this.rootView);

        this.rootView.postInvalidate();

        return view;
    }

    /**
     * Handle the case where the user pulls down to refresh the view
     */
    @Override
    public void onRefresh() {
        // Drafts have nothing to fetch. Otherwise the progress bar shows until the sync and the
        // read info request that follows it finish rendering.
        super.onRefresh();

        if (this.isDraft) {
            return;
        }

        this.showProgressBar();

        this.requestParticipantSync();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read-only sessions skip the sync. Any other resume refreshes the maps from the server.
        if (!this.isReadOnly) {
            this.requestParticipantSync();
        }

        // A leave dialog that is still in the fragment manager, for example after recreation, is
        // shown again with a listener bound to this instance.
        if (this.getFragmentManager() != null && this.getFragmentManager().findFragmentByTag(ConversationDetailsFragment.LEAVE_DIALOG_TAG) != null) {
            this.showLeaveDialog();
        }
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle bundle) {
        // Keys match the ones onCreateSecure reads, so a restored fragment gets the same
        // conversation, user, patient and draft flag.
        bundle.putSerializable("conversationId", this.conversationId);
        bundle.putSerializable("currentUser", this.currentUserKey);
        bundle.putSerializable("patient", this.patient);
        bundle.putSerializable("patientID", this.patientId);
        bundle.putSerializable("isDraftConversation", this.isDraft);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only draft conversations render the local participants in onStart. Otherwise a request is sent
        // and participants are rendered after the response is received.
        if (this.isDraft) {
            this.loadLocalParticipants();
            this.renderParticipants();
        } else {
            this.requestReadInfo();
        }

        // Each connection and registration here is undone in onStop in the same pairing.
        if (this.chatSession != null) {
            this.chatSession.start();
        }

        this.availabilityTracker.start();

        this.photoManager.bindLoaderService();


        this.lifecycleHelper.register(this.getHostActivity());

        this.registerPhotoReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (this.chatSession != null) {
            this.chatSession.stop();
        }
        this.availabilityTracker.stop();

        this.photoManager.unbindLoaderService();

        this.getHostActivity().unregisterReceiver(this.photoReceiver);

        this.lifecycleHelper.unregister(this.getHostActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads only on fresh creation, when just a non-blank patient id is known. A restored
        // fragment does not repeat the request.
        if (this.patient == null && !TextHelper.isEmptyOrBlank(this.patientId, true) && savedInstanceState == null) {
            // Only the patient ID is known. Load the patient info.
            this.loadPatientById(this.patientId);
        }
    }

    /**
     * Displays the progress bar, then sends a read info request.
     */
    public void onRetry() {
        this.showProgressBar();
        this.requestReadInfo();
    }

    /**
     * Creates and sends a request asking which participants are in the current conversation.
     */
    public void requestReadInfo() {
        // Drafts have no server conversation to query. The empty-string fallback keeps the request
        // id non-null.
        if (this.isDraft) {
            return;
        }

        // Build and submit readInfo command
        Command<LoadReadInformation.Request, LoadReadInformation.Response> readInfo = this.createReadInfoRequest(this.getConversationIdOrEmpty());
        readInfo.beginExecuteWithEvents(this);
    }

    /**
     * Patients opened from here are marked as coming from secure chat, with no encounter;
     * getPatient may return null until a lookup finishes.
     */
    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return OpenPatientSource.SecureChat;
    }

    @Override
    public Encounter getEncounter() {
        return null;
    }

    @Override
    public Patient getPatient() {
        return this.patient;
    }

    @Override
    public boolean getSupportsRefresh() {
        return true;
    }

    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    @Override
    public void onAvailabilityChanged(String loginName, AvailabilityInfo info) {
        // The login name is converted to the key form used by the index maps, and only that
        // participant's row is rebuilt.
        this.refreshParticipantRow(ColorKeys.fromProjectedKey(loginName));
    }
}
