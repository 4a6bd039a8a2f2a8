/*
 * Shows the signed-in user's secure chat conversations in a RecyclerView whose rows come from
 * ConversationListModel. A header holds the chat on/off toggle, availability and auto-forwarding,
 * and a footer holds the paging spinner and the conversation count. Lifecycle callbacks drive the
 * work: onStart registers presenters, subscribers and broadcast receivers that onStop removes
 * again. onResume either opens a pending patient, opens a conversation named by a deep link or
 * remembered from a patient hop, or refreshes the list. Full and paged loads go through
 * loadConversations and come back in handleLoadedConversations, which drops any response that is
 * not the latest request, while single rows are refreshed in place by reloadSingleConversation.
 */
package com.brivitra.clinical.securechat.conversationlist;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.brivitra.clinical.securechat.DimenIds;
import com.brivitra.clinical.securechat.DrawableIds;
import com.brivitra.clinical.securechat.LayoutIds;
import com.brivitra.clinical.securechat.MenuIds;
import com.brivitra.clinical.securechat.StringIds;
import com.brivitra.clinical.securechat.ThemeAttrs;
import com.brivitra.clinical.securechat.ViewIds;
import com.brivitra.clinical.securechat.autoforwarding.AutoForwardingHeaderFragment;
import com.brivitra.clinical.securechat.conversation.AvailabilityBanner;
import com.brivitra.clinical.securechat.conversation.ConversationActivity;
import com.brivitra.clinical.securechat.conversation.FailedMessage;
import com.brivitra.clinical.securechat.conversation.FailedMessages;
import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderActivity;
import com.brivitra.clinical.securechat.conversationbuilder.ConversationBuilderLink;
import com.brivitra.clinical.securechat.core.ChatFeaturesAndCapabilityCache;
import com.brivitra.clinical.securechat.core.ChatOffDialogFragment;
import com.brivitra.clinical.securechat.core.ChatPushFilter;
import com.brivitra.clinical.securechat.core.ColorKeys;
import com.brivitra.clinical.securechat.core.imagecache.SecureChatThumbnailCache;
import com.brivitra.clinical.securechat.core.list.ListAdapter;
import com.brivitra.clinical.securechat.core.list.ListAdapterBase;
import com.brivitra.clinical.securechat.core.list.ListItemViewHolder;
import com.brivitra.clinical.securechat.core.list.ViewHolderFactory;
import com.brivitra.clinical.securechat.events.ChatPresenter;
import com.brivitra.clinical.securechat.events.ChatStateListener;
import com.brivitra.clinical.securechat.events.ConversationEventListener;
import com.brivitra.clinical.securechat.messagedetails.SecureChatImagePreviewCache;
import com.brivitra.clinical.securechat.mygroups.MyGroupsActivity;
import com.brivitra.clinical.securechat.services.Conversation;
import com.brivitra.clinical.securechat.services.LoadChatConfiguration;
import com.brivitra.clinical.securechat.services.LoadConversations;
import com.brivitra.clinical.securechat.services.LoadSingleConversation;
import com.brivitra.clinical.securechat.services.ReloadConversations;
import com.brivitra.clinical.securechat.services.ToggleChat;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ExecutionState;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.availability.AvailabilityListener;
import com.brivitra.haiku.android.availability.AvailabilityManager;
import com.brivitra.haiku.android.availability.AvailabilitySubscriber;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import com.brivitra.haiku.android.availability.command.UpdateChatSettings;
import com.brivitra.haiku.android.availability.headerFragment.AvailabilityHeaderFragment;
import com.brivitra.haiku.android.availability.headerFragment.AvailabilityHeaderListener;
import com.brivitra.haiku.android.solberen.PatientNavigator;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.view.ListDividerDecoration;
import com.brivitra.haiku.android.infrastructure.activities.notificationworker.NotificationIndicatorLastCheckedTime;
import com.brivitra.haiku.android.infrastructure.deeplink.DeepLinkHandler;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.notifications.NotificationTracker;
import com.brivitra.haiku.android.profile.autoforwarding.AutoForwardingHelper;
import com.brivitra.haiku.android.profile.command.LoadUserProfile;
import com.brivitra.haiku.android.profile.command.MyProfileInfo;
import com.brivitra.haiku.android.profile.settings.chatsettings.ChatSettingsActivity;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoInfo;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoLoaderService;
import com.brivitra.haiku.android.providerphotos.ProviderPhotoManager;
import com.brivitra.haiku.android.text.ActionReceiver;
import com.brivitra.haiku.android.text.BroadcastRegistrar;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.pushnotifications.PushManager;
import com.brivitra.pushnotifications.services.PushNotification;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.core.graphics.ColorUtils;

import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for chat events, availability, pushes, provider photos, the rename dialog
 * and the availability header, so most public callbacks below are entered from one of those
 * sources.
 */
