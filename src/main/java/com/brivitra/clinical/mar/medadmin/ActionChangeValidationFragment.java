/*
 * Runs a chain of checks on a requested change to an administration's action and reports the
 * outcome to the host. runCheck asks the current step whether it fails. A passing step, or one
 * settled at once, moves on through proceedToNextCheck. A failing step shows an alert, dialog,
 * loader or service call, and that step's callback later advances, reruns the same step or calls
 * finishValidation. Scan data, package info, the pending decision-support key and validationState
 * are set by these callbacks and read by later steps. onResume starts the chain only when none is
 * running, and onPause cancels it and ends it as a failure.
 */
package com.brivitra.clinical.mar.medadmin;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.PatientScanAlertHandler;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.administration.AdminCompletedAlert;
import com.brivitra.clinical.alerts.administration.AdminOnDiscontinuedAlert;
import com.brivitra.clinical.alerts.administration.ImportantMessageAlert;
import com.brivitra.clinical.alerts.administration.MedicationNotScannedAlert2;
import com.brivitra.clinical.alerts.administration.OffScheduleAlert2;
import com.brivitra.clinical.alerts.administration.WarningAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlertBase;
import com.brivitra.clinical.alerts.dialogs.ResourceTextAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.MarBpaDialogFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.display.BpaParamsFactory;
import com.brivitra.clinical.mar.display.ImmDefaultsResolver;
import com.brivitra.clinical.mar.mixture.MixtureComponentFragment;
import com.brivitra.clinical.mar.mixture.MixtureFragmentHost;
import com.brivitra.clinical.mar.mixture.ScanResultHandler;
import com.brivitra.clinical.mar.multipackage.MultiPackageHost;
import com.brivitra.clinical.mar.multipackage.MultiplePackageCallback;
import com.brivitra.clinical.mar.multipackage.MultiPackageDialogFragment;
import com.brivitra.clinical.mar.multipackage.MultiplePackageValidator;
import com.brivitra.clinical.mar.medadmin.doseRate.DoseRateValidatorFragment;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationFragmentBase;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationHost;
import com.brivitra.clinical.mar.services.GetUpdatedValuesRequest;
import com.brivitra.clinical.mar.services.GetUpdatedValuesResponse;
import com.brivitra.clinical.mar.services.ValidateImmunizationNdc;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.MiniFSRequirementStatusLoader;
import com.brivitra.clinical.model.mar.MiniFsRequirementStatusCallback;
import com.brivitra.clinical.model.mar.MultiplePackageValidationResult;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.PendingActionName;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.ValidationStep;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier;
import com.brivitra.model.CategoryValue;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaFragment;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaIdentifierFactory;
import app.bpa.BpaDataLoaderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements many host and callback interfaces because each step's child dialog, loader or
 * validator reports back through one of them. Every callback ends in proceedToNextCheck, runCheck
 * on the same step, or finishValidation.
 */
