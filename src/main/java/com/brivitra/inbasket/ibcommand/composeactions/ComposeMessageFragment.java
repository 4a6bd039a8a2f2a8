/*
 * Drives a message-compose screen that covers blank new messages, workflow sends, patient
 * reminders, replies, forwards and quick notes. onCreate reads the command, message ID,
 * membership, type and patient from the arguments. refreshContent then either fetches reply,
 * quick-note or reminder details from the server or builds them locally, and populateFromCommand
 * fills the subject, banner, priority, original message and the child recipient and patient search
 * fragments from whichever response was stored. A send runs validateCompose first, then
 * sendOrConfirm picks the quick-note, reply/forward, legacy or confirmation-dialog path, and the
 * response handlers either finish with result code 1 or 2 or show an error. Loaded responses,
 * priority, banner, focus and sensitivity survive recreation through the saved-instance bundle and
 * restoreViews.
 */
package com.brivitra.inbasket.ibcommand.composeactions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.model.notes.Note;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.AppDrawables;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.PatientBannerFormatter;
import com.brivitra.haiku.android.infrastructure.clipboard.ClipboardListener;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.SimpleDialog;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.utils.anim.ViewAnimations;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.inbasket.DrawableRes;
import com.brivitra.inbasket.EpicCommand;
import com.brivitra.inbasket.InBasketColors;
import com.brivitra.inbasket.InBasketHolder;
import com.brivitra.inbasket.InBasketIds;
import com.brivitra.inbasket.InBasketLayouts;
import com.brivitra.inbasket.InBasketMenus;
import com.brivitra.inbasket.InbasketResourceIds;
import com.brivitra.inbasket.MessageSummary;
import com.brivitra.inbasket.dialogs.AlertMessageDialog;
import com.brivitra.inbasket.dialogs.ComposeDialogListener;
import com.brivitra.inbasket.dialogs.ConfirmationDialog;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.ibcommand.quicknote.GetQuickNoteRecipient;
import com.brivitra.inbasket.ibcommand.quicknote.SendQuickNote;
import com.brivitra.inbasket.ibsearch.PatientSearchFragment;
import com.brivitra.inbasket.ibsearch.RecipientSearchFragment;
import com.brivitra.inbasket.model.Alertable;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.LoadFolderSummaries;
import com.brivitra.inbasket.model.Recipient;
import app.messages.LegacyServerCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Listens to its own child dialogs and search fragments, so callbacks from ComposeActionsDialog,
 * ConfirmationDialog, SendConfirmationDialog and both search fragments all arrive here and change
 * the shared fields below. Dialogs opened through showMessageDialog and showConfirmDialog share
 * one tag, which lets dismissConfirmDialog close whichever one is open before another appears.
 */
public class ComposeMessageFragment extends BaseFragment implements BackPressHandler, ComposeActionsDialog.ComposeActionListener, ConfirmationDialog.ConfirmationDialogListener, PatientSearchFragment.PatientSearchListener, RecipientSearchFragment.RecipientSearchListener, SendConfirmationDialog.SendConfirmationListener, ComposeDialogListener {
    /**
     * Command that opened the screen. Null means a blank new message, and that case turns on the
     * patient search, the folder summary banner settings and the send confirmation dialog path
     * throughout.
     */
    private IBCommand ibCommand;
    private IBPatient patient;
    /**
     * Recipient list kept from the last failed send response, either handleSendResult or an
     * out-of-office legacy outcome. It is passed unchanged into the next send request of every
     * kind.
     */
    private String checkedOOCRecipients;

    /**
     * These three identify the original message in every load and send request. All come from the
     * arguments bundle and are null for a blank compose built with buildArgumentsForType.
     */
    private String messageId;
    private String membership;
    private String messageType;

    /**
     * Reply/forward data, either from the server or built locally in populateFromCommand. A
     * non-null value also counts as loaded info for the menu, for navigation and for restoring
     * after recreation.
     */
    private LoadReplyForwardInfo.Response replyInfo;
    /**
     * Quick-note recipient data from the server. It seeds the recipient search, the sensitivity
     * default and the visibility of the sensitivity menu item, and it is saved across recreation.
     */
    private GetQuickNoteRecipient.Response quickNoteInfo;

    /**
     * Navigation event held while the leave-confirmation dialog is open. onLeaveConfirmed cancels
     * it and onLeaveCancelled replays it; either way it is then cleared.
     */
    private NavigationEvent navigationTarget;
    /**
     * Current priority, set from loaded info, from the priority dialog or from saved state.
     * updatePriorityIcon switches on it, so it has to be assigned before the icon is refreshed.
     */
    private MessageSummary.Priority priority;
    /**
     * Call-me flag sent with reply/forward and legacy requests. It is seeded from replyInfo and
     * flipped by the menu item.
     */
    private boolean callMe;
    /**
     * Whether the patient banner is expanded. Its inverse travels with each send, and when it is
     * false the legacy and confirmation paths write it back to the folder summary settings.
     */
    private boolean bannerShown;

    /** Flag to set initial focus to subject line field */
    private boolean subjectFocus;

    /** Flag to set initial focus to message content field */
    private boolean messageContentFocus;

    /**
     * Read from the command parameters in onCreate only when no server load is needed. It feeds
     * the legacy send request and canToggleCallMe.
     */
    @Deprecated
    private boolean sensitive;

    /**
     * Reminder details loaded from the server for workflow reminders. A non-null value counts as
     * loaded info, and its priority is copied before the screen is populated.
     */
    private LoadPtReminderDetails.Response ptReminderInfo;

    /**
     * Inflated layout. Every view field below is looked up from it in onCreateView, so none of
     * them can be used before that call.
     */
    private View rootView;

    private View recipientsContainer;
    private View bannerContainer;
    private EditText subjectInput;
    private ImageButton priorityIcon;
    private EditText messageInput;
    /**
     * Read-only block showing the original message header and body for replies and forwards. It is
     * hidden for quick notes and whenever there is no original content.
     */
    private TextView messageContentView;
    private String messageContent;
    private TextView bannerText;
    private ImageButton bannerToggle;
    /**
     * The indicator view mirrors sensitiveNote. That flag is seeded from the quick-note default,
     * toggled from the menu, saved across recreation and copied into the note on send.
     */
    private View sensitiveIndicator;
    private boolean sensitiveNote;

    /**
     * Opens the priority picker preset to the current priority. The choice comes back through
     * onPriorityChanged, which removes the dialog.
     */
    private void showComposeActions() {
        ComposeActionsDialog dialog = new ComposeActionsDialog();
        dialog.setArguments(ComposeActionsDialog.createArguments(priority));
        dialog.show(getChildFragmentManager(), ComposeActionsDialog.class.getName());
    }

    /**
     * Returns true when a problem was reported and the send must stop, and false when the message
     * may go out. Checks run in order and the first hit wins: recipient search error, patient
     * search error, no text and no recipients, quick note with no text, then no recipients. A
     * quick note with text but no recipients gets a SaveWarning confirmation instead of a plain
     * error.
     */
    private boolean validateCompose(IBCommand action){
        if(!TextUtils.isEmpty(getSearchQuery())) {
            showMessageDialog(null, getSearchQuery());
            return true;
        }

        if(!TextUtils.isEmpty(getSearchPatientName())){
            showMessageDialog(null,getSearchPatientName());
            return true;
        }

        //No message text and no recipients
        if(TextUtils.isEmpty(messageInput.getText()) && !hasRecipients()) {
            if (action != null && action.getEpicCommand() == EpicCommand.QuickNote) {
                showMessageDialog(null, getString(InbasketResourceIds.quick_note_empty_error));
                return true;
            }
            showMessageDialog(null,getString(InbasketResourceIds.message_empty_error));
            return true;
        }
        //Quick note without message content
        if(TextUtils.isEmpty(messageInput.getText()) && action != null && action.getEpicCommand() == EpicCommand.QuickNote){
            showMessageDialog(null, getString(InbasketResourceIds.quick_note_no_content_error));
            return true;
        }
        //No recipients
        if (!hasRecipients()) {
            // For a quick note the dialog offers to go ahead without recipients. Its confirm path,
            // onConfirmSend, calls sendOrConfirm directly and never runs these checks again.
            if (action != null && action.getEpicCommand() == EpicCommand.QuickNote) {
                showConfirmDialog(ConfirmationDialog.DialogType.SaveWarning, null, getString(InbasketResourceIds.quick_note_no_recipients_message), getString(InbasketResourceIds.quick_note_no_recipients_primary), getString(InbasketResourceIds.quick_note_no_recipients_secondary));
                return true;
            }
            showMessageDialog(null, getString(InbasketResourceIds.no_recipients_error));
            return true;
        }
        return false;
    }

