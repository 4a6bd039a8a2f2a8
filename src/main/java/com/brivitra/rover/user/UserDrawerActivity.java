/*
 * The user-level drawer screen. It takes its menu from UserMenuProvider and sends each drawer
 * action key to a dialog, fragment or activity, then restarts itself once most of those flows
 * finish. Choosing a department saves barcode settings to the default SharedPreferences and
 * enables camera scanning from them. Deep links are split by path segment into a What's New
 * prompt, a patient exit, or a menu entry that opens when accessible. A flag set in onNewIntent
 * and cleared in onPostResume holds back printer selection until resume, and onPause dismisses any
 * open back-press dialog.
 */
package com.brivitra.rover.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.authentication.AuthenticationResult;
import com.brivitra.authentication.fragment.AuthenticationFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.BarcodeSettings;
import com.brivitra.barcoding.CameraScanningDecoderType;
import com.brivitra.barcoding.Device;
import com.brivitra.barcoding.TargetPlatform;
import com.brivitra.clinical.trackboard.commandObjects.GetEDPatientList$ViewSettings;
import com.brivitra.clinical.trackboard.common.listeners.PatientActionHandler;
import com.brivitra.clinical.trackboard.model.EDTrackboardPatient;
import com.brivitra.clinical.trackboard.model.PatientSectionModel;
import com.brivitra.communication.EpicSettings;
import com.brivitra.core.DepartmentRecord;
import com.brivitra.haiku.android.BaseMenuProvider;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.authentication.multifactor.SetChallengeValueActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.activities.DepartmentSwitchActivity;
import com.brivitra.haiku.android.infrastructure.activities.notificationworker.NotificationWorker;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.android.infrastructure.tracking.ScreenTracker;
import com.brivitra.haiku.android.links.Link;
import com.brivitra.haiku.android.settings.SettingsDialogs;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.login.multifactor.ecf.ChallengeType;
import com.brivitra.rover.LayoutResourceIds;
import com.brivitra.rover.StringResourceIds;
import com.brivitra.rover.printerselection.LabRecord;
import com.brivitra.rover.printerselection.PrinterSelectionFragment2;
import com.brivitra.rover.printerselection.PrinterSelectionListener;
import com.brivitra.util.AccessLevel;

import shared.core.theme.ThemeDecorations;
import app.config.Environment;
import app.core.environment.AppEnvironment;

import java.util.HashMap;
import java.util.List;

/**
 * Receives results from the settings dialogs, the printer picker, the authentication fragment and
 * the trackboard, so those flows report back to this activity rather than to separate listeners.
 */
