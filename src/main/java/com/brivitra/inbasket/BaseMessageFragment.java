/*
 * Shared base for screens that show one in-basket message. Subclasses load a typed Response and
 * supply the header, status, patient, commands and settings through the abstract getters, and this
 * class binds them into the inflated layout, toolbar and options menu. Commands from the toolbar,
 * the menu or audit logging enter through onCommandRequested and wait in pendingCommand until the
 * fragment is resumed. They then run in one child CommandExecutor at a time, whose result
 * (refresh, remove or jump to list) comes back through onCommandCompleted. Loading may first pass
 * through a BTG view whose callbacks either load details or return to the list, and the response,
 * patient, audit flag and pending removal survive recreation through onSaveInstanceState and
 * onCreate.
 */
package com.brivitra.inbasket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.android.CommonStrings;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.BlobResourceManager;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.BtgDialogs;
import com.brivitra.haiku.android.infrastructure.clipboard.ClipboardListener;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.android.infrastructure.dialogs.SimpleDialog;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.IntentFactory;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.text.ViewUtils;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.inbasket.executor.CommandExecutor;
import com.brivitra.inbasket.executor.CommandResultListener;
import com.brivitra.inbasket.executor.LegacyCommandExecutor;
import com.brivitra.inbasket.executor.NewCommandExecutor;
import com.brivitra.inbasket.folders.MessageSummaryLoadingType;
import com.brivitra.inbasket.messagedetail.MessageDetailLauncher;
import com.brivitra.inbasket.model.CallInformation;
import com.brivitra.inbasket.model.CommandDescriptor;
import com.brivitra.inbasket.model.IBCommand;
import com.brivitra.inbasket.model.IBPatient;
import com.brivitra.inbasket.model.MessageDetails;
import com.brivitra.inbasket.model.MessageTypeSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Response must be Serializable because onSaveInstanceState puts it into a Bundle that is kept in
 * the application's BlobStore.
 */
