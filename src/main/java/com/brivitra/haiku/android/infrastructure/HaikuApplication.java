/*
 * Holds the app-wide session, connection, offline storage and sync state for the process. onCreate
 * builds the responder strategy, clipboard, locale, profile, configuration, push client,
 * dependency resolver and sync manager. Whenever the offline account or storage changes,
 * updateResolver runs again to rebuild secure storage, file paths and the offline resource server
 * from that account's key and salt. Resource clients go to the online server created in
 * onConnected or to the offline server, chosen by offlineMode. Logout, a lost connection and the
 * session timeout, checked by a JobScheduler job or a main-thread task, all end in resetSession,
 * which tears down per-session state and may restart the app.
 */
package com.brivitra.haiku.android.infrastructure;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.brivitra.android.ComponentLifecycleCallbacks;
import com.brivitra.android.DispatchQueues;
import com.brivitra.android.EpicApplication;
import com.brivitra.android.EpicContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionObserver;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.authentication.accounts.Account;
import com.brivitra.haiku.android.authentication.accounts.AccountStore;
import com.brivitra.haiku.android.authentication.accounts.EncryptedAccount;
import com.brivitra.haiku.android.configuration.AppConfiguration;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.clipboard.ClipboardStore;
import com.brivitra.haiku.android.infrastructure.clipboard.ClipboardTracker;
import com.brivitra.haiku.android.infrastructure.serialization.JsonSerializerFactory;
import com.brivitra.haiku.android.infrastructure.service.TimeoutService;
import com.brivitra.haiku.android.infrastructure.sync.SyncHelper;
import com.brivitra.haiku.android.infrastructure.sync.SyncManager;
import com.brivitra.haiku.android.infrastructure.sync.SyncUtils;
import com.brivitra.haiku.android.infrastructure.webviewbrowser.WebViewBrowser;
import com.brivitra.haiku.android.profile.UserProfile;
import com.brivitra.haiku.android.syncmanager.SyncRegistry;
import com.brivitra.haiku.android.useractionlog.UserActionLog;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.audit.AuditLog;
import com.brivitra.haiku.resources.audit.AuditWriter;
import com.brivitra.login.LoginSession;
import com.brivitra.login.LoginSessionStore;
import com.brivitra.login.subsequentauth.SubsequentAuth;
import com.brivitra.pushnotifications.SignalRPushNotificationService;
import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.concurrent.DispatchQueue;
import com.brivitra.switchboard.io.FilePathResolver;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientProvider;
import com.brivitra.switchboard.resources.ResourceResponderStrategy;
import com.brivitra.switchboard.resources.io.FilePathResolverImpl;
import com.brivitra.switchboard.resources.server.OfflineResourceServer;
import com.brivitra.switchboard.resources.server.ResourceServer;
import com.brivitra.switchboard.support.DependencyResolver;
import com.brivitra.switchboard.support.DependencyScope;
import com.brivitra.switchboard.support.Function;
import com.brivitra.util.format.SerializationConfig;
import com.brivitra.util.io.EncryptedSecureStorage;
import com.brivitra.util.io.SecureStorage;
import app.common.json.JsonSerializer;
import app.config.Environment;
import app.config.EnvironmentRegistry;
import app.core.data.local.sync.SyncStateProvider;
import app.core.data.registry.RegistryFactory;
import app.core.data.registry.ResponseCache;
import app.core.remote.sync.SyncConnection;
import core.ui.locale.settings.LanguageManager;
import lib.common.speech.session.SpeechHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HaikuApplication extends EpicApplication implements ConnectionObserver, EnvironmentProvider, EnvironmentRegistry, androidx.lifecycle.LifecycleObserver {
    /**
     * The pre-M SessionTimeoutTask is posted and removed through this same main-thread handler, so
     * removeCallbacks only works when both use this instance.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResponseCache responseCache = new ResponseCacheImpl();
    /**
     * Invalidation sets showErrorToast. restartApp then shows the restart notice, and
     * isSessionActiveOrError reports true until resetWebViewBrowser clears the flag.
     */
    private final WebViewBrowser webViewBrowser = new WebViewBrowser(new WebViewBrowser.Callback() {
        @Override
        public void onInvalidated() {
            HaikuApplication.this.showErrorToast = true;
        }
    });
    private ClipboardStore clipboardStore;
    private ClipboardTracker clipboardSync;
    /**
     * getSessionState creates this on first use, and resetSession replaces it with a fresh
     * instance.
     */
    private BlobResourceManager sessionState;
    /**
     * updateResolver takes the cipher key and salt from this account. It is null until set and
     * again after resetSession.
     */
    private EncryptedAccount offlineAccount;
    private ResourceResponderStrategy responderStrategy;
    private DateFormatter userLocale;
    private DateUtils2 localeProvider;
    /**
     * Assigned in onConnected. It stays null until a connection has connected, and it is used only
     * while offlineMode is false.
     */
    private ResourceServer onlineResourceServer;
    /**
     * Recreated on every updateResolver call, after the new resolver is installed.
     */
    private OfflineResourceServer offlineResourceServer;
    /**
     * Keyed by the service's runtime class, so getService finds a service only by that exact
     * class, not by a superclass or interface.
     */
    private final Map<Class<? extends CallContext>, CallContext> servicesByClass = new HashMap<>();
    private SyncConnection syncConnection;
    private SyncManager syncManager;
    /**
     * Decides which resource server getResourceClientProvider returns.
     */
    private boolean offlineMode = false;
    /**
     * Used only below API 23. It holds the most recently posted timeout check so that check can be
     * removed.
     */
    private Runnable timeoutTask;
    private SignalRPushNotificationService.Client pushService;
    private MessageDisplay activityTracker;
    private UserProfile userProfile;
    private AppConfiguration appConfiguration;
    public final SnackbarQueue snackbar = new SnackbarQueue();
    private LoginSession loginSession;
    /**
     * Milliseconds. resetSession sets it to zero, so isSessionExpired becomes true as soon as
     * elapsed time passes lastActivityTime.
     */
    private long sessionTimeoutMillis;
    /**
     * Taken from elapsedRealtime, so wall-clock changes do not shift the timeout.
     */
    private long lastActivityTime;
    private boolean loggingOut;
    private boolean cacheEnabled;
    private boolean showErrorToast;
    public UserActionLog userActionLog;

    public void restartApp() {
        this.restartApp(false);
    }

    /* Resets the web view browser and locale, then relaunches the app when required or forced. */
    public void restartApp(boolean force) {
        // The notice depends on the flag as it stands before resetWebViewBrowser below clears it.
        if (showErrorToast) {
            Toast.makeText(this, StringIds.RESTART_NOTICE, Toast.LENGTH_LONG).show();
        }

        this.resetWebViewBrowser();
        this.applyLocale();

        // In the background nothing is relaunched unless forced, and collections are cleared only
        // together with a relaunch.
        if (this.isInForeground() || force) {
            this.clearCollections();
            this.relaunchApp();
        }
    }

    public void relaunchApp() {
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getBaseContext().getPackageName());
        // NEW_TASK allows starting from the application context. CLEAR_TASK drops the existing
        // back stack so the app opens fresh.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(launchIntent);
    }

    public void setLoginSession(LoginSession loginSession) {
        this.loginSession = loginSession;
    }

    public void setLocale(DateFormatter settings) {
        this.userLocale = settings;
        // responderStrategy is assigned in onCreate, so this must not be called before onCreate
        // has run.
        responderStrategy.updateLocale(settings.getLocale());

        // Each link in the chain may be null. The locale reaches the connection only when all of
        // them exist.
        if (this.getEpicConnection() != null && this.getEpicConnection().getDelegate() != null && this.getEpicConnection().getDelegate().getLocaleHandler() != null) {
            this.getEpicConnection().getDelegate().getLocaleHandler().setLocale(settings.getLocale());
        }
    }

    /* Records an audit event; only done while offline. */
    public void auditEvent(AuditEventType type, String context, String reason, String[] details) {
        // While online the event is dropped without any record.
        if (!isOffline()) return;
        AuditLog.log(type, context, reason, details, null);
    }

    public final void setLoggingOut(boolean isLoggingOut) { loggingOut = isLoggingOut; }

    public void auditActiveAccount(String auditType) {
        Account account = offlineAccount;

        if (account == null) return;

        // The audit identity changes only when the given string equals the offline account's user
        // id. With no offline account nothing happens.
        if (auditType.equals(account.getUserId())) {
            AuditLog.setIdentity(offlineAccount.getAuditIdentity());
        }
    }

    // Stores the offline account and rebuilds the dependency resolver for it
    public final void setOfflineAccount(EncryptedAccount account) {
        offlineAccount = account;
        // The resolver is rebuilt because secure storage and file paths depend on this account's
        // key and salt.
        updateResolver();
    }

    public final <E extends Entity> ResourceClient<E> getClientFor(Identifier id) {
        return this.connectClient(id, responderStrategy);
    }

    /** Runs the event once after its delay on its handler. */
    public void scheduleEvent(com.brivitra.android.scheduling.events.DelayedEvent event) {
        event.schedule();
    }

    /** Forgets the event; one that has not run yet is cancelled. */
    public void removeEvent(com.brivitra.android.scheduling.events.DelayedEvent event) {
        event.cancel();
    }

    public void setCacheEnabled(boolean enable) {
        cacheEnabled = enable;
    }

    /* Connects through the current resource server; an empty client when there is none. */
    public final <E extends Entity> ResourceClient<E> connectClient(Identifier id, ResourceResponderStrategy responderStrategy) {
        // If no server exists for the current mode, for example online before onConnected, callers
        // get an EmptyResourceClient instead of null.
        if (getResourceClientProvider() == null) {
            return new EmptyResourceClient<>();
        }
        return this.getResourceClientProvider().connect(id, responderStrategy);
    }

    public void setSyncConnection(SyncConnection connection) {
        this.syncConnection = connection;
    }

    /* True when the session has expired or the web view browser invalidated it */
    public boolean isSessionActiveOrError() {
        // isSessionExpired is evaluated first and, when expired, also removes the pending pre-M
        // timeout task.
        return this.isSessionExpired() || this.showErrorToast;
    }

    /* Creates a client for the given identifier type through the current resource server. */
    public final <E extends Entity> ResourceClient<E> createClientFor(Class<? extends Identifier> classId) {
        if (getResourceClientProvider() == null) {
            return new EmptyResourceClient<>();
        }
        return this.getResourceClientProvider().create(classId, responderStrategy);
    }

    private ResourceClientProvider getResourceClientProvider() {
        // After markOffline, clients go to the server built by updateResolver. After markOnline,
        // they go to the one from onConnected, which may still be null.
        return (this.offlineMode ? this.offlineResourceServer : this.onlineResourceServer);
    }

    // Return true if the session has timed out
    private boolean isSessionExpired() {
        // Example: with lastActivityTime 100000 and a timeout of 900000 ms, the session counts as
        // expired from 1000001. Removing the task stops it from firing logout again.
        if (SystemClock.elapsedRealtime() > this.lastActivityTime + this.sessionTimeoutMillis) {
            this.mainHandler.removeCallbacks(timeoutTask);
            return true;
        }

        return false;
    }

    // Starts the session timeout
    public void startSessionTimeout(EpicSettings settings) {
        // The settings give the timeout in seconds. For example, 900 becomes 900000 ms.
        this.sessionTimeoutMillis = settings.getSessionTimeout() * 1000L;
        this.lastActivityTime = SystemClock.elapsedRealtime();

        // From API 23 a scheduled job starts TimeoutService at the deadline. Below that, a
        // main-thread Runnable re-checks activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler scheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo timeoutJob = this.buildTimeoutJob();
            scheduler.schedule(timeoutJob);
        } else {
            this.mainHandler.removeCallbacks(timeoutTask);
            timeoutTask = new SessionTimeoutTask();
            this.mainHandler.postDelayed(timeoutTask, this.sessionTimeoutMillis);
        }
    }

    // Timeout check used below API 23
    private final class SessionTimeoutTask implements Runnable {
        @Override
        public void run() {
            long currentTime = SystemClock.elapsedRealtime();
            // lastActivityTime may have moved since this task was posted. Example: timeout 900000,
            // last activity 500000, now 1000000. That is not expired, so the task re-posts for
            // 900000 + (500000 - 1000000) = 400000 ms.
            if (currentTime - HaikuApplication.this.lastActivityTime > HaikuApplication.this.sessionTimeoutMillis) {
                HaikuApplication.this.logout();
            } else {
                timeoutTask = new SessionTimeoutTask();
                HaikuApplication.this.mainHandler.postDelayed(timeoutTask, HaikuApplication.this.sessionTimeoutMillis + (HaikuApplication.this.lastActivityTime - currentTime));
            }
        }
    }

    public MessageDisplay getMessagePresenter() {
        return this.activityTracker;
    }

    /* Session state, created on first use. */
    public BlobResourceManager getSessionState() {
        if (this.sessionState == null) {
            this.sessionState = new BlobResourceManager();
        }
        return this.sessionState;
    }

    public void resetWebViewBrowser() {
        WebViewBrowser.unregister(this, this.webViewBrowser);
        showErrorToast = false;
    }

    public ClipboardStore getClipboardStore() {
        return clipboardStore;
    }

    public ClipboardTracker getClipboardSync() {
        return clipboardSync;
    }

    public AppConfiguration getConfiguration() {
        return appConfiguration;
    }

    @Override
    public Environment getEnvironment() {
        return getConfiguration().getCurrentEnvironment();
    }

    @Override
    public Environment getCurrentEnvironment() {
        return getConfiguration().getCurrentEnvironment();
    }

    @Override
    public Environment findEnvironment(String search) {
        return getConfiguration().findEnvironment(search);
    }

    @Override
    public boolean hasEnvironment(String search) {
        Account account = getActiveAccount();
        if(account != null) {
            if (SyncManager.hasPendingChanges(account.getUserId(), getEnvironment())) {
                return false;
            }
        }
        return getConfiguration().hasEnvironment(search);
    }

    public LoginSession getLoginSession() {
        return this.loginSession;
    }

    /** The time zone the app shows times in: the device's. */
    public java.util.TimeZone getDisplayTimeZone() {
        return java.util.TimeZone.getDefault();
    }

    public DateFormatter getLocaleSettings() {
        return userLocale;
    }

    /** The user's date and number formats (the device's locale until the login sets the user's). */
    public DateFormatter getDateFormatter() {
        return userLocale != null ? userLocale : new DateFormatter(java.util.Locale.getDefault());
    }

    public DateFormatter getLocale_Settings() {
        return getDateFormatter();
    }

    public DateFormatter getEpicLocalizer() {
        return getDateFormatter();
    }

    public DateFormatter getDateTimeFormatter() {
        return getDateFormatter();
    }

    public DateFormatter getFormatter() {
        return getDateFormatter();
    }

    public final boolean isLoggingOut() {
        return loggingOut;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public JobInfo buildTimeoutJob() {
        long currentTime = SystemClock.elapsedRealtime();
        // The same remaining-time formula as SessionTimeoutTask. Right after startSessionTimeout
        // it equals the whole timeout.
        long timeToTimeout = (HaikuApplication.this.lastActivityTime - currentTime) + HaikuApplication.this.sessionTimeoutMillis;

        JobInfo.Builder builder = new JobInfo.Builder(ViewIds.SESSION_TIMEOUT_JOB, new ComponentName(this, TimeoutService.class));
        // Setting the minimum latency and the deadline to the same value asks the system to run
        // the job at that moment. The fixed job id means a new schedule replaces the pending one.
        builder.setMinimumLatency(timeToTimeout);
        // Set deadline, which is the latest that the system can call the job.
        builder.setOverrideDeadline(timeToTimeout);

        return builder.build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        responderStrategy = new ResponderStrategyImpl(this);
        userActionLog = new UserActionLog();

        // Clears the collection registry at process start.
        clearCollections();

        // Clear any left-over web storage
        WebStorage.getInstance().deleteAllData();

        // The tracker and getClipboardStore share one ClipboardStore, which resetSession clears.
        clipboardSync = new ClipboardTracker(this, (clipboardStore = new ClipboardStore(this)));

        localeProvider = new DateUtils2(this);
        // userLocale starts as the device locale provider. setLocale may replace it, while
        // applyLocale always goes back to localeProvider.
        userLocale = localeProvider;

        userProfile = new UserProfile(PreferenceManager.getDefaultSharedPreferences(this));

        appConfiguration = new AppConfiguration(this);
        pushService = new SignalRPushNotificationService.Client(getApplicationContext());
        // This runs before syncManager is assigned. updateResolver calls made after onCreate give
        // SyncManager.Factory the created manager.
        updateResolver();

        syncManager = new SyncManager(
                this.getApplicationContext(), responseCache, new SyncManager.Listener() {
            @Override
            public void onUserActivity() {
                // Sync activity postpones the timeout without recording into the user action log,
                // because allowReset is false.
                HaikuApplication.this.updateLastActivity(false);
            }

            @Override
            public void onAccountChanged() {
                // Writes the current offline account into the store of the current environment. It
                // throws unless both the account and the environment exist.
                EncryptedAccount account = HaikuApplication.this.getOfflineAccount();
                Environment env = HaikuApplication.this.getEnvironment();
                
                if(account == null) {
                    throw new IllegalStateException("Cannot have started a sync if there is no verified offline account");
                }
                if(env == null) {
                    throw new IllegalStateException("Should have an environment when attempting a sync.");
                }
                
                AccountStore store = new AccountStore(env.getGuid(), HaikuApplication.this.getApplicationContext());
                store.replaceAccount(account);
            }

            @Override
            public DateFormatter getLocaleSettings() {
                return HaikuApplication.this.userLocale;
            }

            @Override
            public void onStorageChanged(boolean isOffline) {
                // When going offline, SyncHelper is re-initialized before the resolver is rebuilt.
                // When going online, only the resolver is rebuilt. Then the app follows the
                // storage: its clients go to the offline server or back to the online one.
                if (isOffline) {
                    HaikuApplication.this.refreshDependencies();
                    HaikuApplication.this.markOffline();
                } else {
                    HaikuApplication.this.updateResolver();
                    HaikuApplication.this.markOnline();
                }
            }
        }
        );

        // At startup, sync starts only when SyncUtils reports that one is required for this
        // manager.
        boolean offline = SyncUtils.isSyncRequired(this.syncManager);
        if (offline) {
            this.syncManager.startSync();
        }

        this.activityTracker = new MessageDisplay();
        showErrorToast = false;
        SyncRegistry.getInstance().register(this);
    }

    public boolean isUserLoggingEnabled() {
        // Logging counts as enabled only when the settings and server info exist and the server
        // flag is set. Null settings mean disabled.
        return (this.getEpicSettings() != null && this.getEpicSettings().getServerInfo() != null
                && this.getEpicSettings().getServerInfo().getIsUserLoggingEnabled());
    }

    /* A logout asked for through the host's Logout event. */
    public void onLogoutRequested() {
        logout();
    }

    /* Opens the server's logout page in the browser once the user has logged out. */
    public void openLogoutLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void logout() {
        // Logout commands are cached before resetSession detaches the connection. The
        // LogoutListener later finishes the logout once responseCache notifies it.
        Connection connection = this.getEpicConnection();
        if (connection != null) {
            connection.cacheLogoutCommands();
        }

        // An expired session stops push notifications. Otherwise SubsequentAuth data is cleared
        // only when it holds no accounts.
        if (this.isSessionExpired()) {
            stopPushService();
        } else {
            SubsequentAuth auth = SubsequentAuth.forEnvironment(this.getBaseContext(), getEnvironment());
            if (auth.getAccounts().isEmpty()) {
                auth.clear();
            }
        }

        resetSession();

        if (connection != null) {
            // The listener runs later from responseCache. It clears the cache, begins logout on
            // the connection, then drops the login session.
            this.responseCache.addListener(new LogoutListener(connection));
        }

        // Stop the timeout job
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll cancels every job this app has scheduled, not only the timeout job.
            jobScheduler.cancelAll();
        } else {
            this.mainHandler.removeCallbacks(timeoutTask);
        }

        SessionCleanup.run();
    }

    private void stopPushService() {
        pushService.unregister();

        if (pushService.getSession() != null) {
            pushService.getSession().setEnabled(false);
        }
    }

    /**
     * Ends the current session: flushes or clears the user action log, drops the context,
     * web storage, clipboard and sync connection, and closes or restarts the app's tasks.
     **/
    public void resetSession() {
        int sdk = Build.VERSION.SDK_INT;

        this.setLoggingOut(true);

        if (this.isUserLoggingEnabled()) {
            // The log is flushed with a connection only when online and with the cache enabled.
            // Otherwise flush receives null.
            Connection c = (this.isOffline() || !this.isCacheEnabled()) ? null : this.getEpicConnection();
            this.userActionLog.flush(c);
        } else {
            userActionLog.clear();
        }

        // Through the override below, this also removes this app as the connection's observer.
        this.setApplicationContext(null);
        EpicApplication.getInstance().setApplicationContext(null);

        // Clear the cache to make sure the next login doesn't pick up the old session.
        WebStorage.getInstance().deleteAllData();
        
        this.clipboardStore.clear();

        // The sync connection is disconnected and dropped, so getSyncConnection returns null
        // afterwards.
        if (syncConnection != null) {
            syncConnection.disconnect();
            syncConnection = null;
        }

        offlineAccount = null;
        sessionTimeoutMillis = 0;

        // Finish any activity to clear it out
        Activity activity = ComponentLifecycleCallbacks.forContext(this).getCurrentActivity();
        if (activity != null) {
            // finishAndRemoveTask needs API 21. Older versions use finishAffinity instead.
            if (sdk >= 21 /*LOLLIPOP*/) {
                activity.finishAndRemoveTask();
            } else {
                activity.finishAffinity();
            }
        }

        // In the foreground, restartApp relaunches the app. In the background on API 21 and above,
        // every app task is finished and removed.
        if (this.isInForeground()) {
            this.restartApp();
        } else {
            if (sdk >= 21) {
                final ActivityManager mgr = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                for (ActivityManager.AppTask task : mgr.getAppTasks()) {
                    task.finishAndRemoveTask();
                }
            }
        }

        // A fresh session state replaces the old one after any restart request.
        this.sessionState = new BlobResourceManager();
        this.resetWebViewBrowser();
        this.snackbar.clear();
    }

    // Clears the collection registry.
    @Override
    public void clearCollections() {
        CollectionHost.clear();
    }

    /**
     * Returns null when there is no environment, when the environment uses OAuth2, or when no user
     * id is stored. Otherwise the result is whatever AccountStore loads, which may also be null.
     */
    private static Account resolveOfflineAccount(Context context, Environment activeEnvironment) {
        Account offlineAccount = null;

        if (activeEnvironment == null) {
            return offlineAccount;
        }

        // No stored account is looked up for OAuth2 environments.
        if (activeEnvironment.getAuthType() == Environment.AuthType.OAUTH2) {
            return offlineAccount;
        }

        String activeUserId = LoginSessionStore.getStoredUserId(context);
        if (!TextUtils.isEmpty(activeUserId)) {
            AccountStore store = new AccountStore(activeEnvironment.getGuid(), context);
            offlineAccount = store.loadAccount(activeUserId);
        }

        return offlineAccount;
    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    private final class LogoutListener implements ResponseCache.Listener {
        private final Connection connection;

        private LogoutListener(Connection connection) {
            this.connection = connection;
        }

        @Override
        public void execute() {
            // The cache is cleared before beginLogout, so no cached response survives into the
            // next session.
            HaikuApplication.this.responseCache.clear();
            this.connection.beginLogout();

            HaikuApplication.this.setLoginSession(null);
        }
    }

    public void purgeCache(Function<Object, Boolean> selector) {
    	// Purges only the online server. That field stays null until onConnected has run.
    	onlineResourceServer.purgeCacheItems(selector);
	}

    // Re-initializes sync storage, then rebuilds the dependency resolver
    private void refreshDependencies() {
        // Reads the FilePathResolver that is currently registered. It must run before
        // updateResolver installs a new one.
        SyncHelper.init(DependencyScope.getSingleton(FilePathResolver.class));
        updateResolver();
    }

    @Override
    public void setApplicationContext(EpicContext context) {
        Connection connection = this.getEpicConnection();
        // The observer is detached only if it is this app, so other observers are left in place.
        if (connection != null && connection.getObserver() == this) {
            connection.setObserver(null);
        }

        super.setApplicationContext(context);

        // A null context, as passed by resetSession, leaves the connection without this observer.
        if (context == null) return;

        // Re-register when turning the current context on
        connection = context.getConnection();
        if (connection != null) {
            connection.setObserver(this);
        }
    }

    public <T extends CallContext> void registerService(T service) {
        // A later service of the same runtime class replaces an earlier one.
        this.servicesByClass.put(service.getClass(), service);
    }

    public SignalRPushNotificationService.Client getPushService() {
        return pushService;
    }

    @Override
    public void onOpened(Connection connection) {
    }

    @Override
    public void onClosed(Connection connection) {
    }

    @Override
    public void onConnected(Connection connection) {
        EpicSettings epicSettings = connection.getEpicSettings();
        // The raw settings value goes to the online registry, without the milliseconds conversion
        // done in startSessionTimeout.
        long timeout = (long) epicSettings.getSessionTimeout();
        // ResourceClassRegistry's lists, then the resource commands that identifiers in the build ask for and
        // that the lists do not name.
        List<Class> resourceClasses = new ArrayList<>(app.registry.ResourceClassRegistry.primaryClasses);
        resourceClasses.addAll(app.registry.ResourceClassRegistry.secondaryClasses);
        resourceClasses.addAll(java.util.Arrays.<Class>asList(
                com.brivitra.haiku.resources.solberen.reports.command.CareEverywhereReportCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.ActiveLdasCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.LdaDefinitionsCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.SuggestedLdaPropertiesCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.AddRowsCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.MiniFsCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.PartialFlowsheetsCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.SuspectHtWtCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.SendHtWtIBMessageCommand.class,
                com.brivitra.haiku.resources.flowsheets.command.CustomFormulasCommand.class,
                com.brivitra.haiku.resources.flowsheets.facade.SaveFlowsheetFacade.class,
                com.brivitra.haiku.resources.flowsheets.facade.FsNoteFacade.class,
                com.brivitra.haiku.resources.note.command.NoteListCommand.Incomplete.class));
        onlineResourceServer = RegistryFactory.createOnline(connection, responseCache, timeout, DispatchQueues.getFactory(), resourceClasses);
        setSyncConnection(new app.core.remote.sync.SessionSyncConnection());
        // Clients are routed to the newly created online server from here on.
        markOnline();
    }

    @Override
    public void onDisconnected(Connection connection) {
        // Disconnects of any connection other than the current one are ignored.
        if (connection != getEpicConnection()) return;
        resetSession();

        if (isInForeground()) {
            // Posted to the main looper so the toast shows on the UI thread whichever thread
            // delivers this callback.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HaikuApplication.this.getApplicationContext(), StringIds.CONNECTION_LOST_NOTICE, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onCommandReceived(Connection connection, Command<?, ?> command) {
    }

    @Override
    public void onCommandSent(Connection connection, Command<?, ?> command) {
    }

    public void attachWebViewBrowser() {
        WebViewBrowser.register(this, this.webViewBrowser);
    }

    public void refreshSession() {
        this.updateLastActivity(true);
    }

    // When the user performs an action we keep the session alive.
    public void updateLastActivity(boolean allowReset) {
        // Every call postpones the timeout. SessionTimeoutTask and buildTimeoutJob compute the
        // remaining time from this value.
        this.lastActivityTime = SystemClock.elapsedRealtime();
        // Only refreshSession, which passes true, records the activity into the user action log.
        if (this.isUserLoggingEnabled() && allowReset) {
            this.userActionLog.recordActivity();
        }
    }

    public void updateResolver() {
        EncryptedAccount encryptedAccount = getOfflineAccount();
        // Without an offline account the key stays null, and the salt falls back to the active
        // account's salt when one exists.
        byte[] key = null;
        String salt = null;

        if (encryptedAccount != null) {
            key = encryptedAccount.getCipherKey();
            salt = encryptedAccount.getSalt();
        }

        if (salt == null && getActiveAccount() != null) {
            salt = getActiveAccount().getSalt();
        }

        JsonSerializer serializer = JsonSerializerFactory.createSerializer(SerializationConfig.DEFAULT);

        // Installs a whole new resolver, so every listed dependency is replaced at once.
        DependencyScope.setResolver(DependencyResolver.Cache.with(DispatchQueue.Factory.class, DispatchQueues.getFactory(),
                FilePathResolver.class, new FilePathResolverImpl(getFilesDir(), salt),
                SecureStorage.class, new EncryptedSecureStorage(key, serializer),
                SyncStateProvider.class, new SyncManager.Factory(syncManager),
                AuditWriter.class, new AuditWriter()));

        // The offline server is created after the resolver so it uses the new dependencies.
        offlineResourceServer = RegistryFactory.createOffline(DispatchQueues.getFactory());
    }

    public void applyLocale() {
        setLocale(localeProvider);

        Configuration config = getBaseContext().getResources().getConfiguration();
        // Sets the base resources configuration to the JVM's default locale.
        config.locale = Locale.getDefault();
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    public void markOffline() {
        offlineMode = true;
        Connection epicConnection = this.getEpicConnection();
        // The observer is removed from the root connection only when that connection is
        // authenticated.
        Connection connection = epicConnection == null ? null : epicConnection.getRootConnection();

        if (Connection.isAuthenticated(connection)) {
            connection.removeObserver(this);
        }
    }

    public void markOnline() {
        offlineMode = false;
    }

    public boolean isOffline() {
        return offlineMode;
    }

    public final Account getActiveAccount() {
        // The in-memory offline account is preferred. Otherwise the stored account is looked up
        // again on every call.
        if (offlineAccount != null) {
            return offlineAccount;
        } else {
            return resolveOfflineAccount(this, getEnvironment());
        }
    }

    public SyncConnection getSyncConnection() {
        return syncConnection;
    }

    /** The device's language and the speech engine installed on it (SpeechVendor.None without one). */
    public LanguageManager getLanguageManager() {
        return new LanguageManager(getResources().getConfiguration().getLocales().get(0), SpeechHelper.getInstalledVendor());
    }

    public <T extends CallContext> T getService(Class<T> serviceType) {
        // Unchecked cast. Returns null when nothing was registered under exactly this class.
        return (T) servicesByClass.get(serviceType);
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }

    public final EncryptedAccount getOfflineAccount() {
        return offlineAccount;
    }
}
