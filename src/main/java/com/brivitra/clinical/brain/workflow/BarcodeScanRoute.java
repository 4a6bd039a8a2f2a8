/*
 * Runs one barcode scan as a workflow route. perform tells the listener the scan was accepted,
 * optionally initialises the MAR task list, then hands the barcode to a BarcodeMatcher. The
 * matcher answers through BarcodeMatchingCallback, which calls routeDidCancel on the owner and
 * then either shows an error or builds an alert from the scan result type. Some result types
 * replace this route with a follow-up route instead of alerting. Alert responses come back through
 * AlertResultHandler, which may file an ALT record before dismissing the route; the MARSession,
 * the weakly held listener and the AlertManager are shared across these steps.
 */
package com.brivitra.clinical.brain.workflow;

import android.app.Activity;
import android.text.TextUtils;

import com.brivitra.android.EpicHostActivity;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.brain.model.UserMessage;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.model.AltSource;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.clinical.model.worklist.Alert;
import com.brivitra.clinical.model.worklist.SpecErrorType;
import com.brivitra.clinical.model.worklist.SpecimenScan;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.worklist.WorklistResourceIds;
import com.brivitra.clinical.worklist.services.FileALT;
import com.brivitra.clinical.worklist.services.InitTaskList;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.EnumUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class BarcodeScanRoute
  extends WorkflowRoute
{
  /**
   * Created by showAlert and kept so that onSkipped can dismiss it; it stays null until a match
   * succeeds.
   */
  private AlertManager alertDialog;
  private final String barcode;
  private final BarcodeScanRoute.BarcodeMatchingCallback callback = new BarcodeScanRoute.BarcodeMatchingCallback();
  /**
   * Held weakly so the route does not keep the listener alive; once the listener has been
   * collected, showProgress and hideProgress do nothing.
   */
  private final WeakReference<BarcodeRouteListener> activityRef;
  private final BarcodeMatcher matcher;
  /**
   * True when there was no session or when its MAR state had an empty EptID; perform then runs
   * InitTaskList before matching, so that the EptID, EmpID, admit department and profile are
   * filled in first.
   */
  private boolean needsCreation;
  private final MARSession marSession;
  
  public BarcodeScanRoute(BarcodeRouteContext barcodeContext, MARSession session, String barcode)
  {
    super(barcodeContext.getWorkflowContext());
    this.barcode = barcode;
    // Example: a null session or an empty EptID gives needsInit true, while a non-empty EptID
    // gives false and matching starts at once.
    boolean needsInit;
    if (session != null)
    {
      State marState = session.getMarState();
      if (!TextUtils.isEmpty(marState.getEptID()))
      {
        needsInit = false;
      }
      else
      {
        needsInit = true;
      }
    }
    else
    {
      needsInit = true;
    }
    this.needsCreation = needsInit;
    // A missing session is built from the connection's settings and stored on the patient activity
    // under RoverSessionType.MAR, so that this route and the activity share the same session.
    if (session == null)
    {
      session = new MARSession(getContext().getConnection().getEpicSettings());
      getPatientActivity().setSession(RoverSessionType.MAR, session);
    }
    this.marSession = session;
    // Built only after marSession is settled, so the matcher works on the same session that was
    // registered above.
    this.matcher = new BarcodeMatcher(this.callback, BarcodeScanContext.Brain, AltSource.Brain, this.marSession, getPatientActivity().getNotifier());
    this.activityRef = new WeakReference<>(barcodeContext.getBarcodeRouteListener());
  }

  /**
   * Receives the user's response to an alert queued by showAlert, and always ends by dismissing
   * the route as successful, whatever the alert result was.
   */
  private final class AlertResultHandler
    implements AlertResultCallback
  {
    private final ScanResultType resultType;
    private final ScanResult scanResult;

    public AlertResultHandler(ScanResultType resultType, ScanResult scanResult) {
      this.resultType = resultType;
      this.scanResult = scanResult;
    }

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> certifyModelList)
    {
      RouteHost hostActivity = getContext().getOwner().routeStateFor(BarcodeScanRoute.this);
      switch (this.resultType)
      {
          // Only specimen scans file an ALT record. When the call on altInfo returns an alert,
          // that alert is saved with the scanned barcode, the handheld specimen collection source
          // and the current MAR state, using the host activity's connection.
          case Specimen:
          {
              ScanResult result = this.scanResult;
              if (result != null) {
                  SpecimenScan specimenScan = result.getSpecimenScan();
                  if (specimenScan != null) {
                      ArrayList<Alert> altInfo = specimenScan.getAltInfo();
                      if (altInfo != null) {
                          Alert alert = kotlin.collections.CollectionsKt.firstOrNull(altInfo);
                          if (alert != null) {
                              FileALT.saveAlt(hostActivity.getHostActivity().getEpicConnection(), getPatientActivity().getNotifier(), null, alert.getAction(), alert.getAlertType(), BarcodeScanRoute.this.getBarcode(), alert.getComment(), alert.getOrderIDs(), alert.getReason(), String.valueOf(AltSource.HandheldSpecimenCollection.getValue().intValue()), BarcodeScanRoute.this.marSession.getMarState());
                          }
                      }
                  }
              }
              break;
          }
          default:
              break;
      }
      BarcodeScanRoute.this.reportResult(true);
    }
  }
  
  /**
   * Both outcomes call routeDidCancel on the owner first, before any error, alert or follow-up
   * route is produced.
   */
  private final class BarcodeMatchingCallback
    implements BarcodeMatchingCaller
  {
    public BarcodeMatchingCallback() {}
    
    @Override
    public void barcodeMatchAbortedWithTitle(String title, String message)
    {
      getContext().getOwner().routeDidCancel(BarcodeScanRoute.this);
      // The title and message are joined with a colon; for example, the title Error and the
      // message Timeout become "Error: Timeout".
      showErrorMessage(title + ": " + message);
    }
    
    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType type, ScanResult result)
    {
      getContext().getOwner().routeDidCancel(BarcodeScanRoute.this);
      // Any return code other than Success shows the generic scan-failed error, whatever the type
      // and result are.
      switch (returnCode) {
        case Success:
          showAlert(type, result);
          break;
        default:
          showScanFailureAlert(type, result);
          break;
      }
    }
    
    @Override
    public HaikuActivity getCallerActivity() {
      return getPatientActivity();
    }
    
    @Override
    public Connection getCallingConnection() {
      Connection connection = getContext().getConnection().getEpicConnection();
      return connection;
    }
  }
  
  /**
   * Requires MAR access to be Enabled and result to be non-null. On that path the result is parked
   * on the session as a pending scan result, and a medication administration MenuEntryRoute
   * replaces this route; the method then returns null, so showAlert queues nothing.
   */
  private final BaseAlert createAdministrationAlert(ScanResultType type, ScanResult result) {
    boolean administrationEnabled;
    TextAlert textAlert;
    MenuEntryRoute intent;
    administrationEnabled =
            getContext().getConnection().getEpicSettings().getAccessibility(HaikuSecurityPoint.MAR) ==
                    AccessLevel.Enabled && result != null;
    textAlert = null;
    if (administrationEnabled)
    {
      marSession.setPendingScanResult(result);
      intent = new MenuEntryRoute(getContext(), MenuEntry.MedicationAdministration, true, null);
      pushRoute(intent);
    }
    else
    {
        textAlert = new TextAlert(getPatientActivity(), WorklistResourceIds.noAdministrationAccessMessage, WorklistResourceIds.alertTitle);
    }
    return textAlert;
  }
  
  /**
   * Picks one of three messages by the patient result type; PatientInvalid shows the
   * result's own error message, which is null when result is null. Any other mapped value throws
   * IllegalArgumentException, so showAlert must send only matching types here.
   */
  private final BaseAlert createInvalidPatientAlert(ScanResultType type, ScanResult result) {
    BaseAlert alert;
    String errorMessage;
    switch (type)
    {
      case PatientDATMismatch:
        alert = new TextAlert(getPatientActivity(), WorklistResourceIds.invalidPatientMessage, WorklistResourceIds.alertTitle, AlertSeverity.Critical);
        break;
      case PatientInvalid:
        errorMessage = result != null ? result.getErrorMessage() : null;
        alert = new TextAlert(getPatientActivity(), errorMessage, getPatientActivity().getString(WorklistResourceIds.alertTitle), AlertSeverity.Critical);
        break;
      case PatientValid:
        alert = new TextAlert(getPatientActivity(), WorklistResourceIds.unmatchedPatientMessage, WorklistResourceIds.alertTitle, AlertSeverity.Critical);
        break;
      default:
        throw new IllegalArgumentException("Result type " + type + " is not valid for \"onInvalidPatientScanned\"");
    }
    return alert;
  }
  
  /**
   * Formats the mismatch message with the name of the patient held by marSession.
   */
  private final BaseAlert createPatientMismatchAlert(ScanResultType type, ScanResult result)
  {
    RoverPatientActivity patientActivity = getPatientActivity();
    Activity resourceActivity = getPatientActivity();
    int resId = WorklistResourceIds.patientMismatchMessage;
    Object[] formatArgs = new Object[1];
    Patient patient = marSession.getPatient();
    formatArgs[0] = patient.getName();
    String message = resourceActivity.getString(resId, formatArgs);
    String title = getPatientActivity().getString(WorklistResourceIds.alertTitle);
    return new TextAlert(patientActivity, message, title);
  }
  
  /**
   * Returns null in two situations, and in both showAlert queues nothing. When the specimen has no
   * error (NoError), a SpecimenCollectionRoute replaces this route. When the result or its specimen scan
   * is null, the route is dismissed as failed.
   */
  private final BaseAlert createSpecimenAlert(ScanResultType type, ScanResult result)
  {
    TextAlert textAlert = null;
    if (result != null) {
      SpecimenScan specimenScan = result.getSpecimenScan();
      if (specimenScan != null)
      {
        SpecErrorType errorType = specimenScan.getErrorType();
        if (errorType != null)
        {
          switch (errorType)
          {
            case NoError:
              String taskID = specimenScan.getLaunchTaskID();
              String launchDocType = specimenScan.getLaunchDocType();
              // launchDocType is parsed as a decimal integer; a non-numeric value throws
              // NumberFormatException from Integer.parseInt.
              TaskDocumentationType docType = EnumUtils.findByValue(TaskDocumentationType.class, Integer.parseInt(launchDocType));
              WorkflowRouteContext context = getContext();
              boolean beakerCollection = result.getUsesBeakerCollection();
              SpecimenCollectionRoute intent = new SpecimenCollectionRoute(context, taskID, docType, null, result, beakerCollection);
              pushRoute(intent);
                return textAlert;
            default:
              break;
          }
        }
        String titleString;
        // Falls back to the default specimen title when the scan's title is null or empty; the
        // scan's alerts are then marked as checked before the alert is built.
        if (!TextUtils.isEmpty(specimenScan.getTitle())) {
            titleString = specimenScan.getTitle();
        } else {
            titleString = getPatientActivity().getString(WorklistResourceIds.specimenAlertTitle);
        }
        specimenScan.setAlertsChecked(true);
        RoverPatientActivity patientActivity = getPatientActivity();
        String detailMessage = specimenScan.getDetailMessage();
        AlertSeverity severity = SpecimenAlertKt.getSpecimenAlertSeverity(specimenScan);
        textAlert = new TextAlert(patientActivity, detailMessage, titleString, severity);
          return textAlert;
      }
    }
    reportResult(false);
    return null;
  }
  
  private final void hideProgress() {
    BarcodeRouteListener listener = activityRef.get();
    if (listener != null) {
        listener.onBarcodeDismissed();
    }
  }
  
  /**
   * Loads the task list for the session's patient and encounter. On completion, routeDidCancel is
   * called first. Then either the error text is shown, or the returned IDs are copied into the MAR
   * state and matching starts, so a successful matching run always sees the new EptID.
   */
  private final void initTaskList() {
    RouteHost routeHost = getContext().getOwner().routeStateFor(this);
    Connection epicConnection = getContext().getConnection().getEpicConnection();
    Patient patient = marSession.getPatient();
    EpicHostActivity hostActivity = routeHost.getHostActivity();
    InitTaskList.initTaskListForPatient(routeHost, epicConnection, patient, marSession.getEncounter(), hostActivity.getEpicSettings(),
        new ServiceCallback<InitTaskList.Request, InitTaskList.Response, CallContext>() {
          @Override
          public void didFinish(CallContext owner, Command<InitTaskList.Request, InitTaskList.Response> command) {
            getContext().getOwner().routeDidCancel(BarcodeScanRoute.this);
            if (command.hasError()) {
              CommandError error = command.getError();
              showError(new UserMessage.ResolvableText(error.getErrorText()));
            } else {
              State marState = marSession.getMarState();
              InitTaskList.Response response = command.getResponse();
              marState.setEptID(response.getEptID());
              marState.setEmpID(response.getEmpID());
              marState.setAdmitDeptID(response.getAdmitDeptID());
              marState.setProfileID(response.getProfileID());
              startMatching();
            }
          }
        });
  }
  
  private final void matchBarcode() {
    getContext().getOwner().routeStateFor(this);
    matcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
  }
  
  /**
   * Looked up through the owner on every call rather than cached, so alerts are built on whatever
   * patient activity the owner returns at that moment.
   */
  private final RoverPatientActivity getPatientActivity() {
    return getContext().getOwner().getPatientActivity();
  }
  
  /**
   * Hides progress, then asks the owner to replace this route with the follow-up route.
   */
  private final void pushRoute(WorkflowRoute route) {
    hideProgress();
    getContext().getOwner().replaceRoute(this, route);
  }
  
  /**
   * Every ending path runs through reportResult, pushRoute or showError, and each of them hides
   * progress first, so onBarcodeDismissed pairs with the onBarcodeAccepted sent by perform.
   */
  private final void reportResult(boolean success) {
    hideProgress();
    getContext().getOwner().dismissRoute(this, success);
  }
  
  /**
   * Each call creates a fresh AlertManager, replacing any earlier one. Orders and blood units go
   * to createAdministrationAlert, which may return null. A null alert is never enqueued, and
   * unlisted types fall to the default, which shows the same not-recognised message as None.
   */
  private final void showAlert(ScanResultType type, ScanResult result) {
    alertDialog = new AlertManager(getPatientActivity(), new AlertResultHandler(type, result));
    AlertManager manager = alertDialog;
    BaseAlert alert;
      switch (type) {
          case UserValid:
          case UserInvalid:
          case UserMismatch:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanNotAllowedMessage, WorklistResourceIds.alertTitle);
              break;
          case Device:
          case Printer:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanNotSupportedMessage, WorklistResourceIds.alertTitle);
              break;
          case PatientMismatch:
              alert = createPatientMismatchAlert(type, result);
              break;
          case PatientValid:
          case PatientInvalid:
          case PatientDATMismatch:
              alert = createInvalidPatientAlert(type, result);
              break;
          case Specimen:
              alert = createSpecimenAlert(type, result);
              break;
          case OrdersValid:
          case OrdersMultiple:
          case OrdersValidAmbiguous:
          case OrdersMultipleAmbiguous:
          case BloodUnit:
              alert = createAdministrationAlert(type, result);
              break;
          case OrdersNone:
          case Ambiguous:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanItemNotFoundMessage, WorklistResourceIds.alertTitle);
              break;
          case BloodNone:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanInactiveMessage, WorklistResourceIds.alertTitle);
              break;
          case None:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanNotRecognizedMessage, WorklistResourceIds.alertTitle);
              break;
          default:
              alert = new TextAlert(getPatientActivity(), WorklistResourceIds.scanNotRecognizedMessage, WorklistResourceIds.alertTitle);
              break;
      }
    if (alert != null && manager != null) {
        manager.enqueueAlert(alert);
    }
  }

    private final void showScanFailureAlert(ScanResultType type, ScanResult result) {
        showError(new UserMessage.ResolvableText(WorklistResourceIds.scanFailedMessage));
    }
  
  /**
   * Passes mask 2 to finishWithErrorDefaults, so animated is forced to false and the owner
   * presents the error for this route without animation.
   */
  private final void showError(UserMessage error) {
      hideProgress();
      WorkflowRoute.finishWithErrorDefaults(this, error, false, 2, null);
  }
  
  private final void showErrorMessage(String message) {
    showError(new UserMessage.ResolvableText(message));
  }

    private final void showProgress() {
        BarcodeRouteListener listener = activityRef.get();
        if (listener != null) {
            listener.onBarcodeAccepted();
        }
    }
  
  private final void startMatching() {
    matchBarcode();
  }
  
  public final String getBarcode() {
    return barcode;
  }
  
  /**
   * Called by start when the owner cannot present the route; dismisses the alert manager left by
   * an earlier showAlert, if there is one.
   */
  @Override
  public void onSkipped() {
      AlertManager manager = alertDialog;
      if (manager != null) {
          manager.dismissAll();
      }
  }
  
  @Override
  public void perform() {
      // Progress is shown before initialisation, so the listener's accepted state covers the
      // InitTaskList call as well as the matching.
      showProgress();
      if (needsCreation) {
          initTaskList();
      } else {
          startMatching();
      }
  }
}