public abstract class BaseMessageFragment<Response extends Serializable>
        extends BaseFragment
        implements CommandResultListener, PatientContext, LayoutResources, BtgDialogs.BtgCallback {

    /**
     * listener and navigator are filled from ActivityServiceLocator in onAttach and set back to
     * null in onDetach, so they can only be used while the fragment is attached.
     */
    protected MessageChangeListener   listener = null;
    /**
     * Inflated once in onCreateView, reused while it is still set, and nulled in onDestroyView.
     * Most binding methods dereference it without a check, so they need the view to exist.
     */
    protected View rootView;
    /**
     * Set by setupContainer; while it is null, showPatientFragment does not add the patient info
     * fragment.
     */
    private View containerView;
    protected ListNavigator navigator = null;
    /**
     * Found in onCreateView; getToolbar hands it out only when it is an IBToolbar.
     */
    private ViewGroup toolbarContainer;
    private String    messageId;
    private String    membership;
    /**
     * Set when the ViewReport audit command is requested and cleared whenever the fragment stops
     * being visible, so each new viewing sends the audit again; it is saved and restored across
     * recreation.
     */
    private boolean   auditTrailLogged;
    /**
     * Posts removalTask to the message queue of the thread that created this fragment.
     */
    private Handler   handler = new Handler();
    /**
     * The last command requested while the fragment was not resumed; onResume runs it. A newer
     * request replaces an older one.
     */
    private IBCommand pendingCommand;
    /**
     * Built by removeMessage. It is posted right away only while resumed and visible, otherwise in
     * onResume; onPause takes it off the queue but keeps it, and its presence is saved as
     * IsRemovingMessage.
     */
    private MessageDoneRunnable removalTask;
    /**
     * Key of the BlobStore entry that holds the response across recreation. It is created on the
     * first save, replaced on later saves, and the entry is removed in onDestroy only when the
     * fragment is being removed.
     */
    private String         responseBlobKey;
    private Response       response;
    private Patient        patient;
    /**
     * Decides whether onViewCreated or setUserVisibleHint triggers the load. If the fragment
     * becomes visible before its view exists, viewReady stays false and onViewCreated loads. If it
     * becomes visible after the view exists, setUserVisibleHint loads and sets viewReady to true,
     * so onViewCreated skips the load.
     */
    private boolean        viewReady;
    /**
     * Set when reloadMessage is called while not resumed; onResume clears it and reloads.
     */
    private boolean        pendingRefresh;

    /**
     * The framework recreates fragments through a no-argument constructor, so all state comes from
     * arguments and the saved-state bundle rather than constructor parameters.
     */
    protected BaseMessageFragment() {}

    /**
     * Loads the message details.
     */
    protected abstract void loadMessageDetails();

    /**
     * @return The layout resource id for this fragment.
     */
    public abstract int getLayoutId();

    @Override
    public abstract MessageTypeSettings getMessageTypeSettings();

    /**
     * @return The encounter DAT used to build the encounter.
     */
    protected abstract String getEncounterDAT();
    /**
     * @return The header text for the open message detail.
     */
    protected abstract String getHeaderText();

    /**
     * @return The icon state for the open MessageDetail.  This is used by the default getIconResource implementation.
     */
    protected abstract MessageSummary.Priority getIconState();

    /**
     * @return the Patient information for this MessageDetail.
     */
    public abstract IBPatient getPatientData();

    /**
     * @return the recipient status for this MessageDetail.
     */
    protected abstract int getRecipientStatus();

    /**
     * @return The commands that will be shown in the MessageDetail.
     */
    protected abstract List<IBCommand> getCommands();

    /**
     * @return The status text to be shown in the MessageDetail.
     */
    public abstract String getStatusText();

    /**
     * @return The leading action link for this MessageDetail or null if none is to be shown.
     */
    public abstract String getActionId();

    /**
     * @return Whether the legacy executor should refresh the commands.
     */
    protected abstract boolean shouldRefreshCommands();

    /**
     * The default sends no extra parameters; the value is only passed to
     * LegacyCommandExecutor.createArguments.
     */
    @Deprecated
    protected String getExtraParams() {
        return "";
    }

    protected abstract boolean isToolbarHidden();

    /**
     * @return string representing the message type for the MessageDetail.
     */
    protected abstract String getMessageTypeId();

    /**
     * @return the responsibility for the MessageDetail.
     */
    public abstract MessageSummary.Responsibility getLoadingMode();

    protected String getMembership() {
        return membership;
    }

    protected String getMessageId() {
        return messageId;
    }

    /**
     * Each call replaces any earlier removalTask. The task is posted at once only when the
     * fragment is resumed and user-visible; otherwise it waits for onResume to post it.
     */
    public void removeMessage() {
        removalTask = new MessageDoneRunnable(getMessageId(), getMembership(), listener);
        if (isResumed() && getUserVisibleHint()) {
            handler.post(removalTask);
        }
    }

    /**
     * Linear scan that matches each command's parent command ID against the enum constant's ID and
     * returns the first match. It returns null when there is no match or no command list, which
     * onCommandRequested then ignores.
     */
    protected IBCommand findCommand(EpicCommand cmd) {
        if (getCommands() != null) {
            for (IBCommand command : getCommands()) {
                if (command.getParentCommandID().equals(cmd.getID())) {
                    return command;
                }
            }
        }
        return null;
    }

    /**
     * onPrepareOptionsMenu uses this to show the Defer item only when the message offers that
     * command.
     */
    public boolean hasCommand(EpicCommand cmd) {
        return findCommand(cmd) != null;
    }

    /**
     * Analyzes an {@link EpicCommand} and returns whether it uses the legacy command executor or
     * the new command executor.
     *
     * @param command The command to differentiate.
     *
     * @return {@code true} if the command uses the new executor, {@code false} otherwise.
     */
    protected boolean usesNewCommandExecutor(IBCommand command) {

        // The choice comes from the command's enum constant together with the connected server's
        // info; the result is the inverse of usesLegacyCommandExecutor.
        boolean newExecutor = !command.getEpicCommand().usesLegacyCommandExecutor(getEpicConnection().getServerInfo());

        return newExecutor;
    }

    /**
     * Give the specified {@link EpicCommand}, return the associated executor class (either
     * an instance of {@link LegacyCommandExecutor} or {@link NewCommandExecutor}).
     *
     * @param command {@link IBCommand} of which to determine the executor type.
     *
     * @return The {@link CommandExecutor} fragment that will serve as the executor for
     * the specified command.
     */
    protected Class<? extends CommandExecutor> getExecutorClass(IBCommand command) {
        // executeCommand instantiates the returned class reflectively, so both executor classes
        // need an accessible no-argument constructor.
        Class clazz;

        if (usesNewCommandExecutor(command)) {
            // Use NewCommandExecutor
            clazz = NewCommandExecutor.class;
        }
        else {
            // But some should still defer to LegacyCommandExecutor
            clazz = LegacyCommandExecutor.class;
        }

        return clazz;
    }

    /**
     * Creates the arguments for the executor.
     *
     * @param command - The command to execute.
     */
    protected Bundle createCommandArguments(IBCommand command) {
        Bundle args;

        // The same usesNewCommandExecutor test as getExecutorClass, so the arguments always match
        // the executor class that will receive them.
        if (usesNewCommandExecutor(command)) {
            args = NewCommandExecutor.createArguments(
                    getMessageTypeId(),
                    getMessageTypeSettings().getMessageTypeDef(),
                    getMessageId(),
                    getMembership(),
                    getRecipientStatus(),
                    command,
                    getPatientData(),
                    getLoadingMode());
        }
        else {
            String serverCommandId;
            String delegateToBinding = command.getCommandID();

            // Anything older than 7.9 needs to use ServerCommandId (and not CommandId).
            //
            // The ViewReport command requires its ServerCommandId value (computed
            // below) in all cases.

            // Populate serverCommandId with the delegate binding.
            serverCommandId = delegateToBinding;
            // For example, a server older than 7.9 running any command, or any server running
            // ViewReport, gets the ID produced by MessageIcons.toServerCommandId from the enum ID.
            // Otherwise the command's own command ID is sent.
            if (!getEpicConnection().getServerInfo().versionIsAtLeast("7.9") ||
                command.getEpicCommand() == EpicCommand.ViewReport) {
                // If we've taken this branch, then our server is older than 7.9, or
                // the command is ViewReport, so we want to use the serverCommandId instead.
                serverCommandId = MessageIcons.toServerCommandId(command.getEpicCommand().getID());
            }

            // The literal false and 0 are the same for every legacy command; shouldRefreshCommands
            // and getExtraParams come from the subclass.
            args = LegacyCommandExecutor.createArguments(
                    getMessageId(),
                    getMembership(),
                    getMessageTypeId(),
                    command,
                    getPatientData(),
                    serverCommandId,
                    false,
                    getMessageTypeSettings().getMessageTypeDef(),
                    0,
                    getExtraParams(),
                    shouldRefreshCommands());
        }

        return args;
    }

    /**
     * These four commands never appear on the toolbar. MarkUnread and Defer reach the user through
     * the options menu, and ViewReport is only sent by logAuditTrail.
     */
    public Set<EpicCommand> getHiddenCommands() {
        return EnumSet.of(EpicCommand.Undefer, EpicCommand.Defer, EpicCommand.MarkUnread, EpicCommand.ViewReport);
    }

    /**
     * Works on a copy so the subclass's list is not changed, then removes hidden commands by
     * equality. For example, commands Reply, Defer and Done give Reply and Done.
     */
    public ArrayList<IBCommand> getVisibleCommands() {
        Set<EpicCommand> hiddenCommands = getHiddenCommands();
        // Create copy of the command list
        ArrayList<IBCommand> visibleCommandList = new ArrayList<>(getCommands());

        for (IBCommand command : getCommands()) {
            // Remove any hidden command from the list
            if (hiddenCommands.contains(command.getEpicCommand())) {
                visibleCommandList.remove(command);
            }
        }
        return visibleCommandList;
    }

    /**
     * Empty by default; passed as the second set to the toolbar's setup, and subclasses may
     * override it.
     */
    protected Set<EpicCommand> getNoneCommands() {
        return EnumSet.noneOf(EpicCommand.class);
    }

    /**
     * Hides the subtitle when the subclass gives no header text, so the layout leaves no blank
     * line.
     */
    private void updateSubtitle() {
        TextView subtitleText = (TextView) rootView.findViewById(InBasketIds.subtitle_text);
        String text = getHeaderText();

        if (TextUtils.isEmpty(text)) {
            subtitleText.setVisibility(View.GONE);
        }
        else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(text);
        }
    }

    /**
     * Writes the sender into text_view_from with a gray label, then binds subject, cc, sent date
     * and notes into the collapsible details block.
     */
    public void bindDetails(MessageDetails messageDetails, View detailsView) {
        setHeaderText(messageDetails.getFrom(), detailsView);
        bindMessageDetails(messageDetails.getSubject(),  messageDetails.getCc(), messageDetails.getTo(), messageDetails.getNotes(), detailsView);
    }

    public void bindDetailsToRoot(MessageDetails messageDetails) {
        bindDetails(messageDetails, rootView);
    }

    /**
     * Builds a ClipboardListener from getPatientId and the application's clipboard service and
     * passes it to the lifecycle, then stores the patient that getPatient and onSaveInstanceState
     * return.
     */
    protected void initPatient(Patient patient) {
        getLifecycle().addObserver(new ClipboardListener(this::getPatientId, getHaikuApplication().getClipboardSync()));

        this.patient = patient;
    }

    /**
     * The patient area is hidden when there is no patient or the patient lacks an ID or a name. It
     * is also left untouched when setupContainer did not find the container.
     */
    protected void showPatientFragment() {
        Patient patient = getPatient();
        if (patient == null || TextUtils.isEmpty(patient.getID()) || TextUtils.isEmpty(patient.getName())) {
            ViewUtils.setVisibility(rootView, View.GONE, InBasketIds.patient_container);
            return;
        }

        if (containerView == null) {
            return;
        }

        addPatientInfoFragment();
    }

    protected void setupContainer(View rootView) {
        containerView = rootView.findViewById(InBasketIds.patient_container);
    }

    /**
     * The class name serves as the tag, so repeated calls from initViews create at most one
     * compact PatientInfoFragment, built with the tooltip arguments.
     */
    private void addPatientInfoFragment() {
        PatientInfoFragment patientDetails = (PatientInfoFragment) getChildFragmentManager().findFragmentByTag(PatientInfoFragment.class.getName());
        if (patientDetails == null) {
            patientDetails = new PatientInfoFragment();
            patientDetails.setCompact(true);
            patientDetails.setArguments(createTooltipArguments());
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(InBasketIds.patient_container, patientDetails, PatientInfoFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * A new Encounter is built from the subclass's encounter string on every call.
     */
    @Override
    public Encounter getEncounter() {
        return new Encounter(getEncounterDAT());
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return OpenPatientSource.InBasketMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public Patient getPatient() {
        return patient;
    }

    /**
     * With a tooltip title, full tooltip arguments are built. Without one, only the display name
     * is passed and the other fields are empty strings. Both paths call getPatientData, which must
     * not be null.
     */
    protected Bundle createTooltipArguments() {
        if (!TextUtils.isEmpty(getPatientData().getTooltipTitle())) {
            return PatientInfoFragment.createArguments(
                    getPatientData().getTooltipTitle(),
                    getPatientData().getTooltipDetails(),
                    getPatientData().getDisplayName(),
                    getPatientData().getDemographics());
        }
        else {
            return PatientInfoFragment.createBasicArguments(
                    "",
                    "",
                    getPatientData().getDisplayName(),
                    "");
        }
    }

    /**
     * Null-safe supplier for the ClipboardListener registered in initPatient.
     */
    private String getPatientId() {
        return getPatientData() == null ? null : getPatientData().getPatientID();
    }

    /**
     * Unlike bindDetails, the header is written as plain text with no From label. An empty header
     * leaves the From view as it is in the layout.
     */
    public void bindDetailsWithHeader(MessageDetails messageDetails, View detailsView, String headerText) {
        if (!TextUtils.isEmpty(headerText)) {
            setFromText(headerText, detailsView);
        }
        bindMessageDetails(messageDetails.getSubject(), messageDetails.getCc(), messageDetails.getTo(), messageDetails.getNotes(), detailsView);
    }

    /**
     * Notes and the recipients (to) use label id 0 and so get no label. Subject and cc get gray labels, and null values become empty strings so those
     * views are hidden.
     */
    private void bindMessageFields(String subject, String cc, String to, String notes, View detailsView) {
        setLabeledText(notes, 0, InBasketIds.notes_text, detailsView);
        setLabeledText(to, 0, InBasketIds.sent_date_text, detailsView);
        setLabeledText(TextUtils.isEmpty(subject) ? "" : subject, InbasketResourceIds.subject_label, InBasketIds.subject_text, detailsView);
        setLabeledText(TextUtils.isEmpty(cc) ? "" : cc, InbasketResourceIds.cc_label, InBasketIds.cc_text, detailsView);
    }

    /**
     * Throws unless the layout has message_details, and hides the whole block when all four fields
     * are empty. The one-element array lets the click listener flip state. Since it starts true
     * with the show_details label, the first click reveals extra_details and switches the label to
     * hide_details, and the second click reverses both.
     */
    private void bindMessageDetails(String subject, String cc, String to, String notes, final View detailsRootView) {
        final ViewGroup extraDetails;
        boolean hasText = !TextUtils.isEmpty(subject) ||
                          !TextUtils.isEmpty(to) ||
                          !TextUtils.isEmpty(cc) ||
                          !TextUtils.isEmpty(notes);
        ViewGroup messageDetails = (ViewGroup) detailsRootView.findViewById(InBasketIds.message_details);

        if (messageDetails == null) {
            throw new IllegalStateException("Must have view group resource message_details if calling this method");
        }

        if (hasText) {
            extraDetails = (ViewGroup)detailsRootView.findViewById(InBasketIds.extra_details);
            extraDetails.setVisibility(View.GONE);
            bindMessageFields(subject, cc, to, notes, detailsRootView);
            messageDetails.setVisibility(View.VISIBLE);
            final TextView toggleText = (TextView) detailsRootView.findViewById(InBasketIds.details_toggle);
            final boolean[] expanded = new boolean[] {true};
            toggleText.setText(getString(InbasketResourceIds.show_details));
            toggleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text;

                    if (expanded[0]) {
                        text = getString(InbasketResourceIds.hide_details);
                        extraDetails.setVisibility(View.VISIBLE);
                        expanded[0] = false;
                    }
                    else {
                        text = getString(InbasketResourceIds.show_details);
                        extraDetails.setVisibility(View.GONE);
                        expanded[0] = true;
                    }
                    toggleText.setText(text);
                }
            });
        }
        else {
            messageDetails.setVisibility(View.GONE);
        }
    }

    /**
     * A label id of 0 means no label. Otherwise the label text is colored gray, followed by a
     * space and the value in black, all appended to the view. Empty text hides the view instead.
     */
    private void setLabeledText(String text, int labelResourceId, int viewResourceId, View view) {
        TextView textView = (TextView) view.findViewById(viewResourceId);
        if (!TextUtils.isEmpty(text)) {
            if (labelResourceId != 0) {
                Spannable label = new SpannableString(getContext().getString(labelResourceId));
                label.setSpan(new ForegroundColorSpan(Color.GRAY), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(label);
                textView.append(" ");
            }
            Spannable textToAdd = new SpannableString(text);
            textToAdd.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textToAdd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.append(textToAdd);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Fails fast with IllegalStateException when the layout has no text_view_from, then writes the
     * sender with the From label.
     */
    private void setHeaderText(String text, View headerView) {
        TextView viewFrom = (TextView) headerView.findViewById(InBasketIds.text_view_from);

        if (viewFrom == null) {
            throw new IllegalStateException("Must have view group resource text_view_from if calling this method");
        }
        setLabeledText(text, InbasketResourceIds.from_label, InBasketIds.text_view_from, headerView);
    }

    /**
     * Same guard as setHeaderText, but the text replaces the view's content with no label or
     * coloring.
     */
    private void setFromText(String text, View detailsView) {
        TextView viewFrom = (TextView) detailsView.findViewById(InBasketIds.text_view_from);

        if (viewFrom == null) {
            throw new IllegalStateException("Must have view group resource text_view_from if calling this method");
        }
        viewFrom.setText(text);
    }

    /**
     * @return The resource id for the details view icon.
     */
    protected int getIconResource() {
        // Maps the subclass's priority state to a drawable; 0 means no icon, which updateIconImage
        // hides.
        return MessageIcons.getPriorityIcon(getIconState());
    }

    /**
     * Does nothing in layouts without secondary_content; empty text hides that content.
     */
    public void setSecondaryText(String text) {
        final View contentView = rootView.findViewById(InBasketIds.secondary_content);
        if (contentView == null) {
            return;
        }

        TextView detailText = (TextView) rootView.findViewById(InBasketIds.secondary_text);
        if (TextUtils.isEmpty(text)) {
            contentView.setVisibility(View.GONE);
        }
        else {
            detailText.setText(text);
        }
    }

    /**
     * Shows the call information, hiding the call view when there is nothing to call.
     */
    public void bindCallInformation(final CallInformation callInformation) {
        // Three outcomes, traced from the code. With a number and no call-me flag, the text and
        // icon use the phone link color and a tap dials the number. With the call-me flag and no
        // number, the call-me text and tint show along with any phone error. With neither, the
        // call view is hidden.
        View callView = rootView.findViewById(InBasketIds.call_info);
        if (callInformation == null) {
            callView.setVisibility(View.GONE);
            return;
        }

        TextView callText = (TextView) rootView.findViewById(InBasketIds.call_info_text);
        TextView errorText = (TextView) rootView.findViewById(InBasketIds.phone_error_text);
        ImageView phoneIcon = (ImageView) rootView.findViewById(InBasketIds.phone_icon);
        if (!TextUtils.isEmpty(callInformation.getPhoneNumber())) {
            callText.setText(String.format(getString(InbasketResourceIds.call_phone_format), callInformation.getPhoneNumber()));
            errorText.setVisibility(View.GONE);
            callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is trimmed before being put into the tel: URI. If no app can
                    // handle the call intent, a short toast is shown instead of crashing.
                    String uri = "tel:" + callInformation.getPhoneNumber().trim();
                    Intent intent = IntentFactory.createCallIntent(getContext(), uri);
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getHostContext(), getString(InbasketResourceIds.no_phone_app), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // With the call-me flag, the icon gets the call_me_tint even when a number is present. The
        // call-me text only replaces the formatted number text when the number is empty.
        if (callInformation.getShouldCallMe()) {
            Drawable phoneDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), InBasketDrawable.ic_phone));
            androidx.core.graphics.drawable.DrawableCompat.setTint(phoneDrawable, androidx.core.content.ContextCompat.getColor(getContext(), InBasketColors.call_me_tint));
            phoneIcon.setImageDrawable(phoneDrawable);
            if (TextUtils.isEmpty(callInformation.getPhoneNumber())) {
                callText.setText(getString(InbasketResourceIds.call_me));
                if (!TextUtils.isEmpty(callInformation.getPhoneErrorMessage())) {
                    errorText.setText(callInformation.getPhoneErrorMessage());
                }
                else {
                    errorText.setVisibility(View.GONE);
                }
            }
        }
        else if (TextUtils.isEmpty(callInformation.getPhoneNumber())) {
            callView.setVisibility(View.GONE);
        }
        else {
            Context context = getContext();
            int linkColor = InBasketColors.phone_link;
            callText.setTextColor(androidx.core.content.ContextCompat.getColor(context, linkColor));
            Drawable phoneDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(androidx.core.content.ContextCompat.getDrawable(getContext(), InBasketDrawable.ic_phone));
            androidx.core.graphics.drawable.DrawableCompat.setTint(phoneDrawable, androidx.core.content.ContextCompat.getColor(getContext(), linkColor));
            phoneIcon.setImageDrawable(phoneDrawable);
        }
    }

    /**
     * Called from initViews after the response exists, because each step reads values the subclass
     * derives from it.
     */
    private void setupViews() {
        setupDetailsButton();
        setupStatusText();
        updateSubtitle();
    }

    /**
     * The button only appears when the subclass supplies an action ID, and the click opens the
     * details dialog for that ID.
     */
    protected void setupDetailsButton() {
        Button detailsButton = (Button) rootView.findViewById(InBasketIds.details_button);
        if (TextUtils.isEmpty(getActionId())) {
            detailsButton.setVisibility(View.GONE);
        }
        else {
            detailsButton.setVisibility(View.VISIBLE);
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDetailsDialog();
                }
            });
        }
    }

    /**
     * When DetailsFragment.createArguments returns null, nothing is shown. Otherwise a
     * FragmentHost is resolved from the surrounding components and its launcher shows the fragment
     * under its class name.
     */
    private void showDetailsDialog() {
        @SuppressWarnings("unchecked")
        final Class<DetailsFragment> detailsClass = DetailsFragment.class;
        Bundle args = DetailsFragment.createArguments(getActionId());
        if (args != null) {
            ActivityServiceLocator.resolve(this, FragmentHost.class, true).getFragmentLauncher().showFragment(detailsClass, args, detailsClass.getName(), false);
        }
    }

    /**
     * Empty status text hides the view rather than leaving an empty line.
     */
    protected void setupStatusText() {
        TextView statusText = (TextView) rootView.findViewById(InBasketIds.status_text);
        String status = getStatusText();

        if (TextUtils.isEmpty(status)) {
            statusText.setVisibility(View.GONE);
        }
        else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(status);
        }
    }

    /**
     * Layouts without message_icon are skipped.
     */
    protected void updateIconImage() {
        ImageView iconView = (ImageView) rootView.findViewById(InBasketIds.message_icon);
        if (iconView == null) {
            return;
        }

        int iconResource = getIconResource();
        if (iconResource != 0) {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(View.VISIBLE);
        }
        else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden toolbars are hidden outright. Otherwise this fragment becomes the toolbar listener,
     * so toolbar taps reach onCommandRequested, and it is given only the visible commands.
     */
    protected void setupToolbar() {
        if (isToolbarHidden()) {
            getToolbar().hide();
        }
        else  {
            getToolbar().setToolbarListener(this);
            getToolbar().setup(getVisibleCommands(), getNoneCommands());
        }
    }

    /**
     * When not resumed, the reload is deferred through pendingRefresh. Otherwise it resets the
     * inherited first-load flag, scrolls to the top and shows progress. It opens the BTG view when
     * the connection has that capability and the folder's BTG setting is not None; the BtgCallback
     * methods then decide whether details load.
     */
    public void reloadMessage() {
        if (!isResumed()) {
            pendingRefresh = true;
            return;
        }

        firstLoadFinished = false;
        final ScrollView scrollView = (ScrollView) rootView.findViewById(InBasketIds.scroll_view);
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        showProgressBar();
        if (getEpicConnection().hasCapability(HaikuCapability.IB_MESSAGE_VIEW_BTG) && getBtgViewSetting() != MessageTypeSettings.BtgViewStatus.None) {
            openBtgView();
        }
        else {
            loadMessageDetails();
        }
    }

    /**
     * A null response means the subclass has not finished loading, which loadIfNeeded treats as
     * needing a refresh.
     */
    protected boolean hasResponse() {
        return getResponse() != null;
    }

    /**
     * @return Whether the message type's folder uses the legacy message loading.
     */
    protected boolean isUsingLegacyLoading() {
        // The folder is looked up by the numeric message type as a string. The result is true only
        // when that folder exists, does not use the new list loading for this server, and loads
        // summaries below E4C.
        MessageFolder folder = InBasketHolder.getInBasket(getEpicConnection().getConnectionContext()).getFolder(Integer.toString(getMessageTypeSettings().getMessageType()));
        return folder != null
               && !folder.getTypeInfo().isUsingNewMessageListLoading(getEpicConnection().getServerInfo())
               && !folder.getTypeInfo().getMessageSummaryLoadingType(getEpicSettings()).isAtLeast(MessageSummaryLoadingType.E4C);
    }

    /**
     * Without a response, onRefresh starts a reload. With one, the content is shown, and the audit
     * is sent once per visible period.
     */
    protected void loadIfNeeded() {
        if (!hasResponse()) {
            onRefresh();
        }
        else {
            loadContentIfVisible();
            onMessageLoaded();
        }
    }

    /** A loaded message is audited once per visible period; subclasses call this once it loads. */
    protected void onMessageLoaded() {
        if (!auditTrailLogged) {
            logAuditTrail();
        }
    }

    /**
     * Binding is skipped while the fragment is not user-visible.
     */
    protected void loadContentIfVisible() {
        if (hasResponse() && getUserVisibleHint()) {
            initViews();
            showContent();
        }
    }

    /**
     * The patient area and icon go first, then header views, and the toolbar last, because
     * setupToolbar needs the command list from the response.
     */
    protected void initViews() {
        showPatientFragment();
        updateIconImage();
        setupViews();
        androidx.core.app.ActivityCompat.invalidateOptionsMenu(getHostActivity());
        setupToolbar();
    }

    /**
     * Subclasses call this once details load; onSaveInstanceState persists the value through the
     * BlobStore.
     */
    protected final void setResponse(Response response) {
        this.response = response;
    }

    protected final Response getResponse() {
        return response;
    }

    /**
     * The flag is set before the request, so a request that is deferred or blocked still counts
     * and is not sent twice.
     */
    protected void logAuditTrail() {
        auditTrailLogged = true;
        requestViewReport();
    }

    protected void requestViewReport() {
        // Builds a ViewReport command from its enum ID. It follows the normal request path, so it
        // waits while not resumed and is dropped with a message when another executor is running.
        onCommandRequested(new IBCommand(EpicCommand.ViewReport.getID(), "", EpicCommand.ViewReport.getID(), false, null));
    }

    @Override
    protected boolean getSupportsRefresh() {
        return false;
    }

    /**
     * Returns null when the container found in onCreateView is not an IBToolbar.
     */
    protected IBToolbar getToolbar() {
        if (toolbarContainer instanceof IBToolbar) {
            return (IBToolbar) toolbarContainer;
        }
        return null;
    }

    /**
     * The keys written here are read back in onCreate, and messageType is also read by
     * getBtgViewSetting and openBtgView.
     */
    public static Bundle createArguments(String messageId, String membership, String messageType) {
        Bundle bundle = new Bundle();
        bundle.putString("messageID", messageId);
        bundle.putString("membership", membership);
        bundle.putString("messageType", messageType);
        return bundle;
    }

    /**
     * Left empty so hosting this fragment never changes the screen title.
     */
    @Override
    public void updateTitle(Fragment fragment, CommonStrings strings) {
        // Do not change the title
    }

    /**
     * Called first in both executor callbacks, so the finished executor is handled before any
     * refresh, removal or navigation.
     */
    public void hideExecutor(CommandExecutor executorFragment) {
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.detach(executorFragment);
        transaction.remove(executorFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null when the folder or its settings are missing.
     */
    protected MessageTypeSettings.BtgViewStatus getBtgViewSetting()
    {
        MessageFolder folder = InBasketHolder.getInBasket(getEpicConnection().getConnectionContext()).getFolder(getSecureArguments().getString("messageType"));
        return folder != null && folder.getSettings() != null ? folder.getSettings().getBtgView() : null;
    }

    @Override
    public void onCommandRequested(IBCommand command) {
        if (command == null) {
            return;
        }

        if (isResumed()) {
            executeCommand(command);
        }
        else {
            pendingCommand = command;
        }
    }

    @Override
    public void onCommandMessage(CommandExecutor executorFragment, IBCommand dataReaderCommand, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getHostContext(), message, Toast.LENGTH_SHORT).show();
        }
        hideExecutor(executorFragment);
    }

    @Override
    public void onCommandCompleted(CommandExecutor executorFragment, IBCommand dataReaderCommand, CommandResultListener.Action action){
        hideExecutor(executorFragment);
        switch (action) {
            case None:
                break;
            case Refresh:
                reloadMessage();
                break;
            case Remove:
                removeMessage();
                break;
            case JumpToList:
                returnToList();
                break;
            default:
                throw new UnsupportedOperationException("Not a valid message action");
        }
    }

    /**
     * An Unknown recipient status sends the user back to the list without running anything. An
     * executor already present under the shared tag blocks the new command, which is dropped
     * rather than queued, with an in-progress message naming both titles when both exist.
     */
    public void executeCommand(IBCommand command) {
        if (command == null) {
            throw new IllegalArgumentException("Command for executor cannot be null");
        }

        MessageSummary.RecipientStatus recipientStatus = MessageSummary.RecipientStatus.getRecipientStatusFromInt(getRecipientStatus());
        if (recipientStatus == MessageSummary.RecipientStatus.Unknown)
        {
            returnToList();
            return;
        }

        CommandExecutor executor = (CommandExecutor) getChildFragmentManager().findFragmentByTag(CommandExecutor.class.getName());
        if (null != executor && getHaikuActivity() != null) {
            if (executor.getCommand() != null) {
                String currentCommandTitle = executor.getCommand().getTitle();
                String commandToExecuteTitle = command.getTitle();
                String message;
                if (!TextUtils.isEmpty(currentCommandTitle) && !TextUtils.isEmpty(commandToExecuteTitle)) {
                    message = getString(InbasketResourceIds.command_in_progress_format, command.getTitle(), executor.getCommand().getTitle());
                }
                else {
                    message = getString(InbasketResourceIds.command_in_progress);
                }
                getHaikuActivity().showMessage(message, Toast.LENGTH_SHORT);
            }
            return;
        }

        try {
            // Reflective instantiation failures are rethrown unchecked, so an executor class
            // without a usable constructor crashes here.
            executor = getExecutorClass(command).newInstance();
        }
        catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

        Bundle args = createCommandArguments(command);

        executor.setSecureArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Adding under the CommandExecutor class-name tag is what lets the lookup above find a
        // running executor.
        transaction.add(executor, CommandExecutor.class.getName());
        transaction.commitNow();
    }

    /**
     * Relies on navigator, which is null outside onAttach to onDetach.
     */
    public void returnToList() {
        navigator.navigateToList();
    }

    /**
     * Passes this fragment to the BTG detail so that the BtgCallback methods below report back to
     * it.
     */
    private void openBtgView() {
        MessageDetailLauncher.openBtgDetail(this, getMessageId(), getMembership(), getSecureArguments().getString("messageType"));
    }

    // Closes the BTG view and loads the message details.
    @Override
    public void onBtgOverride() {
        MessageDetailLauncher.closeDetail(this);
        loadMessageDetails();
    }

    @Override
    // Closes the BTG view and returns to the list.
    public void onBtgCancelled() {
        MessageDetailLauncher.closeDetail(this);
        returnToList();
    }

    @Override
    // Closes the BTG view and returns to the list.
    public void onBtgDeclined() {
        MessageDetailLauncher.closeDetail(this);
        returnToList();
    }

    @Override
    public void onBtgError(CommandError commandError) {
        MessageDetailLauncher.closeDetail(this);
        if (commandError != null) {
            Toast.makeText(getContext(), commandError.getMessage(), Toast.LENGTH_LONG).show();
        }
        returnToList();
    }

    /**
     * Resolves the host's navigator and change listener each time the fragment attaches to an
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigator = ActivityServiceLocator.resolve(this, ListNavigator.class, false );
        listener = ActivityServiceLocator.resolve(this, MessageChangeListener.class, false);
    }

    /**
     * messageId and membership always come from the arguments, so these keys must be present. On
     * recreation the audit flag, patient and BlobStore response are restored. A removal in
     * progress is rebuilt, and because the fragment is not yet resumed it waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        setHasOptionsMenu(true);

        messageId = args.getString("messageID");
        membership = args.getString("membership");

        if (savedInstanceState != null) {
            auditTrailLogged = savedInstanceState.getBoolean("AuditTrailLog");
            patient = (Patient) savedInstanceState.getSerializable("Patient");
            responseBlobKey = savedInstanceState.getString("ResponseBlobKey");
            BlobResourceManager blobStore = getHaikuApplication().getSessionState();
            Bundle blob = blobStore.getBundle(responseBlobKey);
            //noinspection unchecked
            response = (Response) blob.getSerializable("Response");

            if (savedInstanceState.getBoolean("IsRemovingMessage", false)) {
                removeMessage();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView kept from earlier is reused instead of inflated again, and inflating with a
        // null parent means no root layout parameters are applied.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        }
        try {
            final MessageTypeSettings settings = getMessageTypeSettings();
            setTitle(getMessageTypeSettings().getName());
        }
        catch (NullPointerException ignore) {}
        setupContainer(rootView);
        // Shows the busy indicator and hands the layout to the base class through setContentView,
        // then returns what the base class builds.
        BusyIndicator.show(getHostActivity());
        setContentView(rootView);

        toolbarContainer = (ViewGroup) rootView.findViewById(InBasketIds.toolbar_container);
        // Read-only servers get no toolbar, and onPrepareOptionsMenu hides the command menu items
        // for them too.
        if (getEpicConnection().getServerInfo().isReadOnly()) {
            toolbarContainer.setVisibility(View.GONE);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /** The busy indicator shown in onCreateView goes once the message (or its error) is shown. */
    @Override
    protected void showContent() {
        super.showContent();
        BusyIndicator.hide(getHostActivity());
    }

    @Override
    public void showError(CommandError error) {
        super.showError(error);
        BusyIndicator.hide(getHostActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads here only when setUserVisibleHint did not already load, as tracked by viewReady.
        if (!viewReady && getUserVisibleHint()) {
            loadIfNeeded();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem markUnread = menu.findItem(InBasketIds.menu_mark_unread);
        MenuItem defer = menu.findItem(InBasketIds.menu_defer);
        // Mark Unread is shown when the server is writable, the message has loaded and the toolbar
        // is not hidden. Defer additionally needs the message to offer the Defer command.
        Boolean isVisible = !getEpicConnection().getServerInfo().isReadOnly() && hasResponse() && !isToolbarHidden();
        markUnread.setVisible(isVisible);
        defer.setVisible(isVisible && hasCommand(EpicCommand.Defer));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(InBasketMenus.message_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Maps the two menu items to commands. The method returns true for every item, including
        // unrelated ones.
        EpicCommand command = null;
        if (InBasketIds.menu_mark_unread == item.getItemId()) {
            command = EpicCommand.MarkUnread;
        }
        else if (InBasketIds.menu_defer == item.getItemId()) {
            command = EpicCommand.Defer;
        }

        if (command != null) {
            onCommandRequested(findCommand(command));
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For folders on legacy loading that have command listeners, a dialog lists each as title
        // [command ID] under a header. The folder's type info is recorded in the session's
        // IBSessionSettings, so the dialog appears once per type per session.
        if (isUsingLegacyLoading()) {
            MessageFolder<?> folder = InBasketHolder.getInBasket(getEpicConnection().getConnectionContext()).getFolder(getMessageTypeId());
            if (folder != null && !folder.getListeners().isEmpty() && !getEpicConnection().getConnectionContext().sharedObject(IBSessionSettings.class).hasShownDisabledCommands.contains(folder.getTypeInfo())) {
                List<String> exts = new ArrayList<>();
                exts.add(getString(InbasketResourceIds.disabled_commands_header) + "\n");
                for (CommandDescriptor listener : folder.getListeners()) {
                    exts.add(String.format("%s [%s]", listener.getTitle(getHostContext()), listener.getCommandID()));
                }
                getEpicConnection().getConnectionContext().sharedObject(IBSessionSettings.class).hasShownDisabledCommands.add(folder.getTypeInfo());
                Bundle args = SimpleDialog.createArguments(null, TextHelper.join("\n", exts));
                SimpleDialog dialog = new SimpleDialog();
                dialog.setSecureArguments(args);
                dialog.show(getFragmentManager(), SimpleDialog.class.getName());
            }
        }

        // A waiting command runs first and clears removalTask, so a removal queued while paused is
        // dropped when a command was also waiting.
        if (pendingCommand != null) {
            executeCommand(pendingCommand);
            pendingCommand = null;
            removalTask = null;
        }
        if (removalTask != null) {
            handler.post(removalTask);
        }
        // Runs the reload that reloadMessage deferred while the fragment was not resumed.
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadMessage();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle blob = new Bundle();
        blob.putSerializable("Response", response);
        BlobResourceManager blobStore = getHaikuApplication().getSessionState();
        if (responseBlobKey == null) {
            responseBlobKey = blobStore.addBundle(blob);
        }
        else {
            blobStore.putBundle(responseBlobKey, blob);
        }
        outState.putString("ResponseBlobKey", responseBlobKey);
        outState.putBoolean("AuditTrailLog", auditTrailLogged);
        outState.putSerializable("Patient", getPatient());
        outState.putSerializable("IsRemovingMessage", removalTask != null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (removalTask != null) {
            handler.removeCallbacks(removalTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (responseBlobKey != null && isRemoving()) {
            getHaikuApplication().getSessionState().removeBundle(responseBlobKey);
        }
        patient = null;
        removalTask = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        navigator = null;
    }

    @Override
    protected void onRefresh() {
        reloadMessage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser && getView() != null) {
            MessageDetailLauncher.closeDetail(this);
            getChildFragmentManager().executePendingTransactions();
        }
        if (isVisibleToUser) {
            if (getView() != null) {
                viewReady = true;
                loadIfNeeded();
            }
            else {
                viewReady = false;
            }
        }
        else {
            auditTrailLogged = false;
        }
    }

    /**
     * Resolved in showDetailsDialog to reach the launcher that shows DetailsFragment.
     */
    public interface FragmentHost {

        FragmentContainer getFragmentLauncher();
    }

    /**
     * Resolved in onAttach and passed to MessageDoneRunnable when a message is removed.
     */
    public interface MessageChangeListener {

        void onMessageChanged(String messageId, String membership);
    }

    /**
     * Resolved in onAttach; returnToList and all the BTG outcomes except approval use it.
     */
    @Deprecated
    public interface ListNavigator {
        void navigateToList();
    }

}