    /**
     * Unlike the other dialogs, this alert goes to getFragmentManager rather than the child
     * manager, with this fragment as its target. It cannot be cancelled, offers only OK, and first
     * closes any open tagged dialog.
     */
    private void showRoutingError(String title, String message) {
        dismissConfirmDialog();
        AlertMessageDialog alertDialog = AlertMessageDialog.newInstance();
        alertDialog.setArguments(AlertMessageDialog.createArguments(title,message, Alertable.AlertButtons.OKOnly,false));
        alertDialog.setTargetFragment(this,0);
        alertDialog.setCancelable(false);
        alertDialog.show(getFragmentManager(), AlertMessageDialog.class.getName());
    }

    /**
     * Any open message or confirmation dialog is dismissed and the keyboard is hidden first, so
     * only one dialog under the shared tag is ever showing. The user's choice returns through the
     * ConfirmationDialog listener methods further down.
     */
    private void showConfirmDialog(ConfirmationDialog.DialogType dialogType, String title, String message, String bTitleOne, String bTitleTwo){
        dismissConfirmDialog();
        Bundle args = ConfirmationDialog.createArguments(title,message,bTitleOne,bTitleTwo, dialogType);
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        hideKeyboard();
        dialog.show(getChildFragmentManager(), BaseDialogFragment.class.getName());
    }