public class ConversationListFragment extends BaseFragment implements
        ChatStateListener, AvailabilityListener, PushManager.PushListener, ConversationEventListener, ProviderPhotoManager.ManagerHost, ConversationRenameDialog.RenameListener, AvailabilityHeaderListener {
    /**
     * Broadcast action names built from the class's canonical name; a SEND_MESSAGE_ACTION
     * broadcast rebinds visible rows, and a READ_MESSAGE_ACTION broadcast reloads the conversation
     * named by its ConversationId extra.
     */
    public static final String SEND_MESSAGE_ACTION = ConversationListFragment.class.getCanonicalName() + "-SendMessage";
    public static final String READ_MESSAGE_ACTION = ConversationListFragment.class.getCanonicalName() + "-ReadMessage";
    /**
     * Tag under which the chat-off dialog is shown by the toggle's click handler and looked up
     * again by attachChatOffListener.
     */
    private static final String CHAT_OFF_DIALOG_TAG = ConversationListFragment.class.getCanonicalName() + "_ChatOffDialog";
    // UI Variables
    private RecyclerView recyclerView = null;
    private FloatingActionButton composeButton;
    private ImageView settingsIcon;
    private View headerView;
    private View headerSeparator;
    private FrameLayout availabilityContainer;
    private AvailabilityHeaderFragment availabilityHeader;
    private FrameLayout autoForwardContainer;
    private AutoForwardingHeaderFragment autoForwardingHeader;
    private RelativeLayout chatToggleLayout;
    /**
     * Cached in onPrepareOptionsMenu; while it is still null, updateChatMenuItem returns without
     * doing anything.
     */
    private MenuItem groupsMenuItem;
    private TextView emptyText;
    private TextView chatToggleText;
    private View loadingView;
    private TextView errorText;
    private TextView countText;

    // Services and Helpers
    private ChatPresenter chatPresenter = null;
    private ConversationListModel conversationListModel;
    private AvailabilitySubscriber availabilitySubscriber = null;
    private FailedMessages failedMessages;
    /**
     * Read once from the server info in onCreateSecure; when true the compose button, chat toggle,
     * availability and auto-forwarding stay hidden and the read-only banner is shown.
     */
    private boolean isReadOnly;
    private ProviderPhotoManager photoManager;
    /**
     * Set by handleActivityResult so that the onResume following a returning conversation screen
     * skips its own full load; refreshConversations clears it when it consumes it.
     */
    private boolean skipRefresh = false;
    /**
     * Ensures this fragment is added to PushManager at most once and removed only if it was added.
     */
    private boolean pushRegistered = false;
    private BroadcastRegistrar genericReceiver;
    private ActionReceiver sendMessageReceiver;
    private ActionReceiver readMessageReceiver;
    private BroadcastReceiver photoReceiver;
    /**
     * Id of the conversation that was open when a patient was opened from it; saved with the
     * instance state and used once by onResume to reopen that conversation.
     */
    private String lastConvoId = null;
    /**
     * Result data asking to open a patient, stored by handleActivityResult; onResume handles it
     * before anything else.
     */
    private Intent pendingPatientIntent = null;
    /**
     * The most recent LoadConversations command; handleLoadedConversations ignores any other
     * command, so an earlier full or paged load that finishes late cannot overwrite newer data.
     */
    private Command<LoadConversations.Request, LoadConversations.Response> conversationsRequest;
    /**
     * True from the start of a load until the latest response is handled; only paged loads are
     * blocked by it.
     */
    private boolean loadInFlight = false;
    /* Overrides */

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        setTitle(StringIds.secureChatTitle);
        setSubtitle("");
        setHasOptionsMenu(true);
        isReadOnly = getEpicConnection().getServerInfo().isReadOnly();

        // The model is restored from saved state when present, so rows survive recreation;
        // otherwise a fresh empty model is used. The key conversationListController must match the
        // one written in onSaveInstanceStateSecure.
        conversationListModel = null;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("conversationListController")) {
                conversationListModel = (ConversationListModel) savedInstanceState
                        .getSerializable("conversationListController");
            }
            if (savedInstanceState.containsKey("lastConvoId")) {
                lastConvoId = savedInstanceState.getString("lastConvoId");
            }
        }

        if (conversationListModel == null) {
            conversationListModel = new ConversationListModel();
        }

        // Failed messages come from the context's shared objects and are consulted by
        // getFailedMessage and when a loaded page is merged in handleLoadedConversations.
        failedMessages = getEpicContext().sharedObject(FailedMessages.class);
        // Presenter, availability subscriber and photo manager are created once here but are
        // started and stopped in onStart and onStop.
        chatPresenter = new ChatPresenter(getHaikuActivity(), this);
        availabilitySubscriber = new AvailabilitySubscriber(getHaikuActivity(), this);
        photoManager = new ProviderPhotoManager(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setupRecyclerView installs the adapter and header, which setupFooterView
        // then reads back from the RecyclerView, and header inflation assigns the toggle,
        // separator and container fields that later handlers use.
        View view = inflater.inflate(LayoutIds.conversationListFragment, container, false);
        emptyText = (TextView) view.findViewById(ViewIds.emptyListText);
        errorText = (TextView) view.findViewById(ViewIds.errorText);
        setupRecyclerView(view);
        setupComposeButton(view);
        setupFooterView(view);
        setContentView(view);
        // The inflated layout is passed to setContentView, and the view actually returned is the
        // one the base class builds.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatPresenter != null) {
            chatPresenter.unregister();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Push listening is also dropped here as well as in onPause; the pushRegistered flag turns
        // the second call into a no-op.
        unregisterFromPush();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the groups screen but still passes the item to the base class, which decides the
        // return value.
        if (item.getItemId() == ViewIds.myGroupsMenuItem) {
            Intent intent = new Intent(getContext(), MyGroupsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterFromPush();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Caching the item lets updateChatMenuItem show or hide it later, when chat is toggled or
        // a load reports the chat-off state.
        groupsMenuItem = menu.findItem(ViewIds.myGroupsMenuItem);
        updateChatMenuItem(conversationListModel.isChatTurnedOff());
        if (DeviceTypes.isTablet())
        { // avoid displaying menu on the "..." overflow
            groupsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else
        {
            groupsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
    }

    @Override
    protected void onRefresh() {
        // Empties the model before requesting the first page, unlike onRefreshRequested, which
        // keeps the current rows while loading.
        super.onRefresh();
        resetConversations();
        showProgressBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationIndicatorLastCheckedTime.setLastCheckedTimeBasedOnBadges(getEpicSettings());

        // open the patient requested by the conversation screen
        Intent pendingIntent = pendingPatientIntent;
        // A pending patient takes priority: the early return skips deep-link handling, the list
        // refresh and attachChatOffListener for this resume.
        if (pendingIntent != null) {
            openPatientConversation(pendingIntent);
            pendingPatientIntent = null;
            return;
        }
        else {
            // A conversation builder link is consumed by clearing the handler instance before the
            // builder starts, so getConversationIdFromUri below finds no handler and yields no
            // deep-link id.
            final DeepLinkHandler handler = DeepLinkHandler.getInstance();
            if(handler != null) {
                Uri link = handler.getUri();

                // check if we just launched with a conversation builder deep link
                ConversationBuilderLink conversationBuilderLink = new ConversationBuilderLink(link);
                if (conversationBuilderLink.isBuilderLink()) {
                    DeepLinkHandler.setInstance(null);
                    startActivity(ConversationBuilderActivity.createIntentForUri(getActivity(), link));
                }
            }

            // lastConvoId is read through getPendingConversationId before being cleared, so a
            // remembered conversation is reopened only once; a deep-link id wins over it.
            String convoId = getPendingConversationId();
            lastConvoId = null;
            if (convoId != null && !convoId.isEmpty()) {
                // launched from a deep link or returning to the last opened conversation
                openConversationById(convoId);
            }
            else {
                refreshConversations();
            }
        }
        // Reconnects a chat-off dialog that is still showing to this fragment instance.
        attachChatOffListener();
    }

    @Override
    public void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);
        // Both values are read back in onCreateSecure under the same keys.
        outState.putSerializable("conversationListController", conversationListModel);
        outState.putString("lastConvoId", lastConvoId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Everything registered here is undone in onStop, so these registrations are active only
        // while the fragment is started.
        chatPresenter.register();
        availabilitySubscriber.start();
        // Rows already in the model are resubscribed only when there are rows; the user's own
        // subscription needs a ready connection to read the user ID.
        if(conversationListModel.size() > 0) {
            conversationListModel.subscribeAvailability(getEpicSettings(), availabilitySubscriber);
        }
        if (isConnectionReady()) {
            availabilitySubscriber.subscribe(getEpicSettings().getUserID());
        }
        photoManager.bindLoaderService();

        // Receivers are created anew on each start, replacing the ones unregistered in onStop.
        registerReceivers();

        // The toggle acts on the model's current state: when chat is off a tap turns it on with an
        // empty message; when on, the confirmation dialog appears, and turning off happens later
        // through onChatOff, the rename dialog and onConversationRenamed.
        chatToggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conversationListModel.isChatTurnedOff()) {
                    toggleChat(true, "");
                } else {
                    ChatOffDialogFragment chatOffDialog = new ChatOffDialogFragment();
                    chatOffDialog.setArguments(
                            ChatOffDialogFragment.createArguments(
                                    getString(StringIds.chatOffDialogTitle),
                                    getString(StringIds.chatOffDialogMessage),
                                    getString(StringIds.chatOffDialogPositive),
                                    getString(StringIds.chatOffDialogNegative)
                            )
                    );
                    chatOffDialog.setListener(createChatOffListener());
                    chatOffDialog.show(getHaikuActivity().getFragmentManager(), CHAT_OFF_DIALOG_TAG);
                }
                // Runs right after the tap, before any toggle request has finished, so it reflects
                // the chat-off state the model had at that moment.
                updateHeaderVisibility();
            }
        });

        // Both run on every start; loadChatConfigurationIfNeeded returns early once its cache has
        // been filled.
        notifyChatVisible();
        loadChatConfigurationIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reverses onStart: presenter, photo manager and availability subscriber stop, then the
        // four receivers created by registerReceivers are removed.
        chatPresenter.unregister();
        photoManager.unbindLoaderService();
        availabilitySubscriber.stop();

        genericReceiver.unregister(getActivity());
        sendMessageReceiver.unregister(getActivity());
        readMessageReceiver.unregister(getActivity());
        getActivity().unregisterReceiver(photoReceiver);
    }

    /* Public Methods */

    @Override
    public void onConversationRenamed(String newName) {
        // The rename dialog's text becomes the chat-off message sent with ToggleChat, making this
        // the final step of turning chat off.
        toggleChat(false, newName);
    }

    @Override
    @SuppressLint("Range")
    public void onChatSettingsUpdated(AvailabilityHeaderFragment availabilityFragment, Command<UpdateChatSettings.Request, UpdateChatSettings.Response> command) {
        // The snackbar needs the hosting activity; when detached, the update passes silently.
        if(getHaikuActivity() != null) {
            getHaikuActivity().showSnackbar(getString(StringIds.chatSettingsUpdated), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public PushManager.PushSuppression getPushSuppression(PushNotification pushNotification, PushManager.PushListener.PushInfo parsed) {
        // Pushes flagged by the chat filter are kept out of the banner and the notification tray
        if (ChatPushFilter.shouldSuppress(pushNotification)) {
            return PushManager.PushSuppression.SuppressBannerAndTrayNotification;
        } else {
            return PushManager.PushSuppression.SuppressNone;
        }
    }

    @Override
    public Bitmap loadThumbnail(String photoKey, ProviderPhotoInfo info) {
        // Rows ask the fragment for photos, and the fragment forwards the request to the photo
        // manager with the current settings.
        return photoManager.getThumbnail(photoKey, getEpicSettings(), info);
    }

    @Override
    public void onConversationMessage(String conversationId, String message, Date messageDate) {
        // A new message triggers both a first-page load, through onConversationChanged, and an
        // in-place reload of rows already listed, so new conversations and changed ones are both
        // picked up.
        onConversationChanged(conversationId, message, messageDate);
        reloadConversations();
    }

    /**
     * Returns the newest failed message, taken as the last element of the conversation's list;
     * with three failed messages it returns index 2. Returns null when there are none, which also
     * prevents indexing an empty list.
     */
    FailedMessage getFailedMessage(String conversationId) {
        if (!hasFailedMessage(conversationId)) {
            return null;
        }
        List<FailedMessage> failedMessagesForConversation = failedMessages.getFailedMessagesForConversation(conversationId);
        return failedMessagesForConversation.get(failedMessagesForConversation.size() - 1);
    }

    public boolean hasFailedMessage(String conversationId) {
        return failedMessages.hasFailedMessage(conversationId);
    }

    @Override
    public void onConversationUpdated(String conversationId, String preview) {
        // Only conversations already shown are reloaded; an update for a conversation not in the
        // model is ignored.
        if (conversationListModel.getConversationById(conversationId) != null) {
            reloadSingleConversation(conversationId);
        }
    }

    @Override
    public void onConversationChanged(String conversationId, String preview, Date messageDate) {
        // The arguments are unused: any change simply re-requests the first page of the list.
        loadConversations(false);
    }


    @Override
    public void onConversationRead(String conversationId, String preview, Date messageDate) {
        // Read events take the same first-page reload path as changes.
        onConversationChanged(conversationId, preview, messageDate);
    }

    @Override
    public void onAvailabilityChanged(String colorKey, AvailabilityInfo info) {
        // The header follows only the signed-in user, and keys are compared after trimming, so "
        // U1" and "U1 " match. Every key, null included, still reaches the model so that matching
        // rows can update.
        if (colorKey != null) {
            if (isConnectionReady() && colorKey.trim().equals(getEpicConnection().getEpicSettings().getUserID().trim())) {
                availabilityHeader.setAvailability(info);
            }
        }
        conversationListModel.notifyColorKeyChanged(colorKey, info);
    }

    /**
     * Rows disappear as soon as the model is reset and come back only when the new first page
     * arrives.
     */
    public void resetConversations() {
        // clear out conversations
        conversationListModel.resetConversations();
        // get an updated list of conversations
        loadConversations(false);
    }

    /**
     * Needs an attached activity and settings; otherwise nothing happens.
     */
    public void openConversation(Conversation conversation) {
        if (getActivity() == null) {
            return;
        }

        if (getEpicSettings() == null) return;

        // Image preview and thumbnail caches are cleared before every conversation is opened, so
        // the conversation screen starts with both empty.
        getEpicSettings().sharedObject(SecureChatImagePreviewCache.class).clear();
        getEpicSettings().sharedObject(SecureChatThumbnailCache.class).clearCache();

        Intent conversationIntent = ConversationActivity.createIntent(getActivity(), conversation);
        // Request code 1 is what onActivityResult checks to route the result to
        // handleActivityResult.
        startActivityForResult(conversationIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches openConversation's request; 7038 is sent to refreshAfterResult.
        if (requestCode == 1) {
            handleActivityResult(resultCode, data);
        } else if (requestCode == 7038) {
            refreshAfterResult();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.conversationListMenu, menu);
    }

    private void refreshAfterResult()
    {
    }

    @Override
    public void onRefreshRequested() {
        // Unlike onRefresh, the existing rows stay in the model while the first page is
        // re-requested.
        showProgressBar();
        loadConversations(false);
    }

    @Override
    public void onAvailabilityLoaded(AvailabilityHeaderFragment availabilityFragment, AvailabilityInfo availabilityInfo) {
        // Do nothing, just immplemented for the AvailabilityHeaderListener interface
    }

    /* Private methods */
    private boolean isConnectionReady() {
        // True only when both the connection and its settings exist; callers check it before
        // reading the user ID or capabilities.
        if (getEpicConnection() == null) {
            return false;
        }

        return (getEpicConnection().getEpicSettings() == null)  ? false : true;
    }

    private void refreshConversations() {
        // Push listening starts here, which runs from onResume and after a failed
        // openConversationById, and it lasts until onPause or onDestroyView.
        registerWithPushManager();
        // reload existing conversation items in the list
        if (conversationListModel.size() > 0) {
            if (getEpicConnection() != null) {
                if (getEpicConnection().hasCapability(HaikuCapability.SECURE_CHAT_RELOAD_LIST)) {
                    reloadConversations();
                }
            }
        }

        // A refresh right after a conversation screen returns is skipped once, because
        // handleActivityResult has already started the loads it needs.
        if (!skipRefresh) {
            // get an updated list of conversations
            loadConversations(false);
        } else {
            skipRefresh = false;
        }
    }

    /**
     * A deep-link id takes precedence over the remembered lastConvoId; an empty string from either
     * source counts as no id and gives null.
     */
    private String getPendingConversationId() {
        String convoId = getConversationIdFromUri();
        if (convoId != null && !"".equals(convoId)) {
            return convoId;
        }
        String fcmConvoId = getLastConvoId();
        return (fcmConvoId != null && !"".equals(fcmConvoId)) ? fcmConvoId : null;
    }

    private String getConversationIdFromUri() {
        // Reading the link also clears it from the handler, so a conversation link is acted on
        // only once.
        final DeepLinkHandler handler = DeepLinkHandler.getInstance();
        if (handler == null) {
            return null;
        }

        Uri path = handler.getUri();
        handler.clearUri();
        if (path == null) {
            return null;
        }

        // Accepts only paths of the form securechat/conversation/<id>:
        // /securechat/conversation/abc123 gives segments [securechat, conversation, abc123] and
        // returns abc123, while /securechat/groups/abc123 returns null. Extra trailing segments
        // are ignored.
        List<String> segments = path.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }

        if (!segments.get(0).equals("securechat")) {
            return null;
        }

        if (!segments.get(1).equals("conversation")) {
            return null;
        }

        String id = segments.get(2);
        return (id == null || id.isEmpty() ? null : id);
    }

    private String getLastConvoId() {
        return lastConvoId;
    }

    private void setupRecyclerView(View view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The adapter reads its rows from the model and builds a ConversationViewHolder with the
        // same layout for every view type, passing this fragment in both of the holder's listener
        // roles.
        ListAdapterBase listApater = new ListAdapter<Conversation>(layoutManager, conversationListModel, new ViewHolderFactory<Conversation>() {
            @Override
            public ListItemViewHolder<Conversation> createViewHolder(View view, int viewType) {
                return new ConversationViewHolder(view, ConversationListFragment.this, ConversationListFragment.this);
            }

            @Override
            public int getLayoutId(int viewType) {
                return LayoutIds.conversationListItem;
            }
        });
        // createHeaderView also assigns the toggle, separator, container and header-fragment
        // fields that later handlers rely on; it returns null when no inflater is available.
        headerView = createHeaderView();
        listApater.addHeaderView(headerView);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.conversationList);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), DrawableIds.listDivider, getResources().getDimensionPixelSize(DimenIds.dividerStartInset), getResources().getDimensionPixelSize(DimenIds.dividerEndInset)));
        recyclerView.setAdapter(listApater);
        recyclerView.setLayoutManager(layoutManager);
        //Sets item animator to not focus on change but on add and delete
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // Paging: after each scroll the model decides from the last visible position whether more
        // rows are needed, and loadConversations(true) is ignored while another load is in flight,
        // so fast scrolling does not stack requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (conversationListModel.shouldLoadMore(layoutManager.findLastVisibleItemPosition())) {
                    loadConversations(true);
                }
            }
        });
    }

    private View createHeaderView() {
        LayoutInflater inflater = getLayoutInflater();
        if (inflater == null) {
            return null;
        }

        View view = inflater.inflate(LayoutIds.conversationListHeader, null);

        chatToggleText = (TextView) view.findViewById(ViewIds.chatToggleText);
        chatToggleLayout = (RelativeLayout) view.findViewById(ViewIds.chatToggleLayout);
        headerSeparator = view.findViewById(ViewIds.headerSeparator);

        availabilityContainer = (FrameLayout) view.findViewById(ViewIds.availabilityContainer);
        availabilityContainer.setVisibility(View.GONE);
        // The header fragments are looked up by id in the child fragment manager, not inside the
        // inflated header view.
        availabilityHeader = (AvailabilityHeaderFragment) getChildFragmentManager().findFragmentById(ViewIds.availabilityHeaderFragment);

        autoForwardContainer = (FrameLayout) view.findViewById(ViewIds.autoForwardContainer);
        autoForwardingHeader = (AutoForwardingHeaderFragment) getChildFragmentManager().findFragmentById(ViewIds.autoForwardingHeaderFragment);

        settingsIcon = (ImageView) view.findViewById(ViewIds.chatSettingsIcon);
        // Apply tint to the settings icon background
        ColorUtils.applyTint(settingsIcon.getBackground(), getContext(), ThemeAttrs.settingsIconTint);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent routeIntent = ChatSettingsActivity.createIntent(getContext(), true, true);
                startActivity(routeIntent);
            }
        });

        // Availability stays hidden unless it is enabled for this user
        if (!AvailabilityManager.isAvailabilityEnabled(getEpicSettings())) {
            availabilityContainer.setVisibility(View.GONE);
        }

        // Auto-forwarding stays hidden until the profile info is loaded
        autoForwardContainer.setVisibility(View.GONE);

        // The read-only banner is part of the header and is switched on only here.
        if (isReadOnly) {
            View readOnlyLayout = view.findViewById(ViewIds.readOnlyBanner);
            readOnlyLayout.setVisibility(View.VISIBLE);
        }
        // At this point both containers are hidden, so the separator starts hidden unless chat is
        // already marked off, which also hides it.
        updateHeaderVisibility();

        return view;
    }

    private void setupFooterView(View view) {
        // Must run after setupRecyclerView, since the adapter is read back from the RecyclerView;
        // the loading indicator and count text live in this footer.
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View footerView = inflater.inflate(LayoutIds.listFooter, null);

        loadingView = footerView.findViewById(ViewIds.loadingIndicator);
        countText = (TextView) footerView.findViewById(ViewIds.countText);
        ListAdapter listAdapter = (ListAdapter) recyclerView.getAdapter();
        listAdapter.addFooterView(footerView);
    }

    private void setupComposeButton(View view) {
        composeButton = (FloatingActionButton) view.findViewById(ViewIds.composeButton);
        // The button colour comes from a theme attribute and is applied as a background tint list.
        composeButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.getColor(getContext(), ThemeAttrs.composeButtonColor)));
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the availability banner is visible, composing is blocked with a toast
                // instead of opening the conversation builder.
                if (AvailabilityBanner.isBannerVisible(getEpicSettings())) {
                    Toast.makeText(getContext(), getContext().getString(StringIds.composeUnavailableMessage), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = ConversationBuilderActivity.createIntent(getActivity(), null, null);
                    startActivity(intent);
                }
            }
        });
        if (isReadOnly) {
            composeButton.setVisibility(View.GONE);
        }
    }

    private void registerReceivers() {
        // Any broadcast the registrar delivers rebinds the visible rows and refreshes the header
        // fragments from saved settings.
        genericReceiver = new BroadcastRegistrar(new ActionReceiver.Listener() {
            @Override
            public void onActionReceived(Intent intent) {
                updateVisibleItems();
            }
        });
        genericReceiver.register(getActivity());

        sendMessageReceiver = new ActionReceiver(new ActionReceiver.Listener() {
            @Override
            public void onActionReceived(Intent intent) {
                updateVisibleItems();
            }
        }) {
            @Override
            protected String getAction() {
                return SEND_MESSAGE_ACTION;
            }
        };
        sendMessageReceiver.register(getActivity());

        readMessageReceiver = new ActionReceiver(new ActionReceiver.Listener() {
            @Override
            public void onActionReceived(Intent intent) {
                // A missing ConversationId extra leaves the id null, which
                // reloadSingleConversation turns into a first-page load.
                String senderId = null;
                if (intent.hasExtra("ConversationId")) {
                    senderId = intent.getStringExtra("ConversationId");
                }
                reloadSingleConversation(senderId);
            }
        }) {
            @Override
            protected String getAction() {
                return READ_MESSAGE_ACTION;
            }
        };
        readMessageReceiver.register(getActivity());

        // The photo receiver is registered last and removed in onStop along with the other three.
        registerPhotoReceiver();
    }

    private void openConversationById(final String conversationId) {
        if (conversationId == null) return;
        if (conversationId.isEmpty()) return;
        Command<LoadSingleConversation.Request, LoadSingleConversation.Response> command = createLoadSingleRequest(conversationId);
        command.beginExecuteWithDelegate(this, new ResponseDelegate<LoadSingleConversation.Request, LoadSingleConversation.Response>() {
            @Override
            public void commandDidFinish(CallContext context, Command<? extends LoadSingleConversation.Request, ? extends LoadSingleConversation.Response> command) {
                // A null command, an error or any non-zero status counts as failure; status 4
                // still opens a stub conversation holding only the requested id, and any other
                // failure falls back to refreshing the list.
                if (command == null || command.hasError() || command.getResponse().getStatus() != 0) {
                    if (command != null && command.getResponse() != null && command.getResponse().getStatus() == 4) {
                        // the conversation can't be loaded, so create one with only its id so that we can navigate to it
                        Conversation convo = new Conversation();
                        convo.setID(command.getRequest().getConversationID());
                        openConversation(convo);
                    } else {
                        refreshConversations();
                    }
                } else {
                    Conversation convo = command.getResponse().getConversation();
                    openConversation(convo);
                }
            }
        });
    }

    private ChatOffDialogFragment.Listener createChatOffListener() {
        return new ChatOffDialogFragment.Listener() {
            @Override
            public void onChatOff(ChatOffDialogFragment dialog) {
                // The rename dialog is shown only while a fragment manager exists; it targets this
                // fragment so that its result reaches onConversationRenamed.
                if (getFragmentManager() == null) return;

                ConversationRenameDialog conversationRename = ConversationRenameDialog.newInstance();
                conversationRename.setTargetFragment(ConversationListFragment.this, 0);
                conversationRename.show(getFragmentManager(), "ChatOffMessageDialogFragment");
            }

            @Override
            public void onChatOn(ChatOffDialogFragment dialog) {
                // Do Nothing
            }
        };
    }

    private Command<LoadSingleConversation.Request, LoadSingleConversation.Response> createLoadSingleRequest(String conversationId) {
        // Shared by openConversationById and reloadSingleConversation, so both build the
        // LoadSingleConversation request the same way.
        return new Command<>(getEpicConnection(), "Epic.Mobile.SecureChat.LoadSingleConversation", new LoadSingleConversation.Request(conversationId), LoadSingleConversation.Response.class);
    }

    private void handleActivityResult(int resultCode, Intent data) {
        // Set before any branch, so the following onResume skips its list refresh; in the
        // pending-patient branch that onResume returns early, and the flag waits for the next
        // refreshConversations.
        skipRefresh = true;
        // Result code 1000 stores the data as a pending patient request for onResume, and 1
        // scrolls to the top and resets the list. Any other code starts a first-page load plus a
        // reload of the conversation passed back in the data.
        switch (resultCode) {
            default:
                Conversation conversation = null;
                if (data != null && data.hasExtra(Conversation.ARG_CONVERSATION)) {
                    conversation = (Conversation) data.getSerializableExtra(Conversation.ARG_CONVERSATION);
                }
                // check for new conversations
                loadConversations(false);
                // check for new messages in this conversation
                if (conversation != null) {
                    reloadSingleConversation(conversation.getID());
                }
                break;
            case 1000:
                pendingPatientIntent = data;
                break;
            case 1:
                scrollToTop();
                resetConversations();
                break;
        }
        // Runs for every result code, rebinding visible rows and header fragments from saved
        // settings.
        updateVisibleItems();
    }

    private void onPhotoLoaded(Intent intent) {
        // Photo broadcasts that arrive while no adapter is attached are ignored.
        if (null == recyclerView.getAdapter()) {
            return;
        }
        // The photo key from the broadcast is turned into a color key, and the model redraws the
        // rows that use it.
        if (intent.getAction().equals(ProviderPhotoLoaderService.PHOTO_LOADED_ACTION)) {
            String colorKey = intent.getStringExtra(ProviderPhotoLoaderService.ID_EXTRA);
            conversationListModel.notifyItemsForColorKey(ColorKeys.fromProjectedKey(colorKey));
        }
    }

    private void openPatientConversation(Intent intent) {
        if (getHaikuActivity() == null) {
            return;
        }
        if (intent == null) return;
        if (!intent.hasExtra("PatientID_Key")) { return; }

        Patient openPatientData = (Patient) intent.getSerializableExtra("PatientID_Key");

        // The navigation bundle is built for an OpenPatient request with SecureChat as the source.
        NavigationEntry request = new NavigationEntry(MenuEntry.MenuEntryKind.OpenPatient);
        Bundle bundle = PatientNavigator.openPatientBundle(openPatientData, null, true, OpenPatientSource.SecureChat);
        Conversation conversation = (Conversation) intent.getSerializableExtra(Conversation.ARG_CONVERSATION);
        if (conversation != null) {
            // Pass the conversation along with the patient and remember its id
            bundle.putSerializable(Conversation.ARG_CONVERSATION, conversation);
            if (getSecureArguments() == null) {
                setSecureArguments(new Bundle());
            }
            // On the next onResume, getPendingConversationId returns this id, so the list reopens
            // the conversation after the patient hop.
            lastConvoId = conversation.getID();
        }
        getHaikuActivity().navigateWithBundle(request, false, bundle);
    }

    @ServiceName(name = "Epic.Mobile.SecureChat.LoadConversations")
    private void handleLoadedConversations(Command<LoadConversations.Request, LoadConversations.Response> command) {
        if (getActivity() == null) {
            return;
        }

        if (command != this.conversationsRequest) {
            return;
        }

        this.conversationsRequest = null;
        // The footer spinner and loadInFlight are cleared before the success check, so a failed
        // load still lets paging try again.
        loadingView.setVisibility(View.GONE);
        loadInFlight = false;

        if (command.getState() != ExecutionState.Succeeded) {
            showError(command.getError());
            return;
        }
        // The chat-off state can change with this response, so update the menu
        updateChatMenuItem(command.getResponse().getUserHasChatTurnedOff());

        // A user-not-local status shows the server's error text and hides every header control
        // plus compose; the model is not updated from this response.
        if(command.getResponse().getStatus() == LoadConversations.Response.USER_NOT_LOCAL_STATUS_CODE) {
            errorText.setText(command.getResponse().getErrorMessage());
            errorText.setVisibility(View.VISIBLE);
            chatToggleLayout.setVisibility(View.GONE);
            availabilityContainer.setVisibility(View.GONE);
            autoForwardContainer.setVisibility(View.GONE);
            headerSeparator.setVisibility(View.GONE);
            composeButton.setVisibility(View.GONE);
        }
        else {
            errorText.setVisibility(View.GONE);
            // Toggle row states: read-only hides it; chat off shows turn-on and hides compose;
            // chat on with permission to turn it off shows turn-off and compose; otherwise only
            // the toggle is hidden and compose keeps its visibility.
            if (isReadOnly) {
                chatToggleLayout.setVisibility(View.GONE);
            } else if (command.getResponse().getUserHasChatTurnedOff()){
                chatToggleLayout.setVisibility(View.VISIBLE);
                chatToggleText.setText(StringIds.chatToggleTurnOn);
                composeButton.setVisibility(View.GONE);
            }
            else if(command.getResponse().getCanTurnOffChat()){
                chatToggleText.setText(StringIds.chatToggleTurnOff);
                chatToggleLayout.setVisibility(View.VISIBLE);
                composeButton.setVisibility(View.VISIBLE);
            } else {
                chatToggleLayout.setVisibility(View.GONE);
            }

            // The model merges the response first, so the empty text and count below reflect the
            // updated rows.
            conversationListModel.onLoaded(command, failedMessages, getEpicSettings(), availabilitySubscriber);

            if (conversationListModel.size() == 0) {
                if (conversationListModel.isChatTurnedOff()) {
                    emptyText.setText(getString(StringIds.emptyListChatOff));
                } else {
                    emptyText.setText(getString(StringIds.emptyListNoConversations));
                }
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }

            // Count: hidden for a collapsed or empty list; a size of 1 uses the
            // single-conversation string, and a size of 5 fills the format string with 5.
            if (conversationListModel.isListCollapsed() || conversationListModel.size() <= 0) {
                countText.setVisibility(View.GONE);
            } else {
                if (conversationListModel.size() == 1) {
                    countText.setText(StringIds.conversationCountSingle);
                } else {
                    countText.setText(String.format(getString(StringIds.conversationCountFormat), conversationListModel.size()));
                }
                countText.setVisibility(View.VISIBLE);
            }

            // Both headers are refreshed from the same profile info, and each call re-evaluates
            // the separator.
            updateAvailability(command.getResponse().getMyProfileInfo());
            updateAutoForwarding(command.getResponse().getMyProfileInfo());
        }
        // Reached on success and on the user-not-local path; failures return earlier after
        // showError.
        showProgressBar();
        showContent();
    }

    @ServiceName(name = "Epic.Mobile.SecureChat.ReloadConversations")
    private void handleReloadedConversations(Command<ReloadConversations.Request, ReloadConversations.Response> command) {
        if (command.getState() != ExecutionState.Succeeded) {
            showError(command.getError());
            return;
        }

        conversationListModel.onReloaded(command, getEpicSettings());
    }

    private void reloadConversations() {
        if (getEpicConnection() != null) {
            if (getEpicConnection().isConnectionAuthenticated()) {
                // The model builds the request from its current rows; nothing is sent without an
                // authenticated connection.
                Command<ReloadConversations.Request, ReloadConversations.Response> command = conversationListModel.buildReloadRequest(getEpicConnection());
                command.beginExecuteWithEvents(this);
            }
        }
    }

    private void reloadSingleConversation(String conversationId) {
        if (getEpicConnection() != null) {
            if (getEpicConnection().isConnectionAuthenticated()) {
                if (conversationId == null) {
                    // fall back to loading the conversation list
                    loadConversations(false);
                    return;
                }
                Command<LoadSingleConversation.Request, LoadSingleConversation.Response> command = createLoadSingleRequest(conversationId);
                // The callback receives the fragment as a parameter and works through it instead
                // of through the enclosing instance.
                command.beginExecute(this, new ServiceCallback<LoadSingleConversation.Request, LoadSingleConversation.Response, ConversationListFragment>() {
                    @Override
                    public void didFinish(ConversationListFragment fragment, Command<LoadSingleConversation.Request, LoadSingleConversation.Response> command) {
                        if (command == null) {return; }
                        if (command.hasError()) {return; }
                        if (command.getResponse() == null) {return; }
                        if (fragment == null) {return; }
                        final Conversation reloadedConvo = command.getResponse().getConversation();
                        if (reloadedConvo == null) {return; }
                        if (fragment.conversationListModel == null) {return; }
                        // Fields are copied onto the model's existing conversation object rather
                        // than replacing it, so fields not listed keep their values, and only that
                        // row is redrawn through its index.
                        int convoIndex = fragment.conversationListModel.indexOfConversation(reloadedConvo);
                        Conversation oldConvo = fragment.conversationListModel.getConversationAt(convoIndex);
                        // Stops when the model has no conversation at the index that was found.
                        if (oldConvo == null) {return; }
                        oldConvo.setUnreadCount(reloadedConvo.getUnreadCount());
                        oldConvo.setTitle(reloadedConvo.getTitle());
                        oldConvo.setColorKey(reloadedConvo.getColorKey());
                        oldConvo.setInitials(reloadedConvo.getInitials());
                        oldConvo.setPreview(reloadedConvo.getPreview());
                        oldConvo.setReadReceiptCount(reloadedConvo.getReadReceiptCount());
                        oldConvo.setSeenByAll(reloadedConvo.getSeenByAll());
                        oldConvo.setLastUnreadImportantMessageInstant(reloadedConvo.getLastUnreadImportantMessageInstant());
                        oldConvo.setLastUnreadImportantMessagePriority(reloadedConvo.getLastUnreadImportantMessagePriority());
                        if (fragment.conversationListModel.getAdapter() == null) {return; }
                        fragment.conversationListModel.getAdapter().notifyListItemChanged(convoIndex);
                    }
                });
            }
        }
    }

    private void scrollToTop() {
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Jumps straight to the first adapter position with no offset and no smooth scroll.
        lm.scrollToPositionWithOffset(0, 0);
    }

    private void registerPhotoReceiver() {
        photoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPhotoLoaded(intent);
            }
        };
        // Each broadcast matching the photo loader's filter is passed to onPhotoLoaded.
        ActionReceiver.register(getContext(), photoReceiver, ProviderPhotoLoaderService.createIntentFilter());
    }

    private void registerWithPushManager() {
        if (!pushRegistered) {
            pushRegistered = true;
            PushManager.getInstance().addListener(this);
        }
    }

    /**
     * A status of true turns chat on, and false turns it off with message as the chat-off text.
     * The request is sent, then onRefresh at once clears the list and shows progress;
     * onToggleChatFinished shows content again when the response arrives.
     */
    private void toggleChat(boolean status, String message) {
        ToggleChat.Request request = new ToggleChat.Request();
        request.setChatOn(status);
        request.setChatOffMessage(message);

        Command<ToggleChat.Request, ToggleChat.Response> command = new Command<>(getEpicConnection(),
                "Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat", request, ToggleChat.Response.class);

        command.beginExecuteWithEvents(this);
        onRefresh();

    }

    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration")
    private void onChatConfigurationLoaded(
            Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> command)
    {
        // Stores the result in the shared cache, which loadChatConfigurationIfNeeded checks on
        // later starts.
        ChatFeaturesAndCapabilityCache.setData(getEpicSettings(), command);
    }

    @ServiceName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat")
    private void onToggleChatFinished(Command<ToggleChat.Request, ToggleChat.Response> command) {
        // Content is shown first, so the progress started by onRefresh ends even when the toggle
        // fails.
        showContent();
        if (command.getState() != ExecutionState.Succeeded) {
            showError(command.getError());
            return;
        }
        // The model's chat-off flag follows the request that was sent, not a value from the
        // response; turning chat on also requests the first page again.
        conversationListModel.setChatTurnedOff(!command.getRequest().getChatOn());
        if (command.getRequest().getChatOn()) {
            chatToggleText.setText(StringIds.chatToggleTurnOff);
            emptyText.setText(getString(StringIds.emptyListNoConversations));
            loadConversations(false);
            composeButton.setVisibility(View.VISIBLE);
        } else {
            chatToggleText.setText(StringIds.chatToggleTurnOn);
            emptyText.setText(getString(StringIds.emptyListChatOff));
            composeButton.setVisibility(View.GONE);
        }
        // Hides or shows the groups menu item based on by 1) if chatoff is enabled
        // 2) If it's a read only org or not if read only check for SRO capability
        updateChatMenuItem(!command.getRequest().getChatOn());
    }

    /* Utility Methods */

    private void updateChatMenuItem(boolean chatOff) {
        if (groupsMenuItem == null) {
            return;
        }

        if (!isConnectionReady()) {
            return;
        }

        // Visible only with the groups capability, chat on, and either a server that is not
        // read-only or the read-only groups capability; a read-only server without that second
        // capability hides the item even with chat on.
        boolean isVisible = getEpicSettings().hasCapability(HaikuCapability.UC_OPT_IN_GROUPS) && !chatOff && (!isReadOnly || getEpicSettings().hasCapability(HaikuCapability.UC_OPT_IN_GROUPS_SRO));
        groupsMenuItem.setVisible(isVisible);
    }

    private void loadChatConfigurationIfNeeded()
    {
        if (ChatFeaturesAndCapabilityCache.dataHasBeenLoaded(getEpicSettings())) return;
        Command<LoadChatConfiguration.Request, LoadChatConfiguration.Response> command =
                ChatFeaturesAndCapabilityCache.getLoadCommand(getEpicConnection());
        // If Command exists
        if (command != null) {
            command.beginExecuteWithEvents(this);
        }
    }

    private void loadConversations(boolean moreItems) {
        if (getEpicConnection() != null) {
            if (getEpicConnection().isConnectionAuthenticated()) {

                // Paged loads are dropped while a load is in flight, but a full load always goes
                // out and, by replacing conversationsRequest, makes any earlier response ignored.
                if (moreItems && loadInFlight) {
                    return;
                }
                loadInFlight = true;

                // The model decides from moreItems whether the request asks for the first page or
                // the next one.
                Command<LoadConversations.Request, LoadConversations.Response> command = conversationListModel.buildLoadRequest(getEpicConnection(), moreItems);
                command.beginExecuteWithEvents(this);
                conversationsRequest = command;
                if(moreItems) {
                    // The footer spinner appears only for paged loads and is hidden when the
                    // latest response is handled.
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void unregisterFromPush() {
        if (pushRegistered) {
            pushRegistered = false;
            PushManager.getInstance().removeListener(this);
        }
    }

    private void updateAutoForwarding(MyProfileInfo myProfileInfo) {
        // Shown only with profile info, a server that is not read-only and an active auto-forward;
        // the info is saved to settings so that updateVisibleItems can restore the header later.
        if (myProfileInfo != null && !isReadOnly && AutoForwardingHelper.isActive(myProfileInfo.getAutoForwardInfo())) {
            LoadUserProfile.AutoForwardInfo info = myProfileInfo.getAutoForwardInfo();
            if (getEpicSettings() != null) {
                AutoForwardingHelper.saveAutoForwardInfo(info, getEpicSettings());
            }
            autoForwardContainer.setVisibility(View.VISIBLE);
            autoForwardingHeader.setAutoForwardInfo(info);
        } else {
            autoForwardContainer.setVisibility(View.GONE);
        }
        updateHeaderVisibility();
    }

    private void updateAvailability(MyProfileInfo myProfileInfo) {
        // Availability is saved under the user's ID for the same reason and then shown; without
        // profile info, on a read-only server, or when availability is disabled for this user (the
        // profile info holds none), the container is hidden.
        if (myProfileInfo != null && !isReadOnly && myProfileInfo.getAvailabilityInfo() != null) {
            AvailabilityInfo availabilityInfo = myProfileInfo.getAvailabilityInfo();
            if (getEpicSettings() != null) {
                AvailabilityManager.saveAvailability(getEpicSettings().getUserID(), availabilityInfo, getEpicSettings());
            }
            availabilityContainer.setVisibility(View.VISIBLE);
            availabilityHeader.setAvailability(availabilityInfo);
        }
        else {
            availabilityContainer.setVisibility(View.GONE);
        }
        updateHeaderVisibility();
    }

    private void attachChatOffListener() {
        if (getHaikuActivity() == null) {return;}
        // A dialog still shown under the tag, for example after the fragment is recreated, gets a
        // listener created by this instance, so the user's choice reaches this fragment.
        ChatOffDialogFragment chatOffDialog = (ChatOffDialogFragment) getHaikuActivity().getFragmentManager().findFragmentByTag(CHAT_OFF_DIALOG_TAG);
        if (chatOffDialog != null) {
            chatOffDialog.setListener(createChatOffListener());
        }
    }

    private void updateHeaderVisibility() {
        // The separator shows only when chat is on and at least one of the two containers is
        // visible; with chat on, availability visible and auto-forward gone, it is shown.
        if (conversationListModel.isChatTurnedOff()) {
            headerSeparator.setVisibility(View.GONE);
        } else {
            if ((autoForwardContainer.getVisibility() == View.GONE) && (availabilityContainer.getVisibility() == View.GONE)) {
                headerSeparator.setVisibility(View.GONE);
            } else {
                headerSeparator.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateVisibleItems() {
        if(recyclerView == null) {return;}

        if (availabilityHeader != null) {
            // Headers are refreshed from the values saved by updateAvailability and
            // updateAutoForwarding, not from a new request.
            availabilityHeader.setAvailability(AvailabilityManager.loadAvailability(getEpicSettings()));
        }
        if (autoForwardingHeader != null) {
            LoadUserProfile.AutoForwardInfo info = AutoForwardingHelper.loadAutoForwardInfo(getEpicSettings());
            // The auto-forward container is hidden when the header reports no active forward, but
            // it is never shown from here.
            boolean autoForwardingEnabled = autoForwardingHeader.setAutoForwardInfo(info);
            if (!autoForwardingEnabled) {
                autoForwardContainer.setVisibility(View.GONE);
            }
        }

        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only rows between the first and last visible positions are rebound, and the view type
        // check skips header and footer positions.
        for (int i = lm.findFirstVisibleItemPosition(); i <= lm.findLastVisibleItemPosition(); i++) {
            // view type 0 is a conversation row
            if (recyclerView.getAdapter().getItemViewType(i) == 0) {
                recyclerView.getAdapter().notifyItemChanged(i);
            }
        }
    }

    private void notifyChatVisible() {
        // Passes the header view and the environment GUID to NotificationTracker on every start.
        NotificationTracker.update(getHaikuActivity(), headerView, getEnvironmentGuid());
    }

}
