/*
 * Loads an order's interaction report from the server and shows its details and history HTML as
 * two tabs in one WebView. It records the user's outcome as Viewed, Canceled or Overridden through
 * a save-override request. The parent InteractionsDialogFragment drives it through
 * onCancelRequested, onViewedRequested and showAlertDialog, and is called back to enable its
 * Submit button. The session's rx alerts service value is read into each request and replaced from
 * each response, so every call sends the latest value. Responses arrive in the methods whose
 * ServiceName annotation carries the command's name.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.RxOverrideAlert;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.Status;
import com.brivitra.clinical.model.interactions.RxAlertInformation;
import com.brivitra.clinical.model.interactions.RxAlertOverrideSave;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.RxAlertOverrideRequirement;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.text.WebViewHelper;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.List;

/**
 * Interactions report fragment.
 */
public class InteractionsReportFragment extends BaseFragment<Object, InteractionsDialogHost> {
  public static final String TAG = InteractionsReportFragment.class.getName();

  private String orderId;
  private boolean hasHardStop;
  /**
   * Both HTML fields hold full documents built by wrapHtml. An empty value makes onResume reload.
   */
  private String detailsHtml;
  private String historyHtml;
  private FrameLayout container;
  private WebView webView;
  private View rootView;
  /**
   * True only after a load without error. Until then, cancel and close dismiss without saving
   * anything.
   */
  private boolean interactionsLoaded;
  /**
   * Taken from the load response and handed to the override alert in showAlertDialog.
   */
  private RxAlertOverrideRequirement overrideRequirement;

  private AlertManager alertDialog;

  /**
   * With a read-only server or no successful load, nothing is saved and the host dismisses at
   * once. Otherwise a Canceled status is saved and the host is notified in onOverrideSaved.
   */
  private void handleCancel() {
    if (getFragmentHost().getSession().getSystemSettings().getReadOnlyServer() || !interactionsLoaded) {
      getFragmentHost().onAlertDismissed(orderId);
    } else {
      cancelOverride();
    }
  }

  /**
   * Mirrors handleCancel but saves a Viewed status.
   */
  private void handleViewed() {
    if (getFragmentHost().getSession().getSystemSettings().getReadOnlyServer() || !interactionsLoaded) {
      getFragmentHost().onAlertDismissed(orderId);
    } else {
      saveOverride(Status.Viewed, null, null);
    }
  }

  /**
   * The request carries the session's medication for this order, the MAR state and the current rx
   * service. The spinner stays until onLoaded shows either the report or an error.
   */
  private void loadInteractions() {
    showProgressBar();

    RxAlertInformation.Request request = new RxAlertInformation.Request();
    request.setMed((Medication) getFragmentHost().getSession().getMeds().get(orderId));
    request.setState(getFragmentHost().getSession().getMarState());
    request.setRxService(getFragmentHost().getSession().getRxAlertsService());

    Command command = new LegacyServerCommand<>();
    command.setConnection(getEpicConnection());
    command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Interactions.GetRxAlertInformation");
    command.setRequest(request);
    command.setResponseClass(RxAlertInformation.Response.class);
    // Connection errors are suppressed here, and onLoaded reports failures through showError.
    command.setOptions(ConnectionOption.SuppressConnectionErrors);

    ServiceRequestTracker.track(command).tag("RxAlertInformationRequest");

    command.beginExecuteWithEvents(this);
  }

  private String wrapHtml(String html) {
    // The relative stylesheet reference resolves against the asset base URL used in showReport.
    // The telephone format-detection setting keeps numbers in the report from becoming phone
    // links.
    return "<HTML xmlns=\"http://www.w3.org/1999/xhtml\"><HEAD><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0;\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"MARInteractionsReport.css\" /></HEAD><BODY>" + html + "</BODY></HTML>";
  }

  /**
   * The keys written here are read back in onCreate.
   */
  public static InteractionsReportFragment newInstance(String orderId, boolean hasHardStop) {
    InteractionsReportFragment fragment = new InteractionsReportFragment();

    Bundle arguments = new Bundle();
    arguments.putString("InteractionsReportFragment.order_id", orderId);
    arguments.putBoolean("InteractionsReportFragment.has_hard_stop", hasHardStop);

    fragment.setArguments(arguments);

    return fragment;
  }