    /**
     * Expands the banner over 100 ms only when a banner exists and is currently hidden. Every
     * other case collapses it and clears bannerShown. The options menu is then invalidated so that
     * onPrepareOptionsMenu swaps the toggle icon.
     */
    private void toggleBanner() {
        if (hasPatientBanner() && !bannerShown) {
            ViewAnimations.expand(bannerContainer,100);
            bannerShown = true;
        } else {
            ViewAnimations.collapse(bannerContainer,100);
            bannerShown = false;
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Decides the send service in sendMessage. It needs a reply, reply-all or forward command
     * together with the INBASKET_PATIENT_CALLS capability; everything else, including a blank
     * compose, uses the legacy send.
     */
    private boolean canCallPatient() {
        return ibCommand != null
                && (ibCommand.getEpicCommand().equals(EpicCommand.Forward)||ibCommand.getEpicCommand().equals(EpicCommand.Reply)||ibCommand.getEpicCommand().equals(EpicCommand.ReplyToAll))
                && getEpicSettings().hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS);
    }

    private boolean hasPatientBanner() {
        // A banner exists only with a non-empty patient ID and non-empty banner text. For a blank
        // compose the ID comes from the patient search, so choosing or clearing a patient changes
        // the result.
        return !getPatientID().isEmpty() && !TextUtils.isEmpty(bannerText.getText());
    }

    private void setupBannerToggle() {
        // Attached again on every populate or restore. Each call replaces the previous click
        // listener.
        bannerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBanner();
            }
        });
    }

    /**
     * Appends two filters to whatever the subject field already has: the server's maximum subject
     * length and a newline trap. With one existing filter the new array has three slots; the copy
     * loop leaves i at 1, the length filter goes into slot 1 and the newline filter into slot 2.
     */
    private void setupFilters() {
        // Setup length filter for subject line.
        {
            InputFilter[] filters = subjectInput.getFilters();
            // A null filter array is treated as empty. The loop is then skipped and i stays 0, so
            // the two new filters fill slots 0 and 1.
            InputFilter[] newFilter = new InputFilter[filters == null ? 2 : filters.length + 2];
            int i = 0;
            if (filters != null) {
                for (; i < filters.length; ++i) {
                    newFilter[i] = filters[i];
                }
            }
            newFilter[i] = new InputFilter.LengthFilter(InBasketHolder.getInBasket(getEpicSettings()).getMaxSubjectLength());
            newFilter[i + 1] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                    // Any newline in the inserted range moves focus to the message body and
                    // rejects the whole insertion by returning an empty string. Pasting two lines
                    // into the subject therefore inserts nothing. Returning null keeps the input
                    // as typed.
                    for (int index = start; index < end; ++index) {
                        if (src.charAt(index) == '\n') {
                            messageInput.requestFocus();
                            return "";
                        }
                    }
                    return null;
                }
            };
            subjectInput.setFilters(newFilter);
        }
    }

    private boolean canToggleCallMe() {
        // A blank compose always allows the toggle. Otherwise the command must be reply, reply-all
        // or forward, and either the patient-calls capability is present or the message is not
        // flagged sensitive.
        return ibCommand == null || (ibCommand.getEpicCommand().equals(EpicCommand.ReplyToAll) || ibCommand.getEpicCommand().equals(EpicCommand.Reply) || ibCommand.getEpicCommand().equals(EpicCommand.Forward)) && (getEpicSettings().hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS) || !sensitive);
    }

    public static Bundle buildArguments(IBCommand ibCommand, String messageType, String messageId, String membership, IBPatient patient) {
        // Keys written here are the ones onCreate reads back. The message ID is stored under
        // "messageID", which differs in case from the field name.
        Bundle bundle = new Bundle();
        bundle.putSerializable("ibCommand",ibCommand);
        bundle.putString("messageType",messageType);
        bundle.putString("membership",membership);
        bundle.putString("messageID",messageId);
        bundle.putSerializable("patient",patient);
        return bundle;
    }

    public static Bundle buildArgumentsForType(String messageType) {
        // Starts a blank compose of the given type. With a null command, onCreate sets the
        // new-message title and populateFromCommand adds the patient search and uses the folder
        // banner settings.
        return buildArguments(null,messageType,null,null,null);
    }

    private void dismissConfirmDialog() {
        // Looks up the child dialog by the shared BaseDialogFragment tag, so it removes whichever
        // message or confirmation dialog is showing. Does nothing when none is found.
        BaseDialogFragment confirmDialog = (BaseDialogFragment) getChildFragmentManager().findFragmentByTag(BaseDialogFragment.class.getName());
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    private void addPatientSearch(){
        // The container is made visible on every call, but the fragment is created only when the
        // container is empty. A fragment restored after recreation is therefore reused rather than
        // added twice.
        rootView.findViewById(InBasketIds.patient_search_container).setVisibility(View.VISIBLE);
        PatientSearchFragment fragment = (PatientSearchFragment) getChildFragmentManager().findFragmentById(InBasketIds.patient_search_container);
        if(fragment == null){
            fragment = new PatientSearchFragment();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(InBasketIds.patient_search_container, fragment, PatientSearchFragment.class.getName());
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Shows or hides the priority icon based on the current priority.
     */
    private void updatePriorityIcon() {
        // Priority-capable messages show a tinted icon for High or Low. Every other priority
        // clears the image and hides the button, and so does a message kind without priority
        // support.
        if (supportsPriority()) {
            switch (priority) {
                case High: {
                    Drawable mDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.ic_priority_high));
                    androidx.core.graphics.drawable.DrawableCompat.setTint(mDrawable, androidx.core.content.ContextCompat.getColor(getContext(), InBasketColors.priority_high));
                    priorityIcon.setImageDrawable(mDrawable);
                    priorityIcon.setVisibility(View.VISIBLE);
                    break;
                }
                case Low: {
                    Drawable mDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), DrawableRes.ic_priority_low));
                    androidx.core.graphics.drawable.DrawableCompat.setTint(mDrawable, androidx.core.content.ContextCompat.getColor(getContext(), InBasketColors.priority_low));
                    priorityIcon.setImageDrawable(mDrawable);
                    priorityIcon.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    priorityIcon.setImageDrawable(null);
                    priorityIcon.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            priorityIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Removes a previous reply or forward prefix and then adds the one for the command to the subject.
     *
     * @param subject Previous Subject
     * @param command Current command
     * @return new Subject
     */
    private String prefixSubject(String subject, IBCommand command) {
        // Both sides are upper-cased with the app's locale, so an existing prefix matches in any
        // letter case. A match drops the first three characters and trims the rest. Forward then
        // adds the forward prefix, and reply or reply-all add the reply prefix. Any other command
        // keeps the subject with the old prefix removed.
        if (subject.toUpperCase(getHaikuApplication().getLocaleSettings().getLocale()).startsWith(getString(InbasketResourceIds.forward_prefix).toUpperCase(getHaikuApplication().getLocaleSettings().getLocale()))
                || subject.toUpperCase(getHaikuApplication().getLocaleSettings().getLocale()).startsWith(getString(InbasketResourceIds.reply_prefix).toUpperCase(getHaikuApplication().getLocaleSettings().getLocale()))) {
            subject = subject.substring(3).trim();
        }
        if (command.getEpicCommand() == EpicCommand.Forward) {
            subject = getString(InbasketResourceIds.forward_prefix) + " " + subject;
        }
        if (command.getEpicCommand() == EpicCommand.Reply || command.getEpicCommand() == EpicCommand.ReplyToAll) {
            subject = getString(InbasketResourceIds.reply_prefix) + " " + subject;
        }
        return subject;
    }

    /**
     * Returns whether or not a message has recipients.
     * @return does message have recipients.
     */
    private boolean hasRecipients(){
        return getSelectedRecipients().size() >= 1;
    }

    /**
     * Has the server responses been loaded?
     *
     * @return Has server responses been loaded.
     */
    private boolean hasLoadedInfo() {

        // Any stored response counts, whether it came from the network, from restored state or,
        // for replyInfo, from the local build in populateFromCommand.
        if (replyInfo != null || quickNoteInfo != null || ptReminderInfo != null) {
            return true;
        }

        // Info is loaded locally when no server load is required.
        return !requiresServerLoad();
    }

    /**
     * Is there a recipient that has been assigned responsibility for the message?
     * @return Has a responsible recipient.
     */
    private boolean hasResponsibleRecipient() {
        // Returns at the first recipient marked responsible. An empty selection gives false, which
        // sends carbon-copy assignment down its first-recipient branch.
        for (Recipient recipient : getSelectedRecipients()) {
            if (recipient.getAssignedResponsibility()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides an active keyboard
     */
    private void hideKeyboard() {

        View currentFocus = getActivity().getCurrentFocus();

        // The window token of the focused view is needed to hide the soft keyboard. That is why
        // the method returns early when nothing has focus.
        if (currentFocus == null) {
            //No focused input, don't hide the keyboard.
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    private boolean isQuickNote() {
        return ibCommand != null && ibCommand.getEpicCommand().equals(EpicCommand.QuickNote);
    }

    /**
     * Is the message a send / reminder based placed from a workflow?
     *
     * @return Is send message.
     */
    private boolean isSendOrReminder() {
        // The server version decides which command counts. Below 8.4 it is SendNewMessage; from
        // 8.4 on it is PtReminder. The result is passed to the recipient search and also affects
        // supportsPriority.
        return ibCommand != null &&
                ((!getEpicSettings().getServerInfo().versionIsAtLeast("8.4") && ibCommand.getEpicCommand().equals(EpicCommand.SendNewMessage)) ||
                        (getEpicSettings().getServerInfo().versionIsAtLeast("8.4") && ibCommand.getEpicCommand().equals(EpicCommand.PtReminder)));
    }

    /**
     * Returns the message's associated patient ID or an empty string if one does not exist.
     *
     * @return patient ID or an empty string
     */
    private String getClipboardPatientId() {
        // Supplied to the ClipboardListener in onCreate. The lambda calls it each time, so the
        // patient search's current choice is used for a blank compose.
        return getPatientID();
    }

    private void refreshContent(){
        // A quick note, a workflow reminder or a reply/forward is fetched asynchronously when
        // requiresServerLoad is true, and the matching handler stores the response and then calls
        // populateFromCommand. Otherwise population happens immediately from local data.
        if(requiresServerLoad()){
            if(ibCommand.getEpicCommand().equals(EpicCommand.QuickNote)){
                loadQuickNoteRecipient();
            }else if (ibCommand.getEpicCommand().equals(EpicCommand.PtReminder)){
                loadPtReminder();
            }else{
                loadReplyForward();
            }
        } else {
            populateFromCommand();
        }
    }

    private void loadPtReminder(){
        final LoadPtReminderDetails.Request request = new LoadPtReminderDetails.Request();
        request.setMembership(membership);
        request.setMessageID(messageId);

        Command<LoadPtReminderDetails.Request, LoadPtReminderDetails.Response> command = getEpicConnection().createCommand("Epic.Mobile.InBasket.LoadPtReminderDetails", request, LoadPtReminderDetails.Response.class);
        // Connection errors are suppressed for this load. processLoadPtReminderDetailsResponse
        // shows any command error itself and then stops without populating.
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    private String getPatientID(){
        // A blank compose takes the patient chosen in the patient search. Otherwise it uses the
        // argument patient, or the empty string when none was passed, and hasPatientBanner relies
        // on that.
        if (ibCommand == null) {
            return getSearchPatientId();
        } else {
            return patient == null ? "" : patient.getPatientID();
        }
    }

    /**
     * Loads recipients for quick note.
     */
    private void loadQuickNoteRecipient() {

        final GetQuickNoteRecipient.Request request = new GetQuickNoteRecipient.Request();
        request.setMembership(membership);
        request.setMessageID(messageId);

        // The response is handled by processGetQuickNoteRecipientResponse, which stores
        // quickNoteInfo before populateFromCommand reads it.
        Command<GetQuickNoteRecipient.Request, GetQuickNoteRecipient.Response> command = getEpicConnection().createCommand("Epic.Mobile.InBasket.GetQuickNoteRecipient", request, GetQuickNoteRecipient.Response.class);
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Loads original message content.
     */
    private void loadReplyForward() {
        final LoadReplyForwardInfo.Request request = new LoadReplyForwardInfo.Request();
        request.setMembership(membership);
        request.setMessageID(messageId);
        // Unlike the other loads, this request also carries the command itself. The response is
        // handled by processLoadReplyForwardResponse.
        request.setCommand(ibCommand);

        Command<LoadReplyForwardInfo.Request, LoadReplyForwardInfo.Response> command = getEpicConnection().createCommand("Epic.Mobile.InBasket.LoadReplyForwardInfo", request, LoadReplyForwardInfo.Response.class);

        command.addOption(ConnectionOption.SuppressConnectionErrors);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Called when the activity is completed.
     *
     * @param result Intent result.
     */

    private void finishWithResult(int result) {
        //confirm the sent message with a toast
        if(ibCommand == null || ibCommand.getEpicCommand() != EpicCommand.QuickNote || hasRecipients()) {
            // The toast is skipped only for a quick note sent with no recipients. Every other
            // completed send, including a blank compose, shows the sent message.
            Toast.makeText(getContext(), getString(InbasketResourceIds.message_sent_toast), Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent();
        // Result code 1 or 2 is set on getActivity() together with an empty Intent before finish is called.
        // handleSendResult gives 2 when the server reports Done; the legacy handler gives 2 when a
        // responsible recipient was selected.
        getActivity().setResult(result, intent);
        getActivity().finish();
    }

    /**
     * Adds RecipientSearch onto layout.
     *
     * @param original    Recipient list.
     * @param can_assign_responsibility can assign responsibility
     */

    private void addRecipientSearch(ArrayList<Recipient> original, boolean can_assign_responsibility) {
        FragmentManager manager = getChildFragmentManager();
        // The starting recipients, the responsibility flag and the forward and send/reminder flags
        // are applied only when the fragment is first created. A fragment restored into the
        // container keeps its own state, and the list passed in is ignored.
        RecipientSearchFragment searchHead = (RecipientSearchFragment) manager.findFragmentById(InBasketIds.recipient_search_container);
        if (searchHead == null) {
            searchHead = new RecipientSearchFragment();
            Bundle args = RecipientSearchFragment.createArguments(original,  can_assign_responsibility,isForwardOrQuickNote(), messageId, messageType, isSendOrReminder());
            searchHead.setArguments(args);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction recipientTransaction = fragmentManager.beginTransaction();
            recipientTransaction.replace(InBasketIds.recipient_search_container, searchHead, RecipientSearchFragment.class.getName());
            recipientTransaction.commit();
        }
    }

    /**
     * Populates view from a ComposeAction object.
     */
    @SuppressLint("SetTextI18n")
    private void populateFromCommand(){
        // Runs once its data is present: immediately for local commands, or from a response
        // handler after replyInfo, quickNoteInfo or ptReminderInfo is stored. There are three
        // branches (blank compose, quick note, workflow reminder) and a fallback for sends,
        // replies and forwards, and each ends with showContent.
        setupFilters();
        if (ibCommand == null) {
            // A blank compose takes its banner text and initial expansion from the shared folder
            // summary settings, resets priority to Routine and clears call-me before adding both
            // search fragments.
            LoadFolderSummaries.FolderSummarySettings settings = InBasketHolder.getInBasket(getEpicSettings()).getFolderSettings();
            bannerText.setText(settings.getPatientBannerMessage());
            bannerContainer.setContentDescription(settings.getPatientBannerMessage());
            bannerShown = settings.getShowPatientBanner();
            this.priority = MessageSummary.Priority.Routine;
            this.callMe = false;
            addRecipientSearch(new ArrayList<Recipient>(), false);
            addPatientSearch();
            setupBannerToggle();
            bannerContainer.setVisibility(bannerShown && hasPatientBanner() ? View.VISIBLE : View.GONE);
            showContent();
            return;
        }

        if (this.ibCommand.getEpicCommand().equals(EpicCommand.QuickNote)) {
            // Quick notes hide the original-message block and the recipients container. The
            // recipient search is seeded from the server's recipient list with the server's
            // responsibility flag.
            messageContentView.setVisibility(View.GONE);
            recipientsContainer.setVisibility(View.GONE);
            addRecipientSearch(new ArrayList<>(Arrays.asList(quickNoteInfo.getRecipients())), quickNoteInfo.getCanAssignResponsibility());

            //Display alert message
            if(quickNoteInfo.getInvalidRecipientAlert() != null && !TextUtils.isEmpty(quickNoteInfo.getInvalidRecipientAlert().getMessage())){
                showMessageDialog(null, quickNoteInfo.getInvalidRecipientAlert().getMessage());
            }

            if (quickNoteInfo.isSensitiveByDefault()) {
                sensitiveIndicator.setVisibility(View.VISIBLE);
                sensitiveNote = true;
            }

            // Focus moves to the body after 300 ms, and only when the server supplied at least one
            // recipient. The guard also returns when getActivity(), the view or the response is null by
            // then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null || messageInput == null || quickNoteInfo == null || quickNoteInfo.getRecipients() == null || quickNoteInfo.getRecipients().length <= 0) {
                        return;
                    }
                    messageInput.requestFocus();
                }
            }, 300);

            showContent();
        // Workflow PtReminders.
        } else if (this.ibCommand.getEpicCommand().equals(EpicCommand.PtReminder) && getEpicSettings().hasCapability(HaikuCapability.IB_PT_REMINDER_E4C)) {
            // Setup recipient and subject.
            ArrayList<Recipient> recipientList = new ArrayList<>();
            // The single reminder recipient is added without responsibility assignment. Priority
            // was already copied from the response in processLoadPtReminderDetailsResponse, so
            // updatePriorityIcon can show it here.
            recipientList.add(ptReminderInfo.getRecipient());
            addRecipientSearch(recipientList, false);

            subjectInput.setText(ptReminderInfo.getSubject());

            // Setup priority select.
            updatePriorityIcon();

            // Setup banner.
            bannerText.setText(ptReminderInfo.getPatientBannerMessage());
            bannerContainer.setContentDescription(ptReminderInfo.getPatientBannerMessage());
            bannerShown = ptReminderInfo.getShowPatientBanner();
            setupBannerToggle();
            bannerContainer.setVisibility(bannerShown && hasPatientBanner() ? View.VISIBLE : View.GONE);

            // Set focus to the message field.
            messageInput.requestFocus();

            showContent();
        // Send (or non workflow PtReminders).
        } else {
            // When the reply/forward info was not fetched, because the capability is missing or
            // the command is not a reply, reply-all or forward, it is built here from the command
            // parameters. Responsibility is flagged only for commands other than SendNewMessage
            // whose original message has a responsible entity.
            if (!getEpicSettings().hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS) || !(ibCommand.getEpicCommand().equals(EpicCommand.Forward) || ibCommand.getEpicCommand().equals(EpicCommand.Reply) || ibCommand.getEpicCommand().equals(EpicCommand.ReplyToAll))) {
                // Build the reply info locally from the command parameters.
                ComposeMessageParameters parameters = (ComposeMessageParameters) ibCommand.getParameters();
                replyInfo = new LoadReplyForwardInfo.Response(parameters.getMessage(), ibCommand, !ibCommand.getEpicCommand().equals(EpicCommand.SendNewMessage) && parameters.getMessage().hasResponsibleEntity(), messageType, patient, getEpicSettings(), this.getContext());
            }

            bannerText.setText(replyInfo.getPatientBannerMessage());
            bannerContainer.setContentDescription(replyInfo.getPatientBannerMessage());
            bannerShown = replyInfo.getShowPatientBanner();

            setupBannerToggle();

            bannerContainer.setVisibility(bannerShown && hasPatientBanner() ? View.VISIBLE : View.GONE);

            // Setup subject line.
            String subject = prefixSubject(replyInfo.getSubject(),ibCommand);

            subjectInput.setText(subject);

            //Setup original message summary
            messageContentView.setVisibility(TextUtils.isEmpty(replyInfo.getMessageContent()) ? View.GONE : View.VISIBLE);
            // The block is visible only when there is original content. Its text is the
            // original-message header wrapped in equals signs, a newline, the content header, a
            // newline, then the content.
            messageContentView.setText(String.format("====%s====",getString(InbasketResourceIds.original_message_header)) + "\n" + replyInfo.getMessageContentHeader() + "\n" +  replyInfo.getMessageContent());

            priority = replyInfo.getPriority();
            updatePriorityIcon();

            callMe = replyInfo.isShouldCallMe();

            addRecipientSearch(new ArrayList<>(Arrays.asList(replyInfo.getRecipients())), replyInfo.getCanAssignResponsibility());

            //Display alert message
            if(replyInfo.getInvalidRecipientAlert() != null && !TextUtils.isEmpty(replyInfo.getInvalidRecipientAlert().getMessage())){
                 showMessageDialog(null, replyInfo.getInvalidRecipientAlert().getMessage());
            }

            showContent();

            // Forward skips the delayed focus. For other commands, after 300 ms focus goes to an
            // empty subject first and otherwise to the message body, provided the views and getActivity()
            // are still present.
            if (ibCommand.getEpicCommand() != EpicCommand.Forward) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || messageInput == null || subjectInput == null) {
                            return;
                        }
                        if(TextUtils.isEmpty(subjectInput.getText().toString())) {
                            subjectInput.requestFocus();
                            subjectInput.requestFocusFromTouch();
                        }else{
                            messageInput.requestFocus();
                            messageInput.requestFocusFromTouch();
                        }
                    }
                }, 300);
            }
        }
    }

    private void onSendClicked() {
        // validateCompose returns true when it has already shown a problem, so sending goes ahead
        // only on false.
        if (!validateCompose(ibCommand)) {
            sendOrConfirm();
        }
    }
    /**
     * Assigns recipient carbon copy status before commands are sent
     *
     * @return list of recipients
     */
    private List<Recipient> assignCarbonCopyStatus(){
        // If any recipient is responsible, the responsible ones become To and the rest CC.
        // Otherwise the first in selection order is To and the rest CC. Example: A, B, C with only
        // B responsible gives A CC, B To, C CC; with none responsible, A To and B, C CC. The
        // status is set on the objects that getSelectedRecipients returned.
        List<Recipient> recipientList = getSelectedRecipients();
        boolean hasResponsibleRecipient = hasResponsibleRecipient();
        if (hasResponsibleRecipient) {
            for (Recipient recipient : recipientList) {
                recipient.setRecipientCarbonCopyStatus(recipient.getAssignedResponsibility() ? Recipient.CarbonCopyStatus.To : Recipient.CarbonCopyStatus.CC);
            }
        } else {
            for (int i = 0; i < recipientList.size(); ++i) {
                recipientList.get(i).setRecipientCarbonCopyStatus(i == 0 ? Recipient.CarbonCopyStatus.To : Recipient.CarbonCopyStatus.CC);
            }
        }
        return recipientList;
    }

    private boolean supportsPriority() {
        // Ordinary composes and replies get priority, except quick notes, send/reminder commands
        // and Results message types. Send/reminder commands get it back only with the
        // IB_PT_REMINDER_E4C capability.
        return
                // The default case.
                (!isQuickNote() && !isSendOrReminder() && !messageType.equals(MessageType2.Results.getID())) ||
                        // Send / reminder workflow explicit.
                        (isSendOrReminder() && getEpicSettings() != null && getEpicSettings().hasCapability(HaikuCapability.IB_PT_REMINDER_E4C));
    }


    /**
     * Handles a result received by either ReplyForward or Send
     *
     * @param errorMessage the error if the message hasn't been sent
     * @param checkedRecipients the checked recipients to send with the next call
     * @param messageStatus how the message is going to be handled
     */
    private void handleSendResult(Alertable errorMessage, String checkedRecipients, MessageSummary.RecipientStatus messageStatus){
        //error
        if(errorMessage != null && !TextUtils.isEmpty(errorMessage.getMessage())) {
            // An error keeps the screen open and remembers the checked recipients for the next
            // attempt. Success finishes with 2 when the recipient status is Done and with 1
            // otherwise.
            showMessageDialog(null, errorMessage.getMessage());
            checkedOOCRecipients = checkedRecipients;
        } else {
            int result = 1;
            if (messageStatus == MessageSummary.RecipientStatus.Done) {
                result = 2;
            }
            finishWithResult(result);
        }
    }

    private void removeFragment(Fragment fragment) {
        // Accepts null. A child dialog whose callback has fired is removed through a child
        // fragment transaction.
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    @ServiceName(name = "Epic.Mobile.InBasket.GetQuickNoteRecipient")
    private void processGetQuickNoteRecipientResponse(Command<GetQuickNoteRecipient.Request, GetQuickNoteRecipient.Response> command) {
        if(command.getError() != null){
            showError(command.getError());
            return;
        }
        // The response is stored before populateFromCommand, because its quick-note branch reads
        // quickNoteInfo directly.
        quickNoteInfo = command.getResponse();
        populateFromCommand();
    }

    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.SendMsg")
    private void processLegacySendReplyToPatientResponse(LegacyServerCommand<SendMsg.Request, SendMsg.Response> command) {
        // The busy indicator from sendLegacyMessage is hidden before the error check, so it is
        // cleared whatever the outcome. Command errors then return without a dialog.
        BusyIndicator.hide(this);
        if (command.hasError()) {
            return;
        }

        SendMsg.Response response = command.getResponse();
        // Called before the outcome and error message are read from the response.
        response.processResultStr();
        if (response.getSendOutcome().equals(SendMsg.Response.SendOutcome.Success)) {
            // Scans every selected recipient; result 2 when any is responsible and 1 otherwise.
            // This legacy path does not use a server message status.
            boolean isProvider = false;
            for (Recipient recipient : getSelectedRecipients()) {
                if (recipient.getAssignedResponsibility()) {
                    isProvider = true;
                }
            }
            finishWithResult(isProvider ? 2 : 1);
        } else if (!TextUtils.isEmpty(response.errorMessage())) {
            // Only an out-of-office outcome records checked recipients for the retry. Other
            // failures with text just show the message, and a failure without text leaves the
            // screen unchanged.
            if (SendMsg.Response.SendOutcome.OutOfOffice.equals(response.getSendOutcome())) {
                checkedOOCRecipients = response.getCheckedRecipients();
            }
            showMessageDialog(null,response.errorMessage());
        }
    }

    @ServiceName(name = "Epic.Mobile.InBasket.LoadPtReminderDetails")
    private void processLoadPtReminderDetailsResponse(Command<LoadPtReminderDetails.Request, LoadPtReminderDetails.Response> command) {
        // An error stops here without populating, so the screen keeps waiting. On success the
        // priority is taken from the response before populateFromCommand runs.
        if(command.getError() != null){
            showError(command.getError());
            return;
        }
        ptReminderInfo = command.getResponse();
        priority = ptReminderInfo.getPriority();
        populateFromCommand();
    }

    @ServiceName(name = "Epic.Mobile.InBasket.LoadReplyForwardInfo")
    private void processLoadReplyForwardResponse(Command<LoadReplyForwardInfo.Request, LoadReplyForwardInfo.Response> command) {
        if(command.getError() != null){
            showError(command.getError());
            return;
        }
        // The response is stored first, because the reply/forward branch of populateFromCommand
        // reads replyInfo without fetching it.
        replyInfo = command.getResponse();
        populateFromCommand();
    }

    @ServiceName(name = "Epic.Mobile.InBasket.ReplyForwardMessage")
    private void processReplyForwardMessageResponse(Command<ReplyForwardMessage.Request, ReplyForwardMessage.Response> response) {
        // Hides the busy indicator shown in sendReplyForward. Command errors return without a
        // dialog; other outcomes go through handleSendResult.
        BusyIndicator.hide(this);
        if(response.hasError()){
            return;
        }
        ReplyForwardMessage.Response reply = response.getResponse();
        handleSendResult(reply.getErrorMessage(),reply.getCheckedOOCRecipients(),reply.getMessageStatus());
    }

    @ServiceName(name = "Epic.Mobile.InBasket.SendQuickNote")
    private void processSendQuickNoteResponse(Command<SendQuickNote.Request, SendQuickNote.Response> response) {
        // Hides the busy indicator shown in sendQuickNote before checking for command errors.
        BusyIndicator.hide(this);
        if(response.hasError()){
            return;
        }
        SendQuickNote.Response sendQuickNoteResponse = response.getResponse();
        Alertable errorMessage = sendQuickNoteResponse.getAlertable();
        // A routing error gets a non-cancelable alert and leaves the screen open. Every other
        // outcome goes through handleSendResult with the same alertable.
        if(sendQuickNoteResponse.getIsRoutingError()){
            showRoutingError(errorMessage.getTitle(),errorMessage.getMessage());
        }else {
            handleSendResult(errorMessage, sendQuickNoteResponse.getCheckedOOCRecipients(), sendQuickNoteResponse.getMessageStatus());
        }
    }

    /**
     * Does this message compose action require loading server information for setup?
     *
     * @return Should server information be loaded.
     */
    private boolean requiresServerLoad() {
        // True for quick note, forward, reply or reply-all when INBASKET_PATIENT_CALLS is
        // available, or for a reminder when IB_PT_REMINDER_E4C is available. A null command never
        // needs a load.
        return ibCommand != null &&
                ((ibCommand.getEpicCommand().equals(EpicCommand.QuickNote) ||
                        ibCommand.getEpicCommand().equals(EpicCommand.Forward) ||
                        ibCommand.getEpicCommand().equals(EpicCommand.Reply) ||
                        ibCommand.getEpicCommand().equals(EpicCommand.ReplyToAll)) && getEpicSettings().hasCapability(HaikuCapability.INBASKET_PATIENT_CALLS) ||
                (ibCommand.getEpicCommand().equals(EpicCommand.PtReminder) && getEpicSettings().hasCapability(HaikuCapability.IB_PT_REMINDER_E4C)));
    }

    @SuppressLint("SetTextI18n")
    private void restoreViews() {
        // Rebuilds view state after recreation from the fields restored in onCreate, without new
        // requests. Child search fragments come back with the fragment manager, so a blank compose
        // only needs its patient search container shown again.
        this.setupFilters();
        if(ibCommand == null){
            addPatientSearch();
            LoadFolderSummaries.FolderSummarySettings settings = InBasketHolder.getInBasket(getEpicSettings()).getFolderSettings();
            bannerText.setText(settings.getPatientBannerMessage());
            bannerContainer.setContentDescription(settings.getPatientBannerMessage());
        } else if (replyInfo != null) {
            bannerText.setText(replyInfo.getPatientBannerMessage());
            bannerContainer.setContentDescription(replyInfo.getPatientBannerMessage());
        }
        // bannerShown comes from saved state here, so a banner the user collapsed stays collapsed
        // after rotation.
        bannerContainer.setVisibility(bannerShown && hasPatientBanner() ? View.VISIBLE : View.GONE);
        setupBannerToggle();
        updatePriorityIcon();
        if (ibCommand != null && ibCommand.getEpicCommand() == EpicCommand.QuickNote) {
            recipientsContainer.setVisibility(View.GONE);
            sensitiveIndicator.setVisibility(sensitiveNote ? View.VISIBLE : View.GONE);
        }

        messageContentView.setVisibility(ibCommand != null && ibCommand.getEpicCommand() != EpicCommand.QuickNote ? View.VISIBLE : View.GONE);
        // This check decides the final visibility: the block shows only when replyInfo has
        // content, overriding the line above.
        if (replyInfo != null && !TextUtils.isEmpty(replyInfo.getMessageContent())) {
            messageContentView.setVisibility(View.VISIBLE);
            messageContentView.setText(String.format("====%s====",getString(InbasketResourceIds.original_message_header)) + "\n" + replyInfo.getMessageContentHeader() + "\n" +  replyInfo.getMessageContent());
        } else {
            messageContentView.setVisibility(View.GONE);
        }

        // Focus is restored after 300 ms. If both flags were saved, the subject request comes last
        // and wins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                if (messageInput != null && messageContentFocus) {
                    messageInput.requestFocus();
                }

                if (subjectInput != null && subjectFocus) {
                    subjectInput.requestFocus();
                }
            }
        }, 300);

    }

    /**
     * Sends the message, branches between legacy or new send commands.
     */
    private void sendMessage() {
        // Reply, reply-all or forward with the patient-calls capability use the newer service.
        // Everything else, including a blank compose sent through this path, uses the legacy send.
        if (canCallPatient()) {
            sendReplyForward();
        } else {
            sendLegacyMessage();
        }
    }

    /**
     * Sends a reply or forward message.
     */
    private void sendReplyForward() {
        List<Recipient> recipientList = assignCarbonCopyStatus();
        // The body is split into lines on newline. The priority's value field, the inverse of
        // bannerShown, the remembered checked recipients and the carbon-copied recipient array are
        // sent with the command.
        final ReplyForwardMessage.Request request = new ReplyForwardMessage.Request(
                messageId,
                membership,
                subjectInput.getText().toString(),
                messageInput.getText().toString().split("\\n"),
                callMe,
                priority.value,
                hasResponsibleRecipient(),
                checkedOOCRecipients,
                !bannerShown,
                ibCommand,
                recipientList.toArray(new Recipient[recipientList.size()])
        );

        Command<ReplyForwardMessage.Request, ReplyForwardMessage.Response> command = getEpicConnection().createCommand("Epic.Mobile.InBasket.ReplyForwardMessage", request, ReplyForwardMessage.Response.class);
        // The busy indicator is shown before the asynchronous call and hidden in
        // processReplyForwardMessageResponse.
        BusyIndicator.show(this);
        command.beginExecuteWithEvents(this);
    }

    /**
     * Sends a message through the legacy service.
     */
    private void sendLegacyMessage() {
        List<Recipient> recipientList = assignCarbonCopyStatus();
        // The legacy request also carries the deprecated sensitive flag, the patient ID, the
        // message type and the priority object itself.
        SendMsg.Request request = new SendMsg.Request(
                recipientList,
                priority,
                callMe,
                sensitive,
                messageInput.getEditableText().toString(),
                subjectInput.getEditableText().toString(),
                checkedOOCRecipients,
                getPatientID(),
                ibCommand,
                messageId,
                membership, messageType, !bannerShown);

        // Built directly as a LegacyServerCommand rather than through createCommand. Its response
        // reaches processLegacySendReplyToPatientResponse.
        Command<SendMsg.Request, SendMsg.Response> command = new LegacyServerCommand<SendMsg.Request, SendMsg.Response>(
                getEpicConnection(),
                "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.SendMsg",
                request,
                SendMsg.Response.class
        );
        BusyIndicator.show(this);
        command.beginExecuteWithEvents(this);

        // A collapsed banner is written into the shared folder summary settings, which a later
        // blank compose reads as its initial banner state.
        if (!bannerShown) {
            (InBasketHolder.getInBasket(getEpicSettings())).getFolderSettings().setShowPatientBanner(false);
        }
    }

    private void sendOrConfirm() {
        // Quick notes always use their own service. Below server 8.4, or for any non-null command
        // other than a reminder, the message goes straight out. Only a blank compose or a reminder
        // on 8.4 and later reaches the confirmation dialog.
        if (isQuickNote()) {
            sendQuickNote();
        } else  {
            if (!getEpicSettings().getServerInfo().versionIsAtLeast("8.4") || (ibCommand != null && !ibCommand.getEpicCommand().equals(EpicCommand.PtReminder))) {
                sendMessage();
                return;
            }

            // Carbon-copy status is assigned before the recipient array is copied into the dialog
            // arguments. The dialog reports back through onSendDialogCancelled or onSendFailed.
            List<Recipient> recipientList = assignCarbonCopyStatus();
            Bundle arguments = SendConfirmationDialog.createArguments(subjectInput.getText().toString(), messageInput.getText().toString().split("\n"), callMe, priority, messageType, getPatientID(), !bannerShown, recipientList.toArray(new Recipient[recipientList.size()]));
            SendConfirmationDialog.show(getChildFragmentManager(), arguments, getContext());
            // bannerShown is false inside this branch, so this records the collapsed banner in the
            // shared settings just as sendLegacyMessage does.
            if (!bannerShown) {
                (InBasketHolder.getInBasket(getEpicSettings())).getFolderSettings().setShowPatientBanner(bannerShown);
            }
        }
    }

    private void sendQuickNote() {
        // The note gets the body text, the current time formatted by the app's locale settings and
        // the sensitivity flag. It is sent with the selected recipients, and no carbon-copy
        // assignment is made on this path.
        Note note = new Note();
        note.setBody(messageInput.getText().toString());

        note.setInstantOfService(((HaikuApplication) getActivity().getApplication()).getLocaleSettings().formatDateTime(Calendar.getInstance().getTime(), "MM/dd/yyyy", "h:mm tt", null, null));

        note.setService("36");

        note.setSensitive(sensitiveNote);

        SendQuickNote.Request request = SendQuickNote.createRequest(messageId,membership, 4, hasResponsibleRecipient(),checkedOOCRecipients,note,ibCommand,getSelectedRecipients().toArray(new Recipient[getSelectedRecipients().size()]), getEpicSettings().getServerInfo());
        Command<SendQuickNote.Request, SendQuickNote.Response> command = getEpicConnection().createCommand("Epic.Mobile.InBasket.SendQuickNote", request, SendQuickNote.Response.class);
        BusyIndicator.show(this);
        command.beginExecuteWithEvents(this);
    }

    private boolean isForwardOrQuickNote(){
        // Passed to the recipient search when it is created; true only for forward or quick note.
        return ibCommand != null && (ibCommand.getEpicCommand().equals(EpicCommand.Forward) || ibCommand.getEpicCommand().equals(EpicCommand.QuickNote));
    }

    /*
    The following functions interface with this fragment's children.
     */

    private void showMessageDialog(String title, String message){
        // Shares the BaseDialogFragment tag with confirmation dialogs, so opening one first
        // dismisses the other. The keyboard is hidden before it shows.
        dismissConfirmDialog();
        SimpleDialog dialog = new SimpleDialog();
        dialog.setArguments(SimpleDialog.createArguments(title,message));

        hideKeyboard();
        dialog.show(getChildFragmentManager(), BaseDialogFragment.class.getName());
    }

    @Override
    public void onDiscardChanges(boolean accept) {
        // Closes regardless of accept: the open dialog is dismissed and finish is called on getActivity().
        dismissConfirmDialog();
        getActivity().finish();
    }

    @Override
    public void onConfirmSend(ConfirmationDialog dialog) {
        // Calls sendOrConfirm without validateCompose, so a quick note that raised the
        // no-recipients warning goes out as it is.
        removeFragment(dialog);
        sendOrConfirm();
    }

    @Override
    public void onSendDialogCancelled() {
        // Dismissing the confirmation still finishes with result 1, the same code as an ordinary
        // send.
        SendConfirmationDialog.dismiss(getChildFragmentManager());
        finishWithResult(1);
    }

    @Override
    public void onComposeActionSelected(NavigationEvent navigationEvent, ComposeActionsDialog dialog) {
        // The chosen navigation goes through confirmNavigation, so unsent text still triggers the
        // leave prompt.
        removeFragment(dialog);
        confirmNavigation(navigationEvent);
    }

    public String getSearchPatientId() {
        // Returns the empty string when the patient search fragment is absent, as for replies, or
        // when the host activity getter returns null.
        PatientSearchFragment fragment = (PatientSearchFragment) getChildFragmentManager().findFragmentByTag(PatientSearchFragment.class.getName());
        if (fragment != null && getHaikuActivity() != null) {
            return fragment.getPatientId();
        }
        return "";
    }

    public List<Recipient> getSelectedRecipients() {
        // Always returns a new list. It is empty rather than null when the fragment, the host or
        // its recipients are missing, so callers can call size and iterate without checks.
        RecipientSearchFragment fragment = (RecipientSearchFragment) getChildFragmentManager().findFragmentByTag(RecipientSearchFragment.class.getName());
        ArrayList<Recipient> ret = new ArrayList<>();
        if(fragment != null && getHaikuActivity() != null){
            if(fragment.getRecipients() != null) {
                ret.addAll(fragment.getRecipients());
            }
        }
        return ret;
    }

    public String getSearchPatientName() {
        // Returns the patient search fragment's validation error text. validateCompose treats any
        // non-empty value as a blocking message.
        PatientSearchFragment fragment = (PatientSearchFragment) getChildFragmentManager().findFragmentByTag(PatientSearchFragment.class.getName());
        if (fragment != null && getHaikuActivity() != null) {
            return fragment.getValidationError();
        }
        return "";
    }

    public String getSearchQuery() {
        // Returns the recipient search fragment's validation error text. validateCompose checks it
        // first and shows it as the error.
        RecipientSearchFragment fragment = (RecipientSearchFragment) getChildFragmentManager().findFragmentByTag(RecipientSearchFragment.class.getName());
        if (fragment != null && getHaikuActivity() != null) {
            return fragment.getValidationError();
        }
        return "";
    }

    @Override
    public boolean onBackPressed() {
        // confirmNavigation decides whether to finish or ask first, so the back press is always handled here.
        confirmNavigation(null);
        return true;
    }

    @Override
    public void onRecipientsChanged() {
        // Banner visibility is recomputed from hasPatientBanner and bannerShown, and the menu is
        // rebuilt so the toggle item tracks it.
        boolean isBannerShown = hasPatientBanner() && bannerShown;
        bannerContainer.setVisibility(isBannerShown ? View.VISIBLE : View.GONE);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void syncRecipientCounts() {
        // Only a blank compose has both search fragments. Their label widths are raised to the
        // larger of the two; for example, widths 120 and 90 set the recipient label to 120 and
        // leave the patient label as it is.
        if (ibCommand == null) {
            PatientSearchFragment patientSearchFragment = (PatientSearchFragment)getChildFragmentManager().findFragmentById(InBasketIds.patient_search_container);
            RecipientSearchFragment recipientSearchFragment = (RecipientSearchFragment)getChildFragmentManager().findFragmentById(InBasketIds.recipient_search_container);

            int max = patientSearchFragment.getLabelWidth() > (recipientSearchFragment.getLabelWidth()) ? patientSearchFragment.getLabelWidth() : recipientSearchFragment.getLabelWidth();
            if (max > recipientSearchFragment.getLabelWidth()) {
                recipientSearchFragment.setLabelWidth(max);
            }
            if (max > patientSearchFragment.getLabelWidth()) {
                patientSearchFragment.setLabelWidth(max);
            }
        }
    }

    @Override
    public void onSendFailed(String error) {
        // The dialog is dismissed and the screen stays open, with a short toast only when the
        // error text is non-empty.
        SendConfirmationDialog.dismiss(getChildFragmentManager());
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Send, cancel, priority and the rest are the screen's menu.
        setHasOptionsMenu(true);
        // Reads the same keys that buildArguments writes.
        ibCommand = (IBCommand) getArguments().getSerializable("ibCommand");
        messageId = getArguments().getString("messageID");
        membership = getArguments().getString("membership");
        messageType = getArguments().getString("messageType");
        patient = (IBPatient) getArguments().getSerializable("patient");

        // Parameters are cast to ComposeMessageParameters only for commands that are not loaded
        // from the server, the same condition under which populateFromCommand builds replyInfo
        // locally.
        if (ibCommand != null && !requiresServerLoad()){
            sensitive = ((ComposeMessageParameters)ibCommand.getParameters()).isSensitive();
        }

        if(this.ibCommand == null) {
            setTitle(InbasketResourceIds.compose_new_message_title);
        } else if (ibCommand.getEpicCommand().equals(EpicCommand.SendNewMessage)) {
            setTitle(InbasketResourceIds.send_new_message_title);
        } else {
            setTitle(ibCommand.getTitle());
        }

        if (patient != null) {
            // The subtitle is the patient formatted with the subtitle format, or empty when no
            // patient was passed.
            PatientBannerFormatter formatter = new PatientBannerFormatter(getHaikuActivity());
            Patient formattedPatient = new Patient(patient.getAge(), patient.getPatientID(), patient.getEncounter(), patient.getPatientName(), patient.getPatientLegalName(), patient.getSex(), patient.getSexCat(), patient.getGenderTitle(), patient.getGenderAbbv(), patient.getIsDeceased());
            setSubtitle(formatter.format(PatientBannerFormatter.SUBTITLE_FORMAT, formattedPatient, true, false));
        } else {
            setSubtitle("");
        }

        // Saved fields are restored here so that onViewCreated can use hasLoadedInfo to choose
        // between restoreViews and a fresh load.
        if (savedInstanceState != null) {
            priority = (MessageSummary.Priority) savedInstanceState.getSerializable("CurrentPriority");
            messageContent = savedInstanceState.getString("MessageContent");
            callMe = savedInstanceState.getBoolean("CallMe");
            checkedOOCRecipients = savedInstanceState.getString("CheckedOOCContacts");
            navigationTarget = (NavigationEvent) savedInstanceState.getParcelable("navigationTarget");
            replyInfo = (LoadReplyForwardInfo.Response) savedInstanceState.getSerializable("LoadReplyForwardInfoResponse");
            quickNoteInfo = (GetQuickNoteRecipient.Response) savedInstanceState.getSerializable("GetQuickNoteResponse");
            bannerShown = savedInstanceState.getBoolean("BannerShown");
            subjectFocus = savedInstanceState.getBoolean("SubjectFocus");
            messageContentFocus = savedInstanceState.getBoolean("MessageContentFocus");
            sensitiveNote = savedInstanceState.getBoolean("SensitiveNote");
        }

        // The ClipboardListener gets a supplier that calls getClipboardPatientId on each use, so
        // it sees a patient chosen later in the search.
        getLifecycle().addObserver(new ClipboardListener(() -> getClipboardPatientId(), getHaikuApplication().getClipboardSync()));

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(InBasketMenus.menu_compose_message, menu);
        // Send, cancel, priority, call-me and sensitivity items are changed only after info has
        // loaded. Until then they keep the state the menu resource gives them.
        if (hasLoadedInfo()) {
            MenuItem send = menu.findItem(InBasketIds.menu_send);
            send.setVisible(true);
            send.setEnabled(true);
            menu.findItem(InBasketIds.menu_cancel).setVisible(true);
        }
        if (hasLoadedInfo()) {
            MenuItem setPriority = menu.findItem(InBasketIds.menu_priority);
            setPriority.setVisible(supportsPriority());
            setPriority.setEnabled(supportsPriority());

            MenuItem callMe = menu.findItem(InBasketIds.menu_call_me);
            callMe.setVisible(canToggleCallMe());
            callMe.setEnabled(canToggleCallMe());
            // Shown as checked only when toggling is allowed and the flag is on.
            callMe.setChecked(canToggleCallMe() && this.callMe);

            MenuItem showSensitive = menu.findItem(InBasketIds.menu_sensitive);
            // Sensitivity can be toggled only for quick notes whose server info enables it and
            // does not lock it.
            showSensitive.setVisible(quickNoteInfo != null && quickNoteInfo.isSensitivityEnabled() && !quickNoteInfo.isSensitivityLocked());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here before the content view is handed to the base class.
        rootView = inflater.inflate(InBasketLayouts.fragment_compose_message, container, false);
        setContentView(rootView);

        bannerContainer = rootView.findViewById(InBasketIds.patient_banner);
        bannerText = (TextView) rootView.findViewById(InBasketIds.patient_banner_text);
        bannerToggle = (ImageButton) rootView.findViewById(InBasketIds.patient_banner_toggle);
        recipientsContainer = rootView.findViewById(InBasketIds.recipients_container);
        subjectInput = (EditText) rootView.findViewById(InBasketIds.subject_input);
        priorityIcon = (ImageButton) rootView.findViewById(InBasketIds.priority_icon);
        // Tapping the priority icon opens the same picker as the priority menu item.
        priorityIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showComposeActions();
            }
        });
        messageInput = (EditText) rootView.findViewById(InBasketIds.message_input);
        messageContentView = (TextView) rootView.findViewById(InBasketIds.original_message);
        sensitiveIndicator = rootView.findViewById(InBasketIds.sensitive_indicator);
        TextView sensitiveText = (TextView) rootView.findViewById(InBasketIds.sensitive_text);

        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent navigationEvent) {
        return confirmNavigation(navigationEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Independent checks; each id matches at most one of them, and the item is always passed
        // to super afterwards.
        if (item.getItemId() == InBasketIds.menu_send) {
            onSendClicked();
        }
        if (item.getItemId() == InBasketIds.menu_cancel) {
            confirmNavigation(null);
        }
        if (item.getItemId() == InBasketIds.menu_priority) {
            showComposeActions();
        }
        if (item.getItemId() == InBasketIds.menu_call_me) {
            // The item's checked state is flipped first and then copied into callMe, which later
            // send requests read.
            item.setChecked(!item.isChecked());
            callMe = item.isChecked();
            if (callMe) {
                Toast.makeText(getActivity(), getString(InbasketResourceIds.call_me_enabled_toast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(InbasketResourceIds.call_me_disabled_toast), Toast.LENGTH_SHORT).show();
            }
        }
        if (item.getItemId() == InBasketIds.menu_toggle_banner) {
            toggleBanner();
        }
        if (item.getItemId() == InBasketIds.menu_sensitive) {
            // Only flips the flag and the indicator; the value is read when the note is built in
            // sendQuickNote.
            if (sensitiveNote) {
                sensitiveNote = false;
                sensitiveIndicator.setVisibility(View.GONE);
            } else {
                sensitiveNote = true;
                sensitiveIndicator.setVisibility(View.VISIBLE);
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem toggleBanner = menu.findItem(ViewIds.toggle_patient_banner);
        // The icon follows bannerShown, and the item shows only when a banner exists for the
        // current patient.
        if (bannerShown == true) {
            toggleBanner.setIcon(AppDrawables.ic_banner_visible);
        } else {
            toggleBanner.setIcon(AppDrawables.ic_banner_hidden);
        }
        toggleBanner.setVisible(hasPatientBanner());
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Shows progress and reloads. Server loads replace the stored responses when they arrive,
        // and local commands repopulate at once.
        showProgressBar();

        refreshContent();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keys must match those read in onCreate. Note that ptReminderInfo is not among them.
        savedInstanceState.putSerializable("CurrentPriority", priority);
        savedInstanceState.putString("MessageContent", messageContent);
        savedInstanceState.putBoolean("CallMe", callMe);
        savedInstanceState.putSerializable("navigationTarget", navigationTarget);
        savedInstanceState.putString("CheckedOOCContacts", checkedOOCRecipients);
        savedInstanceState.putSerializable("GetQuickNoteResponse",quickNoteInfo);
        savedInstanceState.putSerializable("LoadReplyForwardInfoResponse", replyInfo);

        savedInstanceState.putBoolean("BannerShown", bannerShown);
        // Focus flags are read back in onCreate and applied by the delayed runnable in
        // restoreViews.
        savedInstanceState.putBoolean("MessageContentFocus", messageInput.hasFocus());
        savedInstanceState.putBoolean("SubjectFocus", subjectInput.hasFocus());
        savedInstanceState.putBoolean("SensitiveNote", sensitiveNote);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh creation always loads. Recreation restores the views only when a response was
        // saved or none is needed, and loads again otherwise.
        showProgressBar();
        if (savedInstanceState == null) {
            refreshContent();
        } else {
            if (hasLoadedInfo()) {
                restoreViews();
                showContent();
            } else {
                refreshContent();
            }
        }

        // The blocker consumes every touch by returning true, so views beneath it receive none.
        rootView.findViewById(InBasketIds.touch_blocker).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Focuses the body and shows the keyboard, then returns false so the touch continues to
        // normal handling.
        rootView.findViewById(InBasketIds.message_area).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageInput.requestFocus();
                KeyboardUtils.showKeyboard(getHaikuActivity(), messageInput);
                return false;
            }
        });
    }

    @Override
    public void onConfirmDialogCancelled(ConfirmationDialog dialog) {
        removeFragment(dialog);
    }

    @Override
    public void onPriorityChanged(MessageSummary.Priority priority, ComposeActionsDialog dialog) {
        // Toasts the new priority's name, refreshes the icon and removes the dialog. Later sends
        // carry this value.
        this.priority = priority;
        Toast.makeText(getActivity(), getString(InbasketResourceIds.priority_changed_toast, ComposeActionsDialog.getPriorityName(getActivity(), priority)), Toast.LENGTH_SHORT).show();
        updatePriorityIcon();
        removeFragment(dialog);
    }

    @Override
    public void onLeaveConfirmed(ConfirmationDialog dialog) {
        // Keeps the user on the screen: a pending navigation is cancelled and cleared. With none
        // pending, only the dialog is removed.
        removeFragment(dialog);
        if (navigationTarget != null) {
            navigationTarget.cancel(getActivity());
            navigationTarget = null;
            return;
        }
    }

    @Override
    public void onLeaveCancelled(ConfirmationDialog dialog) {
        // Carries out the leave. The pending event is marked with "navigationEvent" set to true so
        // that confirmNavigation lets it through when it comes back, and then it navigates. With
        // no pending event, finish is called on getActivity().
        removeFragment(dialog);
        if (navigationTarget != null) {
            navigationTarget.getExtras().putBoolean("navigationEvent", true);
            navigationTarget.navigate(getActivity());
            navigationTarget = null;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onCancelAction() {

    }

    @Override
    public void onDismissAction() {

    }

    public boolean confirmNavigation(NavigationEvent event) {
        // Returns true when it handled or held the request, and false to let navigation proceed.
        // Before a needed load finishes, back or cancel calls finish and other events pass. With
        // typed text, an event already marked by onLeaveCancelled passes; any other is held in
        // navigationTarget while the leave dialog shows. With no text, back or cancel calls finish
        // and events pass.
        if (requiresServerLoad() && replyInfo == null && quickNoteInfo == null && ptReminderInfo == null) {
            if (event == null) {
                getActivity().finish();
                return true;
            }
            return false;
        }
        if (!TextUtils.isEmpty(messageInput.getText())) {
            if (event != null) {
                // This mark is set only in onLeaveCancelled. Without it a replayed navigation
                // would open the leave dialog again.
                if (event.getExtras().getBoolean("navigationEvent", false)) {
                    return false;
                }
            }
            navigationTarget = event;
            showConfirmDialog(ConfirmationDialog.DialogType.ConfirmLeave, getString(InbasketResourceIds.confirm_leave_title), getString(InbasketResourceIds.confirm_leave_message), getString(InbasketResourceIds.confirm_leave_primary), getString(InbasketResourceIds.confirm_leave_secondary));
            return true;
        } else {
            if (event == null) {
                getActivity().finish();
            }
            return false;
        }
    }
}
