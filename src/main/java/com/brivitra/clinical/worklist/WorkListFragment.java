/*
 * Loads a patient's task list from the server, shows it as pager tabs (one task list per filter),
 * and turns barcode scans into alerts or opened tasks. When there is an encounter,
 * onActivityCreated calls loadTaskList, and its callback handleInitResponse fills the shared
 * State, builds the pager, and creates the MAR session, AlertManager and BarcodeMatcher. A scan
 * flows from barcodeListener through BarcodeMatcher to barcodeMatched and then handleScanResult.
 * The reader is stopped while a match is pending and restarted when the match fails or the
 * resulting alert closes. Menu toggles and the due windows are exposed through the controller
 * getters and kept across recreation in the saved Bundle.
 */
package com.brivitra.clinical.worklist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.ViewPager.ViewPagerWithNavigation;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.model.IRoverContext;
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
import com.brivitra.clinical.model.worklist.Alert;
import com.brivitra.clinical.model.worklist.SpecErrorType;
import com.brivitra.clinical.model.worklist.SpecimenScan;
import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.WorkListSettings;
import com.brivitra.clinical.worklist.services.FileALT;
import com.brivitra.clinical.worklist.services.InitTaskList;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuFragment;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.PatientTooltip;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the patient's work list, one tab per filter, and handles barcode
 * scans made while it is on screen.
 */

