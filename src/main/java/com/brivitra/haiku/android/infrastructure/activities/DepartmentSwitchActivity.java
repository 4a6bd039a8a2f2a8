/*
 * The base of the screens where the user works for a department (the home drawer): going back
 * online from here starts the upload of the offline changes directly. It has the drawer, which
 * lists the user's screens followed by the actions of its menu provider (createMenuProvider) and
 * logging out, and
 * offers the department (DepartmentPickerDialog), supervising provider and IP sign-in/out steps and the deep links into the
 * home screen (handleDeepLink, for the intent's link at start and each new intent's).
 * restartActivity rebuilds the screen (its menu) after one of those steps changed the session.
 */
package com.brivitra.haiku.android.infrastructure.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.core.DepartmentRecord;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.BaseMenuProvider;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.command.SetDepartment;
import com.brivitra.haiku.android.infrastructure.menu.MenuItemModel;
import com.brivitra.haiku.android.infrastructure.sync.upload.UploadSyncActivity;
import com.brivitra.haiku.android.links.Link;
import com.brivitra.haiku.android.profile.ProfileAccess;
import com.brivitra.haiku.android.supervisingprovider.SupervisingProviderDialogs;
import com.brivitra.haiku.android.supervisingprovider.TempSupervisingProvidersInfoHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.Environment;

public class DepartmentSwitchActivity extends HaikuActivity implements SupervisingProviderDialogs.SupervisingProviderListener,
        DepartmentPickerDialog.Host {
    /**
     * The state the activity was recreated with; null on a fresh start.
     */
    private Bundle sessionState;

    public void startUploadSync() {
        startActivity(UploadSyncActivity.launcher.createIntent(this));
        finish();
    }

    protected BaseMenuProvider createMenuProvider() {
        return new BaseMenuProvider();
    }

    @Override
    protected boolean hasDrawer() {
        return true;
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        sessionState = savedInstanceState;
        if (menuEntries != null) {
            List<NavigationEntry> entries = new ArrayList<>(Arrays.asList(menuEntries));
            for (MenuItemModel action : createMenuProvider().getMenuActions(this, getEpicSettings())) {
                entries.add(new NavigationEntry(action));
            }
            entries.add(new NavigationEntry(MenuEntry.Logout));
            menuEntries = entries.toArray(new NavigationEntry[0]);
        }
        if (savedInstanceState == null && getIntent().getData() != null) {
            handleDeepLink(getIntent().getData());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getData() != null) {
            handleDeepLink(intent.getData());
        }
    }

    protected void handleDeepLink(Uri deepLink) {
    }

    protected boolean isWhatsNewUri(Uri uri) {
        return !uri.getPathSegments().isEmpty() && "whatsnew".equalsIgnoreCase(uri.getPathSegments().get(0));
    }

    protected boolean isExitPatientUri(Uri uri) {
        return !uri.getPathSegments().isEmpty() && uri.getPathSegments().get(0).endsWith("exitpatient");
    }

    /**
     * Opens the What's New content the session links to.
     */
    protected void openWhatsNew() {
        Link.open("whatsNewLink", this);
    }

    protected Bundle getSessionState() {
        return sessionState;
    }

    /**
     * False for a restricted profile, which gets the restricted home screen.
     */
    protected boolean hasUserActivityAccess() {
        return !ProfileAccess.isRestricted(getEpicSettings());
    }

    protected Environment getEnvironment() {
        return getCurrentEnvironment();
    }

    protected void restartActivity() {
        startActivity(new Intent(this, getClass()));
        finish();
    }

    protected void startIPSignInOrOut() {
        startActivity(new Intent(this, com.brivitra.clinical.ipsigninorout.IPSignInOrOutActivity.class));
    }

    /**
     * The printer picker (PrinterSelectionFragment2, added under its class name) stopped without
     * a choice: it is taken off so that it can be shown again.
     */
    public void onSelectionStopped(boolean isDismissed) {
        Fragment picker = getSupportFragmentManager().findFragmentByTag("com.brivitra.rover.printerselection.PrinterSelectionFragment2");
        if (picker != null) {
            getSupportFragmentManager().beginTransaction().remove(picker).commitAllowingStateLoss();
        }
    }

    /**
     * Lets the user choose another department (DepartmentPickerDialog).
     */
    protected void showDepartmentPicker() {
        if (getSupportFragmentManager().findFragmentByTag(DepartmentPickerDialog.TAG) == null) {
            new DepartmentPickerDialog().show(getSupportFragmentManager(), DepartmentPickerDialog.TAG);
        }
    }

    /**
     * The server set the department: the session works in it from now on, with the settings,
     * security and recent supervising providers of the reply, and the screen is rebuilt for it.
     */
    public void onDepartmentSelected(DepartmentRecord department, SetDepartment.Response response) {
        setDepartmentContext(department, response);
        getEpicSettings().sharedObject(TempSupervisingProvidersInfoHolder.class).setRecentSupervisingProviders(response.getRecentSupProviders());
        restartActivity();
    }

    protected void showRecentSupervisingProviders() {
        Record[] providers = getEpicSettings().sharedObject(TempSupervisingProvidersInfoHolder.class).getRecentSupervisingProviders();
        SupervisingProviderDialogs.show(this, providers, false, true);
    }

    /**
     * The supervising provider step ended (chosen, skipped or dismissed).
     */
    public void onShowSupervisingProviders() {
        SupervisingProviderDialogs.hide(this);
    }

    @Override
    public void onSupervisingProviderResult(boolean skipped) {
        onShowSupervisingProviders();
    }

    @Override
    public void onSupervisingProviderChanged(boolean providerSaveRequestSuccessful) {
        onShowSupervisingProviders();
    }

    @Override
    public void onSupervisingProviderDismissed(boolean dismissedDueToNotRecordBased) {
        onShowSupervisingProviders();
    }
}
