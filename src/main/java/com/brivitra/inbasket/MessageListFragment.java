/*
 * Shows one in-basket folder's messages as a paged RecyclerView, loading batches either through an
 * offset-based list service or a legacy service paged by last message identifier, chosen from the
 * message type and server info. loadMessages starts a request; the two response handlers reset the
 * list on a first load, append to the shared folder, update paging state, subtitle, empty view and
 * banner, then push settings into the adapter. Swiping a row defers it: the row is removed
 * locally, a status change is sent, and the result shows an undo snackbar or a retry/undo dialog.
 * Paging, banner and refresh flags survive configuration changes; onResume and onPause attach and
 * detach the adapter, scroll listener and in-flight request.
 */
package com.brivitra.inbasket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.android.CommonStrings;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.view.LoadingFooterAdapter;
import com.brivitra.haiku.android.infrastructure.view.SwipeToDismissCallback;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.inbasket.cosign.CosignClinicOrdersLegacyMessageListResponse;
import com.brivitra.inbasket.cosign.CosignClinicOrdersMessage;
import com.brivitra.inbasket.cosign.HIMSystemConfig;
import com.brivitra.inbasket.folders.MessageTypeInfo;
import com.brivitra.inbasket.folders.MessageType2;
import com.brivitra.inbasket.ibcommand.composeactions.IBComposeActivity;
import com.brivitra.inbasket.model.ChangeMessageStatus;
import com.brivitra.inbasket.model.IBBanner;
import com.brivitra.inbasket.model.LoadLegacyIBMessageList;
import com.brivitra.inbasket.model.LoadMessageList;
import com.brivitra.inbasket.model.MessageItem;
import com.brivitra.inbasket.results.ResultsLegacyMessageListResponse;
import com.brivitra.inbasket.results.ResultsMessage;
import com.brivitra.inbasket.results.resultnote.model.LoadResultNoteSystemConfig;
import com.brivitra.util.EpochDateUtils;
import com.google.android.material.snackbar.Snackbar;

import app.messages.LegacyServerCommand;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A {@link androidx.fragment.app.Fragment} that represents an in-basket folder's message list.
 */
