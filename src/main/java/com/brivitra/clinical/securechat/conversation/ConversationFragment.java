/*
 * Shows one secure-chat conversation as a reverse-ordered message list, with a typing header,
 * failed-message headers, loading and purge footers, the input bar, an availability banner and a
 * patient summary. Messages arrive through LoadMessages commands built by the shared
 * ConversationModel, and only the response to the most recently issued command is applied; after
 * that come read receipts, media loads, availability subscriptions and the new-message indicator.
 * Typing, availability, photo, media and push events reach it through listener interfaces and
 * through broadcast receivers registered in onStart and released in onStop. Outgoing text and
 * images pass through optional warning dialogs to sendMessage, and failures are kept in the shared
 * FailedMessages store so they come back as tappable bubbles. Break-the-glass checks gate patient
 * media, and most fields are written in onSaveInstanceState and read back in onCreate.
 */
package com.brivitra.clinical.securechat.conversation;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brivitra.android.CommonStrings;
import com.brivitra.android.EpicHostActivity;
import com.brivitra.clinical.securechat.R;
import com.brivitra.clinical.securechat.conversation.medialoader.MediaLoadEvents;
import com.brivitra.clinical.securechat.conversation.medialoader.MediaLoaderService;
import com.brivitra.clinical.securechat.conversation.views.BubbleTinter;
import com.brivitra.clinical.securechat.conversation.views.ImageMessageItemView;
import com.brivitra.clinical.securechat.conversation.views.MessageItemView;
import com.brivitra.clinical.securechat.conversation.views.MessageViewBinder;
import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderActivity;
import com.brivitra.clinical.securechat.conversationdetails.ParticipantListActivity;
import com.brivitra.clinical.securechat.conversationlist.ConversationListFragment;
import com.brivitra.clinical.securechat.core.ChatFeaturesAndCapabilityCache;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.ConfirmationDialog;
import com.brivitra.clinical.securechat.core.ConversationNotifications;
import com.brivitra.clinical.securechat.core.ErrorDialog;
import com.brivitra.clinical.securechat.core.FailedMessageDialog;
import com.brivitra.clinical.securechat.core.FragmentCommandCallback;
import com.brivitra.clinical.securechat.core.MediaSourceDialog;
import com.brivitra.clinical.securechat.core.ReadReceiptInitialsView;
import com.brivitra.clinical.securechat.core.imagecache.SecureChatThumbnailCache;
import com.brivitra.clinical.securechat.core.list.HeaderFooterAdapter;
import com.brivitra.clinical.securechat.messagedetails.ImageMessageDetailsActivity;
import com.brivitra.clinical.securechat.messagedetails.MessageDetailsActivity;
import com.brivitra.clinical.securechat.messageentry.ConversationWarningDialog;
import com.brivitra.clinical.securechat.messageentry.FailedExistingImageMessageActivity;
import com.brivitra.clinical.securechat.messageentry.MessageConfirmationDialog;
import com.brivitra.clinical.securechat.messageentry.MessageSendView;
import com.brivitra.clinical.securechat.messageentry.MessageTemplateListDialog;
import com.brivitra.clinical.securechat.messageentry.PreSendWarningDialog;
import com.brivitra.clinical.securechat.messageentry.PrioritySelectionDialog;
import com.brivitra.clinical.securechat.messageentry.SendMessageChatMediaCaptureActivity;
import com.brivitra.clinical.securechat.services.ChatMessageTemplate;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.EvaluateMessageTemplate;
import com.brivitra.clinical.securechat.services.LoadChatConfiguration;
import com.brivitra.clinical.securechat.services.LoadMessageTemplates;
import com.brivitra.clinical.securechat.services.LoadMessages;
import com.brivitra.clinical.securechat.services.LoadSingleConversation;
import com.brivitra.clinical.securechat.services.Message;
import com.brivitra.clinical.securechat.services.MessagePriority;
import com.brivitra.clinical.securechat.services.MessageRead;
import com.brivitra.clinical.securechat.services.MessageType2;
import com.brivitra.clinical.securechat.services.SendMediaChatMessage;
import com.brivitra.clinical.securechat.services.SendMessage;
import com.brivitra.clinical.securechat.typing.TypingUserManager;
import com.brivitra.clinical.securechat.updates.ChatUpdatesListener;
import com.brivitra.clinical.securechat.updates.ChatUpdatesSession;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.availability.AvailabilityListener;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.AvailabilitySubscriber;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.ChatUser;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.BreakTheGlassController;
import com.brivitra.haiku.android.infrastructure.btg.BreakTheGlassLauncher;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.clipboard.ClipboardListener;
import com.brivitra.haiku.android.infrastructure.command.GetListPatients;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.view.InitialsView;
import com.brivitra.haiku.android.mediacapture.CameraImageCache;
import com.brivitra.haiku.android.mediaviewer.DocumentThumbnailCache;
import com.brivitra.haiku.android.mediaviewer.MediaViewerActivity;
import com.brivitra.haiku.android.notifications.badgemanager.BadgeManager;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoLoaderService;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager;
import com.brivitra.haiku.android.text.BroadcastHelper;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.MessageLinkHandler;
import com.brivitra.haiku.android.text.RefreshReceiver;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.util.AccessLevel;
import com.brivitra.pushnotifications.PushNotificationCenter;
import com.brivitra.pushnotifications.services.PushNotification;
import com.brivitra.haiku.android.text.ActionReceiver;

import app.messages.LegacyServerCommand;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Displays a {@link Conversation}'s messages and participants in a {@link RecyclerView}.
 */
