/*
 * Shows one push notification as a report, with a patient header when the notification names a
 * patient. A fresh start reads the notification ID from the intent URI, shows a
 * RefreshableFragment placeholder and sends LoadNotification; onNotificationLoaded handles the
 * reply. A notification without a patient gets only the report body. One with a patient first
 * opens the chart through BtgManager; onChartRefresh then fetches header info, and
 * onHeaderInfoLoaded fills patient and encounter and shows body and header together. The
 * notification, patient and encounter fields carry state between these steps and are kept in the
 * saved instance state.
 */
package com.brivitra.haiku.android.notifications.report;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.EpicContexts;
import com.brivitra.android.CommonStrings;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ContextType;
import com.brivitra.communication.ExecutionState;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.btg.BtgAction;
import com.brivitra.haiku.android.infrastructure.btg.BtgManager;
import com.brivitra.haiku.android.infrastructure.btg.listener.BtgListener;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.RefreshableFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.ReportFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.ViewUtils;
import com.brivitra.haiku.resources.solberen.reports.GetReportHTMLIdentifier;
import com.brivitra.haiku.resources.solberen.reports.ReportType;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.pushnotifications.services.LoadNotification;
import com.brivitra.pushnotifications.services.PushNotification;

import java.util.List;

public class NotificationReportActivity extends HaikuActivity
        implements BtgListener, PatientContext, RefreshableFragment.RefreshListener {

    /**
     * Set only by onNotificationLoaded or by restored state; while null, getTitleProvider
     * returns Untitled.
     */
    private PushNotification notification;
    /**
     * First set by openPatientChart with just ID and DAT, then replaced by a fuller Patient in
     * onHeaderInfoLoaded; clearPatientSession sets it back to null.
     */
    private Patient patient;
    private Encounter encounter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.notification_report;
    }

    private void configureActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Always reads the launching intent, so a refresh reloads the same notification even after the
     * activity state was restored.
     */
    private String getNotificationIdFromIntent() {
        return parseNotificationId(getIntent().getData());
    }

    // The notification ID is the third path segment of the intent URI.
    static String parseNotificationId(Uri uri) {
        // Returns "" when the URI or its third segment is missing; e.g. segments "a", "b", "42"
        // give "42", while "a", "b" give "". An empty ID makes onContentReady finish without
        // loading.
        if (uri == null) {
            return "";
        }
        List<String> paths = uri.getPathSegments();
        if (paths.size() < 3) {
            return "";
        }
        return paths.get(2);
    }

    private void initContext() {
        setApplicationContext(EpicContexts.createPatientContext(this, true));
    }

    private void hideLoadingFragment() {
        ActivityServiceLocator.hideLoading(getSupportFragmentManager(), true);
    }

    /**
     * Hides the loading indicator first. A null argument leaves that container alone, so the first
     * call can pass only the placeholder body.
     */
    private void showFragments(BaseFragment body, BaseFragment header) {
        hideLoadingFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (body != null) {
            // The tag is what getBodyFragment later uses to find the body again.
            transaction.replace(ViewIds.notificationBodyContainer, body, BODY_FRAGMENT_TAG);
        }
        if (header != null) {
            transaction.replace(ViewIds.notificationHeaderContainer, header, HEADER_FRAGMENT_TAG);
        }
        transaction.commit();
    }

    private void showErrorToast(String details) {
        // Null or empty details fall back to the generic error text, which is why onBtgCancel
        // passes "".
        if (details != null && !details.isEmpty()) {
            Toast.makeText(this, getString(StringIds.errorWithDetail, details), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(StringIds.errorGeneric), Toast.LENGTH_LONG).show();
        }
    }

    private void clearPatientSession() {
        // Tears down only when the connection is authenticated and the current context is a
        // patient context; otherwise patient and encounter stay as they are.
        if (Connection.isAuthenticated(getEpicConnection()) && getEpicContext().getType() == ContextType.PATIENT) {
            patient = null;
            encounter = null;
            getEpicConnection().removeFromConnectionHierarchy();
        }
    }

    private void applyTitle() {
        setTitle(getTitleProvider());
    }

    /**
     * Tags for the two fragment containers and keys for the three saved fields.
     */
    private final static String BODY_FRAGMENT_TAG = "NotificationReportActivity.Body";
    private final static String HEADER_FRAGMENT_TAG = "NotificationReportActivity.Header";
    private final static String NOTIFICATION_BUNDLE = "NotificationReportActivity.Notification";
    private final static String PATIENT_BUNDLE = "NotificationReportActivity.Patient";
    private final static String ENCOUNTER_BUNDLE = "NotificationReportActivity.Encounter";

    /**
     * Every BTG outcome handled here ends the BTG session and closes the activity; cancel also
     * shows the generic error.
     */
    @Override
    public void onBtgCancel() {
        showErrorToast("");
        BtgManager.endSession(this);
        finish();
    }

    @Override
    public void onBtgDismiss() {
        BtgManager.endSession(this);
        finish();
    }

    @Override
    public void onBtgError(CommandError error) {
        // A null error still ends the session and finishes, but no toast is shown.
        if (error != null) {
            showErrorToast(error.getMessage());
        }
        BtgManager.endSession(this);
        finish();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        ViewUtils.applyTheme(this, ResourceIds.notificationReportTheme);
        configureActionBar();
        // No saved state means a first start, so the notification must be loaded from the server.
        if (savedInstanceState == null) {
            String notificationId = getNotificationIdFromIntent();
            // Finishing and returning here means no request is sent for a URI without an ID.
            if (TextUtils.isEmpty(notificationId)) {
                finish();
                return;
            }
            openNotificationReport(notificationId);
        } else {
            // Restores the fields saved by onSaveInstanceState without sending any request again.
            notification = (PushNotification) savedInstanceState.getSerializable(NOTIFICATION_BUNDLE);
            patient = (Patient) savedInstanceState.getSerializable(PATIENT_BUNDLE);
            encounter = (Encounter) savedInstanceState.getSerializable(ENCOUNTER_BUNDLE);
        }
        // Runs in both branches. On a fresh start notification is still null, so the title is
        // Untitled until onNotificationLoaded sets it again.
        applyTitle();
    }

    /**
     * Returns null when no fragment carries the body tag or that fragment is of another type.
     */
    public RefreshableFragment getBodyFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BODY_FRAGMENT_TAG);
        if (fragment instanceof RefreshableFragment) {
            return (RefreshableFragment) fragment;
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a notification has loaded; patient and encounter may still be
        // null at that point.
        if (notification != null) {
            outState.putSerializable(NOTIFICATION_BUNDLE, notification);
            outState.putSerializable(PATIENT_BUNDLE, patient);
            outState.putSerializable(ENCOUNTER_BUNDLE, encounter);
        }
    }

    private void loadPatientHeader(String patientId, String dat) {
        GetHeaderInfo.Request request = new GetHeaderInfo.Request();
        request.setID(patientId);
        request.setDAT(dat);
        // The reply comes back through didFinish with this activity as the view and is passed on
        // to onHeaderInfoLoaded.
        new Command<>(getEpicConnection(), "Epic.Mobile.Patient.GetHeaderInfo", request, GetHeaderInfo.Response.class)
                .beginExecute(this, new ServiceCallback<GetHeaderInfo.Request, GetHeaderInfo.Response, NotificationReportActivity>() {
                    @Override
                    public void didFinish(NotificationReportActivity view, Command<GetHeaderInfo.Request, GetHeaderInfo.Response> executor) {
                        view.onHeaderInfoLoaded(executor);
                    }
                });
    }

    private void openPatientChart(String patientId, String dat) {
        // A null or empty ID returns without touching patient or opening the chart.
        if (patientId == null || patientId.equals("")) {
            return;
        }

        // Records a minimal patient (ID and DAT) so onChartRefresh has what it needs to ask for
        // header info.
        patient = new Patient();
        patient.setId(patientId);
        patient.setDAT(dat);
        // Uses the same PushNotification source that getOriginalOpenPatientSource reports.
        BtgManager.openChart(this, patientId, dat, getOriginalOpenPatientSource(), BtgAction.OpenChart);
    }

    private void onHeaderInfoLoaded(Command<GetHeaderInfo.Request, GetHeaderInfo.Response> command) {
        GetHeaderInfo.Response result = command.getResponse();
        // On failure the toast is the only feedback: the current body and the minimal patient stay
        // in place, and no header is shown.
        if (result == null || command.hasError()) {
            Toast.makeText(this, getString(StringIds.errorGeneric), Toast.LENGTH_LONG).show();
            return;
        }

        // Replaces the minimal patient from openPatientChart with one built from the header
        // response.
        patient = new Patient();
        patient.setAddress("");
        patient.setMrn(result.getMRN());
        patient.setID(result.getID());
        patient.setPriDx(result.getPrimaryDiagnosis());
        patient.setName(result.getName());
        patient.setAttendingPhysician(result.getAttendingProviders());

        encounter = new Encounter();
        encounter.setPatientMRN(result.getMRN());

        // The DAT is copied from the request built in loadPatientHeader, not from the response.
        if (command.getRequest() != null) {
            patient.setDAT(command.getRequest().getDAT());
            encounter.setDAT(command.getRequest().getDAT());
        }

        patient.setTooltipDetails(result.getTooltipDetails());
        patient.setTooltipTitle(result.getName());

        NotificationHeaderFragment header = new NotificationHeaderFragment();
        header.setLocation(result.getLocation());
        header.setDemographics(result.getDemographics());
        header.setAttendingProviders(result.getAttendingProviders());
        header.setDetailText("");

        // Uses the notification field set by onNotificationLoaded.
        showNotificationFragments(notification, header);
    }

    private void showNotificationFragments(PushNotification notification, NotificationHeaderFragment header) {
        BaseFragment body = createBodyFragment(notification);
        showFragments(body, header);
    }

    /**
     * The report is keyed on the notification's patient ID and notification ID with an empty
     * second argument; notification must be non-null because its getters are called here.
     */
    public BaseFragment createBodyFragment(PushNotification notification) {
        Bundle arguments = ReportFragment.toArguments(
                GetReportHTMLIdentifier.forReportTypeRequest(
                notification.getPatientID(),
                "",
                notification.getNotificationID(),
                getEpicSettings(),
                ReportType.Notification
        ));
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setArguments(arguments);
        return reportFragment;
    }

    public void loadNotification(String notification) {
        LoadNotification.Request request = new LoadNotification.Request();
        request.setNotificationID(notification);
        // The reply is handled by onNotificationLoaded, which carries the same service name in its
        // ServiceName annotation.
        new Command<>(getEpicConnection(), "Epic.Mobile.PushNotifications.LoadNotification", request, LoadNotification.Response.class)
                .beginExecuteWithEvents(this);
    }

    public void openNotificationReport(String notification){
        // The placeholder body goes in first, so a failed load has a RefreshableFragment on which
        // to show the error.
        showFragments(new RefreshableFragment(), null);
        loadNotification(notification);
    }

    /******************************* Interfaces *************************/

    @Override
    public CommonStrings getDefaultTitleProvider() {
        return CommonStrings.Blank;
    }

    @Override
    public Encounter getEncounter() {
        return encounter;
    }

    @Override
    public OpenPatientSource getOriginalOpenPatientSource() {
        return OpenPatientSource.PushNotification;
    }

    @Override
    public Patient getPatient() {
        return patient;
    }

    @Override
    public CommonStrings getTitleProvider() {
        if (notification == null) {
            return CommonStrings.Untitled;
        }
        return new CommonStrings.Title(notification.getTitle());
    }

    /******************************* Interfaces *************************/
    /******************************* Event Handlers *********************/

    @Override
    public void onChartRefresh() {
        // Uses the patient recorded by openPatientChart; the BTG session is ended right after the
        // header request is started.
        loadPatientHeader(patient.getID(), patient.getDAT());
        BtgManager.endSession(this);
    }

    @com.brivitra.communication.ServiceName(name = "Epic.Mobile.PushNotifications.LoadNotification")
    public void onNotificationLoaded(Command<LoadNotification.Request, LoadNotification.Response> executor) {
        // Any state other than Succeeded sends the error to the body fragment, which at this point
        // is the placeholder set by openNotificationReport.
        if (executor.getState() != ExecutionState.Succeeded) {
            getBodyFragment().showError(executor.getError());
            return;
        }
        notification = executor.getResponse().getNotification();
        // A missing notification or notification ID shows a toast and closes the activity.
        if (notification == null || notification.getNotificationID() == null) {
            Toast.makeText(this, StringIds.notificationNotFound, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // With a patient ID, the context is created before the chart opens, and the header and
        // body arrive later through onChartRefresh; without one, only the report body is shown.
        if (!TextUtils.isEmpty(notification.getPatientID())) {
            initContext();
            openPatientChart(notification.getPatientID(), notification.getPatientDAT());
        } else {
            showNotificationFragments(notification, null);
        }
        // Now the title comes from the loaded notification.
        applyTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the notifications menu and finishes, rather than returning through the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            OpenPatientUriParser.navigate(this, OpenPatientUriParser.uriFor(MenuEntry.Notifications));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity clears the patient session, so stops that do not end the
        // activity keep it.
        if (isFinishing()) {
            clearPatientSession();
        }
    }

    @Override
    public void onRefresh() {
        // The old patient context is cleared before the notification is reloaded from the intent's
        // ID.
        clearPatientSession();
        openNotificationReport(getNotificationIdFromIntent());
    }

    /******************************* Event Handlers *********************/
}