public class MessageListFragment<MessageSummary extends MessageItem> extends BaseFragment
        implements BackPressHandler, MessageListAdapter.Listener {

    /**
     * Attached only to the load-error snackbar in showLoadError; when the user swipes that
     * snackbar away while the end of the list is on screen, loading is retried so paging does not
     * stall behind a dismissed error.
     */
    private final Snackbar.Callback snackbarCallback = new Snackbar.Callback() {
        @Override
        public void onDismissed(Snackbar snackbar, int event) {
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getLayoutManager() != null) {
                MessageListAdapterWrapper adapter = (MessageListAdapterWrapper) recyclerView.getAdapter();
                // Only a swipe dismissal retries; tapping Retry already calls loadMessages itself,
                // and dismissUndoSnackbar's programmatic dismiss must not start a second load.
                if (event == DISMISS_EVENT_SWIPE && adapter.isLastItemVisible((LinearLayoutManager) recyclerView.getLayoutManager())) {
                    loadMessages();
                }
            }
        }
    };

    /**
     * Pages on downward scrolls only (dy > 0); shouldLoadMore keeps repeated scroll events from
     * starting overlapping requests while one is in flight.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && shouldLoadMore()) {
                loadMessages();
            }
        }
    };

    /**
     * Set in onAttach to a weak forwarder around the host activity and cleared in onDetach.
     */
    private MessageListListener listener;
    /**
     * The folder looked up by request type in onActivityCreated; the adapter is built over this
     * folder's message list, so clearing, adding or removing through the folder followed by a
     * notify call is what updates the rows.
     */
    private MessageFolder inBasket;
    private InBasketResponse inBasketHolder;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MessageListAdapterWrapper adapter;
    private TextView emptyMessageView;
    private IBMessageListWarningDisplayBannerView warningBanner;
    /**
     * The undo or undefer-retry snackbar; both its action and its dismiss callback null this
     * field, so non-null means one is on screen.
     */
    private Snackbar messageSnackbar;
    /**
     * The load-failure snackbar from showLoadError, dismissed and cleared whenever a new load
     * starts.
     */
    private Snackbar errorSnackbar;

    /** True if the view represented by this controller is busy loading message information. */
    private boolean loading = false;
    /**
     * True if there are additional messages to be loaded.
     */
    private boolean hasMoreMessages;
    /** The offset to request the next batch of messages from. */
    private int messageOffset;

    /**
      * The request object from any active operation, used to support cancellation.
      */
    private Command<?, ?> activeRequest;

    /**
     * Restored from saved state, then overwritten by folder or response settings after each load
     * and passed to the adapter.
     */
    private boolean showOverdue;
    private boolean responsibilityEnabled;

    /**
     * Paging cursor for the legacy service; refreshList resets it and each legacy summary row
     * replaces it.
     */
    private String legacyLastMessageId = "";
    /**
     * Focus target taken from the arguments only on first creation; refreshSubtitleAndContent
     * hands it to the listener once and then clears it.
     */
    private String targetMessageId;
    private String targetMembership;
    /**
     * True after a focus request was handed to the listener; buildSubtitle returns null while it
     * is set, and onResume clears it.
     */
    private boolean awaitingTargetScroll = false;

    /** True if a deferral emptied the list and still needs to be resolved after the next load. */
    private boolean deferPending;

    /**
     * Becomes false for good once the user dismisses the banner, and is saved so a recreated
     * fragment keeps it hidden.
     */
    private boolean shouldShowBanner;
    /**
     * Set by the weak forwarder after any event reaches the host; the next onResume then does a
     * full refresh instead of resuming paging.
     */
    private boolean clearOnResume = false;

    /** The banner currently shown, persisted across configuration changes. */
    private IBBanner banner;

    /**
     * Inflated in onCreateView and handed to the wrapper adapter as its loading footer row.
     */
    private View footerView;

    /** The swipe helper currently attached to the list, if any. */
    private ItemTouchHelper swipeToDismissHelper;

    /**
     * The parent (a parent fragment or the activity) must implement MessageListListener, otherwise
     * an IllegalStateException naming both types is thrown. Only a weak reference to it is kept, and forwarding through the
     * wrapper also marks the list for refresh on resume.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        MessageListListener targetListener = ActivityServiceLocator.findCallback(this, MessageListListener.class);
        if (targetListener == null) {
            throw new IllegalStateException(
                    String.format("The parent of %s must implement %s.", getClass().getName(),
                            MessageListListener.class.getName()));
        }

        listener = new WeakListenerForwarder(targetListener);
    }

    @Override public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Shows the banner only if the user has not dismissed one, the banner exists and its message
     * is non-empty; otherwise the banner view is left as it was. The shown banner is remembered so
     * onSaveInstanceState can persist it, and dismissing it hides the view and blocks further
     * banners for this fragment.
     */
    private void showBanner(IBBanner banner) {
        if (shouldShowBanner && banner != null && !TextUtils.isEmpty(banner.getMessage())) {
            if (!shouldShowBanner) {
                return;
            }
            warningBanner.setVisibility(View.VISIBLE);
            warningBanner.show(null, banner.getMessage(), getString(R.string.ib_banner_dismiss), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningBanner.setVisibility(View.GONE);
                    shouldShowBanner = false;
                }
            });
            this.banner = banner;
        }
    }

    /**
     * Builds the arguments read by onCreate and getRequestType. The focus target is stored only
     * when both identifier and membership are non-empty, so onCreate's containsKey check always
     * finds both or neither.
     */
    public static Bundle newArguments(String requestType, boolean responsibilityEnabled, boolean showOverdue,
            String targetMessageId, String targetMembership) {
        Bundle bundle = new Bundle();
        bundle.putString("RequestType", requestType);
        bundle.putBoolean("RespEnabled", responsibilityEnabled);
        bundle.putBoolean("dispOverdue", showOverdue);
        if (!TextUtils.isEmpty(targetMessageId) && !TextUtils.isEmpty(targetMembership)) {
            bundle.putString("TargetMessageID", targetMessageId);
            bundle.putString("TargetMembership", targetMembership);
        }
        return bundle;
    }

    /**
     * On first creation reads the focus target and responsibility flag, defaulting to true when
     * absent; on recreation restores the keys written by onSaveInstanceState. Title and subtitle
     * are supplied as lazy values, so they read inBasket at display time and need it to be set by
     * then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            if (getArguments() != null) {
                if (getArguments().containsKey("TargetMessageID")) {
                    targetMessageId = getArguments().getString("TargetMessageID");
                    targetMembership = getArguments().getString("TargetMembership");
                }
                responsibilityEnabled = getArguments().getBoolean("RespEnabled", true);
            }
            // A new fragment hides the loading footer until the first response says more messages
            // exist.
            hasMoreMessages = false;
            shouldShowBanner = true;
        } else {
            showOverdue = savedInstanceState.getBoolean("dispOverdue");
            responsibilityEnabled = savedInstanceState.getBoolean("RespEnabled");
            messageOffset = savedInstanceState.getInt("messageOffset");
            legacyLastMessageId = savedInstanceState.getString("legacyLastMessageIdentifier");
            hasMoreMessages = savedInstanceState.getBoolean("HasMoreToLoad", false);
            clearOnResume = savedInstanceState.getBoolean("ClearMessagesOnResume", false);
            banner = (IBBanner) savedInstanceState.getSerializable("IBBanner");
            shouldShowBanner = savedInstanceState.getBoolean("ShouldShowIBBanner");
        }

        setTitle(new CommonStrings() {
            @Override
            public CharSequence getValue() {
                return inBasket.getFolderSummary().getName();
            }
        });

        setSubtitle(new CommonStrings() {
            @Override
            public CharSequence getValue() {
                return buildSubtitle();
            }
        });
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ib_message_list_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The list layout becomes the content view through BaseFragment; the footer is only inflated
     * here and gets attached by the wrapper adapter.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(inflater.inflate(R.layout.ib_fragment_message_list, container, false));
        footerView = inflater.inflate(R.layout.ib_loading_more_footer, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Gets the type of request this fragment is working with.
     */
    public String getRequestType() {
        Bundle args = getArguments();
        Objects.requireNonNull(args);
        return args.getString("RequestType");
    }

    /**
     * Sets up a vertical list with dividers and default animations and reshows any banner restored
     * from saved state. The adapter is not attached here; onResume does that.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = view.findViewById(R.id.ib_message_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        emptyMessageView = view.findViewById(R.id.ib_empty_message);
        warningBanner = view.findViewById(R.id.ib_warning_banner);
        showBanner(banner);
    }

    /**
     * Looks up the folder for this request type; if it is missing, a toast is shown and the
     * activity finished before any adapter exists.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inBasketHolder = InBasketHolder.getInBasket(getEpicSettings());
        inBasket = inBasketHolder.getFolder(getRequestType());
        if (inBasket == null) {
            Toast.makeText(getActivity(), getString(R.string.ib_folder_unavailable), Toast.LENGTH_LONG).show();
            Objects.requireNonNull(getActivity()).finish();
            return;
        }

        // The adapter class comes from the folder's message type and is built reflectively through
        // its (settings, List, boolean, boolean, boolean) constructor; any reflection failure is
        // rethrown as a RuntimeException naming that class.
        Class<?> temp = inBasket.getTypeInfo().getMessageListAdapterClass();
        try {
            adapter = new MessageListAdapterWrapper((MessageListAdapter)
                    temp.getConstructor(EpicSettings.class, List.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE)
                            .newInstance(getEpicSettings(), inBasket.getSummaries(), responsibilityEnabled, showOverdue, inBasketHolder.shouldShowDeferred()),
                    footerView);
            // Restores footer visibility from saved paging state, so a recreated list still offers
            // more pages.
            adapter.setLoadingFooterVisible(hasMoreMessages);
        } catch (NoSuchMethodException | IllegalAccessException | java.lang.InstantiationException | InvocationTargetException ex) {
            throw new RuntimeException("Message adapter of type " + temp.getName()
                    + " could not be constructed", ex);
        }
        setupSwipeToDismiss();
        BusyIndicator.restore(getActivity());
    }

    /**
     * Enables swipe-to-defer only when the folder allows the Defer status. It runs again after
     * every load, so the check is redone against whatever the latest response put into the folder.
     */
    private void setupSwipeToDismiss() {
        if (swipeToDismissHelper != null) {
            swipeToDismissHelper.attachToRecyclerView(null);
            swipeToDismissHelper = null;
        }
        if (!inBasket.canPerformCommand(EpicCommand.Defer, false)) {
            return;
        }
        swipeToDismissHelper = new ItemTouchHelper(
                new SwipeToDismissCallback(
                        new SwipeToDismissCallback.Listener() {
                            @Override public boolean canDismiss(int position) {
                                // Allows only rows inside the current message count, so the footer
                                // row at index count can never be swiped.
                                return position >= 0 && position < inBasket.getSummaryCount() ? true : false;
                            }

                            @Override public void dismiss(int position) {
                                deferMessageAt(position);
                            }
                        }
                ));
        swipeToDismissHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Clears the rows, resets both paging cursors (offset and legacy identifier) and the
     * more-available flag, then starts a load from the beginning.
     */
    private void refreshList() {
        resetList();
        messageOffset = 0;
        legacyLastMessageId = "";
        hasMoreMessages = false;
        loadMessages();
    }

    /**
     * Drops the banner and the folder's messages; because the adapter shares that list,
     * notifyDataSetChanged is enough to empty the view.
     */
    private void resetList() {
        hideBanner();
        inBasket.clearSummaries();
        adapter.notifyDataSetChanged();
    }

    private void hideBanner() {
        warningBanner.setVisibility(View.GONE);
        banner = null;
    }

    /**
     * Dismisses any load-error snackbar and sets loading, which blocks shouldLoadMore and disables
     * the refresh menu item until a response handler or onPause clears it.
     */
    private void loadMessages() {
        showProgressBar();
        dismissUndoSnackbar();
        loading = true;

        if (usesNewMessageListLoading()) {
            loadNewMessages();
        }
        else {
            loadLegacyMessages();
        }
    }

    /**
     * Asks for one batch starting at messageOffset, sized by the holder's increment setting. Type
     * settings are requested only at offset 0, so the first page also refreshes overdue and
     * responsibility flags; the folder's type ID must parse as an int. The command is kept in
     * activeRequest so onPause can cancel it.
     */
    private void loadNewMessages() {
        LoadMessageList.Request request = new LoadMessageList.Request();

        MessageFolder mf = inBasketHolder.getFolder(getRequestType());
        Objects.requireNonNull(mf);
        request.setMessageType(Integer.parseInt(mf.getTypeInfo().getID()));
        request.setLoadMessageTypeSettings(messageOffset == 0);
        request.setIncrementLoadCount(inBasketHolder.getFolderSettings().getIncrementLoadCount());
        request.setMessageOffset(messageOffset);

        MessageTypeInfo mti = MessageType2.getTypeByID(getRequestType());
        Objects.requireNonNull(mti);
        Class<? extends LoadMessageList.Response> temp = mti.getMessageListResponseClass();
        Command<LoadMessageList.Request, LoadMessageList.Response> cmd = new Command<>(
                getEpicConnection(), "Epic.Mobile.InBasket.LoadMessageList", request, temp);
        cmd.setOptions(ConnectionOption.SuppressConnectionErrors);
        cmd.beginExecute(this, new ServiceCallback<LoadMessageList.Request, LoadMessageList.Response, MessageListFragment<MessageSummary>>() {
            @Override public void didFinish(@Nullable MessageListFragment<MessageSummary> messageListFragment, @NonNull Command<LoadMessageList.Request, LoadMessageList.Response> command) {
                messageListFragment.processLoadMessageListResponse(command);
            }
        });
        activeRequest = cmd;

        //noinspection ConstantConditions
        getActivity().invalidateOptionsMenu();
    }
    /**
     * The legacy flag is 110 for Results and CosignClinicOrders types and 0 otherwise, but becomes
     * 1 whenever more messages are pending, so later pages always send 1 together with
     * legacyLastMessageId.
     */
    private void loadLegacyMessages() {
        int flag = 0;
        MessageTypeInfo messageType = MessageType2.getTypeByID(getRequestType());
        if (MessageType2.Results.equals(messageType) || MessageType2.CosignClinicOrders.equals(messageType)) {
            flag = 110 * 1;
        }

        if (hasMoreMessages) {
            flag = 1;
        }

        Objects.requireNonNull(messageType);
        Class<? extends LoadLegacyIBMessageList.Response> temp = messageType.getLegacyMessageListResponseClass();
        LoadLegacyIBMessageList.Request request = new LoadLegacyIBMessageList.Request(getRequestType(), flag, legacyLastMessageId);
        Command<LoadLegacyIBMessageList.Request, LoadLegacyIBMessageList.Response> cmd = new LegacyServerCommand<>(getEpicConnection(),
                "urn:epicsystems-com:EpicOnHand.2010-01.Services.InBasket.GetStaffMessages",
                request, temp);
        activeRequest = cmd;
        cmd.beginExecute(this,
                new ServiceCallback<LoadLegacyIBMessageList.Request, LoadLegacyIBMessageList.Response, MessageListFragment<MessageSummary>>() {
                    @Override public void didFinish(@Nullable MessageListFragment<MessageSummary> messageListFragment, @NonNull Command<LoadLegacyIBMessageList.Request, LoadLegacyIBMessageList.Response> command) {
                        messageListFragment.processLegacyResponse(command);
                    }
                });

        //noinspection ConstantConditions
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A failed load shows the error and leaves the list unchanged. Otherwise a first load clears
     * the list, messages are appended, and the trailing summary row, if any, supplies the
     * more-available flag, next cursor, banner and per-type system config. The view then switches
     * between list and empty text, and a pending deferral is resolved before settings are pushed
     * to the adapter.
     */
    private void processLegacyResponse(Command<LoadLegacyIBMessageList.Request, ? extends LoadLegacyIBMessageList.Response> command) {
        loading = false;

        if (command.getError() != null) {
            showError(command.getError());
            return;
        }

        LoadLegacyIBMessageList.Response response = command.getResponse();
        if (command.getRequest().isFirstLoad()) {
            resetList();
        }

        IBBanner rtnBanner = null;
        CommandDescriptor summary = extractSummary(response);
        if (summary != null) {
            hasMoreMessages = summary.hasMoreToLoad();
            legacyLastMessageId = summary.getLegacyLastMessageIdentifier();

            // Apply any system config settings if this type of message needs record-level properties
            Class<? extends LoadLegacyIBMessageList.Response> responseClass = command.getResponseClass();
            // The response class tells which summary subtype was returned, so only matching
            // messages are cast and used to fill shared config.
            if (responseClass == ResultsLegacyMessageListResponse.class) {
                applyResultNoteConfig((ResultsMessage) summary);
            }
            else if (responseClass == CosignClinicOrdersLegacyMessageListResponse.class) {
                applyCosignConfig((CosignClinicOrdersMessage) summary);
            }
            rtnBanner = summary.getMessageListBanner();
        }
        // Legacy responses carry no type settings of their own, so the overdue flag is read from
        // the folder.
        showOverdue = inBasket.getSettings().getShowOverDue();
        refreshSubtitleAndContent();
        setupSwipeToDismiss();

        adapter.setLoadingFooterVisible(hasMoreMessages);
        adapter.notifyDataSetChanged();
        if (inBasket.getSummaryCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyMessageView.setText(buildEmptyMessage());
        }
        showBanner(rtnBanner);


        // A deferral that emptied the list is finished here, once the reload has filled it:
        // deferMessage(false) shows the undo snackbar.
        if (deferPending) {
            deferPending = false;
            deferMessage(false);
        }

        adapter.setSettings(getEpicSettings(), responsibilityEnabled, showOverdue, inBasketHolder.shouldShowDeferred());
        showContent();
    }

    /**
     * The last element of the response is checked for the summary marker; if present it is taken
     * out before the rest are added to the folder, so it never appears as a row. Returns null when
     * the folder is missing or no summary was sent, though the messages are still added in that
     * case.
     */
    private CommandDescriptor extractSummary(LoadLegacyIBMessageList.Response response) {
        CommandDescriptor summary = null;
        if (inBasket == null) return null;
        if (inBasket.getTypeInfo() != null && response != null) {
            ArrayList temp = response.getMessages();
            if (!temp.isEmpty()) {
                CommandDescriptor lastItem = (CommandDescriptor) temp.get(temp.size() - 1);
                if (lastItem.isMessageListSummary()) {
                    summary = lastItem;
                    temp.remove(temp.size() - 1);
                }
            }
            inBasket.addSummaries(temp);
        }
        return summary;
    }

    /**
     * The shared HIM config is filled only once per settings object: after the first message
     * carrying it sets settingsLoaded, later calls return at once.
     */
    private void applyCosignConfig(CosignClinicOrdersMessage item) {
        EpicSettings epicSettings = getEpicConnection().getEpicSettings();
        HIMSystemConfig config = epicSettings.sharedObject(HIMSystemConfig.class);
        if (config.isSettingsLoaded()) {
            return;
        }

        HIMSystemConfig systemConfig = item.getCosignClinicOrdersSystemConfig();
        if (systemConfig != null) {
            config.setSettingsLoaded(true);
            config.setDeclineCommentReq(systemConfig.getDeclineCommentReq());
            config.setDeclineReasonReq(systemConfig.getDeclineReasonReq());
            config.setDeclineReasons(systemConfig.getDeclineReasons());
        }
    }

    /**
     * The shared result note config is filled once from the first result message that carries it,
     * with the same settingsLoaded guard as the cosign config.
     */
    private void applyResultNoteConfig(ResultsMessage item) {
        LoadResultNoteSystemConfig.ResultNoteSystemConfig config = getEpicConnection().getEpicSettings().sharedObject(LoadResultNoteSystemConfig.ResultNoteSystemConfig.class);
        if (config.isSettingsLoaded()) {
            return;
        }
        LoadResultNoteSystemConfig.ResultNoteSystemConfig systemConfig = item.getResultNoteSystemConfig();
        if (systemConfig != null) {
            config.setSettingsLoaded(true);
            config.setDefaultNoteBody(systemConfig.getDefaultNoteBody());
            config.setUseDefaultQuickNote(systemConfig.shouldFileAsQuickNote());
        }
    }

    /**
     * Picks the offset-based or legacy service from the message type and the connected server's
     * info.
     */
    private boolean usesNewMessageListLoading() {
        return inBasket.getTypeInfo().isUsingNewMessageListLoading(getEpicConnection().getServerInfo());
    }

    /**
     * On error shows the retry snackbar and keeps the list. A first load clears the list; a null
     * response then returns, leaving the cleared list. A non-zero increment count replaces the
     * stored batch size, and the returned offset becomes the next request's offset. Type settings
     * update overdue and responsibility flags only on first-page requests, for example a refresh
     * starting at offset 0.
     */
    @ServiceName(name = "Epic.Mobile.InBasket.LoadMessageList")
    private void processLoadMessageListResponse(Command<LoadMessageList.Request, ? extends LoadMessageList.Response> command) {
        loading = false;

        if (command.hasError()) {
            showLoadError();
            return;
        }

        LoadMessageList.Response response = command.getResponse();
        if (command.getRequest().isFirstLoad()) {
            resetList();
        }
        if (response == null) return;

        if (response.getIncrementLoadCount() != 0)
            inBasketHolder.getFolderSettings().setIncrementLoadCount(response.getIncrementLoadCount());

        hasMoreMessages = response.hasMoreMessages();
        messageOffset = response.getMessageOffset();

        applySummaries(response, command.getRequest().getLoadMessageTypeSettings(), inBasket.getTypeInfo());
        if (command.getRequest().getLoadMessageTypeSettings()) {
            showOverdue = response.getMessageTypeSettings().getShowOverDue();
            responsibilityEnabled = response.getMessageTypeSettings().getResponsibilityEnabled();
        }
        refreshSubtitleAndContent();
        setupSwipeToDismiss();

        adapter.setLoadingFooterVisible(hasMoreMessages);
        adapter.notifyDataSetChanged();
        if (inBasket.getSummaryCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.VISIBLE);
            emptyMessageView.setText(buildEmptyMessage());
        }

        showBanner(response.getBanner());

        if (deferPending) {
            deferPending = false;
            deferMessage(false);
        }
        adapter.setSettings(getEpicSettings(), responsibilityEnabled, showOverdue, inBasketHolder.shouldShowDeferred());
        showContent();
    }

    /**
     * Appends the summaries and the deferred count to the folder; type settings are stored only
     * when the server passes the version check and the request asked for them.
     */
    private void applySummaries(LoadMessageList.Response response, boolean withSettings, MessageTypeInfo mti) {
        if (mti == null || response == null || response.getMessageSummaries() == null || inBasket ==null) return;

        inBasket.addMessageSummaries(response);
        inBasket.getFolderSummary().setDeferredCount(response.getDeferredCount());

        if (getEpicConnection().getServerInfo().versionIsAtLeast("8.2") && withSettings) {
            inBasket.setSettings(response.getMessageTypeSettings());
        }
    }

    /**
     * A pending focus target is handed to the listener in a posted runnable, so it runs after this
     * response has finished updating the list, and the target is cleared so it happens once. Until
     * onResume, awaitingTargetScroll keeps the subtitle empty.
     */
    private void refreshSubtitleAndContent() {
        setSubtitle(buildSubtitle());

        if (targetMessageId != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadRequested(inBasket.getTypeInfo(), targetMessageId, targetMembership, hasMoreMessages);
                    targetMessageId = null;
                    targetMembership = null;
                }
            });
            awaitingTargetScroll = true;
        } else {
            showContent();
        }
    }

    /**
     * Example: 12 messages, 3 new, more on the server gives ib_new_message_count_more formatted
     * with 3 and 12. With no messages it is empty while loading and ib_no_messages once loading
     * ends.
     */
    private CharSequence buildSubtitle() {
        if (awaitingTargetScroll) {
            return null;
        }

        int count = inBasket.getSummaryCount();
        if (count == 0) {
            //don't show subtitle if we are still loading the list
            return loading ? "" : getString(R.string.ib_no_messages);
        }

        int newCount = inBasket.countNewMessages();
        if (newCount == 0) {
            return String.format(getString(hasMoreMessages ? R.string.ib_message_count_more : R.string.ib_message_count), count);
        } else {
            return String.format(getString(hasMoreMessages ? R.string.ib_new_message_count_more : R.string.ib_new_message_count), newCount, count);
        }
    }

    /**
     * Always finishes the host activity and reports the back press as handled.
     */
    @Override public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    /**
     * Undo snackbars are long-lived but time out, unlike the indefinite undefer-retry one.
     */
    private void showUndoSnackbar(String message, String action) {
        showActionSnackbar(message, action, Snackbar.LENGTH_LONG);
    }

    /**
     * The action always calls handleDeferUndo(true), which sends Undefer for the folder's last
     * deferred message, whether the snackbar was offering undo or retry.
     */
    private void showActionSnackbar(String message, String action, int duration) {
        messageSnackbar = getHaikuActivity().getSnackbarHelper().showSnackbar(message, duration, action,
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        handleDeferUndo(true);
                        messageSnackbar = null;
                    }
                });
        messageSnackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                messageSnackbar = null;
            }
        });
    }

    /**
     * Stays until acted on; Retry reloads, and the attached callback also reloads on a swipe
     * dismissal when the end of the list is visible.
     */
    private void showLoadError() {
        //noinspection ConstantConditions
        errorSnackbar = getHaikuActivity().getSnackbarHelper().showSnackbar(getString(R.string.ib_message_list_load_error),
                Snackbar.LENGTH_INDEFINITE, getString(R.string.retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMessages();
                    }
                });
        errorSnackbar.addCallback(snackbarCallback);
    }

    /**
     * Dismisses only the load-error snackbar; undo snackbars are left alone.
     */
    private void dismissUndoSnackbar() {
        if (errorSnackbar != null) {
            errorSnackbar.dismiss();
            errorSnackbar = null;
        }
    }

    /**
     * Implemented by the host activity. onMessageChanged reports a row the adapter acted on and
     * onLoadRequested asks it to focus a target message; both pass the message type and whether
     * the list is still partial.
     */
    public interface MessageListListener {
        void onMessageChanged(MessageTypeInfo mti, String messageID, String membership, boolean hasMoreMessages);
        void onLoadRequested(MessageTypeInfo mti, String focusMessageId, String focusMembership, boolean hasMoreMessages);
    }

    /**
     * Allows fragment to forward events to a listener using a weak reference.
     */
    private class WeakListenerForwarder implements MessageListListener
    {
        private final WeakReference<MessageListListener> listenerRef;
        WeakListenerForwarder(MessageListListener original) { this.listenerRef = new WeakReference<>(original); }

        @Override
        public void onMessageChanged(MessageTypeInfo mti, String messageID, String membership, boolean hasMoreMessages) {
            MessageListListener strong = listenerRef.get();
            if (strong != null) {
                strong.onMessageChanged(mti, messageID, membership, hasMoreMessages);
                clearOnResume = true;
            }
        }

        @Override
        public void onLoadRequested(MessageTypeInfo mti, String focusMessageId, String focusMembership, boolean hasMoreMessages) {
            MessageListListener strong = listenerRef.get();
            if (strong != null) {
                strong.onLoadRequested(mti, focusMessageId, focusMembership, hasMoreMessages);
                clearOnResume = true;
            }
        }
    }

    /**
     * Lets BaseFragment offer refresh, which routes to onRefresh.
     */
    @Override protected boolean getSupportsRefresh() {
        return true;
    }

    /**
     * Dismisses any undo snackbar before reloading, since the rows it refers to are about to be
     * replaced.
     */
    @Override protected void onRefresh() {
        super.onRefresh();

        if (messageSnackbar != null) {
            messageSnackbar.dismiss();
        }

        refreshList();
    }

    /**
     * Cancels the in-flight load and clears loading so onResume can start a fresh one, then
     * detaches the adapter listener, adapter and scroll listener that onResume attaches.
     */
    @Override public void onPause() {
        super.onPause();

        dismissUndoSnackbar();

        if (activeRequest != null) {
            activeRequest.cancel();
            activeRequest = null;
            loading = false;
        }

        adapter.setListener(null);
        recyclerView.setAdapter(null);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Reattaches what onPause removed. A full refresh runs if the host has seen an event or the
     * inner adapter is empty (the footer not counted); otherwise paging resumes if the end of the
     * list is showing.
     */
    @Override public void onResume() {
        super.onResume();

        if (awaitingTargetScroll) {
            awaitingTargetScroll = false;
            showContent();
        }

        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        if(clearOnResume || adapter.adapter.getItemCount() == 0) {
            onRefresh();
            clearOnResume = false;
        } else {
            if(shouldLoadMore()) {
                loadMessages();
            }
            showContent();
        }
    }

    /**
     * True when more messages exist, nothing is loading and the visible window reaches the end.
     * Example: 20 messages plus footer make 21 items; first visible 12 and 9 children gives 21 >=
     * 21, so a load starts.
     */
    private boolean shouldLoadMore() {
        return adapter.isLoadingFooterVisible() && !loading &&
                (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount());
    }

    /**
     * Keys match the restore branch of onCreate; the messages themselves stay in the folder held
     * by the in-basket holder.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dispOverdue", showOverdue);
        outState.putBoolean("RespEnabled", responsibilityEnabled);
        outState.putInt("messageOffset", messageOffset);
        outState.putString("legacyLastMessageIdentifier", legacyLastMessageId);
        outState.putBoolean("HasMoreToLoad", hasMoreMessages);
        outState.putBoolean("ClearMessagesOnResume", clearOnResume);
        outState.putSerializable("IBBanner", banner);
        outState.putBoolean("ShouldShowIBBanner", shouldShowBanner);
    }

    /**
     * Disables refresh while a load is running so the user cannot start a second one.
     */
    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.ib_refresh);
        if (item != null) {
            item.setEnabled(!loading);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // The staff messages folder offers a new message when the server's summary settings allow it.
        MenuItem compose = menu.findItem(InBasketIds.menu_compose);
        if (compose != null) {
            compose.setVisible(inBasket != null && MessageType2.Staff.getID().equals(inBasket.getMessageType())
                    && inBasketHolder.getFolderSettings() != null && inBasketHolder.getFolderSettings().getCanComposeStaffMessage());
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == InBasketIds.menu_compose) {
            startActivity(IBComposeActivity.newIntentForType(requireContext(), inBasket.getMessageType()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms a last deferred message exists, throwing IllegalStateException if not, before
     * offering retry or undo for a failed deferral.
     */
    private void showDeferDialog() {
        getLastDeferredMessage();
        DeferConfirmDialog dialog = new DeferConfirmDialog();
        dialog.show(getChildFragmentManager(), DeferConfirmDialog.class.getName());
    }

    /**
     * Static, so the fragment manager can recreate it; it finds the list fragment through
     * ActivityServiceLocator instead of keeping a reference.
     */
    public static class DeferConfirmDialog extends AlertDialogFragment
    {
        @Override protected void configureDialog(AlertDialog.Builder builder) {
            builder.setMessage(R.string.ib_defer_failed);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    onDeferConfirmed();
                }
            });
            builder.setNegativeButton(R.string.undo, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    onDeferCancelled();
                }
            });
        }

        /**
         * Resends Defer for the folder's last deferred message.
         */
        private void onDeferConfirmed() {
            //noinspection unchecked
            MessageListFragment<MessageItem> fragment = ActivityServiceLocator.locate(this, MessageListFragment.class);

            MessageItem last = fragment.getLastDeferredMessage();
            fragment.changeStatus(EpicCommand.Defer, last);
        }

        /**
         * Puts the deferred message back locally without contacting the server.
         */
        private void onDeferCancelled() {
            //noinspection unchecked
            MessageListFragment<MessageItem> fragment = ActivityServiceLocator.locate(this, MessageListFragment.class);

            fragment.getLastDeferredMessage();
            fragment.handleDeferUndo(false);
        }
    }

    /**
     * Closes any open snackbar, ignores positions outside the list, removes the row and sends
     * Defer. If that empties the list, deferPending is set and the progress bar shown: on success
     * the list reloads and the undo snackbar appears after the reload. Otherwise more rows load if
     * the end is now visible.
     */
    private void deferMessageAt(int position) {
        if (messageSnackbar != null) {
            messageSnackbar.dismiss();
        }

        if (position < 0 || position > inBasket.getSummaryCount() - 1) return;
        @Nullable MessageItem defItem = inBasket.removeSummaryAt(position);
        if (defItem == null) return; //Defensive - this shouldn't occur

        setSubtitle(buildSubtitle());
        adapter.notifyItemRemoved(position);

        if (inBasket.getSummaryCount() == 0) {
            deferPending = true;
            showProgressBar();
        } else if(shouldLoadMore()) {
            loadMessages();
        }

        defItem.setDeferred(true);
        changeStatus(EpicCommand.Defer, defItem);
    }

    /**
     * Requires a last deferred message. With true the list is reloaded, and the load handler then
     * shows undo because deferPending is still set; with false the undo snackbar is shown at once.
     */
    private void deferMessage(boolean closeFragment) {
        getLastDeferredMessage();
        if (closeFragment) {
            refreshList();
        } else {
            showUndoSnackbar(getString(R.string.ib_message_deferred), getString(R.string.undo));
        }
    }

    /**
     * Does nothing without a deferred message; true asks the server to undefer, false only
     * restores the row locally.
     */
    private void handleDeferUndo(boolean undefer) {
        final MessageItem lastDeferredMessage = getSelectedMessage();
        if (lastDeferredMessage == null) return;

        if (undefer) {
            changeStatus(EpicCommand.Undefer, lastDeferredMessage);
        } else {
            insertDeferredItem();
        }
    }

    /**
     * Returns the folder's last deferred message, which may be null.
     */
    private MessageItem getSelectedMessage() {
        return inBasket.getRemovedSummary();
    }

    /**
     * Same as getSelectedMessage but treats null as an IllegalStateException; several callers use
     * it only for this check.
     */
    private MessageItem getLastDeferredMessage() {
        @Nullable MessageItem lastDeferredMessage = getSelectedMessage();
        if (lastDeferredMessage == null) throw new IllegalStateException("Last deferred message was null when not expected to be null.");
        return lastDeferredMessage;
    }

    /**
     * The folder reinserts the message and returns its index. The list is scrolled unless the
     * index lies strictly between first and last visible positions; example: visible 5 to 12 and
     * index 5 still scrolls.
     */
    private void insertDeferredItem() {
        getLastDeferredMessage();
        int insertedIndex = inBasket.restoreRemoved();

        recyclerView.setVisibility(View.VISIBLE);
        emptyMessageView.setVisibility(View.GONE);
        adapter.notifyItemInserted(insertedIndex);
        if (!(insertedIndex > layoutManager.findFirstVisibleItemPosition() && insertedIndex < layoutManager.findLastVisibleItemPosition()))
            recyclerView.scrollToPosition(insertedIndex);

        setSubtitle(buildSubtitle());
    }

    /**
     * Indefinite so a failed undefer cannot be missed; its retry action sends Undefer again.
     */
    private void showUndeferSnackbar() {
        getLastDeferredMessage();
        showActionSnackbar(
                getString(R.string.ib_undefer_failed),
                getString(R.string.retry),
                Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Server confirmed the change: Defer finishes via deferMessage with deferPending, Undefer
     * restores the row.
     */
    private void applyLocalStatusChange(EpicCommand statusType) {
        switch (statusType) {
            case Defer: deferMessage(deferPending);
                break;
            case Undefer: insertDeferredItem();
                break;
            default:
                break;
        }
    }

    /**
     * Server rejected or failed: Defer opens the retry/undo dialog, Undefer shows the retry
     * snackbar.
     */
    private void applyStatusChangeUi(EpicCommand statusType) {
        switch (statusType) {
            case Defer: showDeferDialog();
                break;
            case Undefer: showUndeferSnackbar();
                break;
            default:
                break;
        }
    }

    /**
     * The busy indicator from sendStatusChange is always dismissed first. The reply is split on
     * '|' and its first field is parsed with EpochDateUtils.parseIntOrDefault(date, 7); only a result of 1
     * applies the local change, any other value or a request error shows the failure UI.
     */
    private void handleStatusResult(boolean hasError, String response, EpicCommand statusType) {
        BusyIndicator.dismiss(this);
        if (hasError) {
            applyStatusChangeUi(statusType);
            return;
        }

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
        splitter.setString(response);

        @Nullable String date = splitter.next();
        int actionResult = EpochDateUtils.parseIntOrDefault(date, 7);

        if (actionResult == 1) {
            // Defer or undefer succeeded, apply the local change
            applyLocalStatusChange(statusType);
        } else {
            // This will display the Undefer or Defer message that communicates to the user what
            //  the result was
            applyStatusChangeUi(statusType);
        }

    }

    /**
     * Adapter callback; any undo snackbar is closed before the host is told, and forwarding marks
     * the list for refresh on resume.
     */
    @Override
    public void onMessageChanged(String messageID, String membership) {
        if (messageSnackbar != null)
            messageSnackbar.dismiss();
        listener.onMessageChanged(inBasket.getTypeInfo(), messageID, membership, hasMoreMessages);
    }

    /**
     * Adds the loading footer row around the type-specific adapter and keeps the inner adapter for
     * pass-through calls and for onResume's item count without the footer.
     */
    private static class MessageListAdapterWrapper extends LoadingFooterAdapter<MessageListAdapter>
    {
        private final MessageListAdapter adapter;

        MessageListAdapterWrapper(@NonNull MessageListAdapter adapter, @NonNull View footer) {
            super(adapter, footer);
            this.adapter = adapter;
        }

        public boolean isLastItemVisible(LinearLayoutManager layoutManager) {
            return adapter.isLastItemVisible(layoutManager);
        }

        public void setListener(MessageListAdapter.Listener listener) {
            adapter.setListener(listener);
        }

        public void setSettings(EpicSettings settings, boolean responsibilityEnabled, boolean showOverdue, boolean showDeferred) {
            adapter.setSettings(settings, responsibilityEnabled, showOverdue, showDeferred);
        }
    }

    /**
     * Static so it holds no fragment reference; the fragment arrives as the callback's target. It
     * passes on the error flag, the raw result string and the status type that was requested.
     */
    private static class ChangeStatusCallback extends ServiceCallback<ChangeMessageStatus.Request, ChangeMessageStatus.Response, MessageListFragment>
    {
        @Override public void didFinish(@Nullable final MessageListFragment messageListFragment, @NonNull final Command<ChangeMessageStatus.Request, ChangeMessageStatus.Response> command) {
            boolean hasError = command.getError() != null;
            final ChangeMessageStatus.Response resp = command.getResponse();
            messageListFragment.handleStatusResult(hasError || resp == null, resp == null ? null : resp.getChangeMessageStatusResult(), command.getRequest().getOriginalStatusType());
        }

    }

    /**
     * With deferred messages the plural text reports their count, for example 3 yields the
     * quantity string for 3; otherwise the plain no-messages text.
     */
    private CharSequence buildEmptyMessage() {
        if (inBasket == null) {
            return null;
        }
        if (inBasket.getFolderSummary().getDeferredCount() > 0)
        {
            return getResources().getQuantityString(
                    R.plurals.ib_deferred_message_count, inBasket.getFolderSummary().getDeferredCount(), inBasket.getFolderSummary().getDeferredCount());
        }
        return getString(R.string.ib_no_messages);
    }

    /**
     * Sends the status change through the legacy service and shows the busy indicator until
     * handleStatusResult dismisses it. The command is not kept in activeRequest, so onPause does
     * not cancel it.
     */
    private void sendStatusChange(EpicCommand statusType, String id, String membership) {
        ChangeMessageStatus.Request2011 request = new ChangeMessageStatus.Request2011(statusType, id, membership, statusType.getID(), "", "", false);
        Command<ChangeMessageStatus.Request, ChangeMessageStatus.Response> cmd = new LegacyServerCommand<>(getEpicConnection(),
                String.format("%s.%s", "urn:epicsystems-com:EpicOnHand.2011-03.Services.InBasket", "ChangeMessageStatus"),
                request, ChangeMessageStatus.Response.class);
        //noinspection ConstantConditions
        BusyIndicator.show(getActivity());

        cmd.beginExecute(this, new ChangeStatusCallback());
    }

    /**
     * Identifies the message to the server by its ID and membership.
     */
    private void changeStatus(EpicCommand statusType, MessageItem message) {
        //noinspection ConstantConditions
        sendStatusChange(statusType, message.getMessageID(), message.getMembership());
    }
}