  private void applyInteractionsResponse(RxAlertInformation.Response response) {
    detailsHtml = wrapHtml(response.getDetailsHTML());
    historyHtml = wrapHtml(response.getHistoryHTML());

    // A hard stop can only be switched on here. Passed true and answered false stays true, and
    // passed false and answered true becomes true.
    if (!hasHardStop) {
      hasHardStop = response.getHasHardStopAlert();
    }

    getFragmentHost().getSession().setRxAlertsService(response.getRxService());

    overrideRequirement = response.getOverrideRequirement();
  }

  private void applyOverrideResponse(RxAlertOverrideSave.Response response) {
    getFragmentHost().getSession().setRxAlertsService(response.getRxService());
  }

  /**
   * A hard stop keeps Submit disabled.
   */
  private void enableSubmitUnlessHardStop() {
    if (!hasHardStop) {
      ((InteractionsDialogFragment) getParentFragment()).enableSubmitButton();
    }
  }

  /**
   * The busy indicator shown here is hidden in onOverrideSaved, on success or on error.
   */
  private void saveOverride(Status status, String overrideReason, String comment) {
    BusyIndicator.showBusy(this);

    RxAlertOverrideSave.getSaveOverrideService(
            orderId,
            status,
            overrideReason,
            comment,
            getFragmentHost().getSession().getMarState(),
            getFragmentHost().getSession().getRxAlertsService(),
            getEpicConnection(),
            false).beginExecuteWithEvents(this);
  }

  private void cancelOverride() {
    saveOverride(Status.Canceled, null, null);
  }

  private void saveOverrideFromAlert(AlertModel alert) {
    saveOverride(Status.Overridden, alert.getReason(), alert.getComment());
  }

  /**
   * INVISIBLE keeps the other tab's indicator taking up space, so the tabs do not shift when
   * switching.
   */
  private void showReport(boolean details) {
    rootView.findViewById(MarIds.details_tab_indicator).setVisibility(details ? View.VISIBLE : View.INVISIBLE);
    rootView.findViewById(MarIds.history_tab_indicator).setVisibility(details ? View.INVISIBLE : View.VISIBLE);

    webView.loadDataWithBaseURL("file:///android_asset/", details ? detailsHtml : historyHtml, "text/html", "utf-8", null);

    showContent();
  }

  /**
   * On success, the response is applied before the hard-stop check, so a hard stop reported by the
   * server keeps Submit disabled. On error, the loaded flag is cleared.
   */
  @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Interactions.GetRxAlertInformation")
  private void onLoaded(LegacyServerCommand<RxAlertInformation.Request, RxAlertInformation.Response> command) {
    if (!command.hasError()) {
      applyInteractionsResponse(command.getResponse());

      showReport(true);

      interactionsLoaded = true;

      enableSubmitUnlessHardStop();
    } else {
      showError(getString(MarStrings.interactions_title), command.getError());

      interactionsLoaded = false;
    }
  }

  /**
   * The saved request's status picks the callback: Overridden goes to onAlertOverridden, and
   * Canceled or Viewed goes to onAlertDismissed.
   */
  @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.Interactions.SaveOverrideInformation")
  private void onOverrideSaved(LegacyServerCommand<RxAlertOverrideSave.Request, RxAlertOverrideSave.Response> command) {
    BusyIndicator.hideBusy(this);

    if (!command.hasError()) {
      applyOverrideResponse(command.getResponse());

      if (command.getRequest().getStatus() == Status.Overridden) {
        getFragmentHost().onAlertOverridden(orderId);
      } else {
        getFragmentHost().onAlertDismissed(orderId);
      }

      showContent();
    } else {
      // Submit was disabled when the alert was shown, so it is re-enabled here to allow another
      // try, unless the order has a hard stop.
      showError(getString(MarStrings.interactions_title), command.getError());

      enableSubmitUnlessHardStop();
    }
  }

