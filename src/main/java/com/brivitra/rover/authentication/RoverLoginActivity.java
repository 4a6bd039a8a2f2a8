/*
 * Runs the login screen on top of LoginActivity and adds barcode login, multifactor challenges,
 * PIN expiration prompts, printer selection, supervising provider selection and camera-scanning
 * setup. Scans arrive through the barcodeScanHost field. An OAuth2 environment sends an encrypted
 * challenge to its login fragment. Otherwise a scan either goes into pendingBarcode, which
 * createLoginFragment consumes when it rebuilds the login fragment, or it opens a
 * ChallengeFragment whose callbacks resolve the barcode on the server. After authentication,
 * onLoginSuccess and restartLoginFlow route through the PIN expiration check before the base flow
 * continues. dispatchStep handles the extra steps and chains each one to the next. The
 * printer-selection flags survive recreation through onSaveExtras and onContentReady.
 */
package com.brivitra.rover.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.support.percent.PercentRelativeLayout;

import com.brivitra.android.EpicApplicationContext;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeSettings;
import com.brivitra.barcoding.CameraScanningDecoderType;
import com.brivitra.barcoding.TargetPlatform;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.controls.barcodescan.CustomScanHost;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.communication.AppType;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.LogoutSettings;
import com.brivitra.communication.AuthenticationResult;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeExpirationData;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeExpirationDataParser;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeEncryptor;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeExpirationFragment;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeFactorLoginActivity;
import com.brivitra.haiku.android.authentication.multifactor.ChallengeFragment;
import com.brivitra.haiku.android.authentication.multifactor.SetChallengeValueActivity;
import com.brivitra.haiku.android.authentication.multifactor.ecf.ChallengeExpiration;
import com.brivitra.haiku.android.authentication.multifactor.KeyStorage;
import com.brivitra.haiku.android.authentication.accounts.AccountStore;
import com.brivitra.haiku.android.authentication.pin.BarcodeLoginFragment;
import com.brivitra.haiku.android.authentication.pin.BarcodeLoginFragment2;
import com.brivitra.haiku.android.authentication.LoginActivity;
import com.brivitra.haiku.android.authentication.LoginPreferences;
import com.brivitra.haiku.android.authentication.EnvironmentBlockReason;
import com.brivitra.haiku.android.login.LoginBlockFragment;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.settings.debug.LogMode;
import com.brivitra.haiku.android.infrastructure.settings.debug.DebugSettings;
import com.brivitra.haiku.android.infrastructure.settings.debug.DebugPreferences;
import com.brivitra.haiku.android.infrastructure.sync.SyncManager;
import com.brivitra.haiku.android.infrastructure.view.BackgroundView;
import com.brivitra.haiku.android.supervisingprovider.SupervisingProviderDialogs;
import com.brivitra.haiku.android.supervisingprovider.TempSupervisingProvidersInfoHolder;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.login.LoginCredential;
import com.brivitra.login.LoginDrawables;
import com.brivitra.login.LoginIds;
import com.brivitra.login.LoginMode;
import com.brivitra.login.LoginSessionStore;
import com.brivitra.login.device.DeviceSupport;
import com.brivitra.login.multifactor.ecf.AuthenticationFactor;
import com.brivitra.login.multifactor.ecf.Challenge;
import com.brivitra.login.multifactor.ecf.ChallengeType;
import com.brivitra.login.oauth2.OAuth2LoginFragment;
import com.brivitra.login.subsequentauth.SubsequentAuth;
import com.brivitra.rover.ResolveUserBarcode;
import com.brivitra.rover.RoverDrawables;
import com.brivitra.rover.ViewResourceIds;
import com.brivitra.rover.ViewResourceIds2;
import com.brivitra.rover.StringResourceIds;
import com.brivitra.rover.printerselection.CachePrinterWorkerFragment;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.rover.printerselection.PrinterSelectionListener;
import com.brivitra.rover.user.UserDrawerActivity;
import com.brivitra.util.EncryptionKeys;
import com.brivitra.util.KeyEncoding;
import app.core.environment.AppEnvironment;
import shared.core.auth.oauth.OAuthConfiguration;
import app.config.Environment;
import shared.core.theme.ThemeDecorations;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The implemented interfaces make this activity the callback target for the challenge and
 * expiration fragments, the camera scan button, the printer picker and printer cache worker, and
 * the supervising provider dialogs.
 */