public class ConversationFragment extends BaseFragment
        implements ChatUpdatesListener,
                PushNotificationCenter.Handler,
                PatientContext,
                MediaLoaderHelper.Host,
                BreakTheGlassController.Listener,
                ProviderPhotoManager.ManagerHost,
                MessageViewBinder.Host,
                AvailabilityListener,
                PrioritySelectionDialog.Listener,
                MessageTemplateListDialog.Listener,
                ConfirmationDialog.Listener {

    /**
     * File extensions the media viewer is limited to when the user picks an existing image.
     * openMediaOrBtg passes this set to MediaViewerActivity.createIntent.
     */
    public static final HashSet<String> IMAGE_EXTENSIONS = new HashSet<>(
            Arrays.asList("jpg", "jpeg", "jpe", "jfif", "jfi", "jif", "gif", "png", "bmp"));
    /**
     * Each dialog tag is prefixed with the class name. After recreation, findFragmentByTag on the
     * activity's fragment manager can find the same dialog again, and that is how its listener
     * gets reattached.
     */
    private static final String FAILED_DIALOG_TAG = ConversationFragment.class.getName() + "_FailedMessageDialog";
    private static final String CONVERSATION_ACCESS_DIALOG_TAG = ConversationFragment.class.getName() + "_ConversationAccessDialog";
    private static final String MEDIA_SOURCE_DIALOG_TAG = ConversationFragment.class.getName() + "_MediaSourceDialog";

    /**
     * Bundle keys for state written in onSaveInstanceState and read back in onCreate. A key must
     * be identical on both sides, or that value comes back as its default.
     */
    private static final String TYPING_USERS_KEY = "typingUsers";
    private static final String PATIENT_KEY = "patient";
    private static final String CHAT_PATIENT_KEY = "chatPatient";
    private static final String HAS_CONVERSATION_CHANGED_KEY = "hasConversationChanged";
    private static final String IS_NEW_MESSAGE_INDICATOR_VISIBLE_KEY = "isNewMessageIndicatorVisible";
    private static final String IS_IMAGE_MESSAGING_ENABLED_FLAG = "isImageMessagingEnabledFlag";
    private static final String IS_EXISTING_IMAGES_ENABLED_KEY = "existingImagesEnabled";
    private static final String IS_VOIP_DEFINED = "isVoipDefinined";
    private static final String BTG_ENCOUNTER_KEY = "BTGEncounter";
    private static final String OPENING_MEDIA_VIEWER = "isOpeningMediaViewer";
    private static final String PATIENT_LOADED_KEY = "patientLoaded";
    private static final String MESSAGE_PRIORITY_KEY = "MsgPriority";
    private static final String FAILED_MESSAGE_KEY = "Failed message";

    /**
     * Request codes that onActivityResult dispatches on. showResendDialog reuses the capture code,
     * so a resend screen's result is handled like a camera capture.
     */
    private static final int REQ_CODE_MEDIA_VIEWER = 42;
    private static final int REQ_CODE_SEND_MEDIA_CHAT_MESSAGE_CAPTURE = 7038;
    private static final int REQ_CODE_CONVERSATION_BUILDER = 7039;

    /**
     * Created in onCreate only when a conversation is already known. It is started after the first
     * applied load and again in onStart, and stopped in onStop and onDestroy. Its typing-user map
     * is what the typing header reads.
     */
    private ChatUpdatesSession typingNotifier = null;
    /**
     * Receives availability updates for participants: subscribed per user in
     * updateParticipantAvailability, started in onStart and stopped in onStop.
     */
    private AvailabilitySubscriber availabilityManager = null;

    /**
     * The latest load issued by loadMessages. onMessagesLoaded ignores a response from any other
     * command, so an older, slower load cannot overwrite a newer one.
     */
    private Command<LoadMessages.Request, LoadMessages.Response> messageLoadCommand;
    /**
     * False until the first load has been applied. It gates message clicks, the participants menu,
     * scroll anchoring, the new-message indicator and the first-load flag given to
     * createLoadCommand.
     */
    private boolean messagesLoaded = false;
    private boolean imageMessagingEnabled = false;
    private boolean existingImagesEnabled = false;
    private boolean conversationChanged = false;
    /**
     * Set when a load response has status 4 or 6. Typing events are ignored from then on.
     */
    private boolean conversationUnavailable = false;

    /**
     * True only while break-the-glass was launched from the media-library path.
     * onBreakTheGlassCompleted uses it to reopen the viewer, and clearBtgState resets it.
     */
    private boolean openingMediaViewer = false;

    private boolean voipDefined = false;
    private RecyclerView recyclerView;
    private View newMessageIndicator;
    private TextView newMessageIndicatorText;
    private boolean patientLoaded = false;
    private View loadingView;
    private View loadingProgress;
    private TextView purgeMessageView;
    private ProviderPhotoManager photoCache;
    private BroadcastReceiver photoReceiver;
    /**
     * Read from the server info in onCreate. Read-only hides the input area, skips the
     * availability banner and suppresses read receipts.
     */
    private boolean isReadOnly;
    private RefreshReceiver imageBadgeContainer;
    private BroadcastReceiver mediaLoaderReceiver;
    private MediaLoaderHelper mediaLoaderHelper;
    private TypingUserManager typingUserManager;
    private ConversationModel conversationModel;
    private Patient patient;
    private String btgEncounter;
    private LoadMessages.ChatPatient chatPatient;
    /**
     * Restored from saved state. onResume only checks whether it is present; the live map is held
     * by typingNotifier.
     */
    private Map<String, Long> typingUsers;
    private MessagePriority messagePriority = MessagePriority.Normal;
    private boolean newMessageIndicatorVisible = false;
    private LinearLayout typingContainer;
    private View warnings;
    private MessageSendView messageSendView;
    private View sendButtonContainer;
    private View sendButton;
    private AvailabilityBanner availabilityBanner;
    /**
     * Message item views by key, filled through registerMessageView and emptied through
     * unregisterMessageView. onMediaLoaded looks views up here using the document ID from a
     * broadcast.
     */
    private HashMap<String, MessageItemView> chatHandlers = new HashMap<>();

    /**
     * Null until the first template load succeeds. Later template clicks reuse this list instead
     * of asking the server again.
     */
    private ArrayList<ChatMessageTemplate> messageTemplates;

    /**
     * Maps each failed message to the view that shows it.
     */
    private Map<FailedMessage, FailedMessageView> pendingMessages;
    /**
     * Shared storage of failed messages.
     */
    private FailedMessages failedMessages;

    /**
     * Base for command callbacks. It records the fragment's conversation and that conversation's
     * ID when the callback is built, so completion handlers can still act on that conversation
     * without the fragment. Both fields stay null if the fragment or its conversation is null.
     */
    private abstract static class ConversationCallback<RequestType, ResponseType>
            extends FragmentCommandCallback<RequestType, ResponseType> {
        private Conversation conversation;
        private String conversationId;

        ConversationCallback(ConversationFragment fragment) {
            super(fragment);
            if (fragment == null) {
                return;
            }
            conversation = fragment.getConversation();
            if (conversation == null) {
                return;
            }
            conversationId = conversation.getID();
        }

        protected Conversation getCachedConversation() {
            return conversation;
        }

        /**
         * Casts the callback's target back to this fragment; the target is whatever was passed to
         * the FragmentCommandCallback constructor.
         */
        ConversationFragment getFragment() {
            return ((ConversationFragment) getTarget());
        }

        protected String getConversationId() {
            return conversationId;
        }
    }

    /**
     * {@link FragmentCommandCallback} for handling SendMessage and SendMediaChatMessage responses.
     */
    private static class SendMessageCallback
            extends ConversationCallback<SendMediaChatMessage.Request, SendMediaChatMessage.Response> {
        SendMessageCallback(ConversationFragment fragment) {
            super(fragment);
        }

        /**
         * Forwards the response to the fragment. handleSendMessageResponse updates failed bubbles,
         * reloads and scrolls to the newest message.
         */
        @Override
        protected void onResponse(Command<? extends SendMediaChatMessage.Request, ? extends SendMediaChatMessage.Response> command) {
            getFragment().handleSendMessageResponse(command);
        }

        /**
         * Uses the captured conversation ID and the command's own connection, and consults the
         * fragment only for whether it is active. On error while the fragment is not active, the
         * failed send is filed in the shared FailedMessages under that ID, and the conversation
         * list is then told to refresh.
         */
        @Override
        protected void onCompleted(Command<? extends SendMediaChatMessage.Request, ? extends SendMediaChatMessage.Response> command) {
            // Without a conversation ID there is no key to store a failed message under, so
            // neither the store nor the broadcast happens.
            if (getConversationId() == null) {
                return;
            }
            if (command == null) {
                return;
            }
            if (command.hasError()) {
                // Every link in the chain is checked because both the settings lookup and
                // buildFailedMessage dereference these objects.
                if (command.getConnection() != null
                        && command.getConnection().getEpicSettings() != null
                        && command.getRequest() != null
                        && command.getRequest().getMessage() != null
                        && !FragmentCommandCallback.isFragmentActive(getFragment())) {
                    FailedMessage failedMessage = buildFailedMessage(command.getRequest());
                    command.getConnection().getEpicSettings().sharedObject(FailedMessages.class)
                            .addFailedMessage(getConversationId(), failedMessage);
                }
            }
            if (getAppContext() == null) {
                return;
            }
            // The broadcast is sent whether or not the send failed, so the conversation list
            // refreshes its preview either way.
            getAppContext().sendBroadcast(new Intent(ConversationListFragment.SEND_MESSAGE_ACTION));
        }
    }

    /**
     * {@link FragmentCommandCallback} for handling MessageRead responses.
     */
    private static class MarkReadCallback
            extends ConversationCallback<MessageRead.Request, MessageRead.Response> {
        MarkReadCallback(ConversationFragment fragment) {
            super(fragment);
        }

        /**
         * On error the fragment shows it. On success the cached conversation's unread count and
         * important-message fields are cleared, so the list reads it as fully read.
         */
        @Override
        protected void onResponse(Command<? extends MessageRead.Request, ? extends MessageRead.Response> command) {
            if (command.hasError()) {
                getFragment().showError(command.getError());
            } else {
                // This is the conversation object taken from the fragment when the read was sent.
                // Its counters are cleared in place rather than reloaded.
                Conversation conversation = getCachedConversation();
                if (conversation != null) {
                    conversation.setUnreadCount(0);
                    conversation.setLastUnreadImportantMessagePriority(null);
                    conversation.setLastUnreadImportantMessageInstant(null);
                }

                BadgeManager.refresh(getAppContext());
            }
        }

        /**
         * Refreshes the badge and broadcasts ACTION_CONVERSATION_READ with the captured ID in the
         * "ConversationId" extra. This method does not check the command for an error first.
         */
        @Override
        protected void onCompleted(Command<? extends MessageRead.Request, ? extends MessageRead.Response> command) {
            if (getAppContext() == null) {
                return;
            }
            BadgeManager.refresh(getAppContext());

            Intent intent = new Intent(ConversationListFragment.READ_MESSAGE_ACTION);
            intent.putExtra("ConversationId", getConversationId());
            getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Creates the arguments for a new instance of this fragment.
     *
     * @param conversation the {@link Conversation} this fragment will display.
     */
    public static Bundle createArguments(Conversation conversation) {
        // Only the conversation is stored. onCreate throws IllegalArgumentException when this key
        // is missing.
        Bundle arguments = new Bundle();
        arguments.putSerializable(Conversation.ARG_CONVERSATION, conversation);

        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The typing user manager is attached under this class's name. onUserTyping and
        // hasTypingUsers delegate to it.
        typingUserManager = TypingUserManager.attach(getFragmentManager(), ConversationFragment.class.getName());

        // Must run before anything uses mediaLoaderHelper; onDestroy releases it.
        initMediaLoader();

        setHasOptionsMenu(true);

        Bundle arguments = getArguments();
        // A missing argument bundle and a bundle without the conversation key are treated the same
        // way: as a programming error.
        if (arguments == null || !arguments.containsKey(Conversation.ARG_CONVERSATION)) {
            throw new IllegalArgumentException("No Argument Conversation provided to ConversationFragment");
        }
        // The argument conversation is only used to select a model from the shared
        // ConversationCache. From here on getConversation reads from that model, so it returns
        // null if no connection or settings were available.
        Conversation conversation = (Conversation) arguments.get(Conversation.ARG_CONVERSATION);

        if (getEpicConnection() != null && getEpicSettings() != null) {
            isReadOnly = getEpicConnection().getServerInfo().isReadOnly();

            ConversationCache conversationCache = getEpicSettings().sharedObject(ConversationCache.class);
            conversationModel = conversationCache.getConversationModel(conversation);
            // Stores the signed-in user's key in ColorKeys form, the same form
            // isLastMessageFromSelf compares sender keys against.
            conversationModel.setCurrentUserKey(ColorKeys.fromProjectedKey(getEpicSettings().getUserID()));

            failedMessages = getEpicSettings().sharedObject(FailedMessages.class);
        }

        // typingNotifier depends on getConversation, which in turn needs the conversationModel
        // assigned above. That is why this comes after the cache lookup.
        if (getConversation() != null) {
            typingNotifier = new ChatUpdatesSession((EpicHostActivity) getActivity(), this, getConversation().getID());
        }
        availabilityManager = new AvailabilitySubscriber((EpicHostActivity) getActivity(), this);
        photoCache = new ProviderPhotoManager(this);
        pendingMessages = new HashMap<>();
        // Restores the fields saved in onSaveInstanceState. Restored typing users are pushed into
        // the new typingNotifier so the header can be rebuilt straight away.
        if (savedInstanceState != null) {
            typingUsers = (HashMap<String, Long>) savedInstanceState.getSerializable(TYPING_USERS_KEY);
            if (typingNotifier != null) {
                typingNotifier.setTypingUsers((HashMap<String, Long>) typingUsers);
            }
            patient = (Patient) savedInstanceState.getSerializable(PATIENT_KEY);
            chatPatient = (LoadMessages.ChatPatient) savedInstanceState.getSerializable(CHAT_PATIENT_KEY);
            conversationChanged = savedInstanceState.getBoolean(HAS_CONVERSATION_CHANGED_KEY);
            newMessageIndicatorVisible = savedInstanceState.getBoolean(IS_NEW_MESSAGE_INDICATOR_VISIBLE_KEY);
            imageMessagingEnabled = savedInstanceState.getBoolean(IS_IMAGE_MESSAGING_ENABLED_FLAG, false);
            existingImagesEnabled = savedInstanceState.getBoolean(IS_EXISTING_IMAGES_ENABLED_KEY, false);
            voipDefined = savedInstanceState.getBoolean(IS_VOIP_DEFINED, false);
            btgEncounter = savedInstanceState.getString(BTG_ENCOUNTER_KEY, null);
            openingMediaViewer = savedInstanceState.getBoolean(OPENING_MEDIA_VIEWER, false);
            patientLoaded = savedInstanceState.getBoolean(PATIENT_LOADED_KEY, false);
            messagePriority = (MessagePriority) savedInstanceState.getSerializable(MESSAGE_PRIORITY_KEY);
        }

        // Add the clipboard listener to the lifecycle
        getLifecycle().addObserver(new ClipboardListener(
                () -> getPatientId(),
                getHaikuApplication().getClipboardSync()));

        // Title and subtitle are CommonStrings whose getValue recomputes from the current
        // conversation. When handleRefreshConversation replaces the conversation and calls
        // invalidateTitles, the new text shows up.
        setTitle(new CommonStrings() {
            @Override
            public CharSequence getValue() {
                return getConversationTitle();
            }
        });
        setSubtitle(new CommonStrings() {
            @Override
            public CharSequence getValue() {
                return getSubtitleText();
            }
        });
    }

    /**
     * Once the loader is ready, it compares the thumbnail cache's last conversation ID (written in
     * onStop) with this one and clears the other conversation's media. For example, last "A" and
     * now "B" clears A; last "B" and now "B" clears nothing.
     */
    private void initMediaLoader() {
        mediaLoaderHelper = new MediaLoaderHelper(this);
        mediaLoaderHelper.setListener(new MediaLoadEvents.Listener() {
            @Override
            public void onReady() {
                if (getEpicSettings() != null) {
                    SecureChatThumbnailCache cache = getEpicSettings()
                            .sharedObject(SecureChatThumbnailCache.class);
                    // Drop media of the previously opened conversation.
                    if (cache.getLastConversationId() != null
                            && !cache.getLastConversationId().equals(getConversationId())) {
                        mediaLoaderHelper.clearConversation(cache.getLastConversationId());
                    }
                }
            }

            @Override
            public void onStopped() {
            }
        });
    }

    /**
     * Rebuilds the typing header from typingNotifier's current users. It returns quietly while the
     * activity is missing or destroyed, or before the adapter exists.
     */
    private void updateTypingIndicator() {
        if (getHaikuActivity() == null) {
            return;
        }

        if (getHaikuActivity().isDestroyed()) {
            return;
        }

        if (getAdapter() == null) {
            return;
        }

        if (hasNoParticipants()) {
            if (typingContainer == null) {
                return;
            }
            // removeViews(0, count - 1) keeps only the last child and drops the participant views
            // before it. With four children, the first three are removed and the typing text
            // stays.
            typingContainer.removeViews(0, typingContainer.getChildCount() - 1);
            ((TextView) typingContainer.findViewById(R.id.typing_text))
                    .setVisibility(View.GONE);
        } else {
            // The header container is inflated and added to the adapter once. Later calls reuse
            // it, so the adapter never gets a second typing header.
            if (typingContainer == null) {
                LayoutInflater inflater = LayoutInflater.from(getHaikuActivity());
                typingContainer = (LinearLayout) inflater.inflate(R.layout.participant_list,
                        null);
                if (getAdapter() != null) {
                    getAdapter().addHeader(typingContainer);
                }
            }

            // Earlier participant views are removed before repopulating, so a shrinking typist
            // list does not leave stale avatars.
            if (typingContainer.getChildCount() > 1) {
                typingContainer.removeViews(0, typingContainer.getChildCount() - 1);
            }
            populateParticipantViews(typingContainer);
        }
    }

    /**
     * Reads the draft that saveDraftMessage stored under this conversation ID in onPause.
     */
    private String loadDraftMessage() {
        if (getConversation() != null) {
            ConversationCache cache = getEpicSettings().sharedObject(ConversationCache.class);
            return cache.getDraftMessage(getConversation().getID());
        }
        return null;
    }

    /**
     * True when there is no notifier, no map, or an empty map. Any of these means the typing
     * header should be emptied.
     */
    private boolean hasNoParticipants() {
        return (typingNotifier == null)
                || (typingNotifier.getTypingUsers() == null)
                || typingNotifier.getTypingUsers().isEmpty();
    }

    /**
     * Only groups with more than two participants get a subtitle, and it shows the conversation
     * title because the main title becomes a count. With 2 participants the result is ""; with 5
     * it is the title.
     */
    protected String getSubtitleText() {
        if (getConversation() != null && getConversation().getParticipantCount() > 2) {
            return getConversation().getTitle();
        }

        return "";
    }

    /**
     * With more than two participants the title is R.string.ConversationTitle formatted with the
     * count, for example 5 for a five-person group. Otherwise it is the conversation's own title,
     * or "" if there is no conversation.
     */
    protected String getConversationTitle() {
        if (getConversation() != null) {
            if (getConversation().getParticipantCount() > 2) {
                return getString(R.string.ConversationTitle,
                        Integer.valueOf(getConversation().getParticipantCount()));
            }
        }

        if (getConversation() != null) {
            return getConversation().getTitle();
        }
        return "";
    }

    /**
     * Shows the patient fragment
     */
    private void showPatientFragment() {
        // A new summary fragment is created on every call. applyPatientFromResponse calls this
        // again after each load so the summary picks up updated tooltips.
        ConversationSummaryFragment f = new ConversationSummaryFragment();

        // The container is made visible first, because onCreateView hides it when the conversation
        // ID is empty.
        if (getView() != null) {
            View patientSection = getView().findViewById(R.id.conversation_patient);
            patientSection.setVisibility(View.VISIBLE);
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.conversation_patient, f);
        fragmentTransaction.commit();
    }

    /**
     * Errors, a null list and an empty list leave the current patient untouched. Otherwise only
     * the first returned patient is used.
     */
    private void handlePatientResponse(Command<GetListPatients.Request, GetListPatients.Response> command) {
        if (command.hasError()) {
            return;
        }
        Patient[] patients = command.getResponse().getPatients();
        if (patients == null) {
            return;
        }
        if (patients.length < 1) {
            return;
        }

        // Tooltip fields are copied from the previous patient object because the freshly returned
        // record replaces it. applyPatientFromResponse fills these fields from the chat patient.
        Patient originalPatient = this.patient;
        this.patient = patients[0];
        if (originalPatient != null) {
            this.patient.setTooltipTitle(originalPatient.getTooltipTitle());
            this.patient.setTooltipDetails(originalPatient.getTooltipDetails());
        }
        // Once set, later message loads also re-show the summary fragment through
        // applyPatientFromResponse.
        patientLoaded = true;

        showPatientFragment();
        setPatientLoadingVisible(true);
    }

    /**
     * Reached through photoReceiver. The user ID in the broadcast is converted with
     * ColorKeys.toUserKey so it matches the keys the model uses for participants.
     */
    private void onPhotoUpdated(Intent intent) {
        if (intent == null || conversationModel == null) {
            return;
        }

        if (intent.getAction().equals(ProviderPhotoLoaderService.PHOTO_LOADED_ACTION)) {
            String userId = intent.getStringExtra(ProviderPhotoLoaderService.ID_EXTRA);
            conversationModel.onProviderPhotoLoaded(ColorKeys.fromProjectedKey(userId));
        }
    }

    /**
     * Does nothing until initInputViews has found the send button.
     */
    private void setInputEnabled(boolean enabled) {
        if (sendButton == null) {
            return;
        }
        sendButton.setEnabled(enabled);
    }

    /**
     * Disables the send button before starting the builder so a second tap cannot start another
     * one. onPause and onResume re-enable it.
     */
    private void openConversationBuilder() {
        if (getActivity() == null) {
            return;
        }

        if (conversationModel == null) {
            return;
        }
        setInputEnabled(false);

        // The current patient goes along with the conversation ID. A successful result comes back
        // as REQ_CODE_CONVERSATION_BUILDER and reloads the conversation.
        Intent intent = ConversationBuilderActivity.createIntent(getActivity(), getConversationId(), patient);

        startActivityForResult(intent, REQ_CODE_CONVERSATION_BUILDER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // If the base class gives no root view, no views are built. Later methods guard against
        // the resulting null fields.
        View result = super.onCreateView(inflater, container, savedInstanceState);
        if (result == null) {
            return null;
        }

        View content  = inflater.inflate(R.layout.fragment_conversation, container, false);

        // With no conversation ID, the patient status area is hidden before the content is set.
        if (TextHelper.isEmptyText(getConversationId())) {
            hideStatusView(content);
        }

        if (isReadOnly) {
            View readOnlyBanner = content.findViewById(R.id.conversation_readonly_view);
            readOnlyBanner.setVisibility(View.VISIBLE);
        }

        // The init methods below run after setContentView and look their views up under result
        // rather than content.
        setContentView(content);

        initRecyclerView(result);
        initInputViews(result);
        initNewMessageIndicator(result);
        initLoadingView(result);
        initAvailabilityBanner(result);
        initPurgeView(result);

        // A stored draft for this conversation is put back into the input field.
        if (loadDraftMessage() != null) {
            messageSendView.setText(loadDraftMessage());
        }

        return result;
    }

    private void hideStatusView(View content) {
        View statusView = content.findViewById(R.id.conversation_patient);
        statusView.setVisibility(View.GONE);
    }

    /**
     * With reverse layout, adapter position 0 is drawn at the bottom. Model index 0 holds the most
     * recent message, so new messages appear at the bottom.
     */
    private void initRecyclerView(View parent) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(true);
        MessageViewBinder messageViewBinder = new MessageViewBinder(this, this);

        final HeaderFooterAdapter adapter =
                new HeaderFooterAdapter<>(layoutManager,
                        conversationModel, messageViewBinder);

        recyclerView = (RecyclerView) parent.findViewById(R.id.lst_messages);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Scrolling until position 0 is visible means the newest item is on screen, so the
                // indicator is no longer needed.
                if (newMessageIndicator.getVisibility() == View.VISIBLE) {
                    // If the most recent message is visible, hide the new message indicator.
                    if (firstVisibleItemPosition == 0) {
                        setNewMessageIndicatorVisible(false);
                    }
                }

                // RecyclerView reports onScrolled(0, 0) after a layout pass with no user scroll.
                // Passing -1 makes updateScrollToTopButton take its non-position branch.
                if (dx == 0 && dy == 0) {
                    updateScrollToTopButton(-1);
                } else {
                    // Paging: when the last visible position is one shouldLoadMore accepts, an
                    // older page is requested. loadMessages(true) also shows the loading footer.
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (lastVisible != RecyclerView.NO_POSITION) {
                        if (conversationModel.shouldLoadMore(lastVisible)) {
                            loadMessages(true);
                        }
                    }
                    updateScrollToTopButton(lastVisible);
                }
            }
        });
    }

    private void initInputViews(View parent) {
        warnings = parent.findViewById(R.id.warnings);

        sendButtonContainer = parent.findViewById(R.id.send_message_btn_container);
        sendButton = sendButtonContainer.findViewById(R.id.send_message_btn);
        ((Button) sendButton).setTextColor(ColorUtils.resolveColor(getActivity(), R.attr.sendButtonTextColor));
        // The click is ignored while the button is disabled. openConversationBuilder disables it,
        // so repeated taps do not stack builders.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.isEnabled()) {
                    openConversationBuilder();
                }
            }
        });

        messageSendView = (MessageSendView) parent.findViewById(R.id.chat_image_picker);
        messageSendView.setMessagePriority(messagePriority);
        messageSendView.setListener(new MessageSendView.Listener() {
            // Disables input while the template dialog is pending. The first click loads templates
            // and onMessageTemplatesLoaded shows the dialog; later clicks show the cached list.
            // Cancel re-enables input through updateSendEnabled.
            @Override
            public void onTemplatesClicked() {
                messageSendView.setEnabled(false);
                if (messageTemplates == null) {
                    loadMessageTemplates();
                } else {
                    MessageTemplateListDialog.show(ConversationFragment.this,
                            messageTemplates);
                }
            }

            // Every send from the input bar goes through the pre-send warning check before
            // reaching sendMessage.
            @Override
            public void onSendClicked(String text,
                          MessagePriority priority) {
                sendTemplateMessage(text, priority);
            }

            @Override
            public boolean canChangePriority() {
                return true;
            }

            @Override
            public boolean canAttach() {
                return true;
            }

            @Override
            public EpicSettings getEpicSettings() {
                return ConversationFragment.this.getEpicSettings();
            }
            @Override
            public boolean canSendImages() {
                return ConversationFragment.this.canSendImages();
            }
            // Tapping priority while a high priority is set resets it to Normal. Otherwise input
            // is disabled and the selection dialog opens, and its callbacks re-enable input.
            @Override
            public void onPriorityClicked(MessageSendView v) {
                if (v == null) {
                    return;
                }
                if (v.getMessagePriority() != null
                        && v.getMessagePriority().isHighPriority()) {
                    setMessagePriority(MessagePriority.Normal);
                } else {
                    messageSendView.setEnabled(false);
                    PrioritySelectionDialog.show(ConversationFragment.this);
                }
            }

            // Any non-empty text reports typing on every change; clearing the field reports that
            // typing stopped.
            @Override
            public void onTextChanged(CharSequence s) {
                if (s.length() > 0) {
                    typingNotifier.notifyTyping();
                } else if (s.length() == 0) {
                    typingNotifier.notifyStoppedTyping();
                }
            }

            @Override
            public void onAttachClicked() {
                ConversationFragment.this.onAttachClicked();
            }
        });

        // The capability cache may not be loaded yet. onChatConfigurationLoaded applies the same
        // two settings once it arrives.
        ChatFeaturesAndCapabilityCache cache = ChatFeaturesAndCapabilityCache.getCache(getEpicSettings());
        if (cache != null) {
            messageSendView.setHasMessageTemplates(cache.getHasMessageTemplates());
            messageSendView.setCanSendHighPriorityMessages(cache.anyHighPriorityIsEnabled());
        }

        // Sets footer visibility for the current conversation type now that all four footer views
        // exist.
        updateViewVisibility();
    }

    /**
     * Both the server flag from the last load and the settings capability must be on. For example,
     * imageMessagingEnabled true without SECURE_CHAT_IMAGE_MESSAGING gives false.
     */
    private boolean canSendImages() {
        EpicSettings epicSettings = getEpicSettings();
        if (epicSettings == null) {
            return false;
        }
        return imageMessagingEnabled
                && getEpicSettings().hasCapability(HaikuCapability.SECURE_CHAT_IMAGE_MESSAGING);
    }

    /**
     * A failed-message dialog found by tag may belong to an earlier instance of this fragment.
     * Setting a fresh listener routes its buttons to this instance.
     */
    private void attachDialogListener() {
        FailedMessageDialog dialog = findFailedDialog();
        if (dialog != null) {
            dialog.setListener(createFailedMessageListener());
        }
    }

    /**
     * Uses getView, so it does nothing before the view exists or after it is gone.
     */
    private void setPatientLoadingVisible(boolean visible) {
        if (getView() != null) {
            View patientLoadingViewGroup = getView().findViewById(R.id.conversation_patient_loading);
            int visibility = visible ? View.VISIBLE : View.GONE;
            if (patientLoadingViewGroup != null) {
                patientLoadingViewGroup.setVisibility(visibility);
            }
        }
    }

    /**
     * Change animations on a SimpleItemAnimator cross-fade updated items. refreshVisibleItems
     * turns them off, and they are turned back on when a load or send response arrives.
     */
    private void setItemAnimationsEnabled(boolean enabled) {
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(enabled);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Conversation conversation = getConversation();
        // Only conversations with a patient ID load a patient. After recreation the patient came
        // back from the bundle, so only the patient area is shown.
        if (conversation.getPatientID() != null && !conversation.getPatientID().equals("")) {
            if (savedInstanceState == null) {
                loadPatient(conversation.getPatientID());
            } else {
                setPatientLoadingVisible(true);
            }
        }

        // Requests chat configuration once per settings object; the cache check is inside
        // loadChatConfiguration.
        loadChatConfiguration();
    }

    private void initNewMessageIndicator(View parent) {
        newMessageIndicatorText = (TextView) parent.findViewById(R.id.txt_new_message_indicator);

        newMessageIndicator = parent.findViewById(R.id.new_message_indicator);
        // Tints the indicator's background with the theme's newMessageIndicatorColor.
        BackgroundTinter.tint(newMessageIndicator,
                ColorUtils.resolveColor(getContext(), R.attr.newMessageIndicatorColor));
        // Tapping the indicator scrolls to position 0, the newest item, and fades the indicator
        // out.
        newMessageIndicator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
                setNewMessageIndicatorVisible(false);
            }
        });

        // Brings back an indicator that was showing when state was saved.
        if (newMessageIndicatorVisible) {
            showNewMessageIndicator();
        }
    }

    private void showNewMessageIndicator() {
        updateSenderName();
        setNewMessageIndicatorVisible(true);
    }

    /**
     * Model index 0 is the newest message. The text is R.string.new_message_indicator formatted
     * with that sender's name, or blank when the model is empty or the name is missing or empty.
     */
    private void updateSenderName() {
        if (conversationModel.isEmpty()) {
            newMessageIndicatorText.setText("");
        } else {
            String senderName = "";
            if (conversationModel.getMessage(0) != null
                    && conversationModel.getMessage(0).getSender() != null
                    && conversationModel.getMessage(0).getSender().getName() != null) {
                String name = conversationModel.getMessage(0).getSender().getName();
                if (name != null && !name.isEmpty()) {
                    senderName = getResources().getString(R.string.new_message_indicator, name);
                }
            }
            newMessageIndicatorText.setText(senderName);
        }
    }

    /**
     * Sets the visibility of the "new messages" indicator with a fade animation.
     *
     * @param visible whether to make the "new messages" indicator visible or not
     */
    private void setNewMessageIndicatorVisible(boolean visible) {
        // Both directions return early when the indicator is already in the target visibility, and
        // cancel any running fade before starting a 400 ms one.
        if (visible) {
            if (newMessageIndicator.getVisibility() == View.VISIBLE) {
                return;
            }

            newMessageIndicator.animate().cancel();
            newMessageIndicator.setAlpha(0f);
            newMessageIndicator.setVisibility(View.VISIBLE);
            // The flag changes at once rather than when the fade ends, so onSaveInstanceState
            // records the target state even mid-fade.
            newMessageIndicatorVisible = true;
            newMessageIndicator.animate().setDuration(400)
                    .alpha(1f).setListener(null).start();

        } else {
            if (newMessageIndicator.getVisibility() == View.GONE) {
                return;
            }

            newMessageIndicator.animate().cancel();
            newMessageIndicator.setAlpha(1f);
            newMessageIndicatorVisible = false;
            // The view only becomes GONE when the fade-out ends, so the fade can be seen. Until
            // then getVisibility still reports VISIBLE.
            newMessageIndicator.animate().setDuration(400).alpha(0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animRemoveIndicator) {
                            newMessageIndicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }
                    }).start();
        }
    }

    /**
     * The loading row is inflated once without a parent. loadMessages(true) adds it as a footer
     * and onMessagesLoaded removes it.
     */
    private void initLoadingView(View parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        loadingView = inflater.inflate(R.layout.loading_item, null);
        loadingProgress = loadingView.findViewById(R.id.loading_progress);
    }

    private void initAvailabilityBanner(View parent) {
        // In read-only mode the banner field stays null. updateSendEnabled and the availability
        // handlers check for that.
        if (isReadOnly) {
            return;
        }
        availabilityBanner = (AvailabilityBanner) parent.findViewById(R.id.lyt_availability);
        availabilityBanner.setHaikuActivity(getHaikuActivity());
        availabilityBanner.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    openParticipantList();
                                                }
                                            }
        );
    }

    private void initPurgeView(View parent) {
        // The purge notice is built in code and hidden until updateScrollToTopButton adds it as a
        // footer. Its text is replaced after every load.
        purgeMessageView = new TextView(parent.getContext());
        purgeMessageView.setTextColor(getResources().getColor(R.color.purge_message_text_color));
        // Width is the full display width in pixels, and padding values are also pixels.
        purgeMessageView.setWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
        purgeMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        purgeMessageView.setPadding(15, 20, 15, 20);
        purgeMessageView.setVisibility(View.GONE);
    }

    /**
     * Registered in onStart and unregistered in onStop. Each start creates a new receiver object.
     */
    private void registerMediaLoaderReceiver() {
        mediaLoaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMediaLoaded(intent);
            }
        };
        ActionReceiver.register(getContext(), mediaLoaderReceiver, MediaLoaderService.createIntentFilter());
    }

    /**
     * Provider photo broadcasts are turned into model updates through onPhotoUpdated.
     */
    private void registerPhotoReceiver() {
        photoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPhotoUpdated(intent);
            }
        };
        ActionReceiver.register(getContext(), photoReceiver, ProviderPhotoLoaderService.createIntentFilter());
    }

    /**
     * Shows the purge notice once the user reaches the end of history. For example, with
     * lastVisible 30, no further pages, no upward scroll left, no footer and non-empty text, the
     * notice is added as a footer and the list is nudged by -200 px. A negative lastVisible (a
     * layout-only pass or an unknown position) skips the paging check and nudges by only -1 px.
     */
    private void updateScrollToTopButton(int lastVisible) {
        if ((lastVisible < 0 || !conversationModel.shouldLoadMore(lastVisible))
                && (purgeMessageView != null)
                && !recyclerView.canScrollVertically(-1)
                && (getAdapter().getFooterCount() == 0)
                && (purgeMessageView.getText().length() > 0)) {
            getAdapter().addFooter(purgeMessageView);
            purgeMessageView.setVisibility(View.VISIBLE);
            recyclerView.smoothScrollBy(0, lastVisible >= 0 ? -200 : -1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Passes request code 100, the same code launchCameraCapture uses with
        // requestCameraPermission. When it reports true, capture is started again.
        boolean launchCaptureActivity = MessageSendView.handleCameraPermissionResult(
                100,
                this,
                requestCode,
                permissions,
                grantResults);

        if (launchCaptureActivity) {
            launchCameraCapture();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    private boolean hasCameraPermission() {
        return (
                androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Without camera permission, this requests it and returns. The grant comes back through
     * onRequestPermissionsResult, which calls this method again.
     */
    private void launchCameraCapture() {
        if (!hasCameraPermission()) {
            MessageSendView.requestCameraPermission(this, 100);
            return;
        }
        messageSendView.setEnabled(false);
        // The capture screen gets the current title and subtitle text, instructions and this
        // conversation's ID. Its result comes back as REQ_CODE_SEND_MEDIA_CHAT_MESSAGE_CAPTURE.
        Intent intent = SendMessageChatMediaCaptureActivity
                .createIntent(
                        getContext(),
                        getTitle().getValue().toString(),
                        getSubtitle().getValue().toString(),
                        getResources().getString(R.string.CaptureInstructions),
                        getConversation().getID());

        startActivityForResult(
                intent,
                REQ_CODE_SEND_MEDIA_CHAT_MESSAGE_CAPTURE);
    }

    private void onAttachClicked() {
        // Leftover failed media messages are dropped from the shared store before a new attachment
        // starts.
        if (hasFailedMessages()) {
            clearFailedMediaMessages();
        }
        // The camera is the only source unless existing images are enabled, a patient is loaded
        // and MediaViewer access is Enabled. For example, a null patient goes straight to capture.
        if (!existingImagesEnabled
                || patient == null
                || getEpicSettings().getAccessibility(HaikuSecurityPoint.MediaViewer) != AccessLevel.Enabled) {
            launchCameraCapture();
        } else {

            if (getHaikuActivity() == null) {
                return;
            }

            // Input stays disabled while the source dialog is open. Cancel re-enables it through
            // updateSendEnabled.
            messageSendView.setEnabled(false);

            MediaSourceDialog openMediaDialog = new MediaSourceDialog();
            openMediaDialog.setListener(createMediaSourceListener());
            openMediaDialog.show(getHaikuActivity().getFragmentManager(), MEDIA_SOURCE_DIALOG_TAG);
        }
    }

    /**
     * Like attachDialogListener, this reconnects a media-source dialog that outlived an earlier
     * fragment instance.
     */
    private void attachMediaDialogListener() {
        if (getHaikuActivity() == null) {
            return;
        }

        MediaSourceDialog dialog = (MediaSourceDialog) getHaikuActivity().getFragmentManager().findFragmentByTag(MEDIA_SOURCE_DIALOG_TAG);
        if (dialog != null) {
            dialog.setListener(createMediaSourceListener());
        }
    }

    /**
     * Maps the three choices: camera capture, library through openMediaOrBtg, and cancel, which
     * re-enables input.
     */
    private MediaSourceDialog.Listener createMediaSourceListener() {
        MediaSourceDialog.Listener listener = new MediaSourceDialog.Listener() {

            @Override
            public void onTakePhoto() {
                launchCameraCapture();
            }

            @Override
            public void onCancel() {
                updateSendEnabled();
            }

            @Override
            public void onOpenLibrary() {
                openMediaOrBtg();
            }
        };

        return listener;
    }

    /**
     * Input is enabled unless the availability banner says messaging should be blocked. Without a
     * banner (read-only) or before the input view exists, nothing changes.
     */
    private void updateSendEnabled() {
        if (messageSendView == null
                || availabilityBanner == null) {
            return;
        }
        boolean shouldBlockMessaging = availabilityBanner.getShouldBlockMessaging();
        messageSendView.setEnabled(!shouldBlockMessaging);
    }

    private void openMediaOrBtg() {
        // A null encounter asks the model whether break-the-glass is needed at chart level.
        // openingMediaViewer makes onBreakTheGlassCompleted come back here afterwards.
        if (conversationModel.requiresBreakTheGlass(null)) {
            openingMediaViewer = true;
            BreakTheGlassLauncher.launch(this, patient, null, getOriginalOpenPatientSource(), BtgAction.OpenChart);
        } else {
            getEpicSettings().sharedObject(DocumentThumbnailCache.class);

            // The viewer is limited to IMAGE_EXTENSIONS. A successful pick returns an ImageID
            // through REQ_CODE_MEDIA_VIEWER.
            Intent intent = MediaViewerActivity.createIntent(getHaikuActivity(),
                    getPatient(), getOriginalOpenPatientSource(), true,
                    IMAGE_EXTENSIONS);
            startActivityForResult(intent, REQ_CODE_MEDIA_VIEWER);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // When the activity is not just changing configuration, typing users are cleared and the
        // header is rebuilt before saving. A later restore then starts with no stale typists,
        // while rotation keeps them.
        if (!getActivity().isChangingConfigurations()) {
            typingNotifier.setTypingUsers(new HashMap<String, Long>());
            if (typingUsers != null) {
                typingUsers.clear();
            }
            updateTypingIndicator();
        }
        outState.putSerializable(TYPING_USERS_KEY, (HashMap<String, Long>) typingNotifier.getTypingUsers());
        outState.putSerializable(PATIENT_KEY, patient);
        outState.putSerializable(CHAT_PATIENT_KEY, chatPatient);
        outState.putBoolean(HAS_CONVERSATION_CHANGED_KEY, conversationChanged);
        outState.putBoolean(IS_NEW_MESSAGE_INDICATOR_VISIBLE_KEY, newMessageIndicatorVisible);
        outState.putBoolean(IS_IMAGE_MESSAGING_ENABLED_FLAG, imageMessagingEnabled);
        outState.putBoolean(IS_EXISTING_IMAGES_ENABLED_KEY, existingImagesEnabled);
        outState.putBoolean(IS_VOIP_DEFINED, voipDefined);
        outState.putBoolean(OPENING_MEDIA_VIEWER, openingMediaViewer);
        outState.putBoolean(PATIENT_LOADED_KEY, patientLoaded);
        outState.putString(BTG_ENCOUNTER_KEY, btgEncounter);
        outState.putSerializable(MESSAGE_PRIORITY_KEY, messagePriority);
    }

    @Override
    public void onDestroy() {
        // Releases the media loader created in onCreate; the typing notifier is stopped if one
        // exists.
        mediaLoaderHelper.release();

        if (typingNotifier != null) {
            typingNotifier.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the push handler means getPresentation is no longer consulted for this
        // conversation while paused.
        PushNotificationCenter.getInstance().removeHandler(this);

        // The draft is saved on every pause and put back by onCreateView through loadDraftMessage.
        saveDraftMessage();
        setInputEnabled(true);
    }

    void saveDraftMessage() {
        if (getEpicSettings() == null) {
            return;
        }

        // Drafts are keyed by conversation ID in the shared ConversationCache, so they survive
        // this fragment.
        ConversationCache cache = getEpicSettings().sharedObject(ConversationCache.class);
        cache.putDraftMessage(getConversation().getID(),
                messageSendView.getMessageText());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Warnings start hidden on resume; updateViewVisibility shows them again after a load or a
        // conversation refresh.
        warnings.setVisibility(View.GONE);

        PushNotificationCenter.getInstance().addHandler(this);

        if (conversationModel != null) {
            // Every resume reloads messages in non-scroll mode, picking up anything that arrived
            // while paused.
            loadMessages(false);

            if (typingUsers != null) {
                updateTypingIndicator();
            }
        }
        setInputEnabled(true);
        // Reconnects listeners of dialogs that may have survived recreation.
        attachDialogListener();
        attachMediaDialogListener();
    }

    /**
     * Read receipts are sent only while the fragment is active, not read-only, with a non-empty
     * key and an authenticated connection. In any other case the call is silently dropped.
     */
    private void markMessageRead(String messageKey) {
        if (!FragmentCommandCallback.isFragmentActive(this)) {
            return;
        }

        if (isReadOnly) {
            return;
        }

        if (messageKey == null
                || messageKey.isEmpty()
                || getEpicConnection() == null
                || !getEpicConnection().isConnectionAuthenticated()) {
            return;
        }

        MessageRead.Request request = new MessageRead.Request();
        request.setConversationID(getConversation().getID());
        request.setMessageKey(messageKey);

        Command<MessageRead.Request, MessageRead.Response> command =
                new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.MessageRead", request,
                        MessageRead.Response.class);

        // MarkReadCallback captures the conversation so its counters can be cleared even if the
        // fragment is gone by then.
        command.beginExecuteWithDelegate(null, new MarkReadCallback(this));
    }

    /**
     * Adds avatars to the front of the typing header. Each addView at index 0 prepends, so views
     * are added in reverse: secondary and extras first, the primary typist last so it ends up
     * first.
     */
    private void populateParticipantViews(ViewGroup container) {
        if (container == null) {
            return;
        }

        if (conversationModel == null
                || conversationModel.getParticipants() == null
                || conversationModel.getParticipants().isEmpty()) {
            return;
        }

        // Typist IDs come from the notifier's key set, so which user is primary follows that set's
        // iteration order.
        int count = typingNotifier.getTypingUsers().size();
        String[] userIds = typingNotifier.getTypingUsers().keySet().toArray(new String[count]);

        if (count > 0) {
            ChatUser primaryUser = conversationModel.getParticipant(userIds[0]);
            // A primary typist who is not a known participant leaves the header unchanged.
            if (primaryUser == null) {
                return;
            }

            TextView typingText = (TextView) container.findViewById(R.id.typing_text);
            typingText.setVisibility(View.VISIBLE);
            typingContainer.postInvalidate();

            // With several typists the plural text is used. Example: count 5 gives the primary,
            // the secondary, then a "+3" initials view (5 - 2).
            if (count > 1) {
                typingText.setText(getResources().getString(R.string.typing_plural));
                ChatUser secondaryUser = conversationModel.getParticipant(userIds[1]);
                // Exactly three typists show all three avatars; more than three replace the third
                // with a count bubble.
                if (count == 3) {
                    ChatUser tertiaryUser = conversationModel.getParticipant(userIds[2]);
                    container.addView(createParticipantView(tertiaryUser), 0);
                } else if (count > 3) {
                    container.addView(createInitialsView("+" + (count - 2), null, null), 0);
                }
                if (secondaryUser != null) {
                    container.addView(createParticipantView(secondaryUser), 0);
                }
            } else {
                // A single typist gets the singular text formatted with their name.
                typingText.setText(getResources().getString(R.string.typing_singular, primaryUser.getName()));
            }

            container.addView(createParticipantView(primaryUser), 0);
        }
    }

    /**
     * Without a patient the request uses an empty patient ID. The response arrives in
     * onMessageTemplatesLoaded.
     */
    private void loadMessageTemplates() {
        LoadMessageTemplates.loadMessageTemplates(
                patient == null ? "" : patient.getID(),
                this);
    }

    /**
     * Called for the LoadMessageTemplates service named in the annotation. On success it caches
     * the list and opens the picker dialog.
     */
    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadMessageTemplates")
    private void onMessageTemplatesLoaded(Command<LoadMessageTemplates.Request, LoadMessageTemplates.Response> command) {
        if (command.hasError()) {
            updateSendEnabled();
            showError(command.getError());
            return;
        }
        messageTemplates = command.getResponse().getMessageTemplates();

        MessageTemplateListDialog.show(this, messageTemplates);
    }

    /**
     * Skips the request when the settings cache already holds configuration data, so it is fetched
     * at most once per settings object.
     */
    private void loadChatConfiguration() {
        if (ChatFeaturesAndCapabilityCache.dataHasBeenLoaded(getEpicSettings())) {
            return;
        }
        Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> cmd =
                ChatFeaturesAndCapabilityCache.getLoadCommand(getEpicConnection());
        if (cmd != null) {
            cmd.beginExecuteWithEvents(this);
        }
    }

    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration")
    private void onChatConfigurationLoaded(Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> command) {
        // Stores the response in the shared cache first, then reads it back to update the input
        // view if that view exists.
        ChatFeaturesAndCapabilityCache.setData(getEpicSettings(), command);

        ChatFeaturesAndCapabilityCache cache = ChatFeaturesAndCapabilityCache.getCache(getEpicSettings());
        if (cache != null && messageSendView != null) {
            messageSendView.setHasMessageTemplates(cache.getHasMessageTemplates());
            messageSendView.setCanSendHighPriorityMessages(cache.anyHighPriorityIsEnabled());
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh reloads messages. It also loads the patient when hosted by
        // ConversationActivity with a patient ID and no patient yet.
        showProgressBar();
        loadMessages(false);

        if (getActivity() instanceof ConversationActivity
                && getPatient() == null) {
            loadPatient(getConversation().getPatientID());
        }
    }

    private void loadPatient(String patientId) {
        // Null or empty IDs are ignored, so a conversation without a patient never queries.
        if (patientId == null || patientId.equals("")) {
            return;
        }
        GetListPatients.Request request = new GetListPatients.Request();
        request.addPatientID(patientId);
        // The lookup is scoped to the department in the current settings.
        request.setDeptID(getEpicSettings().getDepartment().getID());

        LegacyServerCommand<GetListPatients.Request, GetListPatients.Response> cmd =
                new LegacyServerCommand<>(getEpicConnection(),
                        "urn:epicsystems-com:EpicOnHand.2008-05.Services.PatientManager.GetListPatients",
                        request,
                        GetListPatients.Response.class);
        // The callback receives the fragment as an argument and routes the result to
        // handlePatientResponse.
        cmd.beginExecute(this,
                new ServiceCallback<GetListPatients.Request, GetListPatients.Response, ConversationFragment>() {
                    @Override
                    public void didFinish(ConversationFragment fragment,
                            Command<GetListPatients.Request, GetListPatients.Response> command) {
                        fragment.handlePatientResponse(command);
                    }
                });
    }

    private void loadMessages(boolean isScroll) {
        // No load is attempted without an authenticated connection, and the loading footer is not
        // shown either.
        if (getEpicConnection() == null || !getEpicConnection().isConnectionAuthenticated()) {
            return;
        }
        // The third argument is true only until the first load has been applied, telling the model
        // this is the initial fetch.
        Command<LoadMessages.Request, LoadMessages.Response> command =
                conversationModel.createLoadCommand(
                        getEpicConnection(),
                        isScroll,
                        !messagesLoaded);
        command.beginExecuteWithEvents(this);

        // Remembered after starting, so the response of any earlier command in flight is ignored
        // by onMessagesLoaded.
        messageLoadCommand = command;

        // Only paging loads show the loading footer; onMessagesLoaded removes it.
        if (isScroll) {
            getAdapter().addFooter(loadingView);
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PushNotificationCenter.Presentation getPresentation(PushNotification notification,
                                       PushNotificationCenter.Handler.Origin origin) {
        // How a push for any conversation is presented while this fragment is resumed is decided
        // by ConversationNotifications, given this conversation's ID.
        return ConversationNotifications.presentationFor(getConversation().getID(), notification);
    }

    /**
     * True only when the list is scrolled away from the newest items and the newest message is not
     * the user's own. Only then does a later load show the new-message indicator.
     */
    private boolean isListReady() {
        if (recyclerView != null
                && recyclerView.getLayoutManager() != null
                && isFirstItemVisible()
                && !isLastMessageFromSelf()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever the answer is unknown (no model, no message 0 or no sender key), which
     * suppresses the indicator.
     */
    private boolean isLastMessageFromSelf() {
        if (conversationModel == null) {
            return true;
        }
        if (conversationModel.getMessage(0) == null) {
            return true;
        }

        String senderId = conversationModel.getMessage(0).getSenderKey();
        if (senderId == null) {
            return true;
        }

        return senderId.equals(ColorKeys.fromProjectedKey(getEpicSettings().getUserID()));
    }

    /**
     * Despite the name, this returns false when the first visible position is at or before the
     * last header. For example, with one header, position 1 gives false and position 5 gives true.
     * A missing adapter gives true.
     */
    private boolean isFirstItemVisible() {
        HeaderFooterAdapter<ConversationModel, Message> adapter = getAdapter();
        if (adapter == null) {
            return true;
        }

        int position =
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return position <= getAdapter().getHeaderCount() ? false : true;
    }

    /**
     * Any change event reloads messages without paging.
     */
    @Override
    public void onConversationChanged(String conversationId, String messageKey, Date dateSent) {
        loadMessages(false);
    }

    @Override
    public void onTypingStarted(String conversationId, Date date) {
        // Typing events are ignored once the conversation has been reported unavailable.
        if (!conversationUnavailable) {
            updateTypingIndicator();
        }
    }

    @Override
    public void onTypingStopped(String conversationId, Date date) {
        if (!conversationUnavailable) {
            updateTypingIndicator();
        }
    }

    @Override
    public void onMessageNotification(String messageKey, String conversationId, Date dateSent) {
        onMessageReceived(messageKey, conversationId, dateSent);
    }

    @Override
    public void onMessageReceived(String messageKey, String conversationId, Date dateSent) {
        // Events for other conversations are ignored. A message the model already holds is not
        // reloaded, but a read receipt is sent either way.
        if (conversationModel.getConversation().getID().equals(conversationId)) {
            if (!conversationModel.containsMessage(messageKey)) {
                loadMessages(false);
            }
            markMessageRead(messageKey);
        }
    }

    @Override
    public void onMessageSent(String messageKey, String conversationId, Date dateSent) {
        // Own sends from other sessions are treated like received messages.
        onMessageReceived(messageKey, conversationId, dateSent);
    }

    @Override
    public void onUserTyping(String userKey) {
        typingUserManager.onUserTyping(userKey);
    }

    @Override
    public boolean hasTypingUsers() {
        return typingUserManager.hasTypingUsers();
    }

    @Override
    public void onMediaLoadRequested(String documentId) {
        // The binder's media requests are scoped to this conversation before reaching the media
        // loader.
        requestMediaLoad(getConversationId(), documentId);
    }

    @Override
    public void onAvailabilityChanged(String userId, AvailabilityInfo availabilityInfo) {
        // The model is updated first, then the banner gets only active participants and groups,
        // then input is enabled or blocked from the banner's new state.
        conversationModel.onAvailabilityChanged(userId);
        if (availabilityBanner != null) {
            availabilityBanner.updateUsers(
                    filterActiveUsersMap(conversationModel.getParticipants()),
                    filterActiveUsersMap(conversationModel.getGroups()));
        }
        updateSendEnabled();
    }

    /**
     * Null in gives null out; otherwise the map's values are filtered.
     */
    private ArrayList<ChatUser> filterActiveUsersMap(HashMap<String, ChatUser> input) {
        if (input == null) {
            return null;
        }
        return filterActiveUsers(input.values());
    }

    /**
     * Keeps every non-null user whose isActive is not exactly "0". Example: users with "1", "0"
     * and null keep the first and last.
     */
    private ArrayList<ChatUser> filterActiveUsers(Collection<ChatUser> input) {
        if (input == null) {
            return null;
        }
        ArrayList<ChatUser> users = new ArrayList<>();
        for (ChatUser user : input) {
            if (user == null) {
                continue;
            }
            if (!"0".equals(user.getIsActive())) {
                users.add(user);
            }
        }
        return users;
    }

    /**
     * A photo, when available, takes priority over initials. Each avatar includes the typing-dots
     * animation, which is started here.
     */
    private View createInitialsView(String initials, String key, Bitmap photo) {
        View container = LayoutInflater.from(getActivity())
                .inflate(R.layout.participant, null);
        InitialsView initialsView = (ReadReceiptInitialsView) container.findViewById(R.id.v_read_receipt_initials);
        if (photo != null) {
            initialsView.setImage(photo);
        } else {
            initialsView.setInitials(initials, key);
        }
        ImageView typingDots = ((ImageView) container.findViewById(R.id.v_is_typing_animation));
        ((AnimationDrawable) typingDots.getBackground()).start();
        return container;
    }

    private View createParticipantView(ChatUser user) {
        String providerId = user.getKey();
        // Participant keys are converted to provider IDs for the photo lookup; a null result falls
        // back to initials.
        Bitmap photo = loadThumbnail(ColorKeys.toProjectedKey(providerId), user.getProviderPhotoInfo());
        return createInitialsView(user.getInitials(), user.getKey(), photo);
    }

    /**
     * True when any newly loaded message is a participant-change message. Messages without a type
     * are skipped.
     */
    private boolean hasParticipantChange(LoadMessages.Response input) {
        if (input == null) {
            return false;
        }
        if (input.getTheNewMessages() == null) {
            return false;
        }
        for (Message m : input.getTheNewMessages()) {
            if (m.getType() == null) {
                continue;
            }
            if (m.getType().isParticipantChangeMessage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a LoadMessages response. Steps run in a fixed order: filter stale responses, handle
     * unavailable status, remove the loading footer, handle errors, then capture scroll positions
     * before the model changes.
     */
    @ServiceName(name = "Epic.Mobile.SecureChat.LoadMessages")
    private void onMessagesLoaded(Command<LoadMessages.Request, LoadMessages.Response> command) {
        // A fragment that is no longer added ignores the response entirely.
        if (!isAdded()) {
            return;
        }
        // Animations are re-enabled even for a response that is then dropped as stale.
        setItemAnimationsEnabled(true);

        if (command != messageLoadCommand) {
            return;
        }

        LoadMessages.Response response = command.getResponse();

        if (response != null) {
            // Statuses 4 and 6 each mark the conversation unavailable and show an error dialog.
            // Dismissing it closes the activity. The method returns before the loading footer is
            // removed.
            if (response.getStatus() == 4) {
                conversationUnavailable = true;
                showErrorDialog(getString(R.string.conversation_no_participants));
                return;
            } else if (response.getStatus() == 6) {
                conversationUnavailable = true;
                showErrorDialog(getString(R.string.conversation_no_active));
                return;
            }
        }

        getAdapter().removeFooter(loadingView);
        loadingProgress.setVisibility(View.GONE);

        // Cleared before the error check, so a failed load can be retried by any later call.
        messageLoadCommand = null;

        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        if (response == null) {
            return;
        }

        applyPatientFromResponse(response);

        // Defaults apply when no layout manager exists: first 0, completely visible -1, last 0.
        int firstVisiblePosition = 0;
        int completelyVisiblePosition = -1;
        int lastVisiblePosition = 0;

        if (getLayoutManager() != null) {
            firstVisiblePosition = getLayoutManager().findFirstVisibleItemPosition();
            completelyVisiblePosition = getLayoutManager().findFirstCompletelyVisibleItemPosition();
            lastVisiblePosition = getLayoutManager().findLastCompletelyVisibleItemPosition();
            // Falls back to the last partly visible row when no row is fully visible.
            if (lastVisiblePosition < 0) { // The position is incompletely shown or hidden.
                lastVisiblePosition = getLayoutManager().findLastVisibleItemPosition();
            }
            // Adds the number of new messages so the later scroll accounts for rows added in
            // front. For example, last visible 10 with 3 new messages gives 13.
            if (response.getTheNewMessages() != null) {
                lastVisiblePosition += response.getTheNewMessages().size();
            }
        }

        // Availability is stored and subscribed before the banner is updated, so the banner reads
        // current data.
        updateParticipantAvailability(command.getResponse().getParticipants());
        if (availabilityBanner != null) {
            availabilityBanner.updateUsers(
                    filterActiveUsers(command.getResponse().getParticipants()),
                    filterActiveUsers(command.getResponse().getGroups()));
        }
        // The captured positions above must be read before this call changes the list.
        conversationModel.applyLoadResult(command);

        // The view stays anchored on the earlier rows only after the first load, when new messages
        // arrived and the user is not already at the newest item. If they are at the newest item,
        // scrollToTopIfNearTop snaps there instead.
        if (getLayoutManager() != null
                && messagesLoaded
                && lastVisiblePosition >= 0 && response.getTheNewMessages() != null
                && response.getTheNewMessages().size() > 0
                && !scrollToTopIfNearTop(firstVisiblePosition, completelyVisiblePosition)) {
            getLayoutManager().scrollToPosition(lastVisiblePosition);
        }

        // Typing notifications start after the first applied load; onStart restarts them after
        // that.
        if (!messagesLoaded && !typingNotifier.isStarted()) {
            typingNotifier.start();
        }

        if (messagesLoaded) {
            if (response.getTheNewMessages() != null
                    && response.getTheNewMessages().size() > 0) {
                // On later loads with new messages, the indicator shows only when isListReady says
                // the user is scrolled away and the newest is from someone else.
                if (isListReady()) {
                    showNewMessageIndicator();
                }
            }
        }

        // Marks the latest message read whenever the model reports unread messages after applying
        // the load.
        if (conversationModel.hasUnreadMessages()) {
            markMessageRead(conversationModel.getLatestMessageKey());
        }

        if (!messagesLoaded) {
            conversationModel.setFirstLoad(false);
        }

        // Once set, conversationChanged stays true for the rest of the fragment's life and is
        // saved across recreation.
        if (conversationModel.hasChanged()) {
            conversationChanged = true;
        }

        // Image and VOIP flags are refreshed from every response, and input enablement is
        // recomputed.
        imageMessagingEnabled = response.getIsImageMessagingEnabled();
        existingImagesEnabled = response.getIsSendExistingImagesEnabled();
        updateSendEnabled();
        voipDefined = response.getIsVoipDefined();

        showContent();

        // Set after the checks above, which read it as "before this load".
        messagesLoaded = true;
        updateViewVisibility();

        // Media loading is skipped while chart-level break-the-glass is required. Otherwise both
        // the full message list and the new messages are passed to the loader.
        if (!conversationModel.requiresBreakTheGlass(null)) {
            mediaLoaderHelper.loadMessageMedia(getConversation().getID(),
                    response.getMessages(), conversationModel);
            mediaLoaderHelper.loadMessageMedia(getConversation().getID(),
                    response.getTheNewMessages(), conversationModel);
        }

        // A participant change also reloads the conversation itself, updating title and footer
        // visibility.
        if (hasParticipantChange(response)) {
            loadSingleConversation();
        }
        // Refreshes the purge notice text; updateScrollToTopButton shows it when the user reaches
        // the end.
        if (purgeMessageView != null) {
            purgeMessageView.setText(conversationModel.getConversation().getPurgeMessage());
        }
    }

    /**
     * Copies the chat patient's tooltip title and text onto the loaded patient, then re-shows the
     * summary if a patient has been loaded.
     */
    private void applyPatientFromResponse(LoadMessages.Response input) {
        if (input == null) {
            return;
        }
        LoadMessages.ChatPatient chatPatient = input.getPatient();
        if (chatPatient == null) {
            return;
        }
        if (this.patient != null) {
            this.patient.setTooltipTitle(chatPatient.getTooltipTitle());
            this.patient.setTooltipDetails(chatPatient.getToolTip());
        }
        if (patientLoaded) {
            showPatientFragment();
        }
    }

    /**
     * Only users whose record type is "EMP" get availability stored and a subscription.
     */
    private void updateParticipantAvailability(List<ChatUser> participants) {
        if (participants == null) {
            return;
        }
        for (ChatUser user : participants) {
            if (!"EMP".equals(user.getRecordINI())) {
                continue;
            }
            AvailabilityManager.saveAvailability(
                    user.getRecordID(),
                    user.getAvailabilityInfo(),
                    getEpicSettings());
            availabilityManager.subscribe(user.getRecordID());
        }
    }

    /**
     * Near the newest means the first visible position is at most 1 and the first completely
     * visible position is between -1 and 1. Example: 1 and -1 snaps to position 0 and returns
     * true, so the caller skips its own anchoring.
     */
    private boolean scrollToTopIfNearTop(int firstVisiblePosition, int completelyVisiblePosition) {
        if (getLayoutManager() == null) {
            return false;
        }
        boolean scrolledToTop =
                firstVisiblePosition <= 1 && Math.abs(completelyVisiblePosition) <= 1;
        if (scrolledToTop) {
            getLayoutManager().scrollToPositionWithOffset(0, 0);
        }
        return scrolledToTop;
    }

    /**
     * Null before initRecyclerView, so every caller checks.
     */
    private LinearLayoutManager getLayoutManager() {
        return recyclerView == null
                ? null
                : ((LinearLayoutManager) recyclerView.getLayoutManager());
    }

    /**
     * Null before the list exists. The adapter is always the HeaderFooterAdapter set in
     * initRecyclerView.
     */
    private HeaderFooterAdapter<ConversationModel, Message> getAdapter() {
        return recyclerView == null
                ? null
                : ((HeaderFooterAdapter<ConversationModel, Message>) recyclerView.getAdapter());
    }

    /**
     * Only one access dialog is shown. If it is already present, for example after recreation,
     * only its dismiss listener is reattached.
     */
    private void showErrorDialog(String message) {
        if (getHaikuActivity() == null) {
            return;
        }

        ErrorDialog dialog = findErrorDialog();
        if (dialog == null) {
            createErrorDialog(message).show(getHaikuActivity().getFragmentManager(), CONVERSATION_ACCESS_DIALOG_TAG);
        } else {
            dialog.setListener(createDismissListener());
        }
    }

    /**
     * Cancelling the template dialog re-enables input that onTemplatesClicked disabled.
     */
    @Override
    public void onTemplateDialogCancelled(MessageTemplateListDialog msgTemplateDialog) {
        updateSendEnabled();
    }

    @Override
    public void onPrioritySelected(PrioritySelectionDialog prioritySelectionDialog, MessagePriority messagePriority) {
        // Re-enables input first, then applies the chosen priority to both field and view, then
        // returns focus to typing.
        updateSendEnabled();
        setMessagePriority(messagePriority);
        messageSendView.requestInputFocus();
    }

    @Override
    public void onPriorityDialogCancelled(PrioritySelectionDialog dialog) {
        updateSendEnabled();
    }

    /**
     * The chosen template is evaluated by the server for the current patient, or an empty ID when
     * there is none.
     */
    @Override
    public void onTemplateSelected(MessageTemplateListDialog messageTemplateListDialog, ChatMessageTemplate markup) {
        EvaluateMessageTemplate.requestEvaluation(
                patient == null ? "" : patient.getID(),
                markup,
                this);
    }

    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.EvaluateMessageTemplate")
    private void onMessageTemplateEvaluated(Command<EvaluateMessageTemplate.Request, EvaluateMessageTemplate.Response> command) {
        // Input is re-enabled before the error check, so a failed evaluation does not leave it
        // disabled.
        updateSendEnabled();
        if (command.hasError()) {
            showError(command.getError());
            return;
        }
        // The evaluated template is combined with the current text and priority. A non-null result
        // replaces both.
        EvaluateMessageTemplate.EvaluatedMessage output =
                EvaluateMessageTemplate.evaluate(
                        command,
                        messageSendView.getMessageText(),
                        messagePriority,
                        getContext());

        if (output != null) {
            messageSendView.setMessageText(output.getMessageText());
            setMessagePriority(output.getPriority());
        }
    }

    /**
     * Failure, cancel and dismissal all just reset break-the-glass state; nothing else happens.
     */
    @Override
    public void onBreakTheGlassFailed(CommandError error) {
        clearBtgState();
    }

    @Override
    public void onBreakTheGlassCancelled() {
        clearBtgState();
    }

    /**
     * Dismisses the launcher, forgets the pending encounter and clears the media-viewer flag, so a
     * later completion does nothing unexpected.
     */
    private void clearBtgState() {
        BreakTheGlassLauncher.dismiss(this);
        btgEncounter = null;
        openingMediaViewer = false;
    }

    @Override
    public void unregisterMessageView(String messageKey) {
        chatHandlers.remove(messageKey);
    }

    public MessageItemView getMessageView(String messageKey) {
        return chatHandlers.get(messageKey);
    }

    /**
     * Marks the encounter done before reopening media, so openMediaOrBtg's chart-level check
     * passes. For the library path btgEncounter is null, matching requiresBreakTheGlass(null).
     * State is cleared last.
     */
    @Override
    public void onBreakTheGlassCompleted() {
        conversationModel.markBreakTheGlassDone(btgEncounter);
        if (openingMediaViewer) {
            openMediaOrBtg();
        }
        clearBtgState();
    }

    @Override
    public void onBreakTheGlassDismissed() {
        clearBtgState();
    }

    @Override
    public boolean requiresBreakTheGlass(String encounterId) {
        // False when there is no model yet.
        return conversationModel != null && conversationModel.requiresBreakTheGlass(encounterId);
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return OpenPatientSource.SecureChat;
    }

    @Override
    public Patient getPatient() {
        return patient;
    }

    @Override
    public Encounter getEncounter() {
        // No encounter context is provided for this patient.
        return null;
    }

    @Override
    public String getCurrentUserId() {
        return getEpicSettings().getUserID();
    }

    public boolean hasConversationChanged() {
        return conversationChanged;
    }

    /**
     * Keeps the field, which is saved in state, in step with what the input view shows.
     */
    private void setMessagePriority(MessagePriority messagePriority) {
        this.messagePriority = messagePriority;
        messageSendView.setMessagePriority(messagePriority);
    }

    /**
     * First stage of sending. If PreSendWarningDialog is shown, the send continues from
     * onConfirmed instead.
     */
    private void sendMessageWithTemplateCheck(
            String messageText,
            MessagePriority priority) {

        if (PreSendWarningDialog.showIfNeeded(this, messageText, priority)) {
            return;
        }

        sendTextMessage(messageText, priority);
    }

    /**
     * Second stage. ConversationWarningDialog may stop here too; its confirmation sends directly
     * through onConfirmed.
     */
    private void sendTextMessage(
            String messageText,
            MessagePriority priority) {
        if (ConversationWarningDialog.showIfNeeded(this, messageText, priority, conversationModel)) {
            return;
        }
        // Text messages use an empty document ID and no failed message.
        sendMessage(messageText, false, "", null, priority);
    }

    @Override
    public void registerMessageView(String messageKey, MessageItemView view) {
        chatHandlers.put(messageKey, view);
    }

    @Override
    public void onMessageClicked(Message m) {
        handleMessageClick(m);
    }

    /**
     * Clicks are ignored before the first load and on messages still being sent. A null message
     * opens the participant list.
     */
    public void handleMessageClick(Message m) {
        if (!messagesLoaded) {
            return;
        }
        if (m != null && m.isPendingMessage()) {
            return;
        }
        if (m != null) {
            if (m.getType() == MessageType2.ImageMessage) {
                openImageMessage(m);
            } else {
                openMessageDetails(m);
            }
        } else {
            openParticipantList();
        }
    }

    @Override
    public ConversationModel getConversationModel() {
        return conversationModel;
    }

    @Override
    public Message findMessage(String messageKey) {
        return conversationModel.findMessage(messageKey);
    }

    @Override
    public Boolean isPreviewMode() {
        return Boolean.FALSE;
    }

    @Override
    public HashMap<String, ChatUser> getUsersByKey() {
        return getConversationModel().getUsersByKey();
    }

    @Override
    public boolean isVoipDefined() {
        return voipDefined;
    }

    @Override
    public void retryLoad() {
        showProgressBar();
        loadMessages(false);
    }

    private void openImageMessage(Message message) {
        // Break-the-glass is only needed with a patient and when the model requires it for the
        // message's media encounter. A non-empty encounter is kept so completion can mark it done;
        // openingMediaViewer stays false, so completion opens nothing.
        if (patient != null
                && requiresBreakTheGlass(message.getPatientMediaEncounter())) {
            BreakTheGlassLauncher.launch(this, patient,
                    message.getPatientMediaEncounter(), getOriginalOpenPatientSource(),
                    BtgAction.ViewMessage);

            if (!TextHelper.isEmptyText(message.getPatientMediaEncounter())) {
                btgEncounter = message.getPatientMediaEncounter();
            }
        } else {
            // Without a break-the-glass requirement, the image opens directly with the
            // conversation, participants, VOIP flag and patient.
            Intent intent = ImageMessageDetailsActivity.createIntent(getHaikuActivity(), conversationModel.getConversation(),
                    message, conversationModel.getParticipantDetails(), voipDefined, patient);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Rebinds every visible position with change animations off, so badge refreshes do not
     * flicker. It is triggered by the image badge receiver registered in onStart.
     */
    private void refreshVisibleItems() {
        if (recyclerView == null) {
            return;
        }
        if (getAdapter() == null) {
            return;
        }
        if (getLayoutManager() == null) {
            return;
        }

        setItemAnimationsEnabled(false);
        for (int i = getLayoutManager().findFirstVisibleItemPosition();
             i <= getLayoutManager().findLastVisibleItemPosition(); i++) {
            getAdapter().notifyItemChanged(i);
        }
    }

    /**
     * Started from the activity with request code 1, so the result goes to the host activity, not
     * to this fragment's onActivityResult.
     */
    private void openMessageDetails(Message message) {
        Intent intent = MessageDetailsActivity.createIntent(getHaikuActivity(), conversationModel.getConversation(),
                message, conversationModel.getParticipantDetails(), voipDefined, patient);

        getActivity().startActivityForResult(intent, 1);
    }

    private void openParticipantList() {

        // Also started through the activity with request code 1, bypassing this fragment's
        // request-code switch.
        Intent intent = ParticipantListActivity.createIntent(getHaikuActivity(),
                conversationModel.getConversation().getID(), conversationModel.getParticipantDetails(), patient, false, null);

        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public boolean handleMessageText(Message message) {
        // Links in message text are handled with the conversation's patient ID. False means the
        // binder should handle the click itself.
        if (message != null && conversationModel != null && conversationModel.getConversation() != null) {
            return MessageLinkHandler.handle(
                    message.getText(), this, conversationModel.getConversation().getPatientID());
        }
        return false;
    }

    /**
     * Requires an authenticated connection. The response replaces the model's conversation in
     * handleRefreshConversation.
     */
    public void loadSingleConversation() {
        if (getEpicConnection() == null || !getEpicConnection().isConnectionAuthenticated()) {
            return;
        }
        Command<LoadSingleConversation.Request, LoadSingleConversation.Response> command =
                new Command(getEpicConnection(), "Epic.Mobile.SecureChat.LoadSingleConversation",
                        LoadSingleConversation.Request.class, LoadSingleConversation.Response.class);
        command.getRequest().setConversationID(conversationModel.getConversation().getID());
        command.beginExecuteWithEvents(this);
    }

    /**
     * A missing response or conversation leaves everything unchanged. Otherwise titles and footer
     * visibility are recomputed from the new conversation.
     */
    @ServiceName(name = "Epic.Mobile.SecureChat.LoadSingleConversation")
    private void handleRefreshConversation(Command<LoadSingleConversation.Request, LoadSingleConversation.Response> command) {
        if (command.getResponse() == null) {
            return;
        }
        if (command.getResponse().getConversation() != null) {
            conversationModel.setConversation(command.getResponse().getConversation());
            invalidateTitles();
            updateViewVisibility();
        }

    }

    /**
     * Chooses footer visibility from the conversation's display type and read-only mode. Group and
     * one-on-one show the input and warnings; invalid shows the send button container.
     */
    private void updateViewVisibility() {
        int warningVisibility;
        int messageSendVisibility;
        int sendButtonContainerVisibility;
        int sendButtonVisibility;

        Conversation conversation = getConversation();

        if (conversation != null) {
            switch (getConversation().currentDisplayType()) {
                case GroupConversation:
                case OneOnOneConversation:
                    // Writable group and one-on-one conversations type directly in the input, so
                    // the conversation-builder button is hidden.
                    if (!isReadOnly) {
                        sendButtonVisibility = View.GONE;
                        warningVisibility = View.VISIBLE;
                        messageSendVisibility = View.VISIBLE;
                        sendButtonContainerVisibility = View.GONE;

                    } else {
                        sendButtonVisibility = View.GONE;
                        warningVisibility = View.GONE;
                        messageSendVisibility = View.GONE;
                        sendButtonContainerVisibility = View.GONE;
                    }
                    break;

                case InvalidConversation:
                    // Invalid conversations cannot take input directly. When writable they show
                    // the button that opens the conversation builder; read-only keeps the
                    // container and warnings but hides the button.
                    if (!isReadOnly) {
                        sendButtonVisibility = View.VISIBLE;
                        warningVisibility = View.VISIBLE;
                        messageSendVisibility = View.GONE;
                        sendButtonContainerVisibility = View.VISIBLE;

                    } else {
                        sendButtonVisibility = View.GONE;
                        warningVisibility = View.VISIBLE;
                        messageSendVisibility = View.GONE;
                        sendButtonContainerVisibility = View.VISIBLE;
                    }
                    break;

                // Any other display type, or no conversation at all, hides every footer view.
                default:
                    sendButtonVisibility = View.GONE;
                    warningVisibility = View.GONE;
                    messageSendVisibility = View.GONE;
                    sendButtonContainerVisibility = View.GONE;
                    break;
            }
        } else {
            sendButtonVisibility = View.GONE;
            warningVisibility = View.GONE;
            messageSendVisibility = View.GONE;
            sendButtonContainerVisibility = View.GONE;
        }

        setFooterVisibilities(
                warningVisibility,
                messageSendVisibility,
                sendButtonContainerVisibility,
                sendButtonVisibility);
    }

    /**
     * Does nothing until all four views exist, so calls made before initInputViews are harmless.
     * initInputViews then applies visibility itself.
     */
    private void setFooterVisibilities(
            int warningsVisibility,
            int messageSendVisibility,
            int sendButtonContainerVisibility,
            int sendButtonVisibility) {

        if (messageSendView == null) {
            return;
        }

        if (warnings == null) {
            return;
        }

        if (sendButtonContainer == null) {
            return;
        }

        if (sendButton == null) {
            return;
        }

        warnings.setVisibility(warningsVisibility);
        messageSendView.setVisibility(messageSendVisibility);
        sendButtonContainer.setVisibility(sendButtonContainerVisibility);
        sendButton.setVisibility(sendButtonVisibility);
    }

    public String getConversationId() {
        // Null until a model exists, which onCreateView uses to hide the patient area.
        return getConversation() == null ? null : getConversation().getID();
    }

    Conversation getConversation() {
        return conversationModel == null ? null : conversationModel.getConversation();
    }

    private String getPatientId() {
        // Assumes the model exists. It is used by the clipboard listener to supply the current
        // patient ID.
        return conversationModel.getConversation().getPatientID();
    }

    private void requestMediaLoad(String conversationId, String documentId) {
        mediaLoaderHelper.loadMedia(conversationId, documentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this fragment's three request codes are handled here. Every result is still passed
        // on to the base class.
        switch (requestCode) {
            case REQ_CODE_MEDIA_VIEWER:
                handleMediaViewerResult(resultCode, data);
                break;
            case REQ_CODE_SEND_MEDIA_CHAT_MESSAGE_CAPTURE:
                handleCameraResult(resultCode, data);
                break;
            case REQ_CODE_CONVERSATION_BUILDER:
                handleConversationBuilderResult(resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A successful capture scrolls to the newest item. Pending messages are refreshed whatever the
     * result, so a cancelled capture leaves no stale pending row.
     */
    private void handleCameraResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (getLayoutManager() != null) {
                getLayoutManager().scrollToPositionWithOffset(0, 0);
            }
        }
        conversationModel.refreshPendingMessages();
    }

    private void handleConversationBuilderResult(int resultCode, Intent data) {
        // Only a successful builder result reloads the conversation.
        if (resultCode == Activity.RESULT_OK) {
            loadSingleConversation();
        }
    }

    private void handleMediaViewerResult(int resultCode, Intent data) {
        // Encounters cleared for break-the-glass in the viewer are applied before the result code
        // is checked, so they count even when the user backs out.
        if (data.hasExtra("btgDoneForEncounters")) {
            for (String btgDone
                    : (HashSet<String>) data.getSerializableExtra(
                    "btgDoneForEncounters")) {
                conversationModel.markBreakTheGlassDone(btgDone);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // On success the viewer returns the chosen document as "ImageID", which is sent as an
            // image message.
            String documentId = data.getStringExtra("ImageID");
            sendImageMessage(documentId);
        }
    }

    private void sendImageMessage(String documentId) {
        // An existing image is sent with no text, no camera data and Normal priority.
        sendMessage("", false, documentId, null, MessagePriority.Normal);
    }

    private void retryMediaMessage(SendMediaChatMessage.Request request) {
        // Files the request's text and priority as a failed message and shows it as a header
        // bubble.
        addFailedMessageView(buildFailedMessage(request));
    }

    /**
     * Static so the send callback can use it without the fragment. The failure is stamped with the
     * current time and keeps the original priority.
     */
    private static FailedMessage buildFailedMessage(
            SendMediaChatMessage.Request request) {

        FailedMessage failedMessage = new FailedMessage(
                request.getMessage(),
                new Date());
        failedMessage.setPriority(request.getMessagePriority());

        return failedMessage;
    }

    /**
     * Failed image sends open a resend screen with the document and conversation IDs. Its result
     * uses the capture request code and is handled by handleCameraResult.
     */
    private void showResendDialog(SendMediaChatMessage.Request request) {
        Intent intent =
                FailedExistingImageMessageActivity.createIntent(
                        getContext(),
                        getConversationTitle(),
                        getSubtitleText(),
                        getString(R.string.SendMessageFailed),
                        request.getDocumentID(),
                        null,
                        null,
                        request.getConversationID());

        startActivityForResult(intent, REQ_CODE_SEND_MEDIA_CHAT_MESSAGE_CAPTURE);
    }

    private void sendMessage(String message, boolean useCamera, String documentId,
                             FailedMessage failedMessage, MessagePriority priority) {
        SendMediaChatMessage.Request request;
        Class responseClass;
        String command;

        // The request variable has the media request type, so SendMessage.Request must be a
        // subtype. Plain sending is used when image messaging is not a capability.
        if (getEpicSettings().hasCapability(HaikuCapability.SECURE_CHAT_IMAGE_MESSAGING)) {
            request = new SendMediaChatMessage.Request();
            responseClass = SendMediaChatMessage.Response.class;
            command = "Epic.Mobile.SecureChat.SendMediaChatMessage";
        } else {
            request = new SendMessage.Request();
            responseClass = SendMessage.Response.class;
            command = "Epic.Mobile.SecureChat.SendMessage";
        }

        request.setDocumentID(documentId);
        request.setMediaData(null);

        // Camera sends attach the image stashed in the shared CameraImageCache as JPG data.
        if (useCamera && getEpicSettings() != null) {
            byte[] stashedImage = null;

            request.setFileExtension("JPG");
            CameraImageCache stashedImageCache =
                    getEpicSettings().sharedObject(CameraImageCache.class);
            stashedImage = stashedImageCache.getStashedImage();
            request.setMediaData(stashedImage);
        }

        request.setMessage(message);
        request.setDocumentDescription("");
        request.setDocumentType("");
        request.setConversationID(conversationModel.getConversation().getID());
        request.setLinkToChart(false);
        request.setMessagePriority(priority);
        // Resends carry the failed message and are flagged, so handleSendMessageResponse removes
        // that bubble.
        if (failedMessage != null) {
            request.setFailedMessage(failedMessage);
            request.setIsResendAttempt(true);
        }

        Command sendMessageCommand =
                new Command<>(getEpicConnection(), command, request,
                        responseClass);
        // Verbose logging is set on every send command.
        sendMessageCommand.setOptions(ConnectionOption.VerboseLogging);

        // The input is cleared and priority reset right after dispatch, without waiting for the
        // response. The pending send is then handed to the model so it can show it.
        sendMessageCommand.beginExecuteWithDelegate(this, new SendMessageCallback(this));
        messageSendView.setText("");
        setMessagePriority(MessagePriority.Normal);

        conversationModel.addPendingSend(sendMessageCommand);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The participants item is consumed even before the first load, but only opens the list
        // afterwards.
        if (item.getItemId() == R.id.menu_participants) {
            if (messagesLoaded) {
                openParticipantList();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the fragment's menu after the base class's items.
        inflater.inflate(R.menu.example, menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Typing notifications restart only after messages were loaded once; the first start
        // happens in onMessagesLoaded.
        if (messagesLoaded) {
            typingNotifier.start();
        }
        availabilityManager.start();
        photoCache.bindLoaderService();

        // Availability subscriptions are renewed for known participants on every start.
        if (conversationModel.getParticipantCount() > 0) {
            conversationModel.subscribeToAvailability(availabilityManager);
        }

        // Failed messages from the shared store are shown again as header bubbles. Existing views
        // are reused from pendingMessages.
        List<FailedMessage> failed =
                failedMessages.getFailedMessagesForConversation(
                        getConversation().getID());
        if (failed != null) {
            for (FailedMessage f : failed) {
                FailedMessageView view = getOrCreateMessageView(f);
                if (getAdapter() != null) {
                    getAdapter().addHeader(view);
                }
                pendingMessages.put(f, view);
            }
        }
        // A new badge receiver is created on every start and unregistered in onStop. Each
        // broadcast rebinds the visible rows.
        imageBadgeContainer = new RefreshReceiver(new BroadcastHelper.Callback() {
            @Override
            public void onReceive(Intent intent) {
                refreshVisibleItems();
            }
        });
        imageBadgeContainer.register(getActivity());
        registerMediaLoaderReceiver();
        registerPhotoReceiver();
    }

    @Override
    public void onStop() {

        if (getEpicSettings() != null) {
            // Clears cached thumbnail failures and records this conversation as the last one. The
            // media loader's onReady uses that record to clear this conversation's media when
            // another one opens.
            getEpicSettings().sharedObject(SecureChatThumbnailCache.class).removeAllFailures();
            getEpicSettings().sharedObject(SecureChatThumbnailCache.class)
                    .setLastConversationId(getConversationId());
        }
        // Stops everything onStart started and unregisters the three receivers registered there.
        photoCache.unbindLoaderService();
        typingNotifier.stop();
        availabilityManager.stop();
        imageBadgeContainer.unregister(getActivity());

        getContext().unregisterReceiver(mediaLoaderReceiver);
        getActivity().unregisterReceiver(photoReceiver);

        super.onStop();
    }

    private ErrorDialog.ErrorDialogListener createDismissListener() {
        // Dismissing the access error ends the host activity with RESULT_FIRST_USER.
        ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
            @Override
            public void onDismiss(ErrorDialog dialog) {
                getActivity().setResult(Activity.RESULT_FIRST_USER);
                getActivity().finish();
            }
        };

        return listener;
    }

    /**
     * Builds the access error dialog with the restricted-access title, the given message and an OK
     * button, already wired to finish the activity.
     */
    private ErrorDialog createErrorDialog(String message) {
        ErrorDialog dialog = new ErrorDialog();

        final Bundle arguments = ErrorDialog.createArguments(
                getResources().getString(R.string.RestrictedAccessTitle),
                message,
                getResources().getString(R.string.Ok));
        dialog.setArguments(arguments);

        dialog.setListener(createDismissListener());

        return dialog;
    }

    /**
     * Returns whether there are failed media messages or failed messages in this conversation.
     */
    private boolean hasFailedMessages() {
        // True when the shared store holds any failed media message, or when the model holds
        // failed messages for this conversation.
        return
                getEpicSettings().sharedObject(FailedMessages.class).hasFailedMediaMessage()
                        || conversationModel.hasFailedMessages();
    }

    private void sendTemplateMessage(String messageText, MessagePriority messagePriority) {
        sendMessageWithTemplateCheck(messageText, messagePriority);
    }

    /**
     * Reacts only to ACTION_MEDIA_LOADED for this conversation, then asks the matching image
     * message view to redraw its media.
     */
    private void onMediaLoaded(Intent intent) {
        if (getAdapter() == null) {
            return;
        }

        if (!intent.getAction().equals(MediaLoaderService.ACTION_MEDIA_LOADED)) {
            return;
        }

        if (getConversationId() == null) {
            return;
        }

        if (!getConversationId().equals(intent.getStringExtra(MediaLoaderService.EXTRA_CONVERSATION_ID))) {
            return;
        }

        String documentId = intent.getStringExtra(MediaLoaderService.EXTRA_DOCUMENT_ID);

        MessageItemView view = getMessageView(documentId);

        if (view instanceof ImageMessageItemView) {
            ((ImageMessageItemView) view).onMediaLoaded();
        }
    }

    /**
     * Each failed bubble opens the resend/delete dialog for its own failed message.
     */
    private View.OnClickListener createFailedMessageViewClickListener(
            final FailedMessage failedMessage) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFailedMessageDialog(failedMessage);
            }
        };
    }

    /**
     * Removes every failed media message from the shared store when settings and the store are
     * present.
     */
    private void clearFailedMediaMessages() {
        if (getEpicSettings() == null) {
            return;
        }

        if (getEpicSettings().sharedObject(FailedMessages.class) == null) {
            return;
        }

        getEpicSettings().sharedObject(FailedMessages.class).removeAllFailedMediaMessages();
    }

    private void showFailedMessageDialog(FailedMessage failedMessage) {
        if (getHaikuActivity() == null) {
            return;
        }

        // Only one failed-message dialog is shown at a time; the keyboard is hidden before showing
        // it.
        FailedMessageDialog dialog = findFailedDialog();
        if (dialog == null) {
            dialog = createFailedMessageDialog(failedMessage);
            KeyboardUtils.hideKeyboard(getActivity(), getView());
            dialog.show(getHaikuActivity().getFragmentManager(), FAILED_DIALOG_TAG);
        }
    }

    private FailedMessageDialog createFailedMessageDialog(
            final FailedMessage failedMessage) {

        FailedMessageDialog dialog
                = new FailedMessageDialog();

        Bundle arguments = FailedMessageDialog.createArguments(
                "",
                getResources().getString(R.string.DeleteMessage),
                getResources().getString(R.string.SendMessageFailed),
                getResources().getString(R.string.ResendMessage));

        // The failed message travels in the dialog's arguments. A listener reattached after
        // recreation can read it back without capturing it.
        arguments.putSerializable(FAILED_MESSAGE_KEY, failedMessage);
        dialog.setArguments(arguments);
        dialog.setListener(createFailedMessageListener());

        return dialog;
    }

    /**
     * Both buttons read the failed message from the dialog's arguments, which also works for a
     * dialog that outlived an earlier fragment.
     */
    private FailedMessageDialog.Listener createFailedMessageListener() {
        return new FailedMessageDialog.Listener() {

            @Override
            public void onResend(FailedMessageDialog dialog) {
                FailedMessage failedMessage = (FailedMessage)
                        dialog.getArguments().getSerializable(FAILED_MESSAGE_KEY);
                resendFailedMessage(failedMessage);
            }

            @Override
            public void onDelete(FailedMessageDialog dialog) {
                FailedMessage failedMessage = (FailedMessage)
                        dialog.getArguments().getSerializable(FAILED_MESSAGE_KEY);
                removeFailedMessageView(failedMessage);
            }
        };
    }

    private FailedMessageDialog findFailedDialog() {
        if (getHaikuActivity() == null) {
            return null;
        }

        return (FailedMessageDialog)
                getHaikuActivity().getFragmentManager().findFragmentByTag(FAILED_DIALOG_TAG);
    }

    private ErrorDialog findErrorDialog() {
        if (getHaikuActivity() == null) {
            return null;
        }

        return (ErrorDialog) getHaikuActivity().getFragmentManager().findFragmentByTag(CONVERSATION_ACCESS_DIALOG_TAG);
    }

    /**
     * Does nothing without an adapter, a message or a mapped view. Otherwise it blanks the bubble,
     * removes the header and drops the message from both the map and the shared store.
     */
    private void removeFailedMessageView(FailedMessage failedMessage) {
        if (getAdapter() == null) {
            return;
        }

        if (failedMessage == null) {
            return;
        }

        FailedMessageView view = pendingMessages.get(failedMessage);

        if (view == null) {
            return;
        }

        view.setText("");
        getAdapter().removeHeader(view);
        pendingMessages.remove(failedMessage);
        failedMessages.removeFailedMessage(
                getConversation().getID(), failedMessage);
    }

    /**
     * Reuses the view already mapped to this message. A new view is tinted with failedMessageColor
     * and made clickable, and callers add it to the map.
     */
    private FailedMessageView getOrCreateMessageView(
            final FailedMessage failedMessage) {

        if (pendingMessages != null && pendingMessages.containsKey(failedMessage)) {
            return pendingMessages.get(failedMessage);
        }

        final FailedMessageView view = new FailedMessageView(
                failedMessage,
                getContext());

        BubbleTinter.tint(view, ColorUtils.resolveColor(getContext(), R.attr.failedMessageColor));
        view.setOnClickListener(createFailedMessageViewClickListener(failedMessage));

        return view;
    }

    private void resendFailedMessage(FailedMessage failedMessage) {
        // Sends first and removes the bubble right away. When the response arrives, removal finds
        // no view and does nothing.
        sendMessage(failedMessage.getText(), false, null, failedMessage, failedMessage.getPriority());
        removeFailedMessageView(failedMessage);
    }

    /**
     * Files the failure in the shared store before adding the bubble, so onStart can rebuild it
     * after the fragment is recreated.
     */
    private void addFailedMessageView(FailedMessage failedMessage) {
        if (getAdapter() == null) {
            return;
        }

        failedMessages.addFailedMessage(
                getConversation().getID(), failedMessage);

        FailedMessageView view = getOrCreateMessageView(failedMessage);
        getAdapter().addHeader(view);
        pendingMessages.put(failedMessage, view);
    }

    /**
     * Handles a send response: removes the bubble for a resend, then treats an error or a non-zero
     * status as a failure. The list always ends scrolled to position 0.
     */
    private void handleSendMessageResponse(Command<? extends SendMediaChatMessage.Request, ? extends SendMediaChatMessage.Response> command) {
        setItemAnimationsEnabled(true);

        if (command.getRequest().isResendAttempt()) {
            removeFailedMessageView(command.getRequest().getFailedMessage());
        }

        if (command.hasError()
                || command.getResponse().getStatus() != 0) {
            conversationModel.onSendFailed(command);
            // A blank document ID means a text send and becomes a failed bubble; a send with a
            // document opens the resend screen. A reload follows either way.
            if (TextHelper.isEmpty(command.getRequest().getDocumentID(), true)) {
                retryMediaMessage(command.getRequest());
            } else {
                showResendDialog(command.getRequest());
            }

            loadMessages(false);
        } else {
            // On success, the list reloads only if the model does not yet hold the server's
            // message.
            if (!conversationModel.containsMessage(command.getResponse().getMessage().getKey())) {
                loadMessages(false);
            }
        }

        if (getLayoutManager() != null) {
            getLayoutManager().scrollToPosition(0);
        }
    }

    @Override
    public void onConfirmed(ConfirmationDialog dialog) {
        MessagePriority priority = null;
        String messageText = null;

        // Text and priority come only from a MessageConfirmationDialog. Other confirmations pass
        // nulls.
        if (dialog instanceof MessageConfirmationDialog) {
            messageText = ((MessageConfirmationDialog) dialog).getMessageText();
            priority = ((MessageConfirmationDialog) dialog).getMessagePriority();
        }

        // After the pre-send warning, the conversation warning still runs; after the conversation
        // warning, the message is sent directly.
        if (dialog instanceof PreSendWarningDialog) {
            sendTextMessage(messageText, priority);
        } else if (dialog instanceof ConversationWarningDialog) {
            sendMessage(messageText, false, "", null, priority);
        }
    }

    @Override
    public void onCancelled(ConfirmationDialog dialog) {
    }

    @Override
    public DateFormatter getDateFormatter() {
        return getHaikuApplication().getDateFormatter();
    }

    @Override
    public Bitmap loadThumbnail(String profileId,
                                         ProviderPhotoInfo providerPhotoInfo) {
        // A null profile ID gives no photo. Otherwise the thumbnail comes from photoCache, which
        // is started and stopped with the fragment.
        return
                profileId == null
                        ? null
                        : photoCache.getThumbnail(
                        profileId,
                        getEpicSettings(),
                        providerPhotoInfo);
    }

    @Override
    protected boolean getSupportsRefresh() {
        return true;
    }
}