public class UserDrawerActivity extends DepartmentSwitchActivity implements
        SettingsDialogs.SettingsListener, PrinterSelectionListener, AuthenticationFragment.AuthenticationCallbacks, PatientActionHandler{

    /**
     * Set only when an intent with the SET_PRINTER action arrives; onPostResume reads it and then
     * clears it on every resume, so one intent opens the picker at most once.
     */
    private boolean showPrinterOnResume;
    /**
     * Keeps only the most recent exit-confirmation dialog so onPause can dismiss it; it is not
     * cleared after dismissal.
     */
    private AlertDialog backPressDialog;

    @Override
    protected BaseMenuProvider createMenuProvider() {
        // The keys of the actions this provider builds are the strings matched in
        // onMenuEntrySelected.
        return new UserMenuProvider();
    }

    @Override
    public void onShowSupervisingProviders()
    {
        super.onShowSupervisingProviders();
        // Restarts the activity after the base class has handled the supervising-provider step.
        restartActivity();
    }

    @Override
    protected int getAppBarLayoutId()
    {
        // Without user-activity access, the app bar id becomes 0 and the content falls back to the
        // restricted layout. Both come from the same check, so they change together.
        if(hasUserActivityAccess())
        {
            return super.getAppBarLayoutId();
        }
        else
        {
            return 0;
        }
    }

    @Override
    protected int getContentLayoutId()
    {
        if(hasUserActivityAccess())
        {
            return super.getContentLayoutId();
        }
        else
        {
            return LayoutResourceIds.restrictedContent;
        }
    }

    @Override
    public void onDepartmentSelected(DepartmentRecord department, SetDepartment.Response response)
    {
        // The base class applies the department first, and the barcode settings are then taken
        // from its response.
        super.onDepartmentSelected(department, response);
        EpicSettings settings = getEpicSettings();
        // When the server has the camera-barcoding capability, the response carries full
        // BarcodeSettings. Otherwise only a flag in the raw result map is read.
        if(settings != null
                && settings.getServerInfo() != null
                && settings.getServerInfo().hasCapability(HaikuCapability.ROVER_SCANDIT_CAMERA_BARCODING))
        {
            BarcodeSettings barcodeSettings = response.getBarcodeSettings();
            saveBarcodeSettings(barcodeSettings);
        }
        else
        {
            HashMap<String, String> responseMap = response.getResult();
            // True only when the map holds "RoverAllowCameraScanning" with value exactly "1". A
            // null map, a missing key or any other value gives null settings, which
            // saveBarcodeSettings swaps for defaults.
            boolean shouldEnableCameraScanning = responseMap != null && responseMap.containsKey("RoverAllowCameraScanning") && responseMap.get("RoverAllowCameraScanning").equals("1");
            BarcodeSettings barcodeSettings = shouldEnableCameraScanning ? new BarcodeSettings(CameraScanningDecoderType.Scandit, "", "RevorTest01") : null;
            saveBarcodeSettings(barcodeSettings);
        }
    }

    private void saveBarcodeSettings(BarcodeSettings barcodeSettings)
    {
        // Null settings, or settings marked to use defaults, are replaced by defaults built from
        // the application context, so a value is always stored and passed on.
        if(barcodeSettings == null || barcodeSettings.shouldUseDefaultSettings())
        {
            barcodeSettings = BarcodeSettings.defaultBarcodeSettings(getApplicationContext());
        }
        // The settings are stored in their toString form under the key the environment supplies.
        // apply writes asynchronously, and the reader is enabled from the in-memory object, not
        // from the stored string.
        String barcodeSettingsKey = getEnvironment().getBarcodeSettingsKey();
        String barcodeSettingsString = barcodeSettings.toString();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(barcodeSettingsKey,barcodeSettingsString);
        editor.apply();
        // The reader gets both the settings and whether the environment allows camera scanning, so
        // it can decline even with valid settings.
        BarcodeReader.tryEnablingCameraScanning(barcodeSettings, Environment.allowsCameraScanning(getEnvironment(), true));
    }

    @Override
    public void onPrinterSelected(LabRecord selectedPrinter)
    {
        // The picker is hidden before the restart so it is not left attached to the activity being
        // replaced.
        PrinterSelectionFragment2.hide(this);
        restartActivity();
    }

    @Override
    public void onThemeChanged(boolean recreate)
    {
        PrinterSelectionFragment2.hide(this);
        // Restarts only when recreate is false, so a true value never leads to a second restart
        // from here.
        if(!recreate)
        {
            restartActivity();
        }
    }

    @Override
    public void onSettingsClosed()
    {
        // The theme dialog is hidden and the activity rebuilt after settings close.
        SettingsDialogs.hideThemeSettings(this);
        restartActivity();
    }

    /**
     * Callbacks for the authentication fragment now showing. They are set in
     * showAuthenticationFragment and cleared after any of the three results is forwarded, so each
     * request is answered at most once.
     */
    AuthenticationFragment.AuthenticationCallbacks authenticationCallbacks;

    private void showAuthenticationFragment(AuthenticationRequirement authenticationRequirement, String title, AuthenticationFragment.AuthenticationCallbacks callback)
    {
        // If a fragment is already showing, the new request is dropped and the earlier callbacks
        // stay, so the second caller's callbacks never run.
        if(!AuthenticationFragment.isShowing(getSupportFragmentManager()))
        {
            authenticationCallbacks = callback;
            // The title also acts as a flag: a non-null title turns the fourth argument true.
            AuthenticationFragment.show(getSupportFragmentManager(), title, false, title != null, authenticationRequirement);
        }
    }

    @Override
    public void onDetailsReceived(AuthenticationResult result)
    {
        // Forwarded, then cleared, so a result that arrives with no pending request does nothing.
        if(authenticationCallbacks != null)
        {
            authenticationCallbacks.onDetailsReceived(result);
        }
        authenticationCallbacks = null;
    }

    @Override
    public void onAuthenticated()
    {
        if(authenticationCallbacks != null)
        {
            authenticationCallbacks.onAuthenticated();
        }
        authenticationCallbacks = null;
    }

    @Override
    public void onCancelled()
    {
        if(authenticationCallbacks != null)
        {
            authenticationCallbacks.onCancelled();
        }
        authenticationCallbacks = null;
    }

    /**
     * The trackboard's handler (its fragments find it as their activity). The drawer's trackboard
     * loads and shows its own patients and has no sort or patient view to hand on; a refused assign
     * or unassign hands over the server's message, shown here.
     */
    @Override
    public void onFilterChanged(String filter)
    {
        if(filter != null)
        {
            Toast.makeText(this, filter, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void applySettings(List<GetEDPatientList$ViewSettings> viewSettings, PatientSectionModel sectionModel, boolean refresh)
    {
    }

    @Override
    public boolean hasVisibleColumns(List<GetEDPatientList$ViewSettings> viewSettings)
    {
        return viewSettings.stream().anyMatch(GetEDPatientList$ViewSettings::isVisible);
    }

    @Override
    public void onPatientSelected(EDTrackboardPatient patient)
    {
        OpenPatientUriParser.openWithoutMenuEntry(this, patient.getPatientID(), patient.getPatientDAT(), OpenPatientSource.PatientList);
    }

    @Override
    public void onPatientViewClick(android.view.View view)
    {
    }

    @Override
    public void onSortChanged(int sortOrder)
    {
    }

    private void startPinChange()
    {
        // Reached only through the CHANGE PIN authentication, once details are received.
        startActivity(SetChallengeValueActivity.createIntent(this, ChallengeType.PIN, true));
    }

    private void showThemeSettings()
    {
        SettingsDialogs.showThemeSettings(this, ThemeDecorations.canChangeDecorations());
    }

    private void showPrinterSelection()
    {
        PrinterSelectionFragment2.show(this, null, false, false);
    }

    private void openVoipDialer()
    {
        // Opens the link named "voipDialerLink", then closes the drawer.
        Link.open("voipDialerLink", this);
        closeDrawer();
    }

    @Override
    public void onMenuEntrySelected(NavigationEntry menuEntry, Bundle data )
    {
        // Only Action entries are matched by key. Other kinds, and keys not listed here, go to the
        // base class.
        if(menuEntry.getKind() == MenuEntry.MenuEntryKind.Action)
        {
            switch (menuEntry.getKey())
            {
                case "CHANGE DEPARTMENT":
                    // Barcode delivery is stopped before the department, printer and
                    // supervising-provider pickers open. Nothing in this method starts it again.
                    BarcodeReader.stopReceivingBarcodes();
                    showDepartmentPicker();
                    break;
                case "PHONE":
                    openVoipDialer();
                    break;

                case "CHANGE PRINTER":
                    BarcodeReader.stopReceivingBarcodes();
                    showPrinterSelection();
                    break;

                case "SELECT THEME":
                    showThemeSettings();
                    break;

                case "CHANGE PIN":
                    // A PIN change needs authentication first. Only onDetailsReceived goes on to
                    // the PIN screen; onAuthenticated and onCancelled do nothing.
                    showAuthenticationFragment(AuthenticationRequirement.RoverChangePIN, getResources().getString(StringResourceIds.changePinAuthenticationTitle), new AuthenticationFragment.AuthenticationCallbacks() {
                        @Override
                        public void onDetailsReceived(AuthenticationResult authenticationResult)
                        {
                            startPinChange();
                        }

                        @Override
                        public void onAuthenticated()
                        {

                        }

                        @Override
                        public void onCancelled()
                        {

                        }
                    });
                    break;

                case "IP SIGN IN OUT":
                    startIPSignInOrOut();
                    break;
                case "WORK_OFFLINE":
                    // Works as a toggle. When online it tries switchToOfflineIfSynced. When
                    // offline it returns online only if the cache is enabled, otherwise it shows a
                    // short toast.
                    if(!((HaikuApplication) getApplication()).isOffline())
                    {
                        switchToOfflineIfSynced();
                    }
                    else
                    {
                        if(((HaikuApplication) getApplication()).isCacheEnabled())
                            switchToOnline();
                        else
                            Toast.makeText(this, getString(StringResourceIds.onlineUnavailable), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "CHANGE VACCINATION SUPERVISING PROVIDER":
                    BarcodeReader.stopReceivingBarcodes();
                    showRecentSupervisingProviders();
                    break;

                default:
                    super.onMenuEntrySelected(menuEntry, data);
                    break;
            }
        }
        else
        {
            super.onMenuEntrySelected(menuEntry, data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 for request 537 restarts the activity. Other codes are left to the
        // base class.
        if(requestCode == 537)
        {
            if(resultCode == 2)
            {
                restartActivity();
            }
        }
    }


    @Override
    protected void handleDeepLink(Uri deepLink)
    {
        if(AppEnvironment.instance().isLoggingEnabled())
        {
            Log.i(this.getClass().getName(), deepLink.getPathSegments().toString());
        }


        // Returns early on null segments or the root URL, since every later branch reads the first
        // segment.
        if(deepLink.getPathSegments() == null)
        {
            return;
        }

        if(deepLink.getPathSegments().size() < 1)
        {
            //the root url was received there is no processing to be done here
            return;
        }

        // What's New links branch on device quality and always return afterwards, so they never
        // fall through to the menu-entry lookup.
        if(isWhatsNewUri(deepLink))
        {
            Device.Quality deviceQuality = TargetPlatform.getDeviceQuality();

            switch (deviceQuality)
            {
                case SupportsVideoContent:
                    openWhatsNew();
                    break;
                case DoesNotSupportVideoContent:
                    // Devices without video support get a notice that cannot be cancelled. Its
                    // only button just closes it.
                    Dialog giveAccessToAuthenticatorDialog = new AlertDialog.Builder(this)
                            .setTitle(StringResourceIds.unsupportedVideoTitle)
                            .setMessage(StringResourceIds.unsupportedVideoMessage)
                            .setPositiveButton(StringResourceIds.unsupportedVideoConfirm, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .create();
                    giveAccessToAuthenticatorDialog.setCanceledOnTouchOutside(false);
                    giveAccessToAuthenticatorDialog.setCancelable(false);
                    giveAccessToAuthenticatorDialog.show();
                    break;
                default:
                    // For any other quality the user is asked first: confirm opens What's New and
                    // cancel just closes. Neither an outside touch nor back dismisses it.
                    Dialog dialog = new AlertDialog.Builder(this)
                            .setTitle(StringResourceIds.whatsNewTitle)
                            .setMessage(StringResourceIds.whatsNewMessage)
                            .setPositiveButton(StringResourceIds.whatsNewConfirm, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    openWhatsNew();
                                }
                            })
                            .setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }

            return;

        }

        if(isExitPatientUri(deepLink))
        {
            // An exit-patient link only restarts the activity.
            restartActivity();
            return;
        }

        // The first path segment is used as a MenuEntry key, and unknown keys are ignored.
        MenuEntry menuEntry = MenuEntry.getFromKey(deepLink.getPathSegments().get(0));

        if(menuEntry == null)
        {
            return;
        }

        // Entries that support deep-link paths have the full link tracked. Others accept a single
        // segment only, so "/entry" goes on but "/entry/extra" is dropped.
        if(menuEntry.getDetails() != null && menuEntry.getDetails().supportsDeepLinkPaths())
        {
            ScreenTracker.trackScreen(deepLink.toString());
        }
        else
        {
            if(deepLink.getPathSegments().size() > 1)
            {
                return;
            }
        }

        // An enabled entry opens if the drawer contains it. Otherwise a long toast names the entry
        // and the current tracked screen, if any, is hidden.
        if(menuEntry.getAccessibility(getEpicSettings()) == AccessLevel.Enabled)
        {
            NavigationEntry item = findEntry(menuEntry);
            if(item != null)
            {
                showPresenterEntry(item);
            }
        }
        else
        {
            Toast.makeText(this, getString(StringResourceIds.menuEntryUnavailable, MenuEntry.getTitle(menuEntry, this, getEpicSettings())), Toast.LENGTH_LONG).show();
            if(ScreenTracker.current() != null)
            {
                ScreenTracker.current().hide();
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        // When nothing else handles back, the user is asked before leaving. Only confirm reaches
        // the superclass back handling; cancel stays here.
        if(!isBackHandled())
        {
            backPressDialog = new AlertDialog.Builder(this)
                    .setTitle(StringResourceIds.backPressTitle)
                    .setMessage(StringResourceIds.backPressMessage)
                    .setPositiveButton(StringResourceIds.backPressConfirm, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The qualified super call reaches the activity's superclass from
                            // inside the anonymous listener; a plain super would refer to the
                            // listener.
                            UserDrawerActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(intent.getAction() != null && intent.getAction().equals("haiku.android.action.SET_PRINTER"))
        {
            // show the printer selection once the activity resumes
            showPrinterOnResume = true;
        }
    }

    @Override
    protected void onPause()
    {
        // Dismissed on every pause, so the exit confirmation never stays open across a pause.
        if(backPressDialog != null)
        {
            backPressDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();

        // Runs after the resume has finished. The flag is cleared at the end either way, so a
        // later plain resume does not reopen the picker.
        if(showPrinterOnResume)
        {
            showPrinterSelection();
        }

        // A NotificationWorker attached to this activity is refreshed on each resume, if one is
        // found.
        NotificationWorker notificationWorker = NotificationWorker.find(this);
        if(notificationWorker != null)
        {
            notificationWorker.refresh();
        }
        showPrinterOnResume = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // With no saved session state, the first enabled entry opens automatically on the first
        // start (a return from another screen keeps the shown entry). If none is enabled, nothing
        // opens.
        if(getSessionState() == null && getCurrentEntry() == null)
        {
            NavigationEntry entry = getEnabledEntry();

            if (entry != null)
            {
                showPresenterEntry(entry);
            }
        }
    }
}
