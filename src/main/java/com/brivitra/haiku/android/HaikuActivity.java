/*
 * Base activity that builds a shared screen scaffold and routes every navigation request through
 * fragments and a Presenter. onCreate creates the fragment host and presenter, stops at a loading
 * screen if the app isn't ready, and otherwise builds the menu entries and the layout: a header,
 * then a coordinator layout holding the app bar, the content frame, a hidden floating button and a
 * bottom sheet, optionally wrapped in a drawer. A navigation event first goes to
 * onNavigationChangeRequested, which can hold back deep links and lets resumed fragments claim it.
 * An unclaimed event reaches handleEntry, which shows content, starts sync, opens the schedule,
 * follows a deep link, opens a patient or logs out. Resume/pause and start/stop add and remove the
 * session refresh, observers, background receiver, SyncManager registration and SignalR
 * connection, while the offline section drives the banner and status bar from the application's
 * offline and cache flags.
 */
package com.brivitra.haiku.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.LayoutInflaterCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.android.ApplicationContextFactory;
import com.brivitra.android.CommonStrings;
import com.brivitra.android.EpicHostActivity;
import com.brivitra.android.NavStyle;
import com.brivitra.android.Title;
import com.brivitra.android.TitleText;
import com.brivitra.android.preferences.AppPreferences;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.ServiceName;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.solberen.PatientHolder;
import com.brivitra.haiku.android.solberen.PatientReviewActivity;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.common.IntegrationLinks;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.android.common.TooltipRequest;
import com.brivitra.haiku.android.common.TooltipView;
import com.brivitra.haiku.android.infrastructure.AppHost;
import com.brivitra.haiku.android.infrastructure.BottomSheetController;
import com.brivitra.haiku.android.infrastructure.CollectionHost;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.DefaultLocaleSwitchReceiver;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.HostEvent;
import com.brivitra.haiku.android.infrastructure.LoadingDialog;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.SignalRSubscriber;
import com.brivitra.haiku.android.infrastructure.activities.DepartmentSwitchActivity;
import com.brivitra.haiku.android.infrastructure.fragments.FragmentRequest;
import com.brivitra.haiku.android.infrastructure.fragments.Host;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;
import com.brivitra.haiku.android.infrastructure.fragments.SupportFragmentNavigator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationHandler;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationHost;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.haiku.android.infrastructure.presentation.DefaultNavigationPresenter;
import com.brivitra.haiku.android.infrastructure.presentation.NavigationPresenterListener;
import com.brivitra.haiku.android.infrastructure.presentation.Presenter;
import com.brivitra.haiku.android.infrastructure.sync.SyncController;
import com.brivitra.haiku.android.infrastructure.sync.SyncUtils;
import com.brivitra.haiku.android.infrastructure.sync.upload.UploadSyncActivity;
import com.brivitra.haiku.android.infrastructure.view.DelegateInflaterFactory;
import com.brivitra.haiku.android.infrastructure.view.DrawerContainer;
import com.brivitra.haiku.android.infrastructure.view.DrawerWrapper;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.infrastructure.view.SnackbarHelper;
import com.brivitra.haiku.android.infrastructure.view.SnackbarHelperImpl;
import com.brivitra.haiku.android.integrations.command.GenerateIntegrationLink;
import com.brivitra.haiku.android.syncmanager.SyncManager;
import com.brivitra.haiku.android.utils.anim.ViewAnimations;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;
import com.brivitra.pushnotifications.PushListener;
import com.brivitra.pushnotifications.deeplink.DeepLink;
import com.brivitra.pushnotifications.registration.PushRegistrar;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.BasicSettingsProvider;
import com.brivitra.util.Preconditions;
import com.brivitra.util.provider.CopyableMenuActionProvider;
import com.brivitra.util.provider.CopyableSecurityPointProvider;
import com.brivitra.util.provider.CopyableSettingsProvider;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.core.environment.AppEnvironment;
import shared.core.environment.AnalyticsHelper;
import app.config.Environment;
import app.config.EnvironmentRegistry;
import shared.core.ui.ThemeColors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class HaikuActivity extends EpicHostActivity
        implements NavigationHandler,
        AppHost,
        NavigationHost,
        PushListener,
        NavigationListener,
        SnackbarHelper,
        EnvironmentRegistry,
        SyncManager.Listener,
        CallContext {

    /** The commands begun for this activity; cancelled when it is destroyed. */
    private final CommandCollection commandCollection = new CommandCollection(this);

    @Override
    public CommandCollection getCommandCollection() {
        return commandCollection;
    }

    /**
     * Set by both startActivityForResult overloads and cleared in onResume; onPause reads it so
     * that leaving for a result also stops background tracking.
     */
    private boolean startedForResult;
    private LoadingDialog loadingDialog;

    /**
     * False for any activity without a drawer, because drawerLayout and drawerToggle are only
     * assigned when hasDrawer() is true and setupDrawer has run.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled();

    }

    /**
     * Fragments in the support fragment manager that implement this are told about drawer changes
     * through notifyDrawerOpened and notifyDrawerClosed, which the toggle built in setupDrawer
     * calls.
     */
    public interface DrawerStateListener {
        void onDrawerClosed();

        void onDrawerOpened();
    }

    /**
     * Bundle key pairing onSaveInstanceState with onCreate, so the formatted banner timestamp
     * survives activity recreation.
     */
    private static final String EXTRA_BANNER_TIMESTAMP = "BannerTimestamp";

    /**
     * Filled in onCreate only when requiresAuth() is true and startup was not cut short by the
     * loading screen; while null, findEntry, getEnabledEntry and showEntry all return without a
     * result, and onDestroy sets it back to null.
     */
    protected NavigationEntry[] menuEntries;

    /**
     * Both observers are created fresh in every onResume and unsubscribed and dropped in onPause,
     * so only a resumed activity reacts to logout and tooltip events.
     */
    private Observer logoutObserver;
    private ToolTipObserver toolTipObserver;

    /**
     * Non-null only when hasDrawer() is true and initLayout ran, because the DrawerContainer that
     * wraps the coordinator layout is what gets stored here.
     */
    private DrawerLayout drawerLayout;
    private AppBarLayout appBarLayout;
    private FrameLayout contentFrame;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton floatingButton;

    /**
     * Assigned only by setupDrawer; drawer lock, unlock, option handling and configuration changes
     * all skip their drawer work while it is null.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The view with id R.id.drawer, found in setupDrawer; closeDrawer and isDrawerOpened act on
     * it.
     */
    private View drawerView;

    // Logout link to open once the user has logged out.
    private String logoutLink;

    /**
     * Looked up in every onStart; when the layout has no R.id.offline_banner it stays null and
     * updateStatusBar returns at once without coloring the status bar.
     */
    private TextView offlineBanner;
    /**
     * Holds at most one tooltip at a time; while it is non-null, dispatchTouchEvent consumes
     * touches instead of passing them to the views below.
     */
    private TooltipView tooltipView;
    /**
     * Created in onCreate before the readiness check, so getCurrentEntry and onSaveInstanceState
     * still work when the loading screen was shown; onDestroy clears it.
     */
    private Presenter presenter;
    private Host fragmentHost;
    private SnackbarHelper snackbarHelper;
    /**
     * Created and connected in onStart only while patient settings exist, and disconnected in
     * onStop, so each start cycle has its own subscriber.
     */
    private SignalRSubscriber signalRConnection = null;
    private BottomSheetController bottomSheetController;

    /**
     * Text for the offline banner; it starts empty, updateBanner replaces it, and onCreate
     * restores it from the saved bundle, where getString yields null if the key is absent.
     */
    private String bannerTimestamp = "";

    /**
     * When non-empty it takes the place of the current entry's name in getTitleOrEntryName; an
     * empty string counts as unset.
     */
    @Nullable private String titleOverride = null;

    /**
     * Listeners are held weakly so registering does not keep them alive; cleared references are
     * skipped during notification but stay in the list.
     */
    private ArrayList<WeakReference<NavigationHost.Listener>> navigationListeners;

    /**
     * Builds the default view tree and must run from onCreate before onContentReady; it is skipped
     * when a subclass returns a non-zero getLayoutId().
     */
    private void initLayout() {
        LinearLayout wizardRoot = new LinearLayout(this);
        wizardRoot.setOrientation(LinearLayout.VERTICAL);
        wizardRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // inflate with a non-null root attaches the header to wizardRoot and returns wizardRoot
        // itself, so rootLayout is the vertical root with the header already as its first child.
        LinearLayout titleArea = (LinearLayout) getLayoutInflater().inflate(R.layout.header_wizard, wizardRoot);
        ViewGroup rootLayout = titleArea;
        coordinatorLayout = new CoordinatorLayout(this);
        coordinatorLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The fixed id lets onStart find this coordinator again with findViewById, whichever
        // layout path built the screen.
        coordinatorLayout.setId(R.id.coordinator);

        // The floating button starts GONE and is only reached through getFab, so it stays hidden
        // until other code shows it.
        floatingButton = new FloatingActionButton(this);
        CoordinatorLayout.LayoutParams fabParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int fabMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
        fabParams.setMargins(fabMargin, fabMargin, fabMargin, fabMargin);
        floatingButton.setLayoutParams(fabParams);
        fabParams.gravity = Gravity.BOTTOM | Gravity.END;
        fabParams.anchorGravity = Gravity.BOTTOM | Gravity.END;
        // The anchor is looked up by id when the layout is laid out, so the content frame inflated
        // later in this method is still found as long as it uses getContentFrameId().
        fabParams.setAnchorId(getContentFrameId());
        floatingButton.setVisibility(View.GONE);

        coordinatorLayout.addView(floatingButton);

        // Returning 0 from getAppBarLayoutId skips the app bar entirely, leaving appBarLayout null
        // and getAppBar returning null.
        if (getAppBarLayoutId() != 0) {
            // Inflate the app bar into the coordinator layout...
            getLayoutInflater().inflate(getAppBarLayoutId(), coordinatorLayout, true);
            View appBarView = coordinatorLayout.findViewById(R.id.appbar);
            // Any app bar layout is required to expose R.id.appbar as an AppBarLayout, as checked
            // here, since later code casts it by that id.
            Preconditions.checkState(appBarView != null, "App Bar must have layout ID R.id.appbar");
            Preconditions.checkState(appBarView instanceof AppBarLayout, "App Bar must be an AppBarLayout");
            appBarLayout = (AppBarLayout) appBarView;

            // Find the toolbar and set it as the action bar (makes options menu work)
            Toolbar toolbar = (Toolbar) appBarView.findViewById(R.id.toolbar);
            // Without a toolbar no support action bar is set, and setupDrawer then returns early
            // because getSupportActionBar() is null.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        // Inflate content into the coordinator layout
        int contentLayoutId = getContentLayoutId();
        // A content layout id of 0 leaves the activity without a content frame; getContentFrame
        // then returns null and showTooltip falls back to a toast.
        if (contentLayoutId != 0) {
            getLayoutInflater().inflate(contentLayoutId, coordinatorLayout, true);
            // The content layout is required to contain a FrameLayout with the fixed content frame
            // id, because the fragment navigator and tooltips place views there.
            View frameView = coordinatorLayout.findViewById(getContentFrameId());
            Preconditions.checkState(frameView != null, "Content frame layout must have defined content frame ID");
            Preconditions.checkState(frameView instanceof FrameLayout, "Content frame must be a FrameLayout");
        }

        // The bottom sheet is always inflated, whatever the other layout choices, so
        // initBottomSheet normally finds it after setContentView.
        getLayoutInflater().inflate(R.layout.bottom_sheet, coordinatorLayout, true);

        // Add drawer if drawer is enabled...
        ViewGroup layoutToAdd = coordinatorLayout;
        if (hasDrawer()) {
            // The wrapper becomes both the view added below the header and drawerLayout, so the
            // drawer contains the whole coordinator layout.
            DrawerContainer drawerContainer = new DrawerWrapper(this).wrap(coordinatorLayout);
            layoutToAdd = drawerContainer;
            drawerLayout = drawerContainer;
        }

        rootLayout.addView(layoutToAdd);

        // On isRover devices the root is wrapped by RoverToolTipViewGroup before it becomes the
        // content view; elsewhere the root is used as is.
        setContentView(DeviceTypes.isRover() ? new RoverToolTipViewGroup.Builder(this).build(rootLayout) : rootLayout);

        // Runs after setContentView because initBottomSheet finds the sheet through the activity's
        // findViewById.
        initBottomSheet();
    }

    /**
     * Specifies if this {@link HaikuActivity} shows a drawer in its layout.
     *
     * @return Whether the activity is able to show a Drawer or not.
     */
    protected boolean hasDrawer() {
        // Subclasses return true to get the drawer wrapper, setupDrawer in onPostCreate,
        // drawer-first back handling and the skip of re-selecting the current entry in
        // navigateInternal.
        return false;
    }

    /**
     * returns the activity title bar, which normally is an instance of {@link AppBarLayout}
     * and it can be null in case that {@link #getAppBarLayoutId()} returns 0.
     */
    @Nullable
    protected final AppBarLayout getAppBar() {
        return appBarLayout;
    }

    /**
     * returns the coordinator layout that snackbars using {@link SnackbarHelper}
     * are added to.
     */
    public final CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * returns the {@link FloatingActionButton} added to the coordinator layout
     */
    @Nullable
    public final FloatingActionButton getFab() {
        return floatingButton;
    }

    /**
     * Returns the content frame. The layout containing it is set through {@link #getContentLayoutId()}.
     */
    @Nullable
    protected final FrameLayout getContentFrame() {
        return contentFrame;
    }

    /**
     * Return the layout ID to use for inflating the content. Return 0 to skip inflating content.
     */
    protected int getContentLayoutId() {
        // The default content layout, which is required to hold a FrameLayout with
        // getContentFrameId(); override with 0 to build no content area.
        return R.layout.app_content;
    }

    /**
     * Returns the app bar layout to use. This must be a library supported AppBarLayout from
     * com.google.android.material.appbar. If the config doesn't require an AppBarLayout, return 0.
     */
    protected int getAppBarLayoutId() {
        // Returning 0 builds no app bar, leaving getAppBar() null and making getToolbarHeight fall
        // back to the support action bar or 0.
        return R.layout.app_bar;
    }

    /**
     * Returns the resource ID for this host's content frame layout
     */
    protected final int getContentFrameId() {
        return R.id.content_frame;
    }

    /** How this screen's navigation bar presents itself; a modal screen (a picker) says MODAL. */
    public NavStyle getPrimaryNavStyle() {
        return NavStyle.DEFAULT;
    }

    public NavStyle getSecondaryNavStyle() {
        return NavStyle.DEFAULT;
    }

    @Deprecated
    protected int getLayoutId() {
        // A non-zero id makes onCreate call setContentView with it and skip initLayout, so no
        // coordinator, floating button, bottom sheet or drawer is built by this class.
        return 0;
    }

    /*********************************************************************************************/

    protected void onContentReady(Bundle savedInstanceState) {
    }

    /**
     * Default true; it gates menu entry creation, FLAG_SECURE, the session checks in onResume and
     * onRestart, session refresh on user interaction, and part of isReadyToStart.
     */
    protected boolean requiresAuth() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied ahead of super.onCreate and any inflation, and only when settings
        // exist, so no layout is inflated with the unthemed style.
        if (getEpicSettings() != null) {
            ThemeColors.applyTheme(this, shouldUseRover());
        }

        // The factory is built from the AppCompat delegate and given to the inflater before
        // super.onCreate, since a LayoutInflater accepts only one factory and AppCompat would
        // otherwise install its own during onCreate.
        DelegateInflaterFactory factory = new DelegateInflaterFactory(getDelegate());
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), factory);

        // Setting the locale before super.onCreate makes the first inflated layout and fragments
        // load strings in the app's locale.
        updateLocale();
        super.onCreate(bundle);

        // The navigator is bound to the content frame id, so every fragment request built from
        // fragmentHost lands in that frame.
        fragmentHost = new SupportFragmentNavigator(getSupportFragmentManager(), getContentFrameId());
        presenter = createPresenter(fragmentHost);
        // Presented entries feed reportAnalytics; changed entries rebuild the options menu and are
        // forwarded to NavigationHost listeners through notifyEntryChanged.
        presenter.addListener(new NavigationPresenterListener() {
            @Override
            public void onEntryPresented(NavigationEntry entry) {
                reportAnalytics(entry);
            }

            @Override
            public void onEntryChanged(NavigationEntry entry) {
                invalidateOptionsMenu();
                notifyEntryChanged(entry);
            }
        });

        // If we can't run, abort startup to show loading screen....
        if (!isReadyToStart()) {
            // true clears the fragment back stack before the loading screen replaces the content;
            // returning here leaves menuEntries and the layout unset.
            showLoadingScreen(true);
            return;
        }

        // Grab the current list of users accessible menu items...
        if (requiresAuth()) {
            // The second argument is true only for activities that implement PatientContext, so
            // patient screens get their own set of entries.
            menuEntries = NavigationEntry.createAll(getEpicSettings(), this instanceof PatientContext);

            // If we aren't pre-release, block screencaps
            if (getEpicSettings().getAccessibility(HaikuSecurityPoint.Prerelease) != AccessLevel.Enabled) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }

        // A subclass providing a legacy layout ID owns its whole layout; otherwise the built-in layout is used.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            if (AppEnvironment.getInstance().isDebugLogging()) {
                Log.w("Haiku", getClass().getSimpleName() + " is using the deprecated method getLayoutID(), which may stop functioning in future releases");
            }
        } else {
            initLayout();
        }

        // Subclass hook that runs once the layout exists but before saved presenter state is
        // restored.
        onContentReady(bundle);

        // If we have saved state, restore it...
        if (bundle != null) {
            // Presenter state is restored only on recreation; a fresh start leaves the presenter
            // with its defaults and the banner timestamp empty.
            presenter.restoreState(bundle);
            bannerTimestamp = bundle.getString(EXTRA_BANNER_TIMESTAMP);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The views are looked up again on every start so the fields are also filled for
        // subclasses that set their own layout through getLayoutId.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        contentFrame = (FrameLayout) findViewById(getContentFrameId());
        offlineBanner = (TextView) findViewById(R.id.offline_banner);
        updateStatusBar();
        // Without the coordinator, snackbars are attached to the first child of
        // android.R.id.content, which is the root of whatever layout the subclass set.
        View rootView = (coordinatorLayout != null)
                ? coordinatorLayout
                : ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        if (coordinatorLayout == null && AppEnvironment.getInstance().isDebugLogging()) {
            Log.w(getClass().getSimpleName(), getClass().getName()
                    + " is using a "
                    + rootView.getClass().getName()
                    + " for its root layout, this is not recommended and may cause functional problems with snackbars");
        }
        // Rebuilt on every start, so makeSnackbar and makeSnackbarWithAction are only usable after
        // the first onStart and before onDestroy clears the helper.
        snackbarHelper = new SnackbarHelperImpl(this, rootView);

        // With a drawer and a known current entry, that entry is shown again through the presenter
        // each time the activity starts.
        if (hasDrawer() && menuEntries != null && getCurrentEntry() != null) {
            showPresenterEntry(getCurrentEntry());
        }

        // Connect to SignalR while a patient context is present
        if (hasPatientSettings()) {
            // A new subscriber is made on each start; the previous one was disconnected in onStop,
            // so at most one is connected at a time.
            signalRConnection = new SignalRSubscriber(this);
            signalRConnection.connect();
        }
    }

    protected boolean hasPatientSettings() {
        // False both when the activity has no settings at all and when the settings hold nothing
        // of type PATIENT.
        if (getEpicSettings() == null) {
            return false;
        }
        EpicSettings settings = getEpicSettings().getSettingsOfType(ContextType.PATIENT);
        return settings != null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Drawer setup runs in onPostCreate because it needs the support action bar and the drawer
        // container that onCreate has built.
        if (hasDrawer()) {
            setupDrawer();
        }

        if (drawerToggle != null) {
            // syncState updates the hamburger indicator to match the drawer's restored open or
            // closed state.
            drawerToggle.syncState();
        }

        // A screen's own title text is the window's title; Title.HIDE keeps it off the app bar.
        Title titleText = getTitleText();
        if (titleText != null) {
            setTitle(titleText.getValue());
        }
        if (getTitleMode() == Title.HIDE && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /** How the app bar shows the title; Title.HIDE shows none. Null keeps the default. */
    public Title getTitleMode() {
        return null;
    }

    /** The screen's own title text; null keeps the default. */
    public Title getTitleText() {
        return null;
    }

    /** The title the screen shows; DEFAULT keeps the default one. */
    public CommonStrings getTitleProvider() {
        return getDefaultTitleProvider();
    }

    public CommonStrings getDefaultTitleProvider() {
        return CommonStrings.DEFAULT;
    }

    protected void setTitle(CommonStrings title) {
        setTitle(title.getValue());
    }

    /** The patient this screen works on: the patient context's shared holder, or null without one (or before sign-in). */
    public PatientHolder getPatientHolder() {
        EpicSettings patientContext = getEpicSettings() != null ? getEpicSettings().getSettingsOfType(ContextType.PATIENT) : null;
        return patientContext == null ? null : patientContext.sharedObject(SharedPatientHolder.class);
    }

    public void setTitleOverride(String title) {
        titleOverride = title;
    }

    public String getTitleOrEntryName() {
        // Example: an override of "" is treated as unset, so the result falls back to the current
        // entry's menu entry name, or null when there is no presenter, no current entry or no menu
        // entry.
        if (!TextUtils.isEmpty(titleOverride)) {
            return titleOverride;
        }
        return getCurrentEntry() != null && getCurrentEntry().getMenuEntry() != null ? getCurrentEntry().getMenuEntry().name() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Let the ActionBarDrawerToggle handle clicks on the hamburger.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is put back because a configuration change can reload resources in the system
        // locale, and any tooltip is dropped since its position was worked out for the old window
        // size.
        super.onConfigurationChanged(newConfig);

        // Reapply the app locale...
        updateLocale();

        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

        hideTooltip();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then asks fragments and the presenter through
        // isBackHandled, and only then lets the platform go back.
        if (isDrawerOpened()) {
            closeDrawer();
        } else if (!isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter's state, the banner text and subclass extras from onSaveExtras are all
        // written to the same bundle that onCreate restores from.
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
        outState.putString(EXTRA_BANNER_TIMESTAMP, bannerTimestamp);
        onSaveExtras(outState);
    }

    /**
     * Subclass hook, called last in onSaveInstanceState so extras can't be overwritten by the base
     * values.
     */
    protected void onSaveExtras(Bundle bundle) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume so that a later pause is not taken as leaving for a result.
        startedForResult = false;

        // Make sure we are in the correct locale before you show the view to the user...
        updateLocale();

        // Nothing more to do for activities that don't require authentication
        if (!requiresAuth()) {
            return;
        }

        HaikuApplication app = (HaikuApplication) getApplication();

        // If the app is no longer active or already in a loading state, resume to loading screen
        if (app.isSessionActiveOrError()) {
            showLoadingScreen(true);
            return;
        }

        // Each resume counts as activity, extending the session the same way onUserInteraction
        // does.
        app.refreshSession();

        // Make sure we have subscriptions in place...
        logoutObserver = new LogoutObserver();
        toolTipObserver = new ToolTipObserver();
        CollectionHost.getInstance().subscribe(HostEvent.Logout, logoutObserver);
        CollectionHost.getInstance().subscribe(HostEvent.ToolTip, toolTipObserver);

        // The background receiver is only registered when user logging is on and the app is
        // online; see registerBackgroundIfOnline.
        registerBackgroundIfOnline();
        reportAnalytics(getCurrentEntry());

        // On isRover devices the resumed activity registers itself with SyncManager; onPause
        // removes it only if it is still the registered one.
        if (DeviceTypes.isRover()) {
            SyncManager.getInstance().setActivity(this);
        }
    }

    private boolean isSyncBlocked() {
        // Shows the sync_blocked toast as a side effect whenever it returns true.
        if (!SyncUtils.canSync(((HaikuApplication) getApplication()).getSyncManager(), getEpicSettings())) {
            Toast.makeText(getApplicationContext(), R.string.sync_blocked, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    private boolean isOfflineMode() {
        return ((HaikuApplication) getApplication()).isOffline();
    }

    /**
     * Requests the switch into offline mode and starts the sync if no fragment handles the request.
     */
    private void switchToOffline() {
        // The offline switch is offered to the fragments first; only if none claims it does sync
        // start, with connectionAvailable set to whether the connection is authenticated.
        NavigationEntry event = new NavigationEntry(MenuEntry.MenuEntryKind.ApplicationSwitchOffline);
        boolean handled = onNavigationChangeRequested(new NavigationEvent(event, false, null));
        if (!handled) {
            startSync(Connection.isAuthenticated(getEpicConnection()), false);
        }
    }

    /**
     * Requests the switch back into online mode, opening the schedule if no fragment handles the request.
     */
    protected void switchToOnline() {
        // A DepartmentSwitchActivity starts the upload sync directly; other activities offer an
        // ApplicationSwitchOnline event to fragments and open the schedule if none claims it.
        if (this instanceof DepartmentSwitchActivity) {
            ((DepartmentSwitchActivity) this).startUploadSync();
        } else {
            NavigationEntry event = new NavigationEntry(MenuEntry.MenuEntryKind.ApplicationSwitchOnline);
            boolean handled = onNavigationChangeRequested(new NavigationEvent(event, false, null));
            if (!handled) {
                openSchedule();
            }
        }
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return ((HaikuApplication) getApplication()).getConfiguration().getAnalyticsHelper();
    }

    private boolean wasStartedForResult() {
        return startedForResult;
    }

    private boolean isNavigationEnabled() {
        // Despite its name this returns the user logging flag, which gates analytics, the
        // background receiver and flushing of the user action log.
        HaikuApplication app = (HaikuApplication) getApplication();
        return app.isUserLoggingEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for background events when changing configurations, finishing,
        // or after starting another activity for a result.
        if (isChangingConfigurations() || isFinishing() || wasStartedForResult()) {
            pauseBackgroundTracking();
        }

        // The identity check avoids clearing a newer activity that has already registered itself
        // with SyncManager.
        if (SyncManager.getInstance().getActivity() == this) {
            SyncManager.getInstance().setActivity(null);
        }

        // Removes the same observer instances that onResume subscribed, then drops them so the
        // next resume creates new ones.
        CollectionHost.getInstance().unsubscribe(HostEvent.Logout, logoutObserver);
        CollectionHost.getInstance().unsubscribe(HostEvent.ToolTip, toolTipObserver);

        logoutObserver = null;
        toolTipObserver = null;
    }

    private void pauseBackgroundTracking() {
        unregisterBackgroundReceiver();
    }

    @Override
    protected void onStop() {
        // Only a connected subscriber is disconnected; the field keeps the old instance until the
        // next onStart replaces it.
        if (signalRConnection != null && signalRConnection.isConnected()) {
            signalRConnection.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Local check for if app is in a state where this activity shouldn't exist.
        if (requiresAuth() && ((HaikuApplication) getApplication()).isSessionActiveOrError()) {
            showLoadingScreen(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The view and navigation references are cleared after super.onDestroy so this activity's
        // views and presenter are not held past its lifetime.
        super.onDestroy();
        commandCollection.cancelAll();
        coordinatorLayout = null;
        appBarLayout = null;
        contentFrame = null;
        tooltipView = null;

        fragmentHost = null;
        presenter = null;
        snackbarHelper = null;
        menuEntries = null;
        dismissLegacyDialog();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event refreshes the session while authentication is required.
        if (requiresAuth()) {
            ((HaikuApplication) getApplication()).refreshSession();
        }
    }

    @Override
    public void onDeepLinkReceived(DeepLink deepLink) {
        MenuEntry.MenuEntryKind kind = MenuEntry.MenuEntryKind.DeepLink;

        // The deep link travels as a DeepLink entry with the link stored under "DeepLink";
        // onNavigationChangeRequested may hold it back and handleEntry reads it from that key.
        NavigationEntry entry = new NavigationEntry(kind);
        Bundle bundle = new Bundle();
        bundle.putParcelable("DeepLink", deepLink);

        onMenuEntrySelected(entry, bundle);
    }

    @Override
    public void handleNavigation(NavigationEvent event) {
        navigateInternal(event);
    }

    @Override
    public void addNavigationListener(NavigationHost.Listener listener) {
        // Null listeners are ignored and an already registered listener, compared by identity, is
        // not added twice.
        if (listener == null) {
            return;
        }
        if (navigationListeners == null) {
            navigationListeners = new ArrayList<>();
        }
        for (WeakReference<NavigationHost.Listener> reference : navigationListeners) {
            if (listener == reference.get()) {
                return;
            }
        }
        navigationListeners.add(new WeakReference<>(listener));
    }

    private void notifyEntryChanged(NavigationEntry entry) {
        // Only listeners still referenced are called; an empty or never-created list means nothing
        // is notified.
        ArrayList<WeakReference<NavigationHost.Listener>> listeners = this.navigationListeners;
        if (listeners != null && !listeners.isEmpty()) {
            for (WeakReference<NavigationHost.Listener> reference : this.navigationListeners) {
                NavigationHost.Listener listener = reference.get();
                if (listener != null) {
                    listener.onNavigationEntryChanged(entry);
                }
            }
        }
    }

    private void relaunchActivity(String message, boolean displayButton, boolean clearTopActivity, boolean backHome) {

        // Bundle up the message and button caption, they may be null
        Bundle args = new Bundle();
        // args is filled after the intent is built and copied onto it with putExtras below, so
        // values placed in the bundle by createHomeIntent also reach the new activity.
        Intent intent = createHomeIntent(args);

        // Message and button caption are attached only when a button is wanted and the message is
        // non-empty; a null or "" message relaunches silently.
        if (displayButton && message != null && message.length() > 0) {
            args.putString("EpicMessageKey", message);
            args.putString("EpicButtonCaptionKey", getString(R.string.dialog_dismiss));
        }

        // backHome marks the intent for sync through SyncUtils before it is started.
        if (backHome) {
            SyncUtils.flagSyncIntent(intent);
        }

        // clearTopActivity only chooses which of the two fixed flag sets the intent gets.
        intent.setFlags(clearTopActivity ? 67338240 : 67272704);
        intent.putExtras(args);
        startActivity(intent);
        // The home screen is started before this activity finishes, so it replaces this activity.
        finish();
    }

    /**
     * Logs the page inside a screen that the user moved to (a tab of a gateway) as the user's
     * activity, as reportAnalytics does for drawer entries; null when the page is left.
     */
    public void setCurrentActivityName(String name) {
        if (name != null && isNavigationEnabled()) {
            PatientContext patientContext = this instanceof PatientContext ? (PatientContext) this : null;
            ((HaikuApplication) getApplication()).userActionLog.logActivity(name, getEpicSettings().getUserID(),
                    patientContext == null ? "" : patientContext.getPatient().getID(),
                    patientContext == null ? "" : patientContext.getEncounter().getDAT(), null);
        }
    }

    private void reportAnalytics(NavigationEntry selected) {
        // Nothing is logged for a null entry or when user logging is off.
        if (selected != null && isNavigationEnabled()) {
            String patientId = "";
            String encounterID = "";
            // Patient and encounter ids stay empty strings unless this activity is a
            // PatientContext.
            if (this instanceof PatientContext) {
                PatientContext patientContext = ((PatientContext) this);
                patientId = patientContext.getPatient().getID();
                encounterID = patientContext.getEncounter().getDAT();
            }

            String menuEntryName = "";
            // A blank menu entry name is logged as an empty descriptor instead of being looked up.
            if(!TextHelper.isEmptyOrBlank(selected.getMenuEntry().name(), true)) {
                menuEntryName = MenuEntry.getActivityDescriptor(selected.getMenuEntry().name());
            }

            Connection connection = null;
            // The connection is passed only while online with the cache enabled; in every other
            // case the log call gets null.
            if(!isOfflineMode() && ((HaikuApplication) getApplication()).isCacheEnabled()) {
                connection = getEpicConnection();
            }

            ((HaikuApplication) getApplication()).userActionLog.logActivity(menuEntryName,
                    getEpicSettings().getUserID(),
                    patientId,
                    encounterID,
                    connection);
        }
    }

    /**
     * Replaces this activity with the Schedule screen, flagged for sync.
     */
    private void openSchedule() {
        // Resolving may find no activity; in that case openSchedule returns and this activity
        // stays open.
        Intent openPatient = OpenPatientUriParser.resolveIntent(this, OpenPatientUriParser.uriFor(MenuEntry.Schedule));

        if (openPatient == null) {
            return;
        }

        Bundle args = new Bundle();
        // The empty bundle adds no extras; the schedule intent carries the sync flag from
        // SyncUtils and a fixed flag set.
        SyncUtils.flagSyncIntent(openPatient);
        openPatient.putExtras(args);
        openPatient.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // finish is called before startActivity, so this activity is already finishing when the
        // schedule starts.
        finish();
        startActivity(openPatient);
    }

    private void onAppBackground() {
        // On going to the background the receiver is dropped first, then the user action log is
        // flushed.
        pauseBackgroundTracking();
        notifySyncStop();
    }

    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onSyncStopped() {
    }

    private void registerBackgroundReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivitra.android.application.background");
        // LocalBroadcastManager delivers only within this process, so only broadcasts sent by the
        // app with this action reach backgroundReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, intentFilter);
    }

    private void unregisterBackgroundReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
    }

    private void registerBackgroundIfOnline() {
        // Background broadcasts are only listened for while user logging is enabled and the app is
        // online.
        if (isNavigationEnabled() && !isOfflineMode()) {
            // Background events are only tracked while online.
            registerBackgroundReceiver();
        }
    }

    private void notifySyncStop() {
        boolean userLoggingEnabled = isNavigationEnabled();
        if (userLoggingEnabled) {
            Connection connection = null;
            // As in reportAnalytics, the flush gets a connection only while online with the cache
            // enabled, otherwise null.
            if (!isOfflineMode() && ((HaikuApplication) getApplication()).isCacheEnabled()) {
                connection = getEpicConnection();
            }
            ((HaikuApplication) getApplication()).userActionLog.flush(connection);
        }
    }

    //Broadcasts

    private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the background action is handled; any other action delivered here is ignored.
            if (action.equals("com.brivitra.android.application.background")) {
                onAppBackground();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Both overloads set the flag, so it is true whichever one a caller or the framework goes
        // through.
        startedForResult = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        startedForResult = true;
        super.startActivityForResult(intent, requestCode);
    }

    public void notifyDrawerClosed() {
        // Unlike notifyDrawerOpened, closing notifies nothing while there is no connection.
        if (getEpicConnection() == null) {
            return;
        }

        if (getSupportFragmentManager() == null) {
            return;
        }

        // Only fragments added directly to this activity's manager are visited; fragments nested
        // inside them are not notified.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList == null) {
            return;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof DrawerStateListener) {
                DrawerStateListener listener = (DrawerStateListener) fragment;
                listener.onDrawerClosed();
            }
        }
    }

    public void notifyDrawerOpened() {

        if (getSupportFragmentManager() == null) {
            return;
        }

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

        if (fragmentList == null) {
            return;
        }

        for (Fragment fragment : fragmentList) {
            if (fragment instanceof DrawerStateListener) {
                DrawerStateListener listener = (DrawerStateListener) fragment;
                listener.onDrawerOpened();
            }
        }
    }

    /**
     * Set the current locale when the overall locale has changed.
     */
    private void updateLocale() {
        DateFormatter localeSettings = ((HaikuApplication) getApplication()).getLocaleSettings();
        // If the resources' locale isn't supported, the app locale is forced onto the base context
        // and any pending default-locale switch is cleared; otherwise a pending switch is handled.
        if (!localeSettings.isSupportedLocale(getResources().getConfiguration().locale)) {
            Locale appLocale = localeSettings.getLocale();
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = appLocale;
            // A web view is created before updating the configuration.
            new WebView(this);
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            DefaultLocaleSwitchReceiver.setSwitchPending(false);
        } else if (DefaultLocaleSwitchReceiver.isSwitchPending()) {
            DefaultLocaleSwitchReceiver.handleSwitch(this);
        }
    }

    /**
     * Determines if the current patient matches the requested Patient ID and DAT.
     *
     * @param PID - Patient ID
     * @param DAT - Encounter ID
     */
    private boolean isCurrentPatient(String PID, String DAT) {
        // Get the patient settings of this activity
        EpicSettings currentContext = getEpicSettings().getSettingsOfType(ContextType.PATIENT);

        // Without a patient context there is no current patient.
        if (currentContext == null) {
            return false;
        }

        // No match without the shared patient holder or the requested IDs.
        SharedPatientHolder sharedPatientHolder = currentContext.sharedObject(SharedPatientHolder.class);
        // A null holder or a null PID or DAT never matches, so callers treat such requests as a
        // different patient.
        if (sharedPatientHolder == null || PID == null || DAT == null) {
            return false;
        }

        // Both ids are compared ignoring case, so a request for "ab12" matches a current patient
        // with ID "AB12".
        if (!sharedPatientHolder.getPatient().getID().equalsIgnoreCase(PID)) {
            return false;
        }

        if (!sharedPatientHolder.getEncounter().getDAT().equalsIgnoreCase(DAT)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the patient screen for the given patient and encounter. This only happens when they are not the
     * patient currently open; any patient currently open is marked as closing first.
     *
     * @param PID The ID of the patient
     * @param DAT The ID of the encounter
     */
    @Override
    public void openPatient(String PID, String DAT) {
        // Requests for the patient currently open return without starting anything.
        if (isCurrentPatient(PID, DAT)) {
            // The requested patient is already open
            return;
        }

        Uri uri = OpenPatientUriParser.patientUri(PID, DAT);

        Intent patientIntent = OpenPatientUriParser.resolveIntent(getApplicationContext(), uri);

        if (patientIntent != null) {
            EpicSettings existingPatientSettings = getEpicSettings().getSettingsOfType(ContextType.PATIENT);
            // The open patient is marked as closing before the new patient screen starts.
            if (existingPatientSettings != null) {
                SharedPatientHolder patientHolder = existingPatientSettings.sharedObject(SharedPatientHolder.class);
                patientHolder.markPatientClosing();

            }
            startActivity(patientIntent);
        }
    }

    /**
     * Handles a selected menu entry by navigating to it without a back stack.
     */
    @Override
    public void onMenuEntrySelected(NavigationEntry entry, Bundle bundle) {
        // Menu selections never add to the back stack.
        navigateWithBundle(entry, false, bundle);
    }


    @Deprecated
    public void navigateWithBundle(NavigationEntry selected, boolean withBackStack, Bundle bundle) {
        navigateInternal(new NavigationEvent(selected, withBackStack, bundle));
    }

    protected void navigateAndPresent(NavigationEntry selected, boolean withBackstack, Bundle bundle) {
        // handleEntry calls dispatchNavigationChange before acting, so added NavigationListener
        // fragments receive onNavigationChange once for one event.
        NavigationEvent event = new NavigationEvent(selected, withBackstack, bundle);
        handleEntry(event);
    }

    @Deprecated
    public void navigateInternal(NavigationEvent event) {
        if (event == null) {
            return;
        }

        // With a drawer, choosing the entry that is already current skips both the fragment
        // request and presentation; without a drawer every event goes through.
        if (!hasDrawer() || !event.getEntry().equals(getCurrentEntry())) {
            if (!onNavigationChangeRequested(event)) {
                navigateInternal(event.getEntry(), event.shouldReplace(), event.getBundle());
            }
        }

        // The drawer is closed after any navigation while it is reported open, including when the
        // current entry was chosen again.
        if (hasDrawer() && drawerView != null && drawerLayout.isDrawerOpen(drawerView)) {
            closeDrawer();
        }
    }

    @Deprecated
    protected final void unlockDrawer() {
        if (drawerLayout != null && drawerToggle != null) {
            // LOCK_MODE_UNLOCKED lets the user swipe the drawer open again.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Deprecated
    protected final void lockDrawer() {
        if (drawerLayout != null && drawerToggle != null) {
            // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops it from being swiped open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Deprecated
    public void closeDrawer() {
        // drawerLayout and drawerView are required to be set; onBackPressed and navigateInternal
        // only call this after checking the drawer is open.
        drawerLayout.closeDrawer(drawerView);
    }

    @Deprecated
    public boolean isDrawerOpened() {
        return drawerView != null && drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /********************************************************************************************
     * Navigation & Presentation
     ********************************************************************************************/

    private void navigateInternal(NavigationEntry selected, boolean withBackStack, Bundle bundle) {
        // Callers with an entry, back stack flag and bundle reach this private overload, which
        // goes straight to navigateAndPresent without asking fragments first.
        navigateAndPresent(selected, withBackStack, bundle);
    }

    /**
     * Return the provided menu entries, which may be null.
     */
    public final NavigationEntry[] getMenuEntries() {
        // The array is shared, not copied, so changes to it change this host's entries.
        return menuEntries;
    }

    /**
     * Return the current nav entry, or null if there is no presenter.
     */
    @Override
    public NavigationEntry getCurrentEntry() {
        return presenter == null ? null : presenter.getCurrentEntry();
    }

    /**
     * Finds a nav entry from this host's list of menu entries.
     */
    @Nullable
    protected NavigationEntry findEntryByKey(@Nullable String key) {
        // The key is first turned into a MenuEntry and then matched by findEntry; a key with no
        // MenuEntry gives whatever getFromKey returns.
        return findEntry(MenuEntry.getFromKey(key));
    }

    /**
     * Finds the first enabled nav entry from this host's list of menu entries.
     */
    @Nullable
    protected final NavigationEntry getEnabledEntry() {
        // Find the first enabled entry in our array of menu entries
        NavigationEntry[] entries = getMenuEntries();
        // Returns null when there are no entries or none is Enabled; otherwise the first match in
        // array order wins.
        if (entries == null) {
            return null;
        }

        for (NavigationEntry entry : entries) {
            if (entry.getMenuEntry() != null && entry.getAccess() == AccessLevel.Enabled) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Finds the navigation entry matching an entry from all available menu entries
     */
    @Nullable
    protected NavigationEntry findEntry(@Nullable MenuEntry entryType) {
        NavigationEntry[] entries = getMenuEntries();
        if (entries == null) {
            return null;
        }

        for (NavigationEntry entry : entries) {
            // Compared by identity, so a null entryType matches the first entry whose menu entry
            // is null.
            if (entry.getMenuEntry() == entryType) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Determines if the back key can be handled by views within this host. If not, the activity
     * will call its default methods.
     */
    protected boolean isBackHandled() {
        // An open drawer is closed first. Then the fragment shown in the content frame is asked;
        // only if it declines does the presenter get a chance.
        if (isDrawerOpened()) {
            closeDrawer();
            return true;
        }
        Fragment contentHost = getSupportFragmentManager().findFragmentById(getContentFrameId());

        // If the fragment in the content frame can handle its own back
        if (contentHost != null
                && contentHost instanceof BackPressHandler
                && ((BackPressHandler) contentHost).onBackPressed()) {
            return true;
        }

        // Return if the presenter can handle back for us...
        return getPresenter().handlesBackPress();
    }

    protected boolean showContentEntry(NavigationEntry entry, @Nullable Bundle bundle, @Nullable Boolean addToBackStack) {
        // A null addToBackStack is passed on as is, so the presenter decides what null means.
        return presenter.showContentEntry(entry, bundle, addToBackStack);
    }

    protected void presentEntry(NavigationEntry entry) {
        presenter.present(entry);
    }

    protected Presenter getPresenter() {
        return presenter;
    }

    /**
     * Create the presenter.  If you need a different presenter you can override this and return
     * the implementation you want to use.
     */
    protected Presenter createPresenter(Host fragmentHost) {
        // Override hook; onCreate calls it once with the navigator bound to the content frame.
        return new DefaultNavigationPresenter(getSupportFragmentManager(), fragmentHost);
    }

    protected final void addContentFragment() {
        // The drawer fragment gets ContentHostFragment arguments marked with whether this activity
        // is a PatientContext.
        SecureFragment secureFragment = createDrawerView();
        secureFragment.setSecureArguments(ContentHostFragment.createArguments(this instanceof PatientContext));

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // The fragment goes into the R.id.drawer container and is tagged with
        // ContentHostFragment's canonical name.
        tx.replace(R.id.drawer,
                secureFragment,
                ContentHostFragment.class.getCanonicalName());
        tx.commit();
    }

    protected DrawerFragment createDrawerView() {
        return new DrawerFragment();
    }

    protected void handleEntry(NavigationEvent event) {
        // Listeners are told of the change before the entry is acted on, so they see it even when
        // the action then finishes the activity.
        dispatchNavigationChange(event);

        NavigationEntry entry = event.getEntry();
        Bundle bundle = event.getBundle();

        switch (entry.getKind()) {
            case ContentFragment:
                // Content entries are shown without the event's bundle; shouldReplace is passed as
                // the back stack flag.
                showContentEntry(entry, null, event.shouldReplace());
                break;
            case ApplicationSwitchOffline:
                // The switch from the navigation event always assumes a connection is available
                // and does not force a download.
                startSync(true, false);
                break;
            case ApplicationSwitchOnline:
                openSchedule();
                break;
            case DeepLink:
                // The bundle is required to carry a DeepLink under "DeepLink", as
                // onDeepLinkReceived puts it there.
                DeepLink deepLink = bundle.getParcelable("DeepLink");

                if (AppEnvironment.getInstance().isDebugLogging()) {
                    Log.i(getClass().getName(), "Deep linking to " + deepLink.toString());
                }

                Intent deepLinkIntent = new Intent();
                deepLinkIntent.setData(Uri.parse(deepLink.getUrl()));
                // The deep link opens itself with this activity and its current connection.
                deepLink.open(this, this.getEpicConnection());
                break;
            case OpenPatient:
                // On isRover devices opening a patient this way throws
                // UnsupportedOperationException.
                if (DeviceTypes.isRover()) {
                    throw new UnsupportedOperationException();
                }

                // Opening a patient needs a DEPARTMENT context; any other context type throws.
                if (getEpicContext().getType() != ContextType.DEPARTMENT) {
                    throw new IllegalStateException("Patient must be opened from a department context");
                }

                Intent intent = new Intent(this, PatientReviewActivity.class);
                // The event's bundle is copied onto the patient review intent as extras.
                DateTimeResultParser.attachExtras(this, intent, event.getBundle());
                startActivity(intent);
                break;
            case Logout:
                // prepareLogout can veto the logout, for example while uploads are pending, in
                // which case the activity stays open.
                if (prepareLogout()) {
                    HaikuApplication app = (HaikuApplication) getApplication();
                    app.logout();
                    // logoutLink was read by prepareLogout just before; a null or scheme-only link
                    // is not opened.
                    if (!TextUtils.isEmpty(logoutLink)) {
                        app.openLogoutLink(logoutLink);
                    }
                    finish();
                }
                break;
            default:
                // No special prep for other entry types, so do nothing
                break;
        }
    }

    private void dispatchNavigationChange(NavigationEvent event) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }

        // Iterate backwards so that later attached fragments are notified first.
        int count = fragments.size();
        // Going from the end of the list tells the most recently added fragments first, and only
        // fragments still added are called.
        for (int ix = count - 1; ix >= 0; ix--) {
            if (fragments.get(ix) != null
                    && fragments.get(ix) instanceof NavigationListener
                    && fragments.get(ix).isAdded()) {
                ((NavigationListener) fragments.get(ix)).onNavigationChange(event);
            }
        }
    }

    private boolean prepareLogout() {
        HaikuApplication app = (HaikuApplication) getApplication();
        // Pending uploads block logout with a short toast, and nothing else is changed.
        if (app.getSyncManager().hasPendingUploads()) {
            // Logging out is blocked while uploads are pending
            Toast.makeText(this, R.string.logout_pending_uploads, Toast.LENGTH_SHORT).show();
            return false;
        }

        // On Rover devices, register with the PushRegistrar before logging out.
        if (shouldRegisterPush()) {
            // Push registration runs only under the conditions in shouldRegisterPush, before the
            // session ends.
            PushRegistrar.register(getEpicConnection(),
                    getApplicationContext(),
                    getCurrentEnvironment());
        }

        // Get the logout link to open after this activity dies...
        logoutLink = getEpicSettings().getSetting("logoutLink");
        if (logoutLink != null) {
            String tempLink = logoutLink.toLowerCase();
            if (tempLink.equals("https://") || tempLink.equals("http://")) {
                logoutLink = null;
            }
        }

        return true;
    }

    private boolean shouldRegisterPush() {
        // True only on isRover devices with an authenticated connection and no upload in progress.
        return DeviceTypes.isRover() && Connection.isAuthenticated(getEpicConnection()) && !((HaikuApplication) getApplication()).getSyncManager().isUploadActive();
    }

    @Deprecated
    public void dismissLegacyDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            throw null;
        }
        dismissProgress();
    }

    /**
     * Sets up the bottom sheet, hidden, and its controller.
     */
    protected void initBottomSheet() {
        TextView bottomSheetTitle = null;
        BottomSheetBehavior<ViewGroup> behavior = null;
        // If the layout has no bottom sheet the controller is still built, with a null behavior
        // and a null title.
        ViewGroup bottomSheet = (ViewGroup) findViewById(R.id.bottom_sheet);
        if (bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet);
            // Zero peek height plus hideable and hidden keeps the sheet fully off screen until the
            // controller shows it.
            behavior.setPeekHeight(0);
            behavior.setHideable(true);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheetTitle = (TextView) bottomSheet.findViewById(R.id.bottom_sheet_title);
        }
        bottomSheetController = new BottomSheetController(behavior, bottomSheetTitle);
    }

    public BottomSheetController getBottomSheetController() {
        return bottomSheetController;
    }

    /**
     * Set up the drawer and its action bar toggle.
     */
    @Deprecated
    protected void setupDrawer() {
        // Without a support action bar or a drawer container there is nothing to attach a toggle
        // to, so the drawer stays unset.
        if (getSupportActionBar() == null || drawerLayout == null) {
            return;
        }

        drawerView = findViewById(R.id.drawer);

        // Perform special init if this is not a patient context..
        if (!(this instanceof PatientContext)) {
            addContentFragment();
        }

        // onDrawerOpened calls notifyDrawerOpened and onDrawerClosed calls notifyDrawerClosed after their super
        // calls, which is how drawer fragments hear about drawer changes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                notifyDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                notifyDrawerClosed();
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener routes drawer events into the callbacks
        // above.
        drawerLayout.setDrawerListener(drawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Whether the Rover theme is applied.
     */
    protected boolean shouldUseRover() {
        // Override hook used in onCreate to choose the theme; by default it follows the device
        // type.
        return DeviceTypes.isRover();
    }

    @Deprecated
    protected ActionBarDrawerToggle getActionBarToggle() {
        return drawerToggle;
    }

    /** Saved fragment state is restored only while the activity's session is there to start with. */
    public boolean canRestoreState() {
        return isReadyToStart();
    }

    public boolean isReadyToStart() {
        // Example: during CollectionHost initialization it is false; afterwards it is true when
        // authentication isn't required, or when isSessionActiveOrError() is false.
        return !CollectionHost.isInitializing() && (!requiresAuth() || !((HaikuApplication) getApplication()).isSessionActiveOrError());
    }


    /*********************************************************************************************
     * Sync
     ********************************************************************************************/

    protected final void startSync(boolean connectionAvailable, boolean forceDownload) {
        // A new SyncStarter is made for each request, given this activity's offline handler and
        // the application.
        new SyncStarter(connectionAvailable, forceDownload, createOfflineHandler(), this, (HaikuApplication) getApplication()).start();
    }

    protected OfflineHandler createOfflineHandler() {
        // Override hook that lets subclasses supply their own offline handling to startSync.
        return new OfflineTransitionHandler<>(this);
    }

    /**
     * The default offline handler. On an upload choice it either starts the upload sync or
     * relaunches the home screen.
     *
     * @param <T> The activity that invoked the offline request. This must be a subclass of
     *            {@link HaikuActivity}.
     */
    public static class OfflineTransitionHandler<T extends HaikuActivity> implements OfflineHandler {
        /**
         * Held for the handler's lifetime, so the handler keeps its activity alive for as long as
         * it is referenced.
         */
        private final T activity;

        /**
         * Creates a new OfflineTransitionHandler for the specified activity
         *
         * @param activity The activity that will use this handler.
         */
        protected OfflineTransitionHandler(T activity) {
            this.activity = activity;
        }

        @Override
        public boolean isSyncBlocked() {
            return ((HaikuActivity) getActivity()).isSyncBlocked();
        }

        @Override
        public void onUploadChoice(boolean upload) {
            // Choosing upload launches UploadSyncActivity and finishes; declining relaunches the
            // home screen with no message and finishes.
            Activity activity = getActivity();
            if (upload) {
                Intent uploadSync = UploadSyncActivity.launcher.createIntent(activity);
                activity.startActivity(uploadSync);
                activity.finish();
            } else {
                getActivity().finishWithMessage(null, false, false);
            }
        }

        @Override
        public void onOfflineFailed(OfflineTransitionFailedReason reason, Throwable throwable) {
            // Download and sync failures only show a long toast; the cache, cipher key and account
            // failures throw, ending the app with the cause attached.
            switch (reason) {
                case DOWNLOAD_FAILED:
                    Toast.makeText(getActivity(), R.string.offline_download_failed, Toast.LENGTH_LONG).show();
                    break;
                case SYNC_FAILED:
                    Toast.makeText(getActivity(), R.string.offline_sync_failed, Toast.LENGTH_LONG).show();
                    break;
                case CACHE_DESERIALIZE_FAILED:
                    throw new RuntimeException("Unable to deserialize disk cache.", throwable);
                case CIPHER_KEY_MISSING:
                    throw new RuntimeException("Cannot go into offline mode without cipher key.", throwable);
                case ACCOUNT_NOT_VERIFIED:
                    throw new RuntimeException("Cannot go into offline mode without a verified account.", throwable);
                default:
                    throw new IllegalArgumentException("Unknown OfflineTransitionFailedReason: " + reason);
            }
        }

        /**
         * Returns the activity associated with this handler
         *
         * @return The activity that calls the Offline Transition request.
         */
        protected T getActivity() {
            return activity;
        }
    }

    @Override
    public Environment findEnvironment(String name) {
        // Environment lookups are answered by the application's configuration.
        return ((HaikuApplication) getApplication()).getConfiguration().findEnvironment(name);
    }

    @Override
    public boolean hasEnvironment(String environment) {
        return ((HaikuApplication) getApplication()).hasEnvironment(environment);
    }

    @Override
    public Environment getCurrentEnvironment() {
        return ((HaikuApplication) getApplication()).getConfiguration().getEnvironment();
    }

    protected void finishWithMessage(String message, boolean displayButton, boolean trackAnalytics) {
        // trackAnalytics is passed on as clearTopActivity, so it only picks the intent flag set;
        // backHome is always false here.
        relaunchActivity(message, displayButton, trackAnalytics, false);
    }

    protected void setContext(DepartmentRecord context,
                              HashMap<String, String> patientSettings,
                              CopyableSecurityPointProvider securityPoints,
                              CopyableMenuActionProvider menuActions,
                              CopyableSettingsProvider settingsProvider,
                              boolean forceNotifierError) {
        // The new application context is built on the current root context with the given
        // department, patient settings, security points, menu actions and settings.
        setApplicationContext(ApplicationContextFactory.create(getEpicApplicationContext().getRootContext(),
                context,
                patientSettings,
                securityPoints,
                menuActions,
                settingsProvider,
                forceNotifierError));
    }

    /**
     * The server set the department: the session works in it, as a department level under the
     * user's login settings with the settings and security of the reply.
     */
    protected void setDepartmentContext(DepartmentRecord department, SetDepartment.Response response) {
        HashMap<String, String> result = response.getResult() != null ? response.getResult() : new HashMap<String, String>();
        setContext(department, result,
                HaikuSecurityUtils.createSecurityPointProvider(result),
                new HaikuSecurityUtils.HaikuMenuActionProvider(),
                new BasicSettingsProvider(result, getEpicSettings().getServerInfo().getVersion()),
                false);
    }

    /**
     * Returns a reference to the activity's snackbar helper
     */
    public final SnackbarHelper getSnackbarHelper() {
        // Null before the first onStart and after onDestroy.
        return snackbarHelper;
    }

    /*********************************************************************************************
     * Everything below relates to offline mode
     ********************************************************************************************/

    protected boolean isOfflineUnavailable() {
        HaikuApplication app = (HaikuApplication) getApplication();
        // Unavailable means online with the cache enabled, or sync is not possible, or there is no
        // offline account; in each case the banner is hidden.
        return (!app.isOffline() && app.isCacheEnabled())
                || !SyncUtils.canSync(app.getSyncManager(), getEpicSettings())
                || app.getOfflineAccount() == null;
    }

    private void showLoadingScreen(boolean cancelActions) {
        if (cancelActions) {
            // Clearing the back stack drops the current screens before the loading layout replaces
            // the view.
            ActivityServiceLocator.clearBackStack(getSupportFragmentManager(), true);
        }

        ActivityCompat.finishAffinity(this);
        // The loading layout replaces whatever content was set, and the application is then
        // restarted.
        setContentView(R.layout.loading_screen);

        ((HaikuApplication) getApplication()).restartApp(true);
    }

    @Override
    public void updateStatusBar() {
        // Nothing to update without an offline banner
        if (offlineBanner == null) {
            return;
        }

        // The status bar keeps the theme's haikuStatusBarColor unless one of the banner states
        // below picks another color.
        int statusColorAttr = R.attr.haikuStatusBarColor;
        int statusColor = ThemeColors.getColor(this, statusColorAttr);

        if (isOfflineUnavailable()) {
            if (offlineBanner.getVisibility() == View.VISIBLE) {
                ViewAnimations.hide(offlineBanner, 0);
            }

            statusColor = ThemeColors.getColor(this, statusColorAttr);
        } else {
            // The three branches below cover every state that reaches this point: online without
            // cache, offline without cache, and offline with cache.
            if (offlineBanner.getVisibility() == View.GONE) {
                ViewAnimations.show(offlineBanner, 0);
            }

            if (!((HaikuApplication) getApplication()).isOffline() && !((HaikuApplication) getApplication()).isCacheEnabled()) {
                offlineBanner.setText(getString(R.string.offline_banner_go_offline));
                offlineBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_banner_background));
                offlineBanner.setTextColor(getResources().getColor(R.color.offline_banner_text));
                statusColor = ContextCompat.getColor(this, R.color.offline_banner_status_bar);

                offlineBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-checked at click time because the offline state may have changed
                        // since the banner was set up.
                        if (!((HaikuApplication) getApplication()).isOffline()) {
                            switchToOfflineIfSynced();
                        }
                    }
                });
            } else if (((HaikuApplication) getApplication()).isOffline() && !((HaikuApplication) getApplication()).isCacheEnabled()) {
                // The timestamp is the one from updateBanner or the saved state, and is empty
                // before either has set it.
                offlineBanner.setText(String.format(getString(R.string.offline_banner_timestamp), getBannerTimestamp()));
                offlineBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.offline_mode_background));
                offlineBanner.setTextColor(ContextCompat.getColor(this, R.color.offline_mode_text));
                statusColor = ContextCompat.getColor(this, R.color.offline_mode_status_bar);

                offlineBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOfflineDialog(true);
                    }
                });
            } else if (((HaikuApplication) getApplication()).isOffline() && ((HaikuApplication) getApplication()).isCacheEnabled()) {
                offlineBanner.setText(R.string.offline_banner_go_online);
                offlineBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.online_available_background));
                offlineBanner.setTextColor(ContextCompat.getColor(this, R.color.online_available_text));
                statusColor = getResources().getColor(R.color.online_available_status_bar);

                offlineBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToOnline();
                    }
                });
            }
        }

        // Color the status bar on Lollipop and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
    }

    protected Intent createHomeIntent(Bundle bundle) {
        if (!DeviceTypes.isRover()) {
            // Non-isRover devices always return to UserTabActivity and add nothing to the bundle.
            return new Intent(this, UserTabActivity.class);
        }

        Intent intent;
        try {
            // On isRover devices the home activity is loaded by class name, and a missing class
            // throws UnsupportedOperationException.
            intent = new Intent(this, Class.forName("com.brivitra.rover.user.UserDrawerActivity"));
        } catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("Couldn't find user drawer");
        }

        EpicSettings settings = getEpicSettings();
        Set<MenuEntry> menuEntries = MenuEntry.getAccessibleMenus(settings, false).keySet();
        // The first key in the keySet's iteration order becomes "RequestedScreen"; with no
        // accessible menus the bundle is left unchanged.
        if (menuEntries.iterator().hasNext()) {
            MenuEntry firstKey = menuEntries.iterator().next();
            bundle.putString("RequestedScreen", firstKey.getKey());
        }

        return intent;
    }

    private String getBannerTimestamp() {
        return bannerTimestamp;
    }

    public void updateBanner(long millis) {
        Date bannerDate = new Date(millis);
        DateFormatter formatter = ((HaikuApplication) getApplication()).getLocaleSettings();
        // The millisecond time is formatted with the app's DateFormatter using the "M/d" and "h:mm
        // tt" patterns, then the banner and status bar are redrawn.
        bannerTimestamp = formatter.formatDateTime(bannerDate, "M/d", "h:mm tt", null, null);
        updateStatusBar();
    }

    /**
     * Shows the offline dialog.
     *
     * @param allowDismiss True if the dialog only offers a dismiss button, if false
     *                     it offers the got-it and [Remind me Later] buttons.
     */
    public void showOfflineDialog(boolean allowDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.offline_dialog_title);
        dialog.setMessage(getString(R.string.offline_dialog_message));

        // Dismiss-only mode sets no preference; the other mode offers got-it and remind-later, and
        // each sets its flag, which shouldShowOfflineReminder reads.
        if (allowDismiss) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
        } else {

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL,
                    getString(R.string.offline_dialog_got_it),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppPreferences.setFlag(HaikuActivity.this, "com.brivitra.offlinebanner.gotit", true);
                        }
                    });

            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.offline_dialog_remind_later),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppPreferences.setFlag(HaikuActivity.this, "com.brivitra.offlinebanner.remindLater", true);
                        }
                    });
        }

        dialog.show();
    }

    /**
     * Whether the app is offline and the user has neither confirmed nor postponed the offline reminder.
     */
    public boolean shouldShowOfflineReminder() {
        // True only while offline and before either the got-it or the remind-later flag has been
        // set.
        return ((HaikuApplication) getApplication()).isOffline()
                && !AppPreferences.getFlag(this, "com.brivitra.offlinebanner.gotit", false)
                && !AppPreferences.getFlag(this, "com.brivitra.offlinebanner.remindLater", false);
    }

    public void selectEntry(NavigationEntry entry) {
        presenter.select(entry);
    }

    /**
     * Called when the user clicks on the offline banner.
     */
    protected void switchToOfflineIfSynced() {
        SyncController syncManager = ((HaikuApplication) getApplication()).getSyncManager();
        // The variable holds whether sync is possible; the switch is refused with a toast when it
        // isn't, or while a sync is running.
        boolean isAuthenticated = SyncUtils.canSync(syncManager, getEpicSettings());
        if (!isAuthenticated || syncManager.isSyncing()) {
            Toast.makeText(getApplicationContext(), getString(R.string.offline_switch_unavailable), Toast.LENGTH_SHORT).show();
        } else {
            switchToOffline();
        }
    }

    public void dismissOfflineBannerLater() {
        // Resets the remind-later flag to false, so shouldShowOfflineReminder can return true
        // again while offline.
        AppPreferences.setFlag(HaikuActivity.this, "com.brivitra.offlinebanner.remindLater", false);
    }

    /*********************************************************************************************
     * Tooltip handling
     ********************************************************************************************/
    /** Shows a short message over the screen for the given Toast duration. */
    public void showMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    public void showTooltip(Rect targetRect, CharSequence text) {
        // Without a content frame, show the text as a toast instead.
        if (getContentFrame() == null) {
            // Without a content frame there is nowhere to place the overlay, so the text is shown
            // as a long toast.
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }

        // Get the visible display frame of the window.
        Rect currentRect = new Rect();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The visible display frame gives the window's visible area in screen coordinates, used to
        // offset the target.
        decorView.getWindowVisibleDisplayFrame(currentRect);

        TooltipView tooltipView = new TooltipView(this);
        int height = getToolbarHeight();

        // Make the target rect relative to the content frame
        targetRect.left -= currentRect.left;
        targetRect.right -= currentRect.left;
        targetRect.top -= currentRect.top + height;
        targetRect.bottom -= currentRect.top + height;

        tooltipView.setTargetRect(targetRect);
        tooltipView.setText(text);
        // Any earlier tooltip is removed first so only one overlay is ever in the content frame.
        hideTooltip();
        this.tooltipView = tooltipView;
        // The overlay fills the content frame and is brought to the front so it draws above the
        // fragment content.
        getContentFrame().addView(tooltipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tooltipView.bringToFront();
    }

    protected int getToolbarHeight() {
        // The app bar's measured height is used when there is one; it is 0 until the app bar has
        // been laid out.
        if (getAppBar() != null) {
            return getAppBar().getHeight();
        } else if (getSupportActionBar() != null) {
            return getSupportActionBar().getHeight();
        } else {
            return 0;
        }
    }

    public void hideTooltip() {
        if (tooltipView != null) {
            // Uses the content frame without checking it, which holds because a tooltip is only
            // stored after getContentFrame() was found non-null.
            getContentFrame().removeView(tooltipView);
            tooltipView = null;
        }
    }

    /*********************************************************************************************
     * Snackbar handling
     ********************************************************************************************/

    @Override
    public final Snackbar makeSnackbar(CharSequence message, int duration) {
        // Both snackbar methods pass straight to the helper built in onStart.
        return snackbarHelper.makeSnackbar(message, duration);
    }

    @Override
    public final Snackbar makeSnackbarWithAction(CharSequence message, int duration, CharSequence actionText, View.OnClickListener clickListener) {
        return snackbarHelper.makeSnackbarWithAction(message, duration, actionText, clickListener);
    }

    // Activity inherits Context.ServiceName, which hides the imported annotation here.
    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.SolbeRen.GenerateIntegrationLink")
    protected void onIntegrationLinkLoaded(Command<GenerateIntegrationLink.Request, GenerateIntegrationLink.Response> command) {
        // An error shows its description as a long toast; otherwise the returned integration link
        // is opened from this activity.
        if (command.hasError()) {
            Toast.makeText(this, command.getError().getDescription().toString(), Toast.LENGTH_LONG).show();
        } else {
            IntegrationLinks.open(command.getResponse().getIntegrationLink(), this);
        }
    }


    /*********************************************************************************************
     * Navigation Handler Implementation
     ********************************************************************************************/
    protected boolean showPresenterEntry(NavigationEntry entry) {
        return presenter.showEntry(entry);
    }

    protected boolean showPresenterEntryWithBundle(NavigationEntry entry, Bundle bundle) {
        return presenter.showEntryWithBundle(entry, bundle);
    }

    /**
     * Asks the resumed navigation listener fragments whether they handle the navigation event.
     *
     * @return True if the event is handled, otherwise false.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        Bundle bundle = event.getBundle();
        // A missing bundle is replaced by an empty one, so the flag checks below read false.
        if (bundle == null) {
            bundle = new Bundle();
        }

        // Deep links are blocked while offline or syncing
        if (event.getEntry().getKind() == MenuEntry.MenuEntryKind.DeepLink && getApplication() instanceof HaikuApplication) {
            // Deep links flagged nfcDeepLink or TimeLogDeepLink skip the offline, syncing and
            // exit-patient checks.
            if (!bundle.getBoolean("nfcDeepLink", false) && !bundle.getBoolean("TimeLogDeepLink", false)) {
                final HaikuApplication app = (HaikuApplication) getApplication();
                if (app.isOffline()) {
                    Toast.makeText(getApplicationContext(), R.string.deep_link_offline, Toast.LENGTH_LONG).show();
                    // Returning true marks the event as handled, so the deep link is dropped and
                    // handleEntry never runs.
                    return true;
                } else if (app.getSyncManager().isSyncing()) {
                    Toast.makeText(getApplicationContext(), R.string.deep_link_syncing, Toast.LENGTH_LONG).show();
                    return true;
                }

                DeepLink deepLink = (DeepLink) event.getBundle().get("DeepLink");

                if (deepLink != null) {
                    Uri deepLinkUri = Uri.parse(deepLink.getUrl());
                    if (deepLinkUri != null) {
                        String segment0 = deepLinkUri.getPathSegments().isEmpty() ? null : deepLinkUri.getPathSegments().get(0);
                        if (segment0 != null) {
                            // For an exitpatient link the path segments at index 1 and 3 are read
                            // as patient ID and encounter ID; example: path /exitpatient/P1/x/D1
                            // gives "P1" and "D1", and a mismatch with the open patient, or a path
                            // too short to hold both, drops the link.
                            if (segment0.endsWith("exitpatient")) {
                                if (deepLinkUri.getPathSegments().size() < 4
                                        || !isCurrentPatient(deepLinkUri.getPathSegments().get(1), deepLinkUri.getPathSegments().get(3))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }

        int count = fragments.size();
        // Fragments are asked newest first and only while resumed; the first one that returns true
        // claims the event and the rest are not asked.
        for (int ix = count - 1; ix >= 0; ix--) {
            if (fragments.get(ix) != null
                    && fragments.get(ix) instanceof NavigationListener
                    && fragments.get(ix).isResumed()
                    && ((NavigationListener) fragments.get(ix)).onNavigationChangeRequested(event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The activity ignores navigation changes itself; only fragments react to them.
     */
    @Override
    public void onNavigationChange(NavigationEvent event) {
    }


    /*********************************************************************************************
     * Handy Helper Methods
     ********************************************************************************************/

    /**
     * @return The bundle parsed from the intent.
     */
    @Deprecated
    @Nullable
    public final Bundle getIntentBundle() {
        // Parsed afresh from the current intent on every call.
        return DateTimeResultParser.parseBundle(getApplication(), getIntent());
    }

    @Override
    public void updateSubtitle(Fragment fragment, TitleText title) {
        // Only fragments in R.id.content_frame may set the subtitle; fragments in other
        // containers, such as the drawer, are ignored.
        if (fragment.getId() == R.id.content_frame) {
            super.updateSubtitle(fragment, title);
        }
    }

    @Override
    public void updateTitle(Fragment fragment, TitleText title) {
        // Same rule as updateSubtitle: only the content frame fragment sets the title.
        if (fragment.getId() == R.id.content_frame) {
            super.updateTitle(fragment, title);
        }
    }

    @Deprecated
    public void dismissProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected <F extends Fragment> void setContentFragment(FragmentRequest<F> request) {
        // Fragment requests on a destroyed activity throw IllegalStateException instead of
        // touching its fragment manager.
        if (isDestroyed()) {
            throw new IllegalStateException("Cannot call setContentFragment on a destroyed activity");
        }
        request.setAsContent();
    }

    protected <F extends Fragment> void pushFragment(FragmentRequest<F> request) {
        if (isDestroyed()) {
            throw new IllegalStateException("Cannot call pushFragment on destroyed activity");
        }
        request.push();
    }

    protected <F extends Fragment> void showFragment(Class<F> fragmentClass,
                                                     @Nullable FragmentRequest.Configurer<F> configurer) {
        // The request is bound to fragmentHost and so to the content frame; the optional
        // configurer adjusts it before it becomes the content.
        FragmentRequest<F> request = new FragmentRequest<>(fragmentClass, fragmentHost);
        if (configurer != null) {
            configurer.configure(request);
        }
        setContentFragment(request);
    }

    protected <F extends Fragment> void pushFragmentOfClass(Class<F> fragment,
                                                            @Nullable FragmentRequest.Configurer<F> configurer) {
        // Like showFragment, but the configured request is pushed instead of replacing the
        // content.
        FragmentRequest<F> request = new FragmentRequest<>(fragment, fragmentHost);
        if (configurer != null) {
            configurer.configure(request);
        }
        pushFragment(request);
    }

    protected <F extends Fragment> void setContentFragmentOf(Class<F> fragmentClass) {
        showFragment(fragmentClass, null);
    }

    protected <F extends Fragment> void launchFragment(Class<F> fragmentClass, Bundle args) {
        // The fragment's class name is used as its tag.
        launchFragmentWithTag(fragmentClass, args, fragmentClass.getName());
    }

    protected <F extends Fragment> void launchFragmentWithTag(Class<F> fragmentClass, Bundle args, String tag) {
        FragmentRequest<F> request = new FragmentRequest<>(fragmentClass, fragmentHost);
        request.setBundle(args);
        request.setTag(tag);
        setContentFragment(request);
    }

    protected final void showEntry(MenuEntry menuEntry) {
        NavigationEntry[] entries = getMenuEntries();
        if (entries == null) {
            return;
        }

        // Only the first entry with the given menu entry is shown; with no match or no entries
        // nothing happens.
        for (NavigationEntry navEntry : entries) {
            if (navEntry.getMenuEntry() == menuEntry) {
                showPresenterEntry(navEntry);
                break;
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Up and cancel end the gesture, so the tooltip is hidden before the event goes on to the
        // views below.
        if (action == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            hideTooltip();
        }

        // While a tooltip is still shown, down and move events are consumed; on a tap the down is
        // swallowed and only the up reaches the views.
        if (tooltipView != null) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private class ToolTipObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Tooltip events are required to carry a TooltipRequest as their data.
            TooltipRequest request = (TooltipRequest) data;
            HaikuActivity.this.showTooltip(request.targetRect, request.text);
        }
    }

    /**
     * A logout event is passed to the application's onLogoutRequested; the activity itself does
     * nothing else.
     */
    private class LogoutObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            ((HaikuApplication) HaikuActivity.this.getApplication()).onLogoutRequested();
        }
    }
}