public class ActionChangeValidationFragment extends ValidationFragmentBase<Object, BarcodeMarHost>  implements IMarHost, BackPressHandler,
		MixtureFragmentHost, MultiPackageHost, MiniFsRequirementStatusCallback, ValidationHost,
		BpaDataLoaderFragment.Listener, BpaCallbacks, ResultCallback {

	/**
	 * Bundle key for the serialized InfusionSettings. newInstance writes it and onCreate reads it
	 * back.
	 */
	private static final String ARGUMENTS = "actionChangeValidation.bundleArguments";
	public static final String TAG = AdminCheckStep.class.getName();
	
	/**
	 * Read from the arguments in onCreate. Its action is passed to almost every check, and its
	 * name is the key used by getAdmin to find the admin in the cart.
	 */
	private InfusionSettings args;
	/**
	 * The result handed to the host by finishValidation. It is seeded from args in onCreate and
	 * later updated by onValidated, setDosingParameters and onImmunizationNdcValidated.
	 */
	private final AdminDefaults validationState = new AdminDefaults();

    /**
     * Filled lazily by getAdmin and then reused. Never read it directly before getAdmin has run at
     * least once.
     */
    private Admin mAdmin;
    /**
     * Blob key of the decision-support group shown by startBpaAction. It is removed from the blob
     * store in onManualAction or releaseAlertResources.
     */
    private String pendingRequestId;
    /**
     * Package info from the scan matched to this order. It is set by a scan override or a finished
     * mixture check, read by the multiple-package and subsequent-package steps, and cleared by
     * clearPendingState.
     */
    private AdditionalInfo additionalInfo;
    private MultiplePackageValidator multiplePackageValidator;
    /**
     * Snapshot of the admin's additional info taken before any check adds scan data.
     * finishValidation uses it to roll back or keep changes.
     */
    private ArrayList<AdditionalInfo> originalAdditionalInfo;
    /**
     * Restored onto the admin by finishValidation whatever the outcome, so a partial-package flag
     * set during checks never outlives the chain.
     */
    private boolean wasPartialPackage;
    /**
     * Chosen by the dose/rate validator in onValidated. While it stays None, a successful finish
     * leaves the admin's additional info untouched.
     */
    private CombineOption originalHandling = CombineOption.None;

    /**
	 * The alert currently being displayed
	 */
	private AlertManager alertController;
	/**
	 * Scan matched to this order. When non-null, the dose step uses the scanned dose instead of
	 * the editor, and it enables the expired-product and immunization checks.
	 */
	private OrderScanData orderScanData;
    /**
     * Step in progress. runCheck sets it, proceedToNextCheck advances from it, and the retry and
     * save handlers read it to decide what to do next.
     */
    private ScanCheckStep currentCheck;

    /**
     * Creates the fragment for validating a change to an admin's action
     * @param args The settings of the action change
     * @return The new fragment
     */
    public static ActionChangeValidationFragment newInstance(InfusionSettings args) {
        ActionChangeValidationFragment fragment = new ActionChangeValidationFragment();
        Bundle b = new Bundle();
        // Settings travel as a Serializable so they survive fragment re-creation along with the
        // arguments bundle.
        b.putSerializable(ARGUMENTS, args);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built through newInstance. Otherwise getArguments returns null
        // and this line throws.
        args = (InfusionSettings) getArguments().getSerializable(ARGUMENTS);
        // Copied here, before any check adds scan info, so the list keeps the admin's state as it
        // was when validation began.
        originalAdditionalInfo = new ArrayList<>(getAdmin().getAdditionalInfo());
        wasPartialPackage = getAdmin().getIsPartialPackage();

        validationState.action = args.action;
        validationState.dose = args.dose;
        validationState.rate = args.rate;
        validationState.duration = args.duration;
        // Mirrors the partial-package flag at start. onValidated reads the flag again after the
        // dose/rate validator returns.
        validationState.hasDefaults = getAdmin().getIsPartialPackage();
        validationState.immunizationDefaults = null;

        // The chain begins at NoChange. The first onResume calls runCheck on it, and
        // proceedToNextCheck walks forward from there.
        currentCheck = AdminCheckStep.NoChange;
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent outer frame holds the inflated content so the content can take full width
        // and wrap its height.
        FrameLayout base = new FrameLayout(getActivity());
        base.setBackgroundColor(Color.TRANSPARENT);
        // Inflated with base as the parent for layout parameters but not attached, so it can be
        // added with the explicit MATCH_PARENT/WRAP_CONTENT parameters below.
        FrameLayout content = (FrameLayout) LayoutInflater.from(getActivity()).inflate(MarLayouts.action_change_validation, base, false);
        base.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(base);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
	 * Releases alert and BPA dialog resources and ends the validation if checks are running
	 */
	private void releaseAlertResources() {
		// Only a running chain has commands, alerts or dialogs to tear down. Skipping this when
		// stopped avoids a second finishValidation report.
		if (started) {
			// Cancels outstanding service commands so a late response cannot advance a chain that
			// has already ended.
			this.getCommandCollection().cancelAll();
			if (alertController != null) {
				alertController.dismissAll();
			}
            if (multiplePackageValidator != null) {
                multiplePackageValidator.dismissAlert();
            }
			if (pendingRequestId != null) {
				// Drops the stored decision-support groups of a dialog that was still open when
				// the chain was interrupted.
				BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), pendingRequestId);
			}
			// An interrupted chain always ends as a failure, which restores the admin's package
			// state and info.
			finishValidation(false);
			((RoverPatientActivity)getActivity()).setNeedsRefresh(true);
		}
	}

    /**
	 * Clears data relevant to the current check
	 */
	private void clearPendingState() {
		// currentCheck is deliberately kept, so a later runCheck from onResume restarts at the
		// step that was interrupted.
		orderScanData = null;
		additionalInfo = null;
		this.pendingRequestId = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    // started stays true while a step waits for its alert or dialog, so resuming does not
	    // start a second chain over the pending one.
	    if (!started) {
	    	runCheck(currentCheck, getAdmin());
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		releaseAlertResources();
	}

	@Override
	public MARSession getSession() {
		return getFragmentHost().getSession();
	}

	/**
	 * Evaluates any state and preconditions required for the current order 
	 */
	private void runCheck(ScanCheckStep scanCheckStep, final Admin admin) {
		// Marked as started before anything else so onResume and releaseAlertResources see a
		// running chain even if the step completes synchronously.
		started = true;
        Medication med = admin.getMedication();
        currentCheck = scanCheckStep;
		// checkFailed decides whether this step needs handling. When it returns false, the switch
		// is skipped and control reaches proceedToNextCheck at the end. The cast assumes every
		// step here is an AdminCheckStep.
		if (scanCheckStep.checkFailed(getSession(), admin, orderScanData, args.action)) {
			switch ((AdminCheckStep) scanCheckStep) {
			case PatientScan:
				BarcodeScanContext scanContext = getFragmentHost().getBarcodeScanContext();
				// Patient-scan handler. Overriding the patient or the scan advances, dismissing
				// fails the chain, and an alternate-ID update shows a titled alert whose dismissal
				// reruns this step.
				alertController = new AlertManager(getHaikuActivity(), getSession(), med.getOrderID(), scanContext, new PatientScanAlertHandler((RoverPatientActivity) getHaikuActivity(), getSession(), scanContext) {
					@Override
					public void prepareAlert(AlertResult result, AlertModel model) {
						super.prepareAlert(result, model);
						if (result == AlertResult.Override) {
							// An override with no reason but a selected action records that action
							// instead. For example, if the selected action's title is "Held", the
							// comment becomes the selected-action label text, then ": Held".
							if (TextUtils.isEmpty(model.getReason()) && !TextUtils.isEmpty(model.getSelectedMARAction())) {
								model.setComment(String.format("%s: %s", ActionChangeValidationFragment.this.getString(MarStrings.selected_action_comment), ActionChangeValidationFragment.this.getSession().getPatientSettings().getActions().get(model.getSelectedMARAction()).getTitle()));
							}
						}
					}

					@Override
					public void onPatientOverridden(AlertModel model) {
						proceedToNextCheck();
					}

					@Override
					public void onScanOverridden(AlertModel model) {
						proceedToNextCheck();
					}

					@Override
					public void onAltIdUpdated(String title, String message) {
						showAlert(new TitledAlert(getActivity(), message, title));
					}

					@Override
					public void onAlertDismissed(AlertModel model) {
						finishValidation(false);
					}
				});
		        // The category list offers the configured reasons for not scanning the patient and
		        // is told whether patient ID is required.
		        alertController.setListener(this);
		        alertController.enqueueAlert(new CategoryListAlert(getActivity(), 
		        		getSession().getSystemSettings().getPatientNotScannedReasons().getList(), 
		        		getSession().getPatientSettings().getRequirePatientID()));
				return;
			case MedScan:
		        scanContext = getFragmentHost().getBarcodeScanContext();
				// Every result of the medication-not-scanned alert goes to handleMedScanResult,
				// which may capture scan data for later steps.
				alertController = new AlertManager(getHaikuActivity(), getSession(), med.getOrderID(), scanContext, (result, model, alerts) -> onMedScanAlert(admin, result, model, alerts));
		        alertController.setListener(this);
		        alertController.enqueueAlert(new MedicationNotScannedAlert2(getActivity(), getSession(), admin));
				return;
			case ExpiredProduct:
				checkExpiredProduct(med, orderScanData);
				return;
			case UpdateMixtureIngredients:
				// The handler reports back through onMixtureUpdated, which advances on true and
				// fails on false.
				new ScanResultHandler(getScanContext(), getSession(), (RoverPatientActivity) getActivity()).start(med, admin, this::onMixtureUpdated);
				return;
			case MixtureComponentCheck:
                // Looks for an existing dialog first, so rerunning this step after a resume does
                // not stack a second one. The dialog reports through onMixtureFinished.
                DialogFragment f = (DialogFragment) getChildFragmentManager().findFragmentByTag(MixtureComponentFragment.TAG);
    			if (f == null) {
                    MixtureComponentFragment.newInstance(med.getOrderID(), orderScanData, args.action).show(getChildFragmentManager(), MixtureComponentFragment.TAG);
    			}
    			
    			return;
			case MultiplePackageCheck:
				// && binds tighter than ||. The step runs when scan info is present, or when the
				// admin is not already in a given action and the new action is a given one.
				if (additionalInfo != null || (admin.getAction() == null || !admin.getAction().isGiven()) && args.action.isGiven()) {
					// A continued scan is one whose package info says more than one scan is needed
					// for the full dose.
					boolean isContinuedScan = additionalInfo != null && additionalInfo.getScansRequired() > 1;
					
					AdminScannedBarcode latestScan = admin.isDispenseCheckBarcodeScanned();
					
					// The admin's required count is replaced by the package's own count when only
					// one scan has been made and it supplied package info.
					int requiredNumberOfScans = admin.requiredScanCount();
                    if (admin.scanCount() == 1 && additionalInfo != null) {
                    	requiredNumberOfScans = additionalInfo.getScansRequired();
                    }
                    
                    // The scan that supplied the current info is not counted as done. For example,
                    // scanCount 1 with a package needing 3 scans gives actual 0 and required 3, so
                    // the dialog opens at 0 of 3.
                    int actualNumberOfScans = additionalInfo != null ? admin.scanCount() - 1 : admin.scanCount();
					// No package dialog is shown for an unrelated latest scan or for packages
					// needing at most one scan. A continued scan goes to the validator instead.
					if (latestScan == AdminScannedBarcode.Other || requiredNumberOfScans <= 1) {
						if (isContinuedScan) {
                            multiplePackageValidator = new MultiplePackageValidator(getActivity(), getEpicConnection(), getSession());
                            // The validator accepts both over-scan and under-scan results, checked
                            // against the admin's current scan count with one scan being added.
                            multiplePackageValidator.startValidation(additionalInfo, admin.scanCount(), 1, admin,
                            		getSession().getSystemSettings().getWrongDoseReasons(),
                                    MultiplePackageValidationResult.setOfResults(MultiplePackageValidationResult.OverScan, MultiplePackageValidationResult.UnderScan),
                                    new MultiplePackageCallback() {
                                        @Override
                                        public void onResumeScanning() {
                                        	
                                        }

                                        @Override
                                        public void onValidationComplete(boolean isAdminErrorCorrected) {
                                            additionalInfo = null;
                                            if (isAdminErrorCorrected) {
                                                proceedToNextCheck();
                                            } else {
                                                finishValidation(false);
                                            }
                                        }

                                        @Override
                                        public void onStopScanning() {
                                            
                                        }
                                    });
                            return;
                        }
                        // Single-package case. The scan info is dropped, and the break below lets
                        // the chain advance.
                        additionalInfo = null;
                    }else {
                        // Multi-package case. The dialog shows actual and required scan counts,
                        // and the chain waits for its callback.
                        MultiPackageDialogFragment multiPackageOpenFragment = new MultiPackageDialogFragment();
                        multiPackageOpenFragment
                                .setArguments(MultiPackageDialogFragment.newArguments(admin, additionalInfo, false,
                                		actualNumberOfScans, requiredNumberOfScans, args.action, 
                                		getSession()));
                        multiPackageOpenFragment.show(getChildFragmentManager(),
                                MultiPackageDialogFragment.TAG);
                        return;
                    }
				}
				// Reaching here means no package dialog was needed, so the step counts as passed.
				break;
			case SubsequentPackageCheck:
				checkSubsequentPackage(admin);
				return;
			case VolumeCalculationStatusCheck:
				 showVolumeCalculationAlert();
				return;
			case DoseCheck:
				checkDose(admin, med);
				return;
			case DosingParameters:
				// An admin that already holds a scanned NDC and is pending or dispensed needs
				// confirmation before its dosing parameters are fetched again.
				boolean hasExistingNdcCsn = mAdmin.mostRecentScanData() != null && !TextUtils.isEmpty(mAdmin.mostRecentScanData().getNdcCSN());
				if (hasExistingNdcCsn && mAdmin.isPendingOrDispensed()) {
					alertController = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
						
						@Override
						public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alerts) {
							// Continue fetches updated values, whose result arrives in
							// setDosingParameters. Any other result fails the chain.
							if (result ==  AlertResult.Continue) {
								requestUpdatedValues();
							} else {
								finishValidation(false);
							}
							
						}
					});
					int messageKey;
					// The confirmation text depends on whether the original admin's pending action
					// is treated as dispensed or as pending, as judged against the connected
					// server.
					if (mAdmin.getOriginalAdmin().getPendingActionNameType(getEpicConnection().getServerInfo()) == PendingActionName.Dispensed) {
						messageKey = MarStrings.dispensed_scan_message;
					} else {
						messageKey = MarStrings.pending_scan_message;
					}
					String message = getString(messageKey);
					String title = getString(MarStrings.dosing_parameters_title);
					alertController.enqueueAlert(new ContinueCancelAlert(getActivity(), message, title, AlertSeverity.Important));
				} else {
					// Without an existing scan, the updated values are requested right away.
					requestUpdatedValues();
				}
				
				return;
			case RestrictRescheduling:
				// Off-schedule alert. onRestrictReschedulingAlert saves the alert when the result
				// carries an admin; saveAltFinished then ends this step as a failure.
				OffScheduleAlert2 offScheduleAlert = new OffScheduleAlert2(getActivity(), getSession(), getHaikuApplication().getDateFormatter(), admin, null, true);
				alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onRestrictReschedulingAlert(offScheduleAlert, result,
						model, alerts));
				alertController.enqueueAlert(offScheduleAlert);
				return;
			case FutureOrdersCheck:
                checkFutureOrders(admin);
				return;
			case OrderCompletion:
				AdminDescriber describer = new AdminDescriber(admin, getHaikuActivity());
				// checkOrderCompletion returns true when it has shown an alert. False means no
				// alert was needed and the break lets the chain advance.
				if (checkOrderCompletion(med, admin, describer))
					return;
				break;
			case RNRXVerifyCheck:
                // Returns true when a verification alert is shown. Otherwise the break advances.
                if (checkRnRxVerification(admin.getMedication(), admin))
                	return;
				break;
			case CumulativeDose:
                // Uses the validated dose when there is one, otherwise the requested dose from
                // args. The cumulative validator reports through onValidated or
                // onValidationFailed.
                Dose doseForCumulativeCheck = validationState.dose != null ? validationState.dose : args.dose;
				DoseRateValidatorFragment.showActionChange(this, args.action, doseForCumulativeCheck, med.getOrderID());
				return;
			case BPACheck:
				// Only servers at or above this version run the decision-support loader. For older
				// ones the step is skipped, and the chain goes on to UpdateRowRequirements, which
				// loads the row requirements when the order has mini flowsheet rows.
				if (getEpicSettings().getServerInfo().versionIsAtLeast("8.5")) {
					//launch the BPA data loader
					launchBpaCheck();
					//processing continues when the BPA data loader reports results
					return;
				} else {
					proceedToNextCheck();
				}
				return;
			case UpdateRowRequirements:
				// The loader reports through onMiniFsRequirementStatusUpdated, which stores the
				// requirements and advances, or onMiniFsRequirementStatusCommandFailed, which
				// fails.
				updateMiniFsRequirements(args.action);
				return;
			case CanceledAdminWithFlowsheetData:
				// Every result of this message advances the chain.
				alertController = new AlertManager(getHaikuActivity(), getSession(), med.getOrderID(), getFragmentHost().getBarcodeScanContext(), (result, model, alerts) -> onCanceledAdminAlert(result, model, alerts));
				alertController.enqueueAlert(new ImportantMessageAlert(getContext()));
				return;
			case UpdateImmValues:
				validateImmunizationNdc();
				return;
			case Done:
				// Done is the only step that reports success to the host.
				finishValidation(true);
				return;
			case Error:
				finishValidation(false);
				return;
			default:
				break;
			}
		}

        // Reached when the step passed or its handling finished synchronously.
        proceedToNextCheck();
	}

	private void proceedToNextCheck() {
		// Passing steps recurse straight into the next runCheck. The call stack unwinds only when
		// a step waits on a callback or finishes the chain.
		runCheck(this.currentCheck.next(), getAdmin());
		
	}

	private void updateMiniFsRequirements(Action action) {
		// Requirements are requested for this order's row under the new action, and results return
		// through this fragment's status callbacks.
		MiniFSRequirementStatusLoader.updateMiniFSRowRequirements(
				getAdmin().getMedication().getErxID(), action, this, getSession().getMarState().getEptID(), getSession().getMarState().getEptDAT(),
				getAdmin().getOrderID());
	}

	@Override
	public void onMiniFsRequirementStatusCommandFailed() {
		finishValidation(false);
	}
	
	@Override
	public void onMiniFsRequirementStatusUpdated(
			HashMap<String, DataRequirement> miniFsRequirements) {
		// Stored on the admin before advancing so later steps and the host see the updated
		// requirements.
		getAdmin().setMiniFSRowRequirements(miniFsRequirements);
        proceedToNextCheck();
	}

	/**
	 * Checks whether the order can be completed via the action change
	 */
	private boolean checkOrderCompletion(Medication med, final Admin admin, AdminDescriber res) {

		// The action completes the order only if it decrements a dose. A null action never does.
		boolean shouldComplete = args.action != null ? args.action.getDecrementDose() : false;

		// When the order still has admins and is not completed, an alert is shown if it is
		// discontinued or the admin time is not before the end date. For example, end 10:00 and
		// admin at 10:00 alerts.
		if (!med.getHasNoRemainingAdmins() && !med.isCompleted()) {
			// Precedence groups this as discontinued || (end date set && admin not before end).
			if (med.isDiscontinued() || med.getEndDate() != null && !admin.getInstantAdministered().before(med.getEndDate())) { 
				final AdminOnDiscontinuedAlert alert = new AdminOnDiscontinuedAlert(getHaikuActivity(), getSession().getPatientSettings(), getSession().getSystemSettings(), res);
				alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onOrderCompletionExpiredAlert(admin, alert, result, model, alerts));
				alertController.enqueueAlert(alert);
				return true;
			}
		} else if (shouldComplete) {
			alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onOrderCompletionAlert(
					admin, result, model, alerts));
			alertController.enqueueAlert(new AdminCompletedAlert(getActivity(), getSession(), admin, args.action));
			return true;
		}
		return false;
	}

	private void showNextDosingAlert(final ArrayList<DosingParameterAlertBase> alerts, final int alertToShow, final DosingAlertHelper helper) {
		// Index of the following alert, captured for the callback so each override steps one
		// position further.
		int nextAlert = alertToShow + 1;
		
		// Ends the sequence when the list is null or the index is past the end. For example, with
		// 2 alerts, overriding index 0 shows index 1, and overriding that reaches 2 and advances.
		if (alerts == null || alertToShow >= alerts.size()) {
			proceedToNextCheck();
		} else {
	        this.alertController = new AlertManager(getHaikuActivity(), (result, model, alertList) -> onDosingAlertsResult(alerts,
					alertToShow, helper, nextAlert, result, model, alertList));
	        this.alertController.enqueueAlert(alerts.get(alertToShow));
		}
	}

	/**
	 * Checks whether an admin is currently expired and alerts the user that it is expired
	 */
	private void checkExpiredProduct(Medication med, OrderScanData orderScanData) {
		// With no scan data or no package info there is nothing to check, so the method returns
		// without showing an alert.
		if (orderScanData == null || orderScanData.getAdditionalInfo() == null) {
			return;
		}
		
		AdditionalInfo info = orderScanData.getAdditionalInfo();
		
		if (!info.isExpired()) {
			return;
		}
		
		int messageKey;
		String message;
		int titleKey;
		String title;
		titleKey = MarStrings.expired_product_title;
		title = getString(titleKey);
		messageKey = MarStrings.expired_product_message;
		// The message names the medication and its formatted expiration date. Continue advances,
		// and any other result fails.
		message = getString(messageKey, med.getName(), getHaikuApplication().getDateFormatter().formatDate(info.getExpirationDate()));
		alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onExpiredProductAlert(result, model, alerts));
		alertController.enqueueAlert(new ContinueCancelAlert(getActivity(), message, title, AlertSeverity.Critical));
	}

	/**
	 * Asks the user to confirm the action change for an order with future orders
	 */
	private void checkFutureOrders(Admin medAdmin) {

		// Yes marks the future-order step as skipped on the admin and advances. Any other answer
		// fails.
		alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onFutureOrderAlert(medAdmin, result,
				model, alerts));
		alertController.enqueueAlert(new YesNoAlert(getActivity(), MarStrings.future_orders_message, MarStrings.future_orders_title, AlertSeverity.Important));
	}
	
	private boolean checkRnRxVerification(Medication med, final Admin admin) {
		//check RN and pharmacy verification
		boolean checkRX = getSession().getPatientSettings().getHasPharmacy() && !med.isRxVerified() && !med.isInExceptionList() && !med.isNoVerify();
		boolean checkRN = !med.isRnVerified();
		
		if (checkRX || checkRN) {
			alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onRnRxVerifyAlert(admin, result, model, alerts));
			// Feeding orders get a warning alert instead of the verify alert. Both are told which
			// of the two verifications are missing.
			// (The build has no verify alert of its own: both get the warning alert, which names
			// the missing verifications.)
			alertController.enqueueAlert(new WarningAlert(getActivity(), med.getName(), checkRN, checkRX));
			return true;
		}
		return false;
	}

	/**
	 * Shows the volume calculation status alert
	 */
    private void showVolumeCalculationAlert() {
    	// Informational only: every result advances.
    	alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onVolumeCalculationAlert(result, model,
				alerts));
        alertController.enqueueAlert(new ResourceTextAlert(getHaikuActivity()));
    }

    private void checkSubsequentPackage(Admin mAdmin) {
    	// Compares the admin with the package info of the latest scan. Any result other than
    	// NoError shows a critical alert and then fails the chain.
    	ScanValidator.ScanValidationResult validationResult = ScanValidator.validateScan(mAdmin, additionalInfo, true);
    	if (validationResult == ScanValidator.ScanValidationResult.NoError) {
			proceedToNextCheck();
		} else {
			String title = getString(MarStrings.package_mismatch_title);
			String followupMessage = getString(MarStrings.package_mismatch_followup);
			String originalPackageFollowup = getString(MarStrings.original_package_followup);
			String message;
			// The follow-up text defaults to the package-mismatch follow-up. Dispense mismatches
			// use their own text, and results about the original package use the original-package
			// follow-up.
			switch (validationResult) {
            case LatestDispenseMismatch:
                message = getString(MarStrings.latest_dispense_mismatch);
                followupMessage = getString(MarStrings.dispense_mismatch_followup);
                break;
            case OriginalIsSinglePackage:
                message = getString(MarStrings.original_single_package);
                followupMessage = originalPackageFollowup;
                break;
            case ScannedSinglePackage:
                message = getString(MarStrings.scanned_single_package);
                break;
            case ScannedDispenseMismatch:
                message = getString(MarStrings.scanned_dispense_mismatch);
                break;
            case OriginalIsSplitSyringe:
                message = getString(MarStrings.original_split_syringe);
                followupMessage = originalPackageFollowup;
                break;
            case ScannedSplitSyringe:
                message = getString(MarStrings.scanned_split_syringe);
                break;
            default:
                message = "";
                break;
        }
			
			String messageToShow;
			// An unknown result leaves the message empty, and then the follow-up is left out too.
			// Otherwise message and follow-up are joined by a blank line, as "A\n\nB".
			if (!TextUtils.isEmpty(message)) {
				messageToShow = String.format("%s\n\n%s", message, followupMessage);
			} else {
				messageToShow = message;
			}
			 // Whatever the user picks, a mismatch ends the chain as a failure.
			 alertController = new AlertManager(getHaikuActivity(),  (result, model, alerts) -> onSubsequentPackageAlert(result, model, alerts));
		     TextAlert alert = new TextAlert(getHaikuActivity(), messageToShow, title, AlertSeverity.Critical);
		     alertController.enqueueAlert(alert);
		}

    }

	private void finishValidation(boolean success) {
		// Cleared first so a later onResume can start a new chain from the retained currentCheck.
		started = false;
		getAdmin().setIsPartialPackage(wasPartialPackage);
		if (success) {
			// On success, ReplaceOriginal and KeepOriginal call invalidateInfo with different
			// flags, and None makes no call. Every failure calls it with true.
			if (originalHandling == CombineOption.ReplaceOriginal) {
				getAdmin().invalidateInfo(originalAdditionalInfo, false);
			} else if (originalHandling == CombineOption.KeepOriginal) {
				getAdmin().invalidateInfo(originalAdditionalInfo, true);
			}
		} else {
			getAdmin().invalidateInfo(originalAdditionalInfo, true);
		}
		// Pending scan data and the decision-support key are dropped before the host is told, so
		// nothing stale carries into a later run.
		clearPendingState();
		getFragmentHost().showAdminPrompt(success, validationState);
	}
	
	/**
	 * Opens the dose/rate validator with the admin's current dose and rate
	 */
	private void openDoseRateEditor(Admin mAdmin) {
		// Opened with the admin's existing dose and rate. The editor reports through onValidated
		// or onValidationFailed.
		DoseRateValidatorFragment.showAdminUnpendWithAction(this, args.action, mAdmin.getDose(), mAdmin.getRate(), mAdmin.getOrderID());
	}

	private void onOrderCompletionAlert(Admin admin, AlertResult result,
			AlertModel model, List<AlertModel> alerts) {
		// Override or Yes marks the step as skipped on the admin and advances. Anything else saves
		// the alert, after which saveAltFinished fails the chain.
		if (result == AlertResult.Override || result == AlertResult.Yes) {
			admin.skipAlert(ValidationStep.OrderCompletion);
			proceedToNextCheck();
		} else {
			saveSingleAlert(model);
		}
	}

	private void onOrderCompletionExpiredAlert(Admin admin, AdminOnDiscontinuedAlert alert,
			AlertResult result, AlertModel model, List<AlertModel> alerts) {
		// The step is marked as skipped whatever the answer. Continue advances, a result carrying
		// an admin saves the alert, and anything else fails.
		admin.skipAlert(ValidationStep.OrderCompletion);
		if (result == AlertResult.Continue) {
			proceedToNextCheck();
		} else if (alert.hasAdmin(result)) {
			saveSingleAlert(model);
		} else {
			finishValidation(false);
		}
	}

	private void saveSingleAlert(final AlertModel model) {
		this.saveAlerts(model, null);
	}

	private void saveAlerts(AlertModel mainAlert, List<AlertModel> additionalAlerts) {
		// This fragment is passed as the response target, and saveAltFinished handles the reply.
		SaveAlt.saveAlt(getEpicConnection(), mainAlert, getSession().getMarState(), additionalAlerts, this);
	}

	@ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
	private void saveAltFinished(
			Command<SaveAlt.Request, SaveAlt.Response> result) {
		// After a save error, the error alert's dismissal reruns the current step, which shows
		// that step's alert again.
		if (result.hasError()) {
			// Show the error; dismissing it reruns the current check
			showErrorAlert(getString(MarStrings.save_alert_failed_title), result.getError().getMessage());
			return;
		}

		// A saved alert on these steps means the user declined, so the chain fails. A save on any
		// other step advances.
		switch ((AdminCheckStep)currentCheck) {
        case OrderCompletion:
       	case RestrictRescheduling:
        case MedScan:
			finishValidation(false);
			break;
        default:
        	proceedToNextCheck();
        	break;
        }
	}

	@ServiceName(name = "Epic.Mobile.MAR.PCA.GetUpdatedValues")
	private void setDosingParameters(
			Command<GetUpdatedValuesRequest, GetUpdatedValuesResponse> result) {
		if (result.hasError()) {
			// An error from the updated-values request shows its title and message, and any result
			// fails the chain.
			alertController = new AlertManager(getHaikuActivity(), (alertResult, model, alerts) -> onDosingErrorAlert(alertResult, model, alerts));
			alertController.enqueueAlert(new TextAlert(getActivity(), result.getError().getMessage(), result.getError().getTitle()));
		} else {
			BackCalculationState backCalculationState = new BackCalculationState(result.getResponse().getDosingParameters(),
					result.getResponse().getBackCalculations(), result.getResponse().getIsLoadingDoseEnteredInThePast());
			// Keeps only the parameters that need validating at the admin's time, given the
			// returned parameters and back calculations.
			ArrayList<DosingParameter> parametersToValidate = getAdmin().getDosingParametersRequiringValidation(
					backCalculationState.getParameters(), backCalculationState.getBackCalculations(), getAdmin().getInstantAdministered());
			int alertMask = DosingAlertHelper.getAlertMask();
			DosingAlertHelper helper = new DosingAlertHelper(getActivity(), getSession().getPatientSettings(),
					getSession().getSystemSettings(), null, getHaikuApplication().getDateFormatter());
			ArrayList<DosingParameterAlertBase> alerts = helper.buildAlerts(parametersToValidate,
					getAdmin().getMedication().dosingParameterVersion(getAdmin().getInstantAdministered()),
					getAdmin().getMedication().shouldSuppressDoseRateAlerts(), args.action,
					backCalculationState.hasChanges(), getAdmin(), alertMask);
			// Kept in the result so the host receives the same back calculations the alerts were
			// built from.
			validationState.backCalculationState = backCalculationState;
			showNextDosingAlert(alerts, 0, helper);
		}
	}

	private void onDosingAlertsResult(final ArrayList<DosingParameterAlertBase> alerts, final int alertToShow, DosingAlertHelper helper, int nextAlert, AlertResult result,
			AlertModel model, List<AlertModel> alertsToSave) {
		// Each parameter type covered by the shown alert gets its own wrong-dose model and is
		// marked as seen.
		for (final DosingParameterType paramType : alerts.get(alertToShow).getParameterTypes()) {
			AlertModel parameterModel = helper.createWrongDoseAlert(model, getAdmin(), paramType);
			DosingParameter param = getAdmin().getDosingParameter(paramType);
			// Seen alerts build up as a bitmask. For example, seen 0b01 with a current result
			// value of 0b10 becomes 0b11.
			param.setSeenAlerts(param.getSeenAlerts() | helper.getCurrentResult().getValue());
			// Overridden alerts are attached to the admin. Otherwise each model is saved together
			// with the alert list.
			if (result == AlertResult.Override) {
				getAdmin().addAlert(parameterModel);
			} else {
				this.saveAlerts(parameterModel, alertsToSave);
			}
		}
		if (result ==  AlertResult.Override) {
			showNextDosingAlert(alerts, nextAlert, helper);
		} else {
			finishValidation(false);
		}
		
	}

	private void onExpiredProductAlert(AlertResult result, AlertModel model, List<AlertModel> alerts) {
		if (result == AlertResult.Continue) {
			proceedToNextCheck();
		} else {
			finishValidation(false);
		}
	}

	private void onFutureOrderAlert(final Admin admin, AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		if (result == AlertResult.Yes) {
			admin.skipAlert(ValidationStep.FutureOrder);
			proceedToNextCheck();
		} else {
			finishValidation(false);
		}
	}

	private void onRnRxVerifyAlert(Admin admin, AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		if (result == AlertResult.Continue) {
			admin.skipAlert(ValidationStep.RNRXVerify);
			proceedToNextCheck();
		} else {
			finishValidation(false);
		}
	}

	private void onVolumeCalculationAlert(AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		proceedToNextCheck();
	}

	private void onSubsequentPackageAlert(AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		finishValidation(false);
	}

	private void onDosingErrorAlert(AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		finishValidation(false);
	}
	
	private void onScanAlertRetry(AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		// Reruns the same step without advancing, so its condition is evaluated again from
		// scratch.
		runCheck(currentCheck, getAdmin());
	}
	
	private void onMedScanAlert(final Admin admin, AlertResult result, AlertModel model, List<AlertModel> alerts) {
		this.handleMedScanResult(result, model, admin);
	}

	private void onMixtureUpdated(boolean result) {
		// True advances, and false ends the chain as a failure.
		if (result) {
			proceedToNextCheck();
		} else {
			this.finishValidation(false);
		}
	}
	
	private Admin getAdmin() {
		// Looked up once by the settings name. Later calls reuse the cached admin even if the cart
		// changes.
		if (mAdmin == null) {
			mAdmin = getSession().getCart().getAdmins().get(args.name);
		}
		return mAdmin;
	}

	private void onRestrictReschedulingAlert(OffScheduleAlert2 alert, AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		// A result that carries an admin saves the alert, and saveAltFinished then fails the
		// chain. Any other result fails at once.
		if (alert.hasAdmin(result)) {
			saveSingleAlert(model);
		} else {
			finishValidation(false);
		}
	}

	private void onCanceledAdminAlert(AlertResult result, AlertModel model,
			List<AlertModel> alerts) {
		proceedToNextCheck();
	}

	/**
	 * Shows an error alert; dismissing it reruns the current check
	 *
	 * @param title   The title of the alert
	 * @param message The content to be displayed on the alert
	 */
	private void showErrorAlert(String title, String message) {
		showAlert(new TextAlert(getActivity(), message, title));
	}

	/**
	 * Shows an alert; dismissing it reruns the current check
	 *
	 * @param alert The alert
	 */
	private void showAlert(BaseAlert alert) {
		alertController = new AlertManager(getHaikuActivity(), (result, model, alerts) -> onScanAlertRetry(result, model, alerts));
		alertController.enqueueAlert(alert);
	}
	
	private void validateImmunizationNdc() {
		// The NDC is validated only when a scan supplied package info.
		if (orderScanData != null  && orderScanData.getAdditionalInfo() != null) {
			ValidateImmunizationNdc.validateImmunizationNdc(getEpicConnection(), getSession().getMarState(), orderScanData.getAdditionalInfo().getNdcCSN(), true, null, null, 
					false, this, new ServiceCallback<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response, ActionChangeValidationFragment>() {
						@Override
						public void didFinish(ActionChangeValidationFragment target, Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {
							target.onImmunizationNdcValidated(command);
						}
					});
		}
	}
	
	private void onImmunizationNdcValidated(Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {

		// Defaults are built only for a successful call that reports a valid NDC. Otherwise
		// immunizationDefaults stays null from onCreate and the chain still advances.
		if (!command.hasError() && command.getResponse().getValidNDC()) {
			validationState.immunizationDefaults = ImmDefaultsResolver.buildImmDefaults(mAdmin, orderScanData, command.getResponse().getNDCCode(), command.getResponse().getNDCInternalID(), getSession());
		}
		proceedToNextCheck();
	}

	private void requestUpdatedValues() {
        GetUpdatedValuesRequest request = DosingAlertHelper.createUpdatedValuesRequest(
				getAdmin(), getAdmin().getInstantAdministered(), args.action);
        // The response returns through setDosingParameters, which builds the dosing alerts.
        getEpicConnection().createCommand("Epic.Mobile.MAR.PCA.GetUpdatedValues", request, GetUpdatedValuesResponse.class).beginExecuteWithEvents(this);
	}

	private void launchBpaCheck() {
		Admin admin = getAdmin();
		BPAAction bpaAction = BPAAction.MedicationAdministration;
		// The identifier ties the check to this admin, its medication, the new action and the
		// session's order IDs. Results come back through onBpaSelected or onContinue.
		MARBPAParamsIdentifier identifier = BpaParamsFactory.buildBpaParams(admin, admin.getMedication(), args.action,
				getSession().getMarState().getOrderIDs());
		BpaIdentifierFactory.createIdentifier(bpaAction, (PatientContext) getActivity(), identifier)
				.showIfNotAdded(getChildFragmentManager(), BpaDataLoaderFragment.class.getName());
	}

	private void checkDose(Admin admin, Medication med) {
		// A scanned order validates the scanned dose, and otherwise the editor opens with the
		// admin's dose and rate.
		if (orderScanData != null) {
			submitScannedDose(med);
		} else {
			openDoseRateEditor(admin);
		}
	}

	private void submitScannedDose(Medication med) {
		Dose scannedDose;
		boolean isDefault = false;
		
		// The scanned amount is used with its unit looked up in the system dose units. Without
		// one, the order dose adjusted for this admin is used and flagged as a default.
		if (!TextUtils.isEmpty(orderScanData.getDose())) {
			CategoryValue doseUnit = getSession().getSystemSettings().getDoseUnits().getCategory(orderScanData.getDoseUnit());
			scannedDose = new Dose(orderScanData.getDose(), doseUnit);
		} else {
			scannedDose = new Dose(med.getAdjustedOrderDoseAmount(getAdmin()), med.getOrderDoseUnit());
			isDefault = true;
		}
		
		DoseRateValidatorFragment.showPreAdminScanWithAction(this, args.action, scannedDose, med.getOrderID(), isDefault);
	}

	private void handleMedScanResult(AlertResult result, final AlertModel model, Admin admin) {

		final Medication med = admin.getMedication();
		
		// Alerts are suppressed when the new action does not require a scan.
		admin.setSuppressAlerts(!args.action.getRequireScan());
		// Adds this order ID to the alert model only once, even if this runs more than once.
		if (!model.getOrderIDs().contains(med.getOrderID())) {
			model.getOrderIDs().add(med.getOrderID());
		}
		
		model.setType(AlertType.MedicationNotScanned);
		if (result == AlertResult.Override) {
			model.setAction(AlertAction.Override);
	
			// Same comment rule as the patient override: a selected action stands in for a missing
			// reason.
			if (TextUtils.isEmpty(model.getReason()) && !TextUtils.isEmpty(model.getSelectedMARAction())) {
				model.setComment(String.format("%s: %s", getString(MarStrings.selected_action_comment), getSession().getPatientSettings().getActions().get(model.getSelectedMARAction()).getTitle()));
			}
			
			// Marked overridden only when the action requires a scan.
			admin.setMedScanAlertOverridden(args.action.getRequireScan());
			proceedToNextCheck();
		} else if (result == AlertResult.ScanOverride) {
			// Check to see if any of the scanned barcodes
			// belongs to this medication, and use that scan
			for (OrderScanData data : model.getScanResult().getOrders()) {
				// The first scanned order with this medication's order ID becomes the scan data
				// for later steps, and its package info is added to the admin. If none match, the
				// chain advances without scan data.
				if (med.getOrderID().equals(data.getOrderID())) {
					orderScanData = data;
					additionalInfo = orderScanData.getAdditionalInfo();
					admin.addAdminAdditionalInfo(data.getAdditionalInfo());
					proceedToNextCheck();
					return;
				}
			}
			proceedToNextCheck();
		} else {
			// Cancel saves the alert, and saveAltFinished then ends this step as a failure.
			model.setAction(AlertAction.CancelAlert);
			saveSingleAlert(model);
		}
	}

	private void startBpaAction(BpasEntity bpaEntity, Admin medAdmin) {
		String patientId = getSession().getMarState().getEptID();
		String contactDat = getSession().getMarState().getEptDAT();
		AlertGroupDataModel model = AlertGroupFactory.instance.fromEntity(bpaEntity, patientId, contactDat, "", getHaikuApplication());
		// The key is remembered so the stored groups can be removed once the dialog finishes or
		// the chain is torn down.
		pendingRequestId = model.getBlobKey();
		MarBpaDialogFragment.showMarBpaDialog(model, medAdmin, getChildFragmentManager());
	}

    public void onContinue() {
    	// Advances only when an admin exists. Otherwise the chain stays where it is.
    	if (getAdmin() != null) {
    		proceedToNextCheck();
    	}
    }

	@Override
	public void openWebLink(String url, String action) {
	}

	@Override
	public void onResult(BaseAlert alert) {
		// Moves the camera scan button into the alert's content
        CameraScanButtonFragment cameraButton = (CameraScanButtonFragment) DockableFragment.findDockable(this);
        if (cameraButton != null) {
            View cameraButtonContent = cameraButton.getView();
            if (cameraButtonContent != null) {
                FrameLayout wrapper = (FrameLayout)cameraButtonContent.getParent();
                if (wrapper != null && wrapper.getId() == MarIds.camera_button_container) {
                	wrapper.removeView(cameraButtonContent);
                    ((FrameLayout)alert.getContentView().findViewById(MarIds.camera_button_container)).addView(cameraButtonContent);
                }
            }
        }
	}

	@Override
	public void onValidated(Dose dose, Rate rate, CombineOption originalHandling) {
    	// The validator is dismissed before the chain moves on. The partial-package flag is read
    	// again because it is taken fresh at this point, not reused from onCreate.
    	DoseRateValidatorFragment.dismissValidator(this);
    	// Save the scanned dose and rate
    	validationState.dose = dose;
    	validationState.rate = rate;
    	validationState.hasDefaults = getAdmin().getIsPartialPackage();
    	this.originalHandling = originalHandling;
    	proceedToNextCheck();
	}

	@Override
	public void onValidationFailed(AdminFieldType fieldType) {
    	// Dismisses the validator and fails the chain, whichever field failed.
    	DoseRateValidatorFragment.dismissValidator(this);
    	finishValidation(false);
	}

	@Override
	public void onBpasLoaded(BpasEntity data) {
		onBpaSelected(data);
	}

	@Override
	public void onBpasLoadFailed() {
		onContinue();
	}

	public void onBpaSelected(BpasEntity bpa) {
		Admin pendingAdmin = getAdmin();
		if (pendingAdmin != null) {
			startBpaAction(bpa, pendingAdmin);
		}
	}

    @Override
    public void onDialogDismissed(boolean actionTriggered) {
        // The chain advances only if an action was taken in the dialog. A plain dismissal fails
        // it.
        if (actionTriggered) {
            proceedToNextCheck();
        } else {
            finishValidation(false);
        }
    }

    @Override
	public void onManualAction(BpaFragment.ManualAction selectedOption) {
		// Removes the groups and clears the key so releaseAlertResources does not try to remove
		// them again.
		BpaBlobStore.instance.removeBpas(getHaikuApplication().getSessionState(), pendingRequestId);
		pendingRequestId = null;
		if (selectedOption == BpaFragment.ManualAction.AcceptManualActions) {
			proceedToNextCheck();
		} else {
			finishValidation(false);
		}
	}

	@Override
	public BarcodeScanContext getScanContext() {
		return getFragmentHost().getBarcodeScanContext();
	}

	@Override
	public void onMixtureFinished(boolean result, OrderScanData data) {
        if(result) {
        	//the mixture check is acceptable
        	if (data != null) {
                orderScanData = data;
                additionalInfo = data.getAdditionalInfo();
            }
            proceedToNextCheck();
        } else {
        	//mixture check has failed, return to the view
        	finishValidation(false);
        }
	}

    @Override
    public boolean onBackPressed() {
        //user may not dismiss this
        return true;
    }
}