public class RoverLoginActivity extends LoginActivity implements ChallengeFragment.ChallengeFragmentHost,
        ChallengeExpirationFragment.ExpirationsCallback, CustomScanHost, PrinterSelectionListener,
        SupervisingProviderDialogs.SupervisingProviderListener, CachePrinterWorkerFragment.Callback {
    /**
     * Set only in onLoginSuccess, and only when the user info settings carry both CheckPIN keys.
     * When present, restartLoginFlow uses it directly instead of adding a
     * ChallengeExpirationFragment to fetch it.
     */
    private ChallengeExpirationData challengeExpirationData = null;
    /**
     * True once shouldShowOfflineSetup has either shown the printer picker or started the printer
     * cache worker. hasDepartment compares it with finishedPrinterSelection.
     */
    private boolean promptedOrCachedPrinterSelection;
    /**
     * Set by onPrinterSelected or onCachePrinterSuccess. Once true, shouldShowOfflineSetup skips
     * all printer logic and defers to the base class.
     */
    private boolean finishedPrinterSelection;
    /**
     * Filled from the server result in readPrinterSettings during the PrinterSettings step. It
     * stays false and 0 when that step has no response.
     */
    private boolean printerSelectionEnabled;
    private int printerSelectionInterval;
    /**
     * An empty string means no barcode is waiting. handleScannedBarcode fills it, and
     * createLoginFragment reads it and clears it back to "" so the next rebuild does not reuse it.
     */
    private String pendingBarcode = "";
    /**
     * Keeps the demo vendor toast to one showing. It is saved in the instance state so recreation
     * does not show it again.
     */
    private boolean demoVendorToastDisplayed;
    /**
     * The camera-scanning demo vendor preference as last recorded by isAutoRetryEnabled. It is
     * null until the first check, so that first check in a demo build always counts as a change.
     */
    private String demoVendor;

    /**
     * Makes the info button visible and clickable, fills the device info panel, and labels the
     * button "<app name> <version name>, OS <release>". onContentReady calls it only when
     * getEnvironmentMode returns None.
     */
    private void setupInfoButton() {
        TextView button = findViewById(ViewResourceIds2.infoButton);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(RoverDrawables.infoButtonBackground);
        button.setTextColor(getResources().getColorStateList(ViewResourceIds.resourceId));
        button.setEnabled(true);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInfoButtonPressed(view);
            }
        });

        populateDeviceInfo();
        String versionText = AppEnvironment.current().getApplicationName() + " " + AppEnvironment.current().getVersionName();
        String buildText = "OS " + Build.VERSION.RELEASE;
        button.setText(versionText + ", " + buildText);
    }

    private void continueLoginFlow() {
        // Calls the base implementation on purpose. The override below would route back into the
        // expiration check, which ends here again, so calling it would loop.
        super.restartLoginFlow();
    }

    /**
     * Returns the first attached fragment that is either an AuthenticationFragment or an
     * OAuth2LoginFragment, or null when neither is attached. The scan host and the camera scan
     * dock use the result as the host fragment.
     */
    private Fragment findLoginFragment() {
        if (getSupportFragmentManager() == null) {
            return null;
        }

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AuthenticationFragment || fragment instanceof OAuth2LoginFragment) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * onPostResume and onInfoButtonPressed read the panel's current state from here to decide
     * whether the footer may show.
     */
    private int getInfoPanelVisibility() {
        return findViewById(ViewIds.infoPanel).getVisibility();
    }

    private String getEnvironmentGuid() {
        return getSelectedEnvironment() != null ? getSelectedEnvironment().getGuid() : null;
    }

    private String getCameraScanningDemoVendor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "0" is returned when the preference was never written, so an unset vendor still compares
        // as a concrete string in isDemoVendorChanged.
        return prefs.getString("prefCameraScanningDemoVendor", "0");
    }

    /**
     * Only CachedData maps to a block fragment. Every other reason returns null, and
     * createLoginFragment then goes on to its barcode and default choices.
     */
    public static LoginBlockFragment createBlockFragment(EnvironmentBlockReason mode) {
        switch (mode) {
            case CachedData:
                return new AuthenticationHostFragment();
            default:
                return null;
        }
    }

    private String getLoginUserId() {
        return getEpicSettings().getUserID();
    }

    /**
     * Hides the keyboard for the calling activity.
     *
     * @param activity the activity whose soft keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        // Works from any activity, since it only needs the activity for the input method service
        // and the focused view.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // A fresh View stands in when nothing has focus, so getWindowToken is never called on
        // null.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }

        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    private void showSupervisingProviders(Record[] records) {
        SupervisingProviderDialogs.show(this, records, true, true);
    }

    /**
     * Reads the expiration data that onExpirationsLoaded stored in the shared holder and looks up
     * the given challenge type. A prompt starts SetChallengeValueActivity with request code 20,
     * which onActivityResult matches to resume the login. With no expiration or no prompt, the
     * login continues at once.
     */
    private void checkChallengeExpiration(ChallengeType challenge) {
        ChallengeExpirationData expirationData = getEpicSettings().sharedObject(
                ChallengeExpirationData.ChallengeExpirationDataHolder.class).getChallengeExpirationData();

        ChallengeExpiration challengeExpiration = expirationData.getExpiration(challenge);

        if (challengeExpiration != null && challengeExpiration.shouldPromptToSetChallenge()) {
            // Prompt the user to set a PIN but handle the result for login continuation purposes
            final Intent intent = SetChallengeValueActivity.createIntent(this, challenge, false);
            startActivityForResult(intent, 20);
        }
        else{
            continueLoginFlow();
        }
    }

    private void resolveBarcode(String barcode) {
        // Scanning stops for the duration of the lookup so a second scan cannot start a parallel
        // request. The branch without a connection restarts it right away because no reply will
        // come to do so.
        BarcodeReader.stopReceivingBarcodes();

        Connection connection = createConnection();
        if (connection != null) {
            BusyIndicator.show(this);
            // The reply is handled by legacyBarcodeRequestFinished, which hides this busy
            // indicator, restarts scanning and fills the login ID.
            ResolveUserBarcode.resolveUserBarcode(connection, barcode, this);
        } else {
            BarcodeReader.startReceivingBarcodes(barcodeScanHost);
        }
    }

    /**
     * Removes any ChallengeFragment, hides the busy indicator that showBarcodeChallenge raised,
     * and reattaches the scan host. Every challenge callback ends here so the screen is never left
     * busy.
     */
    private void resumeBarcodeScanning() {
        removeFragmentByTag(ChallengeFragment.TAG);

        BusyIndicator.hide(this);
        BarcodeReader.startReceivingBarcodes(barcodeScanHost);
    }

    /**
     * When barcode login is enabled for the selected environment and the device supports
     * subsequent auth, the barcode is parked in pendingBarcode and the login fragment is replaced.
     * createLoginFragment then picks a barcode login fragment. Otherwise a ChallengeFragment
     * resolves the barcode on the server.
     */
    private void handleScannedBarcode(String barcode) {
        // If the barcode login is available in settings and we can support barcode login then do that instead of custom barcode scanning
        SubsequentAuth barcodeSubsequentSettings = SubsequentAuth.forEnvironment(getApplicationContext(), getSelectedEnvironment());
        if (barcodeSubsequentSettings.isBarcodeLoginEnabled() && DeviceSupport.supportsSubsequentAuth(getApplicationContext())) {
            pendingBarcode = barcode;
            // Scanning resumes here because the barcode is handled by the new login fragment
            // rather than by a server lookup.
            BarcodeReader.startReceivingBarcodes(barcodeScanHost);

            replaceFragment();
        } else {
            showBarcodeChallenge(barcode);
        }
    }

    /**
     * Does nothing when no fragment has the tag, so callers may call it whether or not the
     * fragment was ever added.
     */
    private void removeFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Camera scanning is offered only in demo builds, only off the Rover target platform, and only
     * when BarcodeReader allows it. The footer and scan icon logic all check this.
     */
    private boolean isCameraScanningAvailable() {
        return AppEnvironment.current().isDemoBuild() && !TargetPlatform.isOnRoverTargetPlatform() && BarcodeReader.isCameraScanningAllowed();
    }

    /**
     * Used in demo builds. A null string yields the defaults. Otherwise the parsed settings win
     * unless the defaults name a known decoder type that differs from the parsed one. For example,
     * defaults with decoder A and saved settings with decoder B return the defaults, while
     * defaults with decoder Unknown keep the saved B.
     */
    private BarcodeSettings resolveBarcodeSettings(String barcodeSettingsString) {
        BarcodeSettings defaultBarcodeSettings = BarcodeSettings.defaultBarcodeSettings(getApplicationContext());

        if (barcodeSettingsString == null) {
            return defaultBarcodeSettings;
        }

        BarcodeSettings barcodeSettings = BarcodeSettings.fromString(barcodeSettingsString, getApplicationContext());
        if (defaultBarcodeSettings.getDecoderType() != CameraScanningDecoderType.Unknown &&
                defaultBarcodeSettings.getDecoderType() != barcodeSettings.getDecoderType()) {
            return defaultBarcodeSettings;
        }

        return barcodeSettings;
    }

    /**
     * True only in demo builds, and only when no vendor has been recorded yet or the stored
     * preference no longer equals the recorded one.
     */
    private boolean isDemoVendorChanged() {
        if (AppEnvironment.current().isDemoBuild() && (demoVendor == null || !demoVendor.equals(getCameraScanningDemoVendor()))) {
            return true;
        }

        return false;
    }

    /**
     * The non-demo counterpart of resolveBarcodeSettings. It returns the defaults only for a null
     * string and otherwise trusts the parsed value.
     */
    private BarcodeSettings parseBarcodeSettings(String barcodeSettingsString) {
        if (barcodeSettingsString == null) {
            return BarcodeSettings.defaultBarcodeSettings(getApplicationContext());
        }

        return BarcodeSettings.fromString(barcodeSettingsString, getApplicationContext());
    }

    /**
     * Null, or settings that ask for defaults, are replaced by the defaults before saving. The
     * result is written to the default preferences under the environment GUID, the key
     * applyEnvironmentBarcodeSettings reads back. It needs a selected environment, since the GUID
     * is read without a null check.
     */
    private void applyBarcodeSettings(BarcodeSettings barcodeSettings) {
        if (barcodeSettings == null || barcodeSettings.shouldUseDefaultSettings()) {
            barcodeSettings = BarcodeSettings.defaultBarcodeSettings(getApplicationContext());
        }

        String environmentGuid = getSelectedEnvironment().getGuid();
        String barcodeSettingsString = barcodeSettings.toString();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(environmentGuid, barcodeSettingsString);
        editor.apply();

        if (AppEnvironment.current().isDemoBuild()) {
            // Demo builds round-trip the settings through their string form so the same
            // decoder-type reconciliation used at startup applies here.
            barcodeSettings = resolveBarcodeSettings(barcodeSettings.toString());
        }

        BarcodeReader.tryEnablingCameraScanning(barcodeSettings, Environment.allowsCameraScanning(getSelectedEnvironment(), true));
    }

    /**
     * Fills the info panel from the Build fields. On the Rover target platform the raw model is
     * shown and the logo is hidden. Elsewhere the model goes into the modelFormat string.
     */
    private void populateDeviceInfo() {
        TextView manufacturerText = findViewById(ViewResourceIds2.manufacturerText);
        manufacturerText.setText(Build.MANUFACTURER);

        ImageView logoView = findViewById(ViewResourceIds2.platformLogo);
        logoView.setColorFilter(getResources().getColor(ColorIds2.logoTint));

        TextView modelText = findViewById(ViewResourceIds2.modelText);
        if (TargetPlatform.isOnRoverTargetPlatform()) {
            modelText.setText(Build.MODEL);
            logoView.setVisibility(View.INVISIBLE);
        } else {
            modelText.setText(getString(StringResourceIds.modelFormat, Build.MODEL));
        }

        ((TextView) findViewById(ViewResourceIds2.buildNumberText)).setText(Build.DISPLAY);
    }

    private void setInfoPanelVisibility(int visibility) {
        ((ViewGroup) findViewById(ViewIds.infoPanel)).setVisibility(visibility);
    }

    private void setFooterVisibility(int visibility) {
        findViewById(ViewResourceIds2.footer).setVisibility(visibility);
    }

    /**
     * The server's barcode settings are used only when the server has the
     * ROVER_SCANDIT_CAMERA_BARCODING capability. Without it, defaults are passed only in a demo
     * build whose result map has RoverAllowCameraScanning equal to "1". In every other case null
     * is passed, which applyBarcodeSettings treats as the defaults.
     */
    private void applyServerBarcodeSettings(BarcodeSettings barcodeSettings, HashMap<String, String> resultMap) {
        EpicSettings epicSettings = getEpicSettings();
        boolean capability = epicSettings != null && epicSettings.getServerInfo() != null && epicSettings.getServerInfo().hasCapability(HaikuCapability.ROVER_SCANDIT_CAMERA_BARCODING);
        if (capability) {
            applyBarcodeSettings(barcodeSettings);
        } else {
            boolean enabled = resultMap != null && resultMap.containsKey("RoverAllowCameraScanning") && resultMap.get("RoverAllowCameraScanning").equals("1");
            applyBarcodeSettings(enabled && AppEnvironment.current().isDemoBuild() ? BarcodeSettings.defaultBarcodeSettings(getApplicationContext()) : null);
        }
    }

    /**
     * Allows theme decoration changes only when the server reports the ROVER_THEME_DECORATION
     * capability. Settings that are missing disable them.
     */
    private void applyThemeDecorationSetting() {
        boolean show = getEpicSettings() != null && getEpicSettings().getServerInfo().hasCapability(HaikuCapability.ROVER_THEME_DECORATION);
        ThemeDecorations.setCanChangeDecorations(show);
    }

    /**
     * True only in a demo build off the integrated-scanning platform with no camera scanner yet,
     * and only until the toast has been shown once.
     */
    private boolean isCameraScanningNeeded() {
        return !demoVendorToastDisplayed && AppEnvironment.current().isDemoBuild() && !TargetPlatform.isOnRoverIntegratedScanningTargetPlatform() && BarcodeReader.currentCameraScanner() == null;
    }

    //<editor-fold desc="Events">

    @Override
    public void onScanViewSuppressed() {
        // Runs when the scan view is suppressed. It docks the camera scan button fragment attached
        // to the login fragment into the camera scan container and makes the container, icon and
        // text visible. The custom icon is set only where camera scanning is available.
        CameraScanButtonFragment fragment = (CameraScanButtonFragment) DockableFragment.findDockable(findLoginFragment());
        if (fragment != null) {
            LinearLayout cameraScanningContainer = findViewById(LoginIds.cameraScanContainer);
            ImageView iconImageView = findViewById(LoginIds.cameraScanIcon);
            if (isCameraScanningAvailable()) {
                iconImageView.setColorFilter(0);
                iconImageView.setImageResource(LoginDrawables.cameraScanIcon);
            }

            TextView textView = findViewById(LoginIds.cameraScanText);

            cameraScanningContainer.setVisibility(View.VISIBLE);
            iconImageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            fragment.setContainer(cameraScanningContainer);
        }
    }

    /**
     * Handles the reply to the barcode lookup started in resolveBarcode. It always hides the busy
     * indicator and restarts scanning. A reply without error fills the login ID. An empty ID
     * clears the field and shows a not-found toast. A reply with an error leaves the field
     * untouched.
     */
    @com.brivitra.communication.ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Login.MapUserBarcodeToLoginInfo")
    private void legacyBarcodeRequestFinished(Command<ResolveUserBarcode.Request, ResolveUserBarcode.Response> cmd) {
        BusyIndicator.hide(this);
        BarcodeReader.startReceivingBarcodes(barcodeScanHost);

        if (!cmd.hasError()) {
            String loginID = cmd.getResponse().getLoginID();
            if (!TextUtils.isEmpty(loginID)) {
                getLoginFragment().setLoginID(loginID);
            } else {
                // non-existent user ID
                getLoginFragment().setLoginID("");
                Toast.makeText(this, StringResourceIds.barcodeUserNotFound, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The flag is set before the toast shows, so isCameraScanningNeeded turns false at once and
     * acceptEula cannot show it a second time.
     */
    private void showDemoVendorToast(){
        Toast toast = Toast.makeText(getApplicationContext(), StringResourceIds.demoVendorEnabled, Toast.LENGTH_LONG);
        demoVendorToastDisplayed = true;
        toast.show();
    }

    /**
     * Needs a selected environment, which requireNonNull enforces with a message. The key stored
     * for the environment's address (saved in onLoginSuccess from the SharedKey setting) is
     * encoded into the extras for ChallengeFactorLoginActivity along with the challenge.
     */
    private void startMultifactorLogin(Challenge challenge) {
        Objects.requireNonNull(getSelectedEnvironment(), "Cannot start multifactor login if environment is not selected.");

        final Intent intent = new Intent(this, ChallengeFactorLoginActivity.class);
        intent.putExtras(ChallengeFactorLoginActivity.ExtrasFactory.createExtras(challenge,
                KeyEncoding.encode(KeyStorage.loadKey(this, getSelectedEnvironment().getAddress()))));

        startActivity(intent);
    }

    /**
     * Reads the settings string saved under the environment GUID. A null environment, or nothing
     * saved, leaves it null, so the defaults are used. A null settings result disables camera
     * scanning.
     */
    private void applyEnvironmentBarcodeSettings(Environment environment) {
        String barcodeSettingsString = null;
        if (environment != null) {
            String environmentGuid = environment.getGuid();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            barcodeSettingsString = prefs.getString(environmentGuid, null);
        }

        BarcodeSettings barcodeSettings = AppEnvironment.current().isDemoBuild() ? resolveBarcodeSettings(barcodeSettingsString) : parseBarcodeSettings(barcodeSettingsString);
        if (barcodeSettings != null) {
            BarcodeReader.tryEnablingCameraScanning(barcodeSettings, Environment.allowsCameraScanning(environment, true));
        } else {
            BarcodeReader.setAllowCameraScanning(false);
        }
    }

    /**
     * The tag check keeps repeated scans from stacking challenge fragments. The fragment is added
     * without a container, scanning stops, and the busy indicator shows until a challenge callback
     * calls resumeBarcodeScanning.
     */
    private void showBarcodeChallenge(final String barcode) {
        if (getSupportFragmentManager().findFragmentByTag(ChallengeFragment.TAG) == null) {
            BarcodeReader.stopReceivingBarcodes();

            BusyIndicator.show(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(ChallengeFragment.newInstance(AuthenticationFactor.Barcode, barcode), ChallengeFragment.TAG);
            transaction.commit();
        }
    }

    /**
     * A missing map or key gives false and 0. For example, printerSelectionEnabled "1" with
     * printerSelectionInterval "30" gives true and 30. Any enabled value other than "1" reads as
     * false. The interval must be a decimal integer string, or Integer.valueOf throws.
     */
    private void readPrinterSettings(HashMap<String, String> resultMap) {
        //Defaults
        printerSelectionEnabled = resultMap != null && resultMap.containsKey("printerSelectionEnabled") && resultMap.get("printerSelectionEnabled").equals("1");
        printerSelectionInterval = resultMap != null && resultMap.containsKey("printerSelectionInterval") ? Integer.valueOf(resultMap.get("printerSelectionInterval")) : 0;
    }

    //region Fragment Host Overrides
    @Override
    public void onChallengeRequired(AuthenticationFactor type, String value) {
        resumeBarcodeScanning();

        if (AuthenticationFactor.Barcode.equals(type)) {
            resolveBarcode(value);
        }
    }

    @Override
    public void onInitiateLoginFailed(AuthenticationFactor type, String value) {
        resumeBarcodeScanning();

        if (AuthenticationFactor.Barcode.equals(type)) {
            resolveBarcode(value);
        }
    }

    @Override
    public void onChallengeCancelled() {
        resumeBarcodeScanning();
    }

    @Override
    public void onError() {
        removeFragmentByTag(ChallengeExpirationFragment.TAG);
        continueLoginFlow();
    }

    @Override
    public void onExpirationsLoaded(ChallengeExpirationData expirationData) {
        removeFragmentByTag(ChallengeExpirationFragment.TAG);
        getEpicContext().sharedObject(ChallengeExpirationData.ChallengeExpirationDataHolder.class).setChallengeExpirationData(expirationData);

        checkChallengeExpiration(ChallengeType.PIN);
    }

    //endregion

    @Override
    public void onPrinterSelected(LabRecord labRecord) {
        finishedPrinterSelection = true;
        PrinterSelectionFragment2.hide(this);
        runPreLoginSteps();
    }

    /** Printer selection ended without a printer: the login cannot go on, as when caching the printer fails. */
    @Override
    public void onSelectionStopped(boolean isDismissed) {
        resetAndFinish();
    }

    @Override
    public void onCachePrinterSuccess() {
        CachePrinterWorkerFragment.removeFromActivity(this);
        finishedPrinterSelection = true;
        BusyIndicator.hide(this);
        runPreLoginSteps();
    }

    @Override
    public void onCachePrinterError() {
        CachePrinterWorkerFragment.removeFromActivity(this);
        BusyIndicator.hide(this);
        Toast.makeText(this, getString(StringResourceIds.cachePrinterFailed), Toast.LENGTH_LONG).show();
        resetAndFinish();
    }

    @Override
    public void onSupervisingProviderResult(boolean skipped) {
        dispatchStep(getDepartmentRecord(), getDepartmentResponse(), LoginStep.SupervisingProviderSelection.next(AppType.fromInt(AppEnvironment.current().getApplicationTypeId())));
    }

    @Override
    public void onSupervisingProviderChanged(boolean providerSaveRequestSuccessful) {
        resetAndFinish();
    }

    @Override
    public void onSupervisingProviderDismissed(boolean dismissedDueToNotRecordBased) {
        resetAndFinish();
    }

    //region Activity Result Events

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        final Connection connection = getEpicConnection();

        // Activity is used for Challenge Expiration (ecf set pin) operations. After that activity returns, continue login.
        if (Connection.isAuthenticated(connection)) {
            switch (requestCode) {
                case 20: {
                    continueLoginFlow();
                    break;
                }
            }
        }
    }

    //endregion

    //region Activity Lifecycle Events

    @Override
    protected void onContentReady(Bundle savedState) {
        super.onContentReady(savedState);

        if (savedState != null) {
            promptedOrCachedPrinterSelection = savedState.getBoolean(EXTRA_KEY_PROMPTED_OR_CACHE_PRINT_SELECTION);
            finishedPrinterSelection = savedState.getBoolean(EXTRA_KEY_FINISHED_PRINTER_SELECTION);
            demoVendorToastDisplayed = savedState.getBoolean(EXTRA_KEY_DEMO_VENDOR_TOAST_DISPLAYED);
        }

        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) findViewById(ViewResourceIds2.header).getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels for the current density. At a density of 2.0, the 50 dp top margin
        // becomes 100 px and the 8 dp bottom margin becomes 16 px.
        layoutParams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics));

        PercentRelativeLayout container = findViewById(ViewResourceIds2.rootLayout);
        BackgroundView progressView = new BackgroundView(this, RoverDrawables.loginBackground);
        // Inserting at index 0 places the background view first among the root layout's children,
        // so it is drawn behind the rest of the content.
        container.addView(progressView, 0);

        if (getEnvironmentMode() == EnvironmentBlockReason.None) {
            setupInfoButton();
        }

        Environment environment = getSelectedEnvironment();
        if (environment != null) {
            applyEnvironmentBarcodeSettings(environment);
        }

        findViewById(ViewIds.infoPanel).setVisibility(View.VISIBLE);
        setInfoPanelVisibility(View.GONE);
        setFooterVisibility(View.GONE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The user override of camera scanning takes effect only in debug builds. Release builds
        // always clear it.
        TargetPlatform.InternalOverrideByUser = AppEnvironment.current().isDebugBuild() && prefs.getBoolean("prefOverrideCameraScanning", false);

        LogMode mode = AppEnvironment.current().isDebugBuild() ? DebugPreferences.readMode(prefs) : LogMode.None;
        DebugSettings.Companion.getInstance().setMode(mode);

        // The toast waits for the EULA. If the EULA is not yet accepted, acceptEula shows it
        // instead.
        if (isCameraScanningNeeded() && !isEulaNotAccepted()) {
            showDemoVendorToast();
        }
    }

    @Override
    protected boolean isAutoRetryEnabled() {
        boolean requiresLoginRetry = isDemoVendorChanged();
        if (requiresLoginRetry) {
            demoVendor = getCameraScanningDemoVendor();
        }

        return requiresLoginRetry;
    }

    @Override
    protected void acceptEula() {
        super.acceptEula();

        if (isCameraScanningNeeded()) {
            showDemoVendorToast();
        }
    }

    @Override
    protected void onLoginSuccess(AuthenticationResult authResult, LoginCredential loginCred) {
        if (getEpicContext() != null && !TextUtils.isEmpty(getEpicContext().getSetting("SharedKey"))) {
            KeyStorage.saveKey(this, getSelectedEnvironment().getAddress(), EncryptionKeys.decode(getEpicContext().getSetting("SharedKey")));
        }
        ((HaikuApplication) getApplication()).getUserProfile().reset();

        // Read the ChallengeExpirationData from the AuthenticationResult
        final Map<String, String> userInfoSettings = authResult.getUserInfoSettings();
        // Both keys are required. With only one present, challengeExpirationData stays as it was
        // and restartLoginFlow fetches the data through a ChallengeExpirationFragment.
        if (userInfoSettings != null &&
                userInfoSettings.containsKey("CheckPIN_PromptToSet") &&
                userInfoSettings.containsKey("CheckPIN_PINStatus")) {
            challengeExpirationData = ChallengeExpirationDataParser.parse(authResult.getUserInfoSettings().get(
                    "CheckPIN_PINStatus"), authResult.getUserInfoSettings().get(
                    "CheckPIN_PromptToSet"));
        }

        // A security prompt follows only barcode logins, keyed by the login ID from the result's
        // settings.
        if(loginCred != null && loginCred.getType() == LoginCredential.Type.BARCODE) {
            showSecurityPrompt(authResult.getEpicSettings().getLoginID());
        }

        super.onLoginSuccess(authResult, loginCred);
    }

    @Override
    protected void dispatchStep(DepartmentRecord department, SetDepartment.Response response, LoginStep step) {
        switch (step) {
            case BarcodeSettingsSetup:
                if (response != null) {
                    applyServerBarcodeSettings(response.getBarcodeSettings(), response.getResult());
                }
                dispatchStep(department, response, step.next(AppType.fromInt(AppEnvironment.current().getApplicationTypeId())));
                break;
            case RoverTheme:
                applyThemeDecorationSetting();
                dispatchStep(department, response, step.next(AppType.fromInt(AppEnvironment.current().getApplicationTypeId())));
                break;
            case PrinterSettings:
                if (response != null) {
                    readPrinterSettings(response.getResult());
                }
                dispatchStep(department, response, step.next(AppType.fromInt(AppEnvironment.current().getApplicationTypeId())));
                break;
            case SupervisingProviderSelection:
                getEpicConnection().getEpicSettings().sharedObject(TempSupervisingProvidersInfoHolder.class).setRecentSupervisingProviders(response.getRecentSupProviders());
                if (SupervisingProviderDialogs.isSelectionRequired(response.getResult())) {
                    showSupervisingProviders(response.getRecentSupProviders());
                } else {
                    dispatchStep(department, response, step.next(AppType.fromInt(AppEnvironment.current().getApplicationTypeId())));
                }
                break;
            default:
                super.dispatchStep(department, response, step);
                break;
        }
    }

    @Override
    protected Fragment createLoginFragment() {
        Environment environment = getSelectedEnvironment();
        applyEnvironmentBarcodeSettings(environment);
        if (environment != null && environment.getAuthType() == Environment.AuthType.OAUTH2) {
            return OAuth2LoginFragment.newInstance(OAuthConfiguration.fromEnvironment(environment));
        } else {
            LoginBlockFragment fragment = createBlockFragment(getEnvironmentMode());
            if (fragment != null) {
                return fragment;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && environment != null && !pendingBarcode.isEmpty()) {
                SubsequentAuth barcodeSubsequentSettings = SubsequentAuth.forEnvironment(getApplicationContext(), environment);
                // If the pending barcode equals the saved one, for example both "ABC", the
                // saved-barcode fragment is used. Any other barcode goes to BarcodeLoginFragment2
                // as an argument. Both branches clear pendingBarcode.
                if (barcodeSubsequentSettings.hasSavedBarcode() && barcodeSubsequentSettings.getSavedBarcode().equals(pendingBarcode)) {
                    pendingBarcode = "";
                    return new BarcodeLoginFragment();
                } else {
                    Bundle bundle = BarcodeLoginFragment2.newInstance(pendingBarcode);

                    BarcodeLoginFragment2 authFragment = new BarcodeLoginFragment2();
                    authFragment.setArguments(bundle);

                    pendingBarcode = "";
                    return authFragment;
                }
            } else {
                return super.createLoginFragment();
            }
        }
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new AuthenticationFragment();
    }

    @Override
    protected boolean shouldShowOfflineSetup() {
        if (finishedPrinterSelection) {
            return super.shouldShowOfflineSetup();
        }

        boolean showPrinterSelection = false;

        boolean available = PrinterSelectionFragment2.isPrinterSelectionAvailable(getEpicSettings());
        boolean selectionExpired = PrinterSelectionFragment2.isSelectionExpired(this, printerSelectionInterval, getEnvironmentGuid(), getLoginUserId());
        boolean forceShow = available && printerSelectionEnabled && selectionExpired;
        boolean showCacheOption = getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_CACHE_PRINTER) && !getEpicConnection().getServerInfo().isReadOnly();
        boolean resetPrinter = available && !selectionExpired && showCacheOption;

        HaikuApplication haikuApplication = (HaikuApplication) getApplication();
        SyncManager syncManager = haikuApplication.getSyncManager();
        if (forceShow && !syncManager.isSyncing()) {
            showPrinterSelection = true;

        }

        final EpicSettings epicSettings = getEpicSettings();
        // For users with the phlebotomy capability and labTakeAction equal to "1", PutBack is
        // recorded in the logout settings. This happens on every printer-pending pass, whatever
        // printer outcome follows.
        final String isPhlebotomist = epicSettings.hasCapability(HaikuCapability.LAB_ANDROID_PHLEBOTOMY) ? epicSettings.getSetting("labTakeAction") : null;
        if (TextUtils.equals(isPhlebotomist, "1")) {
            final LogoutSettings logoutSettings = epicSettings.sharedObject(LogoutSettings.class);
            logoutSettings.addSetting("PutBack", "true");
        }

        // When selection is unavailable, the saved printer for this environment and user is
        // removed.
        if (!available) {
            PrinterSelectionFragment2.clearSavedPrinter(this, getEnvironmentGuid(), getLoginUserId());
        }

        if (showPrinterSelection) {
            promptedOrCachedPrinterSelection = true;
            PrinterSelectionFragment2.show(this, null, false, true);
            return true;
        } else if (resetPrinter) {
            promptedOrCachedPrinterSelection = true;
            LabRecord printer = PrinterSelectionFragment2.loadSavedPrinter(this, getEnvironmentGuid());
            // With no saved printer, an empty ID is passed to the worker.
            CachePrinterWorkerFragment.startForActivity(this, printer == null ? "" : printer.getID());
            return true;
        }

        return super.shouldShowOfflineSetup();
    }

    @Override
    protected boolean hasDepartment() {
        return super.hasDepartment() && finishedPrinterSelection == promptedOrCachedPrinterSelection;
    }

    @Override
    protected void onSaveExtras(Bundle outState) {
        super.onSaveExtras(outState);

        outState.putBoolean(EXTRA_KEY_PROMPTED_OR_CACHE_PRINT_SELECTION, promptedOrCachedPrinterSelection);
        outState.putBoolean(EXTRA_KEY_FINISHED_PRINTER_SELECTION, finishedPrinterSelection);
        outState.putBoolean(EXTRA_KEY_DEMO_VENDOR_TOAST_DISPLAYED, demoVendorToastDisplayed);
    }

    @Override
    protected void restartLoginFlow() {
        if (challengeExpirationData != null) {
            onExpirationsLoaded(challengeExpirationData);
        } else if (getSupportFragmentManager().findFragmentByTag(ChallengeExpirationFragment.TAG) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(new ChallengeExpirationFragment(), ChallengeExpirationFragment.TAG);
            transaction.commit();
        }
    }

    @Override
    protected LoginPreferences getSecurityPrompter() {
        return new AuthenticationPolicy(getSelectedEnvironment());
    }

    @Override
    public void onLoginRequested(LoginCredential credentials, LoginMode mode) {
        BarcodeReader.stopReceivingBarcodes();
        super.onLoginRequested(credentials, mode);
    }

    @Override
    public void onLoginSucceeded(EpicApplicationContext applicationContext, Challenge challenge) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        resumeBarcodeScanning();

        ((HaikuApplication) getApplication()).setApplicationContext(applicationContext);
        setApplicationContext(applicationContext);

        startMultifactorLogin(challenge);
    }

    @Override
    protected void onPause() {
        super.onPause();

        BarcodeReader.stopReceivingBarcodes();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (AppEnvironment.current().isDemoBuild() && getCurrentFocus() != null) {
            hideKeyboard(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (!BusyIndicator.isShowing(this)) {
            BarcodeReader.startReceivingBarcodes(barcodeScanHost);
        }

        if (isCameraScanningAvailable() && getInfoPanelVisibility() != View.VISIBLE) {
            setFooterVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Intent createHomeIntent(Bundle extras) {
        Intent intent = new Intent(this, UserDrawerActivity.class);
        Set<MenuEntry> menusMap = MenuEntry.getAccessibleMenus(getEpicSettings(), false).keySet();
        if (menusMap.iterator().hasNext()) {
            String menu = menusMap.iterator().next().getKey();
            extras.putString("RequestedScreen", menu);
        }
        return intent;
    }

    @Override
    public EnvironmentBlockReason getEnvironmentMode() {
        // The offline account is kept under the user ID the user signed in with.
        final String sessionId = LoginSessionStore.getStoredUserId(/* context: */ this);
        Environment epicEnvironment = getSelectedEnvironment();

        if (epicEnvironment == null) {
            return EnvironmentBlockReason.None;
        }

        AccountStore accounts = new AccountStore(epicEnvironment.getGuid(), this);
        if (!accounts.hasAccount(sessionId)) {
            return EnvironmentBlockReason.None;
        }
        if (SyncManager.hasCachedData(sessionId, epicEnvironment)) {
            return EnvironmentBlockReason.CachedData;
        }
        return EnvironmentBlockReason.None;
    }

    /**
     * Toggles the info panel and the button's selected state. When camera scanning is available,
     * the footer and panel are never shown together.
     */
    public void onInfoButtonPressed(View view) {
        TextView infoButton = findViewById(ViewResourceIds2.infoButton);
        if (getInfoPanelVisibility() == View.VISIBLE) {
            setInfoPanelVisibility(View.GONE);
            infoButton.setSelected(false);
            if (isCameraScanningAvailable()) {
                setFooterVisibility(View.VISIBLE);
            }
        } else {
            if (isCameraScanningAvailable()) {
                setFooterVisibility(View.GONE);
            }
            setInfoPanelVisibility(View.VISIBLE);
            infoButton.setSelected(true);
        }
    }

    //</editor-fold>

    private ScanHost barcodeScanHost = new ScanHost() {
        @Override
        public Fragment getHostFragment() {
            return findLoginFragment();
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Custom;
        }

        @Override
        public void barcodeReceived(String barcode) {
            // Scans are ignored, with a toast, when no environment is selected, when cached data
            // blocks login, or when a barcode login fragment is already showing. Scanning stays
            // active in those cases.
            Environment environment = getSelectedEnvironment();

            if (environment == null) {
                Toast.makeText(RoverLoginActivity.this, StringResourceIds.noEnvironmentSelected, Toast.LENGTH_SHORT).show();
                return;
            }

            if (getEnvironmentMode() == EnvironmentBlockReason.CachedData) {
                Toast.makeText(RoverLoginActivity.this, StringResourceIds.barcodeUnavailableWithCachedData, Toast.LENGTH_LONG).show();
                return;
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainerId());
            if (fragment instanceof BarcodeLoginFragment || fragment instanceof BarcodeLoginFragment2) {
                Toast.makeText(RoverLoginActivity.this, StringResourceIds.barcodeLoginInProgress, Toast.LENGTH_LONG).show();
                return;
            }

            // Scanning stops before either path below, since both start a login that owns the rest
            // of the flow.
            BarcodeReader.stopReceivingBarcodes();

            // OAuth2 environments send the barcode encrypted with the stored key for the
            // environment's address, along with the Barcode factor's value as a string. The
            // fragment in the container is cast to OAuth2LoginFragment, and the login is skipped
            // if the container is empty.
            if (environment.getAuthType() == Environment.AuthType.OAUTH2) {
                String encBarcode = ChallengeEncryptor.encrypt(barcode,
                        KeyStorage.loadKey(RoverLoginActivity.this, environment.getAddress()));
                String type = String.valueOf(AuthenticationFactor.Barcode.getValue());
                OAuth2LoginFragment oAuth2LoginFragment = (OAuth2LoginFragment) getSupportFragmentManager().findFragmentById(getFragmentContainerId());
                if (oAuth2LoginFragment != null) {
                    oAuth2LoginFragment.loginWithChallenge(encBarcode, type);
                }
                return;
            }
            handleScannedBarcode(barcode);
        }
    };

    /**
     * Bundle keys shared by onSaveExtras and onContentReady. Changing one loses that flag across
     * activity recreation.
     */
    private static final String EXTRA_KEY_PROMPTED_OR_CACHE_PRINT_SELECTION = "PROMPTED_OR_CACHED_PRINTER_SELECTION";
    private static final String EXTRA_KEY_FINISHED_PRINTER_SELECTION = "FINISHED_PRINTER_SELECTION";
    private static final String EXTRA_KEY_DEMO_VENDOR_TOAST_DISPLAYED = "DEMO_VENDOR_TOAST_DISPLAYED";
}