  public void onCancelRequested() {
    handleCancel();
  }

  public void onViewedRequested() {
    handleViewed();
  }

  /**
   * An alert result of Cancel takes the same path as the Cancel button. Override saves the reason
   * and comment from the alert model. Any other result does nothing here.
   */
  public void showAlertDialog() {
    alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
      @Override
      public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
        if (alertResult == AlertResult.Cancel) {
          onCancelRequested();
        } else if (alertResult == AlertResult.Override) {
          saveOverrideFromAlert(alertModel);
        }
      }
    });

    RxOverrideAlert overrideAlert = new RxOverrideAlert(getActivity(),
            getFragmentHost().getSession().getPatientSettings(),
            getFragmentHost().getSession().getSystemSettings(),
            (Medication) getFragmentHost().getSession().getMeds().get(orderId),
            overrideRequirement);

    alertDialog.enqueueAlert(overrideAlert);

    // The progress bar covers the report until a save completes and onOverrideSaved calls
    // showContent.
    showProgressBar();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    orderId = getArguments().getString("InteractionsReportFragment.order_id");
    hasHardStop = getArguments().getBoolean("InteractionsReportFragment.has_hard_stop");

    // The order ID always comes from the arguments, and the hard-stop flag from the arguments or
    // saved state. The HTML, the override requirement and the loaded flag come back only from saved
    // state.
    if (savedInstanceState != null) {
      hasHardStop = hasHardStop || savedInstanceState.getBoolean("InteractionsReportFragment.has_hard_stop");
      detailsHtml = savedInstanceState.getString("InteractionsReportFragment.details_html");
      historyHtml = savedInstanceState.getString("InteractionsReportFragment.history_html");
      overrideRequirement = (RxAlertOverrideRequirement) savedInstanceState.getSerializable("InteractionsReportFragment.override_requirement");

      interactionsLoaded = savedInstanceState.getBoolean("InteractionsReportFragment.interactions_loaded_correctly");
    }
  }

  /**
   * Each view gets a new WebView, which onDestroyView releases.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(MarLayouts.interactions_report, container, false);

    webView = WebViewHelper.createWebView(getActivity());

    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    webView.setHorizontalScrollBarEnabled(false);

    this.container = (FrameLayout) rootView.findViewById(MarIds.web_view_container);
    this.container.removeAllViews();
    this.container.addView(webView);

    rootView.findViewById(MarIds.details_tab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showReport(true);
      }
    });

    rootView.findViewById(MarIds.history_tab).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showReport(false);
      }
    });

    setContentView(rootView);

    // A report restored from saved state enables Submit at once, because onResume shows the cached
    // HTML without calling onLoaded.
    if (interactionsLoaded) {
      enableSubmitUnlessHardStop();
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Releases the WebView and dismisses any queued alerts, so nothing outlives the view.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    rootView = null;

    if (container != null) {
      container.removeAllViews();
    }

    if (webView != null) {
      WebViewHelper.destroyWebView(webView);
      webView = null;
    }

    if (alertDialog != null) {
      if (alertDialog.hasQueued()) {
        alertDialog.dismissAll();
      }
    }
  }

  @Override
  protected void onRefresh() {
    super.onRefresh();
    loadInteractions();
  }

  /**
   * If either HTML value is empty, as on first show or after a failed load, the report is fetched
   * again. Otherwise the cached details tab is shown.
   */
  @Override
  public void onResume() {
    super.onResume();

    if (TextUtils.isEmpty(detailsHtml) || TextUtils.isEmpty(historyHtml)) {
      loadInteractions();
    } else {
      showReport(true);
    }
  }

  /**
   * Saves under the keys that onCreate reads back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("InteractionsReportFragment.details_html", detailsHtml);
    outState.putSerializable("InteractionsReportFragment.history_html", historyHtml);
    outState.putSerializable("InteractionsReportFragment.override_requirement", overrideRequirement);
    outState.putSerializable("InteractionsReportFragment.interactions_loaded_correctly", interactionsLoaded);
    outState.putBoolean("InteractionsReportFragment.has_hard_stop", hasHardStop);
  }

}