@MenuFragment
public class WorkListFragment extends
		BaseFragment<Object, WorkListHost> implements
		WorkListController, BarcodeMatchingCaller, AlertResultCallback {

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; a key missing on restore falls back
	 * to the default passed in onCreate.
	 */
	private static final String CURRENT_TAB = "com.brivitra.clinical.worklist.curTab";
	private static final String SHOULD_SHOW_COMPLETED = "com.brivitra.clinical.worklist.shouldShowCompleted";
	private static final String SHOULD_SHOW_DISCONTINUED = "com.brivitra.clinical.worklist.shouldShowDiscontinued";
	private static final String SHOULD_SHOW_ONLY_OVERDUE = "com.brivitra.clinical.worklist.shouldShowOnlyOverdue";
	private static final String LOOK_BACK = "com.brivitra.clinical.worklist.lookback";
	private static final String LOOK_FORWARD = "com.brivitra.clinical.worklist.lookforward";
	private static final String INIT_DONE = "com.brivitra.clinical.worklist.initdone";

	/**
	 * Null until the InitTaskList response arrives, and cleared again at the start of every
	 * loadTaskList; refreshTaskLists, findTaskById and the page provider treat null as not loaded.
	 */
	private WorkListSettings settings;

	// view controls
	private ViewPagerWithNavigation pager;
	/**
	 * Created in handleInitResponse, or in onActivityCreated after recreation, so it is null
	 * before the first load; its closed alerts come back to this fragment's notifyAlertResult.
	 */
	private AlertManager alertManager;
	/**
	 * Created in every onCreate with alertCallback and used only for specimen error alerts, so
	 * closing one of those may also file an alert action.
	 */
	private AlertManager alertCallbackManager;
	/**
	 * Shown in barcodeReceived while a barcode is matched; dismissed by barcodeMatched,
	 * barcodeMatchAbortedWithTitle or onPause.
	 */
	private ProgressDialog matchProgressDialog;
	/**
	 * Shown while a FileALT request runs; dismissed by that request's callback or by onPause.
	 */
	private ProgressDialog altProgressDialog;

	// Tracks if the user has toggled the Worklist to show completed tasks
	private boolean showCompleted = false;
	// Tracks if the user has toggled the Worklist to show discontinued tasks
	private boolean showDiscontinued = false;
	// Tracks if the user has toggled the Worklist to show only overdue tasks
	private boolean showOnlyOverdue = false;

	// Index of the current tab, kept across recreation
	private int currentTab;

	// Parent fragment that hosts the work list
	private WorkListHost delegate;
	// Due-time look back window from the server, in milliseconds
	private long lookBackMillis;
	// Due-time look forward window from the server, in milliseconds
	private long lookForwardMillis;
	/**
	 * Used by barcodeReceived only after initDone is true, by which time it has been built.
	 */
	private BarcodeMatcher barcodeMatcher;
	/**
	 * The same object the host holds, so later loads and a recreated fragment reuse it rather than
	 * start a new one.
	 */
	private MARSession session;
	/**
	 * Set on every handled scan; alertCallback reads it after a specimen alert closes to find the
	 * alert action to file.
	 */
	private ScanResult lastScanResult;
	/**
	 * Set in onCreateView when there is no encounter; it blocks the task list load and makes
	 * getHostFragment return null.
	 */
	private boolean noEncounter = false;
	/**
	 * Taken from the host session in onActivityCreated, so values written in handleInitResponse
	 * are seen by the session too.
	 */
	private State state;
	/**
	 * True once an init response has been applied; saved in the Bundle so a recreated fragment
	 * rebuilds its alert and barcode helpers, and checked by barcodeReceived before any scan is
	 * matched.
	 */
	private boolean initDone;

	/**
	 * Reports the Show Completed menu toggle.
	 */
	@Override
	public boolean hasPendingTasks() {
		return this.showCompleted;
	}

	/**
	 * Reports the Show Discontinued menu toggle.
	 */
	@Override
	public boolean isRefreshing() {
		return this.showDiscontinued;
	}

	/**
	 * Reports the Show Only Overdue menu toggle.
	 */
	@Override
	public boolean isLoading() {
		return this.showOnlyOverdue;
	}

	/**
	 * Returns lookBackMillis, which is 0 until an init response or a restored Bundle sets it.
	 */
	@Override
	public long getLastUpdateTime() {
		return this.lookBackMillis;
	}

	/**
	 * Returns lookForwardMillis, which is 0 until an init response or a restored Bundle sets it.
	 */
	@Override
	public long getLastRefreshTime() {
		return this.lookForwardMillis;
	}

	/**
	 * Null before onActivityCreated has taken the State from the host session.
	 */
	@Override
	public State getState() {
		return this.state;
	}

	@Override
	public Connection getCallingConnection() {
		return this.getEpicConnection();
	}

	@Override
	public HaikuActivity getCallerActivity() {
		return this.getHaikuActivity();
	}

	/**
	 * Null while a load is in flight or after a failed load.
	 */
	@Override
	public WorkListSettings getSettings() {
		return this.settings;
	}

	// shows the error of a specimen scan with a severity matching its error type
	private void showSpecimenAlert(SpecimenScan scan) {
		// Warnings map to Important, both critical kinds map to Critical, and NoError or any other
		// type maps to NotSpecified.
		AlertSeverity severity;
		switch (scan.getErrorType()) {
		case WarningError:
			severity = AlertSeverity.Important;
			break;
		case CriticalAndContinue:
		case CriticalError:
			severity = AlertSeverity.Critical;
			break;
		case NoError:
		default:
			severity = AlertSeverity.NotSpecified;
			break;
		}
		// A blank title is replaced with the default string and stored back on the scan object, so
		// later reads of the scan see the default too.
		if (TextUtils.isEmpty(scan.getTitle())) {
			scan.setTitle(this.getString(R.string.specimenAlertDefaultTitle));
		}

		TextAlert alert = new TextAlert(this.getHostActivity(), scan.getDetailMessage(), scan.getTitle(), severity);
		// Queued on alertCallbackManager, not alertManager, so closing it runs alertCallback,
		// which restarts the reader and may file an alert action.
		this.alertCallbackManager.enqueueAlert(alert);
	}

	// scans the displayed tabs (filters) and returns the first matching task
	private Task findTaskById(String taskID) {
		// Before settings arrive there are no tabs to search.
		if (this.settings == null) {
			return null;
		}
		// Only TaskListFragments currently added to the child fragment manager are searched, and
		// only their loaded entries.
		List<Fragment> frag = this.getChildFragmentManager().getFragments();
		for (int i = 0; i < frag.size(); ++i) {
			Fragment f = frag.get(i);
			if (f instanceof TaskListFragment) {
				List<WorklistItem> entries = ((TaskListFragment)f).getEntries();
				for (WorklistItem item : entries) {
					// The first match in fragment order wins, so a task shown under several
					// filters is returned from the earliest fragment in the list.
					if (item.task.getTaskID().equals(taskID)) {
						return item.task;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void barcodeMatchAbortedWithTitle(String string, String logMsg) {
		// The dialog goes away first so it does not stay over the alert or block the reader.
		if (this.matchProgressDialog != null) {
			this.matchProgressDialog.dismiss();
		}

		// With no title and no message there is no alert whose closing would restart the reader,
		// so it is restarted here. For example, ("", null) restarts at once, while ("Title", null)
		// shows an alert with an empty message.
		if (TextUtils.isEmpty(string) && TextUtils.isEmpty(logMsg)) {
			// nothing to show, go back to listening for barcodes
			BarcodeReader.startReceivingBarcodes(this.barcodeListener);
		} else {
			// Nulls become empty strings before building the alert; the second argument is the
			// title and logMsg is the message.
			if (string == null) string = "";
			if (logMsg == null) logMsg = "";
			TextAlert a = new TextAlert(this.getHostActivity(), logMsg, string);
			this.alertManager.enqueueAlert(a);
		}
	}

	// applies the InitTaskList response and sets up the tabs
	private void handleInitResponse(InitTaskList.Response response) {
		// The login department comes from the app settings; the other IDs come from the response.
		this.showContent();
		this.state.setAdmitDeptID(response.getAdmitDeptID());
		this.state.setLoginDeptID(this.getEpicSettings().getDepartment().getID());
		this.state.setProfileID(response.getProfileID());
		this.state.setEptID(response.getEptID());
		// set up look back and look forward
		this.lookBackMillis = Long.parseLong(response.getDueLookBack()) * 1000;
		this.lookForwardMillis = Long.parseLong(response.getDueLookForward()) * 1000;
		// Settings must be set before pager.setup, because the page provider counts and names tabs
		// from them.
		this.settings = response.getWorkListSettings();
		// Without filters there is a single unnamed tab (count 1, title ""), so the navigation is
		// hidden.
		if (this.settings.getFilters() == null) {
			this.pager.hideNavigation();
		}
		this.pager.setup(this.pagerAdapter, this.getChildFragmentManager());
		this.pager.setCurrentItem(this.currentTab);
		this.initDone = true;
		// reuse the host's MAR session, or create one and hand it to the host
		if (this.delegate.getMarSession() != null) {
			this.session = this.delegate.getMarSession();
		} else {
			this.session = new MARSession(this.getEpicSettings());
			this.delegate.setMarSession(this.session);
		}
		// The MAR state gets the same patient, employee and department IDs, so barcode matching
		// and alert filing use the same context as the task list.
		com.brivitra.clinical.model.mar.State mstate = this.session.getMarState();
		mstate.setAdmitDeptID(this.state.getAdmitDeptID());
		mstate.setEmpID(this.state.getEmpID());
		mstate.setEptID(this.state.getEptID());
		mstate.setEptDAT(this.state.getEptDAT());
		mstate.setEptIDExt(this.state.getEptIDExt());
		mstate.setLoginDeptID(this.state.getLoginDeptID());
		mstate.setProfileID(this.state.getProfileID());
		// Both helpers are rebuilt on every init response, against the current session.
		this.alertManager = new AlertManager(this.getHaikuActivity(), this.session, null, this);
		this.barcodeMatcher = new BarcodeMatcher(this,
				BarcodeScanContext.PatientWorkList,
				this.session,
				((RoverPatientActivity)this.getHostActivity()).getNotifier());

		// A refresh the session asked for is done now that the pager has a provider; the flag is
		// cleared so it runs only once.
		if (this.getFragmentHost().getSession().isRequestRefreshOnWorkList() && this.pager.hasPageProvider()) {
			this.refreshTaskLists();
			this.getFragmentHost().getSession().setRequestRefreshOnWorkList(false);
		}
	}

	private void loadTaskList() {
		this.firstLoadFinished = false;
		this.showProgressBar();
		// clear out settings until the new ones arrive
		this.settings = null;
		// The callback gets the fragment as This. On success it applies the response; on failure
		// it shows the error, settings stay null, and the next refresh retries a full load.
		InitTaskList.initTaskList(this, this.getEpicConnection(), this.getState(),
				new ServiceCallback<InitTaskList.Request, InitTaskList.Response, WorkListFragment>() {

					@Override
					public void didFinish(WorkListFragment This,
							Command<InitTaskList.Request, InitTaskList.Response> cmd) {
						if (!cmd.hasError()) {
							This.handleInitResponse(cmd.getResponse());
						} else {
							This.showError(This.getString(R.string.loadTaskListErrorTitle), cmd.getError());
						}
					}

				});
	}

	/**
	 * Sends the alert's fields together with the scanned barcode and the session's MAR state.
	 */
	private void fileAlertAction(Alert aA, ScanResult scan) {
		// files the alert action of a scanned specimen
		ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, WorkListFragment> callback = new ServiceCallback<FileALT.FileALTRequest, FileALT.FileALTResponse, WorkListFragment>() {

			@Override
			public void didFinish(WorkListFragment fragment,
					Command<FileALT.FileALTRequest, FileALT.FileALTResponse> cmd) {
				// On success only the dialog is dismissed; on error it is logged and shown through
				// the connection.
				if (fragment.altProgressDialog != null) {
					fragment.altProgressDialog.dismiss();
				}
				if (cmd.hasError()) {
					Log.e("error", cmd.getError().toString());
					fragment.getEpicConnection().showAlert(cmd.getError().getAlertTitle(), cmd.getError().getAlertMessage());
				}
			}

		};

		// An empty barcode is sent when there is no scan or the scan has no barcode.
		String barcode = "";
		if (scan != null && scan.getBarcode() != null) {
			barcode = scan.getBarcode();
		}
		// An indeterminate dialog is shown while the request runs.
		this.altProgressDialog = ProgressDialog.show(this.getHostActivity(), null, this.getString(R.string.filingAlertProgress), true);

		FileALT.saveAlt(this.getEpicConnection(), this, callback,
				aA.getAction(),
				aA.getAlertType(),
				barcode,
				aA.getComment(),
				aA.getOrderIDs(),
				aA.getReason(),
				aA.getSource(),
				this.session.getMarState());
	}

	// an alert was closed, listen for barcodes again
	@Override
	public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertHistory) {
		// Receives the close of every alert queued on alertManager, that is every scan alert
		// except specimen errors.
		BarcodeReader.startReceivingBarcodes(this.barcodeListener);
	}

	// handle the return from a barcode scan
	private void handleScanResult(ScanResult result) {
		// Stored before the switch so alertCallback can reach the specimen's alert info after the
		// alert closes.
		this.lastScanResult = result;

		TextAlert a;
		// Every result except a clean specimen match on a loaded task queues an alert, and the
		// reader restarts when that alert closes; nothing here restarts it directly.
		switch (result.getResultType()) {
		case PatientDATMismatch:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.patientDatMismatchMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case PatientInvalid:
			a = new TextAlert(this.getHostActivity(), result.getErrorMessage(), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case PatientMismatch:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.patientMismatchMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		// All four order result kinds share one message.
		case OrdersValid:
		case OrdersValidAmbiguous:
		case OrdersMultiple:
		case OrdersMultipleAmbiguous:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.ordersScannedMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case OrdersNone:
			a = new TextAlert(this.getHostActivity(), result.getErrorMessage(), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case BloodUnit:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.bloodUnitScannedMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case Device:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.deviceScannedMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		// A specimen without errors opens its launch task. For example, launch ID "T1" shown in a
		// loaded tab leads to openCollection(task, result); if no loaded tab holds it, a
		// no-matching-task alert is shown.
		case Specimen:
			SpecimenScan scan = result.getSpecimenScan();
			if (scan.getErrorType() == SpecErrorType.NoError) {
				Task t = this.findTaskById(scan.getLaunchTaskID());
				if (t == null) {
					a = new TextAlert(this.getHostActivity(), this.getString(R.string.noMatchingTaskMessage), this.getString(R.string.scanAlertTitle));
					this.alertManager.enqueueAlert(a);
				} else {
					this.delegate.openCollection(t, result);
				}
			} else {
				// An error specimen gets an alert whose severity follows its error type, and the
				// scan is then marked as alerts checked.
				this.showSpecimenAlert(scan);
				scan.setAlertsChecked(true);
			}
			break;
		// The patient's name is formatted into the message.
		case PatientValid:
			a = new TextAlert(this.getHostActivity(),
					this.getString(R.string.patientScannedMessage,
							((PatientContext)this.getHostActivity()).getPatient().getName()),
					this.getString(R.string.patientScannedTitle));
			this.alertManager.enqueueAlert(a);
			break;
		case UserInvalid:
		case UserMismatch:
		case UserValid:
			a = new TextAlert(this.getHostActivity(),
					this.getString(R.string.userScannedMessage),
					this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		// A scan that matched nothing and any result type not listed get their own messages.
		case None:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.noMatchingTaskMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		default:
			a = new TextAlert(this.getHostActivity(), this.getString(R.string.unrecognizedScanMessage), this.getString(R.string.scanAlertTitle));
			this.alertManager.enqueueAlert(a);
			break;
		}
	}

	// receives scanned barcodes
	private ScanHost barcodeListener = new ScanHost() {

		@Override
		public Fragment getHostFragment() {
			// Without an encounter return null so that scan view will not respond.
			return WorkListFragment.this.noEncounter ? null : WorkListFragment.this;
		}

		@Override
		public void barcodeReceived(String barcode) {
			// Scans before the first init response are ignored and the reader keeps running.
			if (!WorkListFragment.this.initDone) {
				return;
			}
			// The reader is stopped so a second scan cannot arrive during matching; it is
			// restarted on a failed match or when the resulting alert closes.
			BarcodeReader.stopReceivingBarcodes();
			WorkListFragment.this.matchProgressDialog = ProgressDialog.show(WorkListFragment.this.getHostActivity(), null, WorkListFragment.this.getString(R.string.matchingBarcodeProgress), true);
			// All matching types are tried; the outcome arrives in barcodeMatched or
			// barcodeMatchAbortedWithTitle.
			WorkListFragment.this.barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
		}

		@Override
		public ButtonType getButtonType() {
			return ButtonType.Floating;
		}

	};

	// handler for the return from barcode match
	@Override
	public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode,
			ScanResultType resultType, ScanResult result) {
		if (this.matchProgressDialog != null) {
			this.matchProgressDialog.dismiss();
		}

		// A failed match or a null result shows no alert, so the reader is restarted here.
		if (returnCode.equals(BarcodeScanningDelegateReturnCode.Fail)
				|| result == null) {
			BarcodeReader.startReceivingBarcodes(this.barcodeListener);
		} else {
			this.handleScanResult(result);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The state must be set before loadTaskList, because the InitTaskList request is built
		// from getState().
		this.state = this.getFragmentHost().getSession().getState();
		// if we were re-created after init, set up the alert and barcode
		// handling again with the host's MAR session
		if (this.initDone) {
			this.alertManager = new AlertManager(this.getHaikuActivity(), this.delegate.getMarSession(), null, this);
			this.barcodeMatcher = new BarcodeMatcher(this,
					BarcodeScanContext.PatientWorkList,
					this.delegate.getMarSession(),
					((RoverPatientActivity)this.getHostActivity()).getNotifier());
		}
		// onCreateView has already run by this point, so noEncounter is decided and no load is
		// made without an encounter.
		if (!this.noEncounter) {
			this.loadTaskList();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent must implement WorkListHost; it supplies the MAR session and opens
		// collections and flowsheets.
		Fragment parent = this.getParentFragment();
		if (parent == null || !(parent instanceof WorkListHost)) {
			throw new IllegalStateException("Must have a parent fragment, and that fragment must implement Delegate");
		}
		this.delegate = (WorkListHost)parent;
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Rebuilt on each creation, because alert managers are not kept in the Bundle.
		this.alertCallbackManager = new AlertManager(this.getHaikuActivity(), this.alertCallback);

		// On restore, initDone defaults to false when its key is absent.
		if (saved != null) {
			this.currentTab = saved.getInt(CURRENT_TAB, 0);
			this.showCompleted = saved.getBoolean(SHOULD_SHOW_COMPLETED, false);
			this.showDiscontinued = saved.getBoolean(SHOULD_SHOW_DISCONTINUED, false);
			this.showOnlyOverdue = saved.getBoolean(SHOULD_SHOW_ONLY_OVERDUE, false);

			this.lookBackMillis = saved.getLong(LOOK_BACK, 0);
			this.lookForwardMillis = saved.getLong(LOOK_FORWARD, 0);
			this.initDone = saved.getBoolean(INIT_DONE);
		}

		// The host activity must be a RoverPatientActivity; any other type makes the cast throw.
		this.setTitle(((RoverPatientActivity)this.getHostActivity()).getPatient().getName());
		this.setSubtitle(((RoverPatientActivity)this.getHostActivity()).buildPatientTitle());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.worklistMenu, menu);

		// Modify the Show Completed option per the user's preference
		MenuItem menuShowCompleted = menu.findItem(R.id.menuShowCompleted);
		// Titles reflect the toggles because every menu selection invalidates the menu, which
		// rebuilds it here.
		if (this.showCompleted) {
			menuShowCompleted.setTitle(this.getString(R.string.hideCompletedTitle));
		}

		// Modify the Show Discontinued option per the user's preference
		MenuItem menuShowDiscontinued = menu.findItem(R.id.menuShowDiscontinued);
		if (this.showDiscontinued) {
			menuShowDiscontinued.setTitle(this.getString(R.string.hideDiscontinuedTitle));
		}

		// Modify the Show Only Overdue option per the user's preference
		MenuItem menuShowOnlyOverdue = menu.findItem(R.id.menuShowOnlyOverdue);
		// Overdue-only disables and relabels Show Completed, but leaves the showCompleted value as
		// it was.
		if (this.showOnlyOverdue) {
			menuShowOnlyOverdue.setTitle(this.getString(R.string.showAllDueTitle));
			menuShowCompleted.setEnabled(false);
			menuShowCompleted.setTitle(this.getString(R.string.completedUnavailableTitle));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// Without an encounter there is no work list to show.
		Encounter enc = ((PatientContext)this.getHostActivity()).getEncounter();
		// Without an encounter a static layout is returned with no options menu, and pager stays
		// null, which onPause and onResume check for.
		if (!Encounter.exists(enc)) {
			this.setHasOptionsMenu(false);
			this.noEncounter = true;
			return inflater.inflate(R.layout.noEncounterLayout, null);
		}
		// The pager is laid out above the view with id contentId, and the pager container sits at
		// the bottom.
		this.pager = new ViewPagerWithNavigation(this.getHostActivity());
		this.setHasOptionsMenu(true);
		RelativeLayout root = new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ABOVE, R.id.contentId);
		root.addView(pager, lps);

		setContentView(root);
		// Inflated with root only for its layout params (attachToRoot false), then added
		// explicitly with bottom alignment.
		FrameLayout pagerContainer = (FrameLayout)LayoutInflater.from(
				this.getHostActivity()).inflate(R.layout.pagerContainerLayout, root, false);
		lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(pagerContainer, lps);

		return super.onCreateView(inflater, parent, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Each id is checked on its own, and any selection ends by invalidating the menu.
		if (id == R.id.menuRefresh) {
			this.refreshTaskLists();
		}

		if (id == R.id.menuShowCompleted) {
			// The toggles only call refreshList on each tab; they do not use the loadTasks call
			// that refresh uses.
			this.showCompleted = !this.showCompleted;
			this.reloadFilteredTabs();
		}

		if (id == R.id.menuShowDiscontinued) {
			this.showDiscontinued = !this.showDiscontinued;
			this.reloadFilteredTabs();
		}

		if (id == R.id.menuShowOnlyOverdue) {
			this.showOnlyOverdue = !this.showOnlyOverdue;
			this.reloadFilteredTabs();
		}
		this.getHostActivity().invalidateOptionsMenu();
		// Returns false for every item, handled or not.
		return false;
	}// onOptionsItemSelected

	@Override
	public void onPause() {
		super.onPause();

		((IRoverContext)this.getHostActivity()).setPatientSummaryPopupEnabled(false);

		// Dialogs are dismissed so none outlives the paused screen.
		if (this.matchProgressDialog != null) {
			this.matchProgressDialog.dismiss();
		}
		if (this.altProgressDialog != null) {
			this.altProgressDialog.dismiss();
		}

		// stop listening for barcodes while in the background
		BarcodeReader.stopReceivingBarcodes();

		// The tab index is captured here for onSaveInstanceState; pager is null when there is no
		// encounter.
		if (this.pager != null) {
			this.currentTab = this.pager.getCurrentItem();
		}
		// alertManager is null if the first load never finished.
		if (this.alertManager != null) {
			this.alertManager.dismissAll();
		}
		((IRoverContext)this.getHostActivity()).hideTooltip();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		this.refreshTaskLists();
	}

	/**
	 * The reader runs while a refresh is in progress.
	 */
	@Override
	public void onRefreshStarted() {
		BarcodeReader.startReceivingBarcodes(this.barcodeListener);
	}

	/**
	 * The reader stops when a refresh finishes.
	 */
	@Override
	public void onRefreshFinished() {
		BarcodeReader.stopReceivingBarcodes();
	}

	@Override
	public void onResume() {
		super.onResume();

		((IRoverContext)this.getHostActivity()).setPatientSummaryPopupEnabled(true);

		BusyIndicator.attach(this);
		// Restarted on every resume, because onPause stops it.
		BarcodeReader.startReceivingBarcodes(this.barcodeListener);
		// if we were paused while a refresh was waiting, we do it now
		if (this.getFragmentHost().getSession().isRequestRefreshOnWorkList()
				&& this.pager != null && this.pager.hasPageProvider()) {
			this.refreshTaskLists();
			this.getFragmentHost().getSession().setRequestRefreshOnWorkList(false);
		}

		// Titles and the patient tooltip are rebuilt on each resume, because onPause hides the
		// tooltip.
		this.invalidateTitles();
		((IRoverContext)this.getHostActivity()).showTooltip(PatientTooltip.build(this.getContext(),
						((PatientContext)this.getHostActivity()).getPatient(),
						false,
						this.getHaikuApplication().getDateFormatter()));
	}// onResume()

	/**
	 * Reloads the tasks of every tab, or loads the task list if there are no
	 * settings yet.
	 */
	private void refreshTaskLists() {
		// With settings, each added TaskListFragment reloads its tasks; without them (never
		// loaded, or failed) a full InitTaskList load runs.
		if (this.settings != null) {
			List<Fragment> frags = this.getChildFragmentManager().getFragments();
			for (int i = 0; i < frags.size(); ++i) {
				Fragment f = frags.get(i);
				if (f instanceof TaskListFragment)
					((TaskListFragment)f).loadTasks();
			}
		} else {
			this.loadTaskList();
		}
	}

	@Override
	public void onDataChanged() {
		this.refreshTaskLists();
	}

	@Override
	public void onTaskChanged(Task newTask) {
		// Opens the task with no scan result, unlike the specimen-scan path, which passes the
		// result.
		this.delegate.openCollection(newTask, null);
	}

	@Override
	public void openFlowsheet(ArrayList<String> results,
			String resultsID,
			Date LDD) {
		// Forwarded unchanged to the host.
		this.delegate.openFlowsheet(results, resultsID, LDD);
	}

	private void reloadFilteredTabs() {
		// Only TaskListFragments held by the pager are told to rebuild their lists.
		this.pager.forEachFragment(fragment -> {
			if (fragment instanceof TaskListFragment) {
				((TaskListFragment)fragment).refreshList();
			}
		});
	}

	// callback tells us when the alert is done. When the alert is done, we
	// listen for barcodes again and file the first alert action of the last
	// specimen scan, if it has one.
	private AlertResultCallback alertCallback = new AlertResultCallback() {

		@Override
		public void notifyAlertResult(AlertResult alertResult,
				AlertModel action, List<AlertModel> alertsWithUserAction) {
			// The reader is stopped before being started again with this fragment's listener.
			BarcodeReader.stopReceivingBarcodes();
			BarcodeReader.startReceivingBarcodes(WorkListFragment.this.barcodeListener);
			// Only the first entry of the last scan's alert info is filed; the null and empty
			// checks skip scans with no specimen or no alert info.
			if (WorkListFragment.this.lastScanResult != null
					&& WorkListFragment.this.lastScanResult.getSpecimenScan() != null
					&& WorkListFragment.this.lastScanResult.getSpecimenScan().getAltInfo() != null
					&& !WorkListFragment.this.lastScanResult.getSpecimenScan().getAltInfo().isEmpty()) {
				Alert alt = WorkListFragment.this.lastScanResult.getSpecimenScan().getAltInfo().get(0);
				WorkListFragment.this.fileAlertAction(alt, WorkListFragment.this.lastScanResult);
			}
		}

	};

	private ViewPagerWithNavigation.PageProvider pagerAdapter = new ViewPagerWithNavigation.PageProvider() {

		@Override
		public int getCount() {
			// With no settings there are 0 tabs, with settings but no filters 1 tab, and otherwise
			// one tab per filter, so 3 filters give 3 tabs.
			return WorkListFragment.this.settings != null
					? WorkListFragment.this.settings.getFilters() != null ?
							WorkListFragment.this.settings.getFilters().size() : 1
					: 0;
		}

		@Override
		public Fragment getItem(int page) {
			// Called only after setup, when settings are set; the single unfiltered tab gets an
			// empty HrxID.
			if (WorkListFragment.this.settings.getFilters() == null) {
				return TaskListFragment.newInstance("");
			}
			return TaskListFragment.newInstance(WorkListFragment.this.settings.getFilters().get(page).getHrxID());
		}

		@Override
		public CharSequence getPageTitle(int page) {
			// The title is null before settings, "" for the single unfiltered tab, and otherwise
			// the filter's name.
			return 	WorkListFragment.this.settings != null
					? WorkListFragment.this.settings.getFilters() != null 
					? WorkListFragment.this.settings.getFilters().get(page).getName()
					: ""
					: null;
		}

		@Override
		public boolean hasPrimaryState(int position) {
			return false;
		}

		@Override
		public boolean hasSecondaryState(int position) {
			return false;
		}

	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Settings, session and state are not saved, so a restored fragment reloads them through
		// onActivityCreated.
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_TAB, this.currentTab);
		outState.putBoolean(SHOULD_SHOW_COMPLETED, this.showCompleted);
		outState.putBoolean(SHOULD_SHOW_DISCONTINUED, this.showDiscontinued);
		outState.putBoolean(SHOULD_SHOW_ONLY_OVERDUE, this.showOnlyOverdue);
		outState.putLong(LOOK_BACK, this.lookBackMillis);
		outState.putLong(LOOK_FORWARD, this.lookForwardMillis);
		outState.putBoolean(INIT_DONE, this.initDone);
	}

}// WorkListFragment
