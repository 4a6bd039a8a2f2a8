/*
 * Shows one medication administration as a list of field rows, either read-only or editable, and
 * writes edits back into the Admin model. On resume it resolves the admin from the session cart or
 * the medication's admin map. It then builds one AdminDetail controller per applicable field type
 * and inflates a row per visible type; each row's tag holds a view controller bound to a per-type
 * listener. Action, dose, rate and time edits pass through child validation fragments, which call
 * back into the host methods here; PCA dosing parameters go through DosingAlertHelper and then a
 * back-calculation service. Barcode scanning is stopped whenever an overlay opens and restarted
 * from the callbacks.
 */
package com.brivitra.clinical.mar.medadmin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.components.callbacks.CategoryMeasurableListener;
import com.brivitra.clinical.components.callbacks.CategoryValueListener;
import com.brivitra.clinical.components.callbacks.DateCallback;
import com.brivitra.clinical.components.callbacks.RecordCallback;
import com.brivitra.clinical.components.callbacks.StringCallback;
import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.Listener;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarMenus;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.NamedStringList;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailHost;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailType;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetailWithSettings;
import com.brivitra.clinical.mar.medadmin.adminDetails.CategoryAdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.DateTimeAdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.FreeTextAdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.MARUserSearchDialogFragment;
import com.brivitra.clinical.mar.medadmin.adminDetails.MeasurableAdminDetail;
import com.brivitra.clinical.mar.medadmin.adminDetails.MeasurableDialogFragment;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.AdminFieldView;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.BaseAdminFieldView;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.CategoryValueAdminView;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.DateAdminView;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.DocumentFieldViewHolder;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.MeasurableAdminView;
import com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps.TextAdminView;
import com.brivitra.clinical.mar.medadmin.doseRate.DoseRateValidatorFragment;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationHost;
import com.brivitra.clinical.mar.multipackage.MultiPackageHost;
import com.brivitra.clinical.mar.rxmessage.RxMessageFragment;
import com.brivitra.clinical.mar.services.BackCalculateDosingParameterRequest;
import com.brivitra.clinical.mar.services.BackCalculateDosingParameterResponse;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.ValidationStep;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.BackCalculation;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterVersion;
import com.brivitra.clinical.model.mar.Duration;
import com.brivitra.clinical.model.mar.Fields;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.ScheduledTimeSource;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Provides a detailed view of a specific administration, with the option of editing the values
 */
public class AdminDetailsFragment extends BaseFragment<Object, BarcodeScanHost> implements 
        BackPressHandler, InteractionsDialogHost, BarcodeMarHost, AdminTimeHost, AdminDetailHost,
        MultiPackageHost, ValidationHost, MARUserSearchDialogFragment.Callback {
    /** Request code of the administration date picker. */
    private static final int DATE_REQUEST_CODE = 1;


    public static final String CLASS_NAME = AdminDetailsFragment.class.getName();

    //#region State Variables

    private DosingParameterType pcaParameterType;
    /**
     * Read from the arguments in onCreateSecure. When false, every row is a plain text view and
     * isReadyForBarcodes is always false, so the refresh and alert callbacks never restart
     * scanning.
     */
    private boolean editMode = false;
    /**
     * Key into the session's cart admins and medication map. It is also handed to the validators,
     * dialogs and header so they all work on the same order.
     */
    private String orderId;
    /**
     * Together with orderId, identifies the admin. It is restored from saved state in preference
     * to the arguments, and dateTimeListener moves it along with the admin's own time so
     * getCurrentAdmin keeps resolving the edited admin.
     */
    private Date administeredTime;
    /**
     * Resolved once in onResume and then kept across resumes. Every field listener writes into
     * this object, not into a fresh lookup.
     */
    private Admin admin;
    /**
     * Looked up lazily in onResume. Its PCA flag and dosing parameter history decide which
     * controllers exist, where the comment row goes, and how showAdminPrompt applies results.
     */
    private Medication medication;
    /**
     * Taken lazily from the application in onResume. It is used for read-only display text and
     * passed to DosingAlertHelper.
     */
    private DateFormatter formatter;

    //#endregion

    //#region Views

    private MedHeaderView headerView;
    /**
     * Collects every inflated DateTime row so setFieldsEnabled can lock them while the date picker
     * is open. It is cleared at the start of each onResume.
     */
    private ArrayList<View> dateTimeViews = new ArrayList<>();
    /**
     * Container from the layout in onCreateView. Rows are added in visibleTypes order, except that
     * a PCA medication's comment row is moved to the end.
     */
    private LinearLayout fieldContainer;
    /**
     * Maps a field type to its editable row, whose tag is that row's AdminFieldView controller. It
     * is set to null in onDestroyView, which makes buildFieldViews inflate every row again on the
     * next resume.
     */
    HashMap<AdminFieldType, View> fieldViews;

    //#endregion

    //#region Field Controllers

    HashMap<AdminFieldType, AdminDetail> fieldControllers;
    /**
     * Recomputed by computeFieldTypes: non-PCA types in sorted order first, then PCA types in the
     * order of the first dosing parameter version. Its indices are used as insertion positions in
     * refreshFieldVisibility.
     */
    ArrayList<AdminFieldType> visibleTypes;
    /**
     * Recreated on every resume from the current admin. It supplies the read-only Action text and
     * is handed to category controllers.
     */
    private AdminDescriber actionDisplay;

    //#endregion


    //#region Show Checks

    private boolean hasDosingCalculatorShown() {
        // True while a DateChangeValidationFragment, added from onActivityResult after a new time
        // is picked, is attached to the child manager.
        return getChildFragmentManager().findFragmentByTag(DateChangeValidationFragment.TAG) != null;
    }

    private boolean hasDatePickerShown() {
        // The date picker is shown on the parent fragment manager, not the child one, so it is
        // looked up there to match showDateTimePicker.
        return getFragmentManager().findFragmentByTag(DatePickerDialog2.TAG) != null;
    }

    private boolean isInteractionsShown() {
        // Matches the tag used by showInteractions on the child manager.
        return getChildFragmentManager().findFragmentByTag(InteractionsDialogFragment.TAG) != null;
    }

    private boolean hasDocumentPickerShown() {
        // True while a measurable picker dialog is attached to the child manager; onResume then
        // shows content even in edit mode.
        return getChildFragmentManager().findFragmentByTag(MeasurableDialogFragment.TAG) != null;
    }

    private boolean hasDialogShown() {
        // The prescription message fragment is looked up on the parent fragment manager, the same
        // as the date picker.
        return getFragmentManager().findFragmentByTag(RxMessageFragment.TAG) != null;
    }

    //#endregion

    //#region Services
    private AlertManager alertHandler;

    private void saveAlert(AlertModel result, List<AlertModel> cachedAlerts) {
        // Sends the alert together with the session's MAR state and the cached alerts. This
        // fragment is passed as the receiver, and saveAltFinished is annotated for that service's
        // result.
        SaveAlt.saveAlt(getEpicConnection(), result, getSession().getMarState(), cachedAlerts, this);
    }

    private Admin getCurrentAdmin() {
        // Prefers the cart copy, but only when its administration instant equals administeredTime;
        // a cart entry for the same order at another time is ignored.
        Admin currentCartItem = getFragmentHost().getSession().getCart().getAdmins().get(orderId);
        if(currentCartItem != null && currentCartItem.getInstantAdministered().equals(administeredTime)) {
            return currentCartItem;
        }
        // Otherwise the admin comes from the medication's admins keyed by time. That lookup can
        // yield null, and onResume then builds nothing.
        Medication medication = getSession().getMeds().get(orderId);
        return medication.getAdmins().get(administeredTime);
    }

    //#endregion

    //#region Helper Methods

    private void updateHeader() {
        // Header content depends only on the order and the session, so it is rebound on each
        // resume.
        headerView.bindAdminSession(orderId, getSession());
    }

    private boolean isReadyForBarcodes() {
        // All five overlay checks must be false as well as edit mode. For example, while the date
        // picker is up, or in read-only mode, this returns false and callers leave scanning off.
        return editMode && !hasDatePickerShown() &&
                !hasDialogShown() && !hasDosingCalculatorShown() &&
                !hasDocumentPickerShown() && !isInteractionsShown();

    }
    private void startBarcodeScan() {
        // Blood sessions never start the reader. This method does not check for open overlays
        // itself, so callers that care call isReadyForBarcodes first.
        if(isNonBlood()) {
            BarcodeReader.startReceivingBarcodes(barcodeListener);
        }
    }

    //#endregion

    //#region Listener Logic

    private BarcodeMatcher presenter;
    /**
     * Created in onActivityCreated with refreshListener attached, and given the current admin in
     * onResume. presenter wraps it for matching.
     */
    private MedAdminBarcodeHandler detailsPresenter;
    /**
     * Scan target handed to BarcodeReader. It asks for a floating scan button and names this
     * fragment as host.
     */
    private ScanHost barcodeListener= new ScanHost() {

        @Override
        public Fragment getHostFragment() {
            return AdminDetailsFragment.this;
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Floating;
        }

        @Override
        public void barcodeReceived(String barcode) {
            // The progress bar is shown and the reader stopped before matching, so a second scan
            // is not delivered mid-match. Matching uses every barcode type, and refreshListener
            // restarts the reader once the handler completes.
            showProgressBar();
            BarcodeReader.stopReceivingBarcodes();
            presenter.scanBarcode(barcode, BarcodeMatchingType.ALL);
        }
    };

    //#endregion

    //#region Listeners

    private Listener refreshListener = new Listener() {
        // Runs when the barcode handler completes. A scan can change dose and rate, so both rows
        // are redrawn. Scanning resumes only if no overlay is showing, and content is always shown
        // to clear the progress bar.
        @Override
        public void onComplete() {
            refreshDoseField();
            refreshRateField();
            if(isReadyForBarcodes()) {
                startBarcodeScan();
            }
            showContent();
        }
    };

    /**
     * A null value clears the action and resets the Action row without validation. Any other
     * change is validated by an ActionChangeValidationFragment, whose outcome returns through
     * showAdminPrompt.
     */
    private CategoryValueListener actionListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue value) {
            if(value == null) {
                admin.setAction(null);
                ((AdminFieldView)fieldViews.get(AdminFieldType.Action).getTag()).reset();
            }
            else if(value instanceof Action){
                Action action = (Action)value;
                // Compared by value, so reselecting the current action does nothing and starts no
                // validator.
                if(admin.getAction() != null && value.getValue().equals(admin.getAction().getValue())) {
                    return;
                }
                // Scanning is stopped and progress shown even when a validator is already
                // attached. In that case no new one is added and the existing one finishes the
                // flow.
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(ActionChangeValidationFragment.TAG);
                BarcodeReader.stopReceivingBarcodes();
                showProgressBar();
                if(fragment == null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // The validator receives the proposed action together with the admin's current
                    // dose, rate and duration, so it can judge the change against them.
                    fragment = ActionChangeValidationFragment.newInstance(
                            new InfusionSettings(orderId, action, admin.getDose(),
                                    admin.getRate(), admin.getDuration()));
                    transaction.add(fragment, ActionChangeValidationFragment.TAG);
                    transaction.commit();
                }
            }
            else {
                // Any CategoryValue that is not an Action is rejected with an exception.
                throw new IllegalArgumentException("This listener must be passed Action objects");
            }
        }
    };

    /**
     * The dose is not stored here. The validator fragment gets the entered Dose and answers
     * through onValidated or onValidationFailed, which re-enable scanning.
     */
    private CategoryMeasurableListener doseListener = new CategoryMeasurableListener() {
        @Override
        public void accept(CategoryMeasurable document) {
            showProgressBar();
            BarcodeReader.stopReceivingBarcodes();
            DoseRateValidatorFragment.showDoseEntry(AdminDetailsFragment.this, new Dose(document.getAmount(), document.getCategoryUnit()), orderId);
        }
    };

    /**
     * Same flow as doseListener, but opens rate entry with a Rate built from the entered amount
     * and unit.
     */
    private CategoryMeasurableListener rateListener = new CategoryMeasurableListener() {
        @Override
        public void accept(CategoryMeasurable document) {
            showProgressBar();
            BarcodeReader.stopReceivingBarcodes();
            DoseRateValidatorFragment.showRateEntry(AdminDetailsFragment.this, new Rate(document.getAmount(), document.getCategoryUnit()), orderId);
        }
    };

    /**
     * Unlike dose and rate, duration is written straight into the admin without a validator, and
     * only its own row is redrawn.
     */
    private CategoryMeasurableListener durationListener = new CategoryMeasurableListener() {
        @Override
        public void accept(CategoryMeasurable document) {
            admin.setDurationAmount(document.getAmount());
            admin.setDurationUnit(document.getCategoryUnit());
            refreshDurationField();
        }
    };

    /**
     * Stored directly with no row refresh and no validation.
     */
    private StringCallback commentListener = new StringCallback() {
        @Override
        public void accept(String s) {
            admin.setComment(s);
        }
    };

    /**
     * Stored directly; the Site choice list itself is replaced by routeListener whenever the route
     * changes.
     */
    private CategoryValueListener siteListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue categoryValue) {
            admin.setSite(categoryValue);
        }
    };

    /**
     * Stored directly; showAdminPrompt clears it when a newly chosen action does not require a
     * reason.
     */
    private CategoryValueListener reasonListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue value) {
            admin.setReason(value);
        }
    };

    /**
     * Stored directly; dateTimeListener clears it once the new time is no longer off schedule.
     */
    private CategoryValueListener offScheduleListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue value) {
            admin.setOffScheduleReason(value);
        }
    };

    /**
     * Shared by all six PCA field types. Which parameter is edited comes from pcaParameterType,
     * which updateMeasurable sets before this listener is called.
     */
    private CategoryMeasurableListener dosingParameterListener = new CategoryMeasurableListener() {
        @Override
        public void accept(CategoryMeasurable document) {
            handleDosingMeasurable(pcaParameterType, admin, document);
        }
    };

    /**
     * Keeps a single selection: the tapped row is selected and any other selected visible row is
     * deselected. It assumes every visible type has a tagged row in fieldViews.
     */
    private View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for(AdminFieldType type:visibleTypes) {
                View fieldView = fieldViews.get(type);
                AdminFieldView controller = (AdminFieldView)fieldView.getTag();
                if (view == fieldView) {
                    controller.setSelected(true);
                } else if (controller.isSelected()) {
                    controller.setSelected(false);
                }
            }
        }
    };

    /**
     * Returns the listener bound to a type's row. Null input or an unlisted type gives null, and
     * the six PCA types all share dosingParameterListener.
     */
    private ValueCallback getFieldListener(AdminFieldType type) {
        if(type == null) {
            return null;
        }
        switch (type) {
            case Action:
                return actionListener;
            case Rate:
                return rateListener;
            case Dose:
                return doseListener;
            case Duration:
                return durationListener;
            case DosesPerHour:
            case DoseLimitInHours:
            case BasalRate:
            case Lockout:
            case BolusDose:
            case LoadingDose:
                return dosingParameterListener;
            case Route:
                return routeListener;
            case Reason:
                return reasonListener;
            case Comment:
                return commentListener;
            case Site:
                return siteListener;
            case DateTime:
                return dateTimeListener;
            case OffScheduleReason:
                return offScheduleListener;
            case DocumentForAnother:
                return documentListener;
            default:
                return null;
        }
    }
    /**
     * Setting the same time again is ignored. Otherwise the time is stored in both
     * administeredTime and the admin before getCurrentAdmin runs, so the lookup finds the admin at
     * its new time. Action choices are then reloaded for that time.
     */
    private DateCallback dateTimeListener = new DateCallback() {
        @Override
        public void accept(Date date) {
            if(!date.equals(administeredTime)) {
                administeredTime = date;
                admin.setInstantAdministered(date);
                admin.setDateTimeEditedManually(true);
                ((CategoryValueAdminView)fieldViews.get(AdminFieldType.Action).getTag())
                        .setItems(getSession().getListChoicesForAdminFieldType(AdminFieldType.Action, getCurrentAdmin()));

                // Off-schedule status is judged with the restrict-rescheduling setting. Any value
                // other than OffSchedule drops the stored reason and resets its row.
                if(admin.offScheduleValue(getSession().getPatientSettings().getRestrictReschedulingFD()) !=
                            OffScheduleValue.OffSchedule) {

                    admin.setOffScheduleReason(null);
                    // The OffScheduleReason row exists only if that field has been visible at some
                    // point, so each step is null-checked.
                    if(fieldViews != null && fieldViews.get(AdminFieldType.OffScheduleReason) != null &&
                            fieldViews.get(AdminFieldType.OffScheduleReason).getTag() != null) {
                        ((AdminFieldView) fieldViews.get(AdminFieldType.OffScheduleReason).getTag())
                                .reset();
                    }

                }
                // Requirements are recomputed after the change, so rows such as the off-schedule
                // reason can appear or hide.
                refreshFieldVisibility();
            }
        }

        // Clearing the time does not leave it empty; it reopens the picker instead.
        @Override
        public void clear() {
            showDateTimePicker();
        }
    };

    /**
     * Site choices are looked up from the admin after the new route is stored. Field requirements
     * are built with the route, so visibility is recomputed afterwards.
     */
    private CategoryValueListener routeListener = new CategoryValueListener() {
        @Override
        public void accept(CategoryValue value) {
            admin.setRoute(value);
            List<CategoryValue> siteList = getSession().getListChoicesForAdminFieldType(AdminFieldType.Site, admin);
            ((CategoryValueAdminView) fieldViews.get(AdminFieldType.Site).getTag()).setItems(siteList);
            refreshFieldVisibility();
        }
    };

    /**
     * accept stores the chosen user record on the admin. onUpdate ignores the query and opens the
     * user search dialog, whose choice returns through onUserSelected.
     */
    private final RecordCallback documentListener = new RecordCallback() {
        @Override
        public void accept(Record document) {
            admin.setDocForAnotherUser(document);
        }

        @Override
        public void onUpdate(ProblemRequest query) {
            MARUserSearchDialogFragment.Launcher.show(admin, AdminFieldType.DocumentForAnother,
                    getContext(), getChildFragmentManager()
            );
        }
    };
    //#endregion

    //#region Content View Management
    protected void buildFieldControllers() {
        // Rebuilt from scratch on every resume, so controllers start from the admin's current
        // values.
        fieldControllers = new HashMap<>();
        // Requirements depend on the session and the admin's current route.
        Fields fields = admin.getFieldRequirements(new MarRequirementSettings(getSession(), admin.getRoute()));

        // Types with no AdminDetailType are skipped and never get a controller, so they are never
        // shown.
        for (AdminFieldType type : AdminFieldType.getSortedAdminDetailsTypes()) {
            AdminDetail controller = null;

            if (AdminDetailType.getAdminDetailType(type) == null) {
                continue;
            }
            boolean skip = false;
            switch (AdminDetailType.getAdminDetailType(type)) {
                case Category:
                    // Category controllers get the current value, the session's choice list for
                    // this admin and the requirement.
                    controller = new CategoryAdminDetail(admin, actionDisplay, type,
                            (CategoryValue) admin.getProperty(type),
                            getSession().getListChoicesForAdminFieldType(type, admin),
                            fields.getRequirement(type));
                    break;
                case FreeText:
                    // The initial text is always the admin's comment, whatever the type.
                    controller = new FreeTextAdminDetail(admin, type,
                            admin.getComment(),
                            fields.getRequirement(type));
                    break;
                case Measurable:
                    // PCA fields need dosing parameters on both the medication and the admin
                    if(medication.getIsPatientControlledAnalgesia() &&
                            (medication.getDosingParameterHistory() == null
                                    || medication.getDosingParameterHistory().size() == 0
                                    || admin.getDosingParameters() == null
                                    || admin.getDosingParameters().size() == 0)) {
                        // This check covers every Measurable type, Dose and Rate included. For
                        // example, a PCA medication whose admin has an empty parameter list gets
                        // no measurable controllers at all, so none of those rows are built.
                        skip = true;
                    }
                    if(!skip) {
                        controller = new MeasurableAdminDetail(admin, type,
                                getSession().getListChoicesForAdminFieldType(type, admin),
                                getHostActivity(),
                                fields.getRequirement(type), getSession());
                    }
                    break;
                case DateTime:
                    // Seeded with the admin's current administration instant.
                    controller = new DateTimeAdminDetail(admin, type,
                            admin.getInstantAdministered(),
                            fields.getRequirement(type));
                    break;
                case Record:
                    // Record-backed fields get a generic controller that also carries the patient
                    // settings.
                    controller = new AdminDetailWithSettings(admin, type,
                            fields.getRequirement(type), getSession().getPatientSettings());
                    break;
            }

            // A skipped or unmatched type stays out of the map. Absence from fieldControllers is
            // what keeps a type hidden in computeFieldTypes and everywhere after it.
            if(controller != null) {
                fieldControllers.put(type, controller);
            }
        }


        // Applies each controller's requirement from the same Fields object once all controllers
        // exist.
        for(AdminFieldType type: AdminFieldType.values()) {
            if(fieldControllers.containsKey(type)) {
                fieldControllers.get(type).setRequirement(fields.getRequirement(type));
            }
        }
    }

    private boolean isNonBlood() {
        return !getSession().isBlood();
    }

    private void buildFieldViews(){
        // computeFieldTypes must run first because visibleTypes decides which rows are built.
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        computeFieldTypes();

        // Rows are built only when the map is null or empty, which happens on the first resume or
        // after onDestroyView. Read-only rows are never put in the map, so in read-only mode the
        // rows are rebuilt on every resume.
        if (fieldViews == null || fieldViews.isEmpty()){

            fieldViews = new HashMap<>();

            // Clears rows left from an earlier build before a fresh set is inflated.
            fieldContainer.removeAllViews();

            // Holds the PCA comment row until all other rows are added.
            View pcaView = null;
            for (AdminFieldType dt : visibleTypes) {
                View fieldView;
                if (editMode) {
                    fieldView = createEditableFieldView(inflater, fieldContainer, dt);
                }else{
                    fieldView = createSimpleFieldView(inflater, fieldContainer, dt);
                }

                switch (dt) {
                    case Comment:
                        // for PCA medications the comment goes after all other fields
                        if (medication.getIsPatientControlledAnalgesia()) {
                            pcaView = fieldView;
                            break;
                        }
                        // falls through
                    default:
                        fieldContainer.addView(fieldView);
                        break;
                }
            }
            // Appends the held comment last. For example, visible [Comment, Dose, BasalRate] on a
            // PCA medication ends up in the order Dose, BasalRate, Comment.
            if(pcaView != null){
                fieldContainer.addView(pcaView);
            }

            // Enabled state comes from the admin's rules for each type. Every row is then
            // deselected so no row starts selected.
            if (editMode) {
                updateFieldsEnabled(visibleTypes);
                for (AdminFieldType dt : visibleTypes) {
                    BaseAdminFieldView view = (BaseAdminFieldView) fieldViews.get(dt).getTag();
                    view.setSelected(false);
                }
            }
        }

        // Runs on every call. Dose, rate and duration enablement is re-evaluated even when
        // existing rows are reused; in read-only mode nothing happens because fieldViews holds no
        // rows.
        updateFieldsEnabled(AdminFieldType.getDoseRateDurationTypes());
    }

    private void refreshActionField() {
        // The visibility check keeps this from casting a row that was never built.
        if(visibleTypes.contains(AdminFieldType.Action)) {
            ((AdminFieldView) fieldViews.get(AdminFieldType.Action).getTag()).refresh();
        }
    }

    private void refreshDoseField() {
        // Rate's enabled state is recomputed after every dose refresh.
        if(visibleTypes.contains(AdminFieldType.Dose)) {
            ((AdminFieldView) fieldViews.get(AdminFieldType.Dose).getTag()).refresh();
            updateFieldsEnabled(Collections.singletonList(AdminFieldType.Rate));
        }
    }

    private void refreshDosingParameterField(DosingParameterType parameterType) {
        // Converts the parameter type to its field type before checking visibility, so a parameter
        // with no visible row is ignored.
        AdminFieldType type = AdminFieldType.getAdminFieldType(parameterType);
        if(visibleTypes.contains(type)) {
            ((AdminFieldView) fieldViews.get(type).getTag()).refresh();
        }
    }
    private void refreshDurationField() {
        // Redraws the Duration row from the admin, but only when it is visible.
        if(visibleTypes.contains(AdminFieldType.Duration)) {
            ((AdminFieldView) fieldViews.get(AdminFieldType.Duration).getTag()).refresh();
        }
    }
    private void refreshRateField(){
        // Redraws the Rate row from the admin, but only when it is visible.
        if(visibleTypes.contains(AdminFieldType.Rate)) {
            ((AdminFieldView) fieldViews.get(AdminFieldType.Rate).getTag()).refresh();
        }
    }

    private void updateFieldsEnabled(Collection<AdminFieldType> types) {
        for(AdminFieldType t:types) {
            // Types that are not visible, or have no row, are skipped. Each remaining row gets its
            // enabled state from admin.shouldEnableAdminField and is refreshed so the change
            // shows.
            if(visibleTypes.contains(t) &&
                    fieldViews.containsKey(t)){
                View fieldView = fieldViews.get(t);
                if(fieldView != null) {
                    AdminFieldView fv = (AdminFieldView) fieldView.getTag();
                    fv.setEnabled(admin.shouldEnableAdminField(t, getSession()));
                    fv.refresh();
                }
            }
        }
    }

    /**
     * The keys must match the ones read in onCreateSecure. The admin time key is also the
     * saved-state key, so either source restores it.
     */
    public static Bundle createArguments(boolean editMode, String orderId, Date instantAdministered) {
        Bundle data = new Bundle();
        data.putBoolean("AdminDetailsFragment.edit_mode", editMode);
        data.putString("AdminDetailsFragment.orderID", orderId);
        data.putSerializable("AdminDetailsFragment.adminTime", instantAdministered);
        return data;
    }

    private void setFieldsEnabled(boolean enabled) {
        // A null source counts as not a pump program.
        boolean isPumpProgram = admin.getScheduledTimeSource() != null
                && admin.getScheduledTimeSource() == ScheduledTimeSource.PumpProgram;

        for(int i =0; i < dateTimeViews.size(); i ++) {
            // Only date/time rows are affected. For example, enabled=true in edit mode with a
            // PumpProgram source still leaves the time locked.
            dateTimeViews.get(i).setEnabled(enabled && editMode && !isPumpProgram);
        }
    }

    //#endregion

    //#region Field View Creation
    private String getFieldDisplayText(AdminFieldType type) {
        // Text for read-only rows. Missing values become an empty string, and any type without a
        // case falls through to the empty string at the end.
        switch (type) {
            case Action:
                // Action text comes from AdminDescriber rather than from the category title.
                return actionDisplay.describeAction(false, false);
            case Comment:
                if(admin.getComment() != null) {
                    return admin.getComment();
                }
                return "";
            case Dose:
            case Rate:
            case Duration:
                // Dose, rate and duration text is formatted by the admin itself using the field
                // formatter.
                return admin.getDisplayTextForAdminFieldType(type,
                        formatter);
            case DateTime:
                // An empty formatted date is returned as an empty string.
                String text = formatter.formatDateTime(admin.getInstantAdministered());
                if (!TextHelper.isEmptyText(text)) {
                    return text;
                }
                return "";
            case Route:
            case Reason:
            case Site:
            case OffScheduleReason:
                // Category-backed fields show the selected value's title, or nothing when there is
                // no value or its title is empty.
                CategoryValue property = (CategoryValue) admin.getProperty(type);
                if (property != null && !TextHelper.isEmptyText(property.getTitle())) {
                    return property.getTitle();
                } else {
                    return "";
                }
            case DocumentForAnother:
                // Shows the selected user's display name, or nothing when no user is set.
                Record property_forAnother = (Record) admin.getProperty(AdminFieldType.DocumentForAnother);
                if (property_forAnother != null) {
                    return property_forAnother.getDisplayName();
                } else {
                    return "";
                }
            case BasalRate:
            case LoadingDose:
            case BolusDose:
            case DoseLimitInHours:
            case DosesPerHour:
            case Lockout:
                // PCA parameter text is built by the admin from its dosing parameter of this type.
                return admin.getDisplayTextForDosingParameterType(type, false, "", getHaikuApplication().getDateFormatter());
        }
        return "";
    }

    private View createSimpleFieldView(LayoutInflater inflater, ViewGroup container, AdminFieldType type) {
        // Read-only rows get no tag, no click listener and no entry in fieldViews, so the refresh
        // and enable helpers never touch them.
        View v = inflater.inflate(MarLayouts.admin_detail_readonly, container, false);
        TextView title = v.findViewById(MarIds.admin_detail_title);
        title.setText(admin.adminFieldDisplayTitle(type, title.getContext()));

        TextView body = v.findViewById(MarIds.admin_detail_value);
        body.setText(getFieldDisplayText(type));
        return v;
    }

    private View createEditableFieldView(LayoutInflater inflater, ViewGroup container, AdminFieldType type) {
        // Picks a layout and view controller by type. The default branch covers Dose, Rate,
        // Duration and the PCA types, and only that controller is given the child fragment
        // manager.
        final View v;
        BaseAdminFieldView controller;
        switch (type) {
            case Action:
            case Reason:
            case Route:
            case Site:
            case OffScheduleReason:
                v = inflater.inflate(MarLayouts.admin_detail_category, container, false);
                controller = new CategoryValueAdminView(v);
                break;
            case DateTime:
                v = inflater.inflate(MarLayouts.admin_detail_date_time, container, false);
                controller = new DateAdminView(v);
                break;
            case Comment:
                v = inflater.inflate(MarLayouts.admin_detail_comment, container, false);
                controller = new TextAdminView(v);
                break;
            case DocumentForAnother:
                v = inflater.inflate(MarLayouts.admin_detail_document, container, false);
                controller = new DocumentFieldViewHolder(v);
                break;
            default:
                v = inflater.inflate(MarLayouts.admin_detail_measurable, container, false);
                controller = new MeasurableAdminView(v, getChildFragmentManager());
                break;
        }
        // DateTime rows are collected even if no controller is bound, so setFieldsEnabled can
        // still lock them.
        if(type == AdminFieldType.DateTime) {
            dateTimeViews.add(v);
        }
        // Can be null for types getFieldListener does not map; that null is passed straight to
        // bind.
        ValueCallback listener = getFieldListener(type);

        // A row is bound, tagged, made clickable and registered only when a controller exists;
        // otherwise it is returned untagged. Callers pass only visible types, and those always
        // have controllers.
        if (fieldControllers.containsKey(type)) {
            controller.bind(fieldControllers.get(type), listener);
            v.setTag(controller);
            v.setOnClickListener(fieldClickListener);
            fieldViews.put(type, v);
        }
        return v;
    }

    //#endregion

    //#region Field to Model Mapping
    private void computeFieldTypes() {
        // Recomputed from the current route and session, so changes to the route or time change
        // the result.
        Fields fields = admin.getFieldRequirements(new MarRequirementSettings(getSession(), admin.getRoute()));

        // A new list is created rather than reusing the old one, so refreshFieldVisibility still
        // holds the previous one for comparison.
        visibleTypes = new ArrayList<>();
        for (AdminFieldType type : AdminFieldType.getSortedAdminDetailsTypes()) {
            if (!fieldControllers.containsKey(type)) {
                continue;
            }
            // PCA types are skipped here even when not hidden, so they can be appended below in
            // parameter order.
            if (!AdminFieldType.isPCAType(type) && fields.getRequirement(type) != DataRequirement.Hidden) {
                visibleTypes.add(type);
                fieldControllers.get(type).setRequirement(fields.getRequirement(type));
            }
        }
        // PCA types are appended in the order of the first dosing parameter version's parameters,
        // so they follow the other fields.
        List<DosingParameterVersion> history = admin.getMedication().getDosingParameterHistory();
        if (admin.getMedication().getIsPatientControlledAnalgesia() && history != null && !history.isEmpty()) {
            Iterable<DosingParameter> params = history.get(0).getDosingParameters();


            for (DosingParameter parameter : params) {
                AdminFieldType type = AdminFieldType.getAdminFieldType(parameter.getType());
                // Parameters without a controller, for example those skipped in
                // buildFieldControllers, never become visible.
                if(!fieldControllers.containsKey(type)) {
                    continue;
                }
                if (fields.getRequirement(type) != DataRequirement.Hidden) {
                    visibleTypes.add(type);
                    fieldControllers.get(type).setRequirement(fields.getRequirement(type));
                }
            }
        }
    }

    //#endregion

    //#region Field Visibility Management

    private void refreshFieldVisibility() {
        // Walks the union of the old and new visible types: old ones first, then newly visible
        // ones, so a row that has to be hidden is reached too.
        ArrayList<AdminFieldType> oldVisibleTypes = visibleTypes;
        computeFieldTypes();

        ArrayList<AdminFieldType> fields = new ArrayList<>();
        fields.addAll(oldVisibleTypes);
        for (AdminFieldType t : visibleTypes) {
            if (!fields.contains(t)) {
                fields.add(t);
            }
        }

        for (AdminFieldType type : fields) {

            if (!fieldControllers.containsKey(type)) {
                continue;
            }
            // Read from the controller, which computeFieldTypes has just updated.
            DataRequirement requirement = fieldControllers.get(type).getRequirement();
            if (visibleTypes.contains(type)) {
                View fieldView;
                // A newly visible type with no row is inflated and inserted at its position in
                // visibleTypes. For example, new [Action, Reason, Dose] puts Reason's row at index
                // 1.
                if (fieldViews.get(type) == null) {
                    LayoutInflater inflater = LayoutInflater.from(getHostActivity());
                    fieldView = createEditableFieldView(inflater, fieldContainer,type);
                    fieldViews.put(type, fieldView);
                    fieldContainer.addView(fieldView, visibleTypes.indexOf(type));
                } else {
                    // The requirement is pushed to an existing row only when it differs from what
                    // the row holds.
                    if (requirement != ((AdminFieldView) fieldViews.get(type).getTag()).getRequirement()) {
                        AdminFieldView controller = (AdminFieldView) fieldViews.get(type).getTag();
                        controller.setRequirement(requirement);
                    }
                    fieldViews.get(type).setVisibility(View.VISIBLE);
                }
            } else {
                // Rows are never removed, only set to GONE, so a row that reappears keeps its
                // state.
                if (fieldViews.get(type) != null) {
                    fieldViews.get(type).setVisibility(View.GONE);
                }
            }
        }
    }
    //#endregion

    private void handleDosingMeasurable(DosingParameterType type, Admin admin, CategoryMeasurable measurable) {
        // Builds the alert helper for this single value, using the current patient and system
        // settings.
        DosingAlertHelper helper = new DosingAlertHelper(getHostActivity(),
                getSession().getPatientSettings(), getSession().getSystemSettings(), measurable, formatter);

        DosingParameter currentParam = admin.getDosingParameter(type);
        // Null amounts are treated as empty text, so null and "" count as unchanged and nothing is
        // validated or saved.
        String newAmount = measurable.getAmount() == null ? "" : measurable.getAmount();
        String originalAmount = currentParam.getAmount() == null ? "" : currentParam.getAmount();

        if (newAmount.compareTo(originalAmount) == 0) {
            //value unchanged - no need to recalculate
            return;
        }

        // The underdose mask is passed through to the single-value validation.
        int mask = DosingAlertHelper.getUnderdoseMask();

        // Final copies so the anonymous alert callback can use them after this method returns.
        final DosingAlertHelper helper2 = helper;
        final Admin currentAdmin = admin;

        final DosingParameterType amountType = type;
        final CategoryMeasurable finalMeasurable = measurable;
        // Validation runs against the dosing parameter version in effect at the admin's time, with
        // the medication's suppression and past-loading-dose flags.
        DosingParameterAlert response = helper.validateSingle(measurable.getAmount(), type,
                medication.dosingParameterVersion(this.admin.getInstantAdministered()),
                medication.shouldSuppressDoseRateAlerts(), this.admin.getAction(),
                medication.getIsLoadingDoseEnteredInThePast(), this.admin, mask);

        // If an alert comes back, it is queued. On Override, a wrong-dose alert is added to the
        // admin and the value is saved; on any other result, the alert is sent through saveAlert
        // and the value is not saved.
        if (response != null) {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel wrongDoseAlert, List<AlertModel> cachedAlerts) {
                    AlertModel alert = helper2.createWrongDoseAlert(wrongDoseAlert, currentAdmin,
                            (DosingParameterType) helper2.getCurrentTypes().get(0));
                    if(result == AlertResult.Override) {
                        AdminDetailsFragment.this.admin.addAlert(alert);
                        saveDosingParameter(amountType, currentAdmin, finalMeasurable);
                    }else{
                        saveAlert(alert, cachedAlerts);
                    }
                }
            });
            alertHandler.enqueueAlert(response);
        } else {
            // No alert means the value is saved at once.
            saveDosingParameter(amountType, currentAdmin, measurable);
        }

    }

    //#region Saving Changes
    private void saveDosingParameter(DosingParameterType type, Admin admin, CategoryMeasurable document) {
        // The admin's existing parameter object is changed in place and then handed back to
        // replaceOverrideDosingParameter.
        DosingParameter existing = admin.getDosingParameter(type);

        String newAmountText = document.getAmount();
        // Both null means nothing was ever entered, so there is nothing to save or recalculate.
        if (newAmountText == null && existing.getAmount() == null) {
            return;
        }
        // Nulls are normalized before comparing. For example, a new null against an existing "5"
        // becomes "", which is a clear; a new "5" against an existing null compares against "".
        if (newAmountText == null) {
            newAmountText = "";
        } else if (existing.getAmount() == null) {
            existing.setAmount("");
        }

        // Changes only when the texts differ and at least one is non-empty. The seen-alert count
        // is then reset, amount and unit are copied, and the matching typed value on the admin is
        // set.
        if ((!TextUtils.isEmpty(newAmountText) || !TextUtils.isEmpty(existing.getAmount()))
                && newAmountText.compareTo(existing.getAmount()) != 0) {
            existing.setSeenAlerts(0);
            existing.setAmount(newAmountText);
            existing.setUnit(document.getCategoryUnit());

            switch(type) {
                case LoadingDose:
                    admin.setLoadingDose(new Dose(document.getAmount(), document.getCategoryUnit()));
                    break;
                case DosesPerHour:
                    admin.setDosesPerHour(new Rate(document.getAmount(), document.getCategoryUnit()));
                    break;
                case BolusDose:
                    admin.setBolusDose(new Dose(document.getAmount(), document.getCategoryUnit()));
                    break;
                case Lockout:
                    admin.setLockout(new Duration(document.getAmount(), document.getCategoryUnit()));
                    break;
                case BasalRate:
                    admin.setBasalRate(new Rate(document .getAmount(), document.getCategoryUnit()));
                    break;
                case DoseLimitInHours:
                    admin.setDoseLimitInHours(new Dose(document.getAmount(), document.getCategoryUnit()));
                    break;
            }
        }

        // Runs even when the amount did not change: the override is replaced and med-room
        // validation is marked incomplete again.
        admin.replaceOverrideDosingParameter(existing);
        admin.setMedRoomValidationCompleted(false);

        // The row refreshed is the one for pcaParameterType, the type last chosen in
        // updateMeasurable.
        refreshDosingParameterField(pcaParameterType);

        // Back-calculation uses the stored amount and type; its result arrives in
        // setBackCalculation.
        BackCalculateDosingParameterRequest request =
                DosingAlertHelper.createBackCalculateRequest(admin.getOrderID(),
                        existing.getAmount(), existing.getType());

        // The command is sent with this fragment as its event receiver.
        getEpicConnection()
                .createCommand("Epic.Mobile.MAR.PCA.BackCalculateDosingParameter",
                        request, BackCalculateDosingParameterResponse.class)
                .beginExecuteWithEvents(this);

    }

    //#endregion

    //#region Fragment Dialog Callbacks

    @Override
    public void onUserSelected(Record user) {
        ((DocumentFieldViewHolder)fieldViews.get(AdminFieldType.DocumentForAnother).getTag()).onRecordChanged(user);
    }

    @Override
    public void onDialogDismissed(boolean recordAlert) {
        // The reader is stopped first, so the restart that follows begins from a stopped state;
        // content is then shown.
        BarcodeReader.stopReceivingBarcodes();
        startBarcodeScan();
        showContent();
    }

    @Override
    public void onValidated(Dose dose, Rate rate, CombineOption dflt) {
        // The validator is removed first. The new dose and rate go into getCurrentAdmin, the cart
        // or medication copy found by time, and a null result leaves only the row refresh.
        DoseRateValidatorFragment.dismissValidator(this);
        showContent();
        startBarcodeScan();
        Admin admin = getCurrentAdmin();
        if(admin != null) {
            admin.setDose(dose);
            admin.setRate(rate);
        }
        refreshRateField();
        refreshDoseField();
    }

    @Override
    public void onValidationFailed(AdminFieldType cancel) {
        // After a cancelled entry, the row for the cancelled type is selected again. That row is
        // cast as a measurable view.
        DoseRateValidatorFragment.dismissValidator(this);
        startBarcodeScan();
        showContent();
        if(fieldViews.containsKey(cancel)) {
            MeasurableAdminView controller = (MeasurableAdminView)fieldViews.get(cancel).getTag();
            controller.setSelected(true);
        }
    }

    @Override
    public void updateMeasurable(boolean cancelled, AdminFieldType type, CategoryMeasurable result) {
        startBarcodeScan();
        showContent();
        if (cancelled || type == null) {
            return;
        }
        if(AdminFieldType.isPCAType(type)) {
            // pcaParameterType must be set before dispatch because dosingParameterListener and the
            // later refresh and back-calculation read it.
            pcaParameterType = DosingParameterType.getDosingParameterType(type);
        }

        // Routes the result to the same listener that is bound to that type's row.
        getFieldListener(type).accept(result);
    }


    @Override
    public void showAdminPrompt(boolean allowCancel, AdminDefaults data) {
        BarcodeReader.stopReceivingBarcodes();
        startBarcodeScan();
        showContent();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(ActionChangeValidationFragment.TAG);
        if(fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
        // When cancelling is not allowed, the Action row is set back to the current admin's action
        // and nothing else changes.
        if(!allowCancel) {
            ((CategoryValueAdminView)fieldViews.get(AdminFieldType.Action).getTag())
                    .selectValue(getCurrentAdmin().getAction());
            return;
        }

        // The new action is applied only when it differs by value. A reason is cleared whenever
        // the new action does not require one.
        if (admin.getAction() == null || !admin.getAction().getValue().equals(data.action.getValue())) {
            admin.setAction(data.action);
            ((CategoryValueAdminView) fieldViews.get(AdminFieldType.Action).getTag()).selectValue(data.action);
            refreshActionField();
            if (!data.action.getRequireReason()) {
                admin.setReason(null);
                if (visibleTypes.contains(AdminFieldType.Reason)) {
                    ((AdminFieldView) fieldViews.get(AdminFieldType.Reason).getTag()).reset();
                }
            }
        }
        // For PCA, the validator's parameter state replaces the admin's. The inner allowCancel
        // check always passes here, because false returned above.
        if (medication.getIsPatientControlledAnalgesia()) {
            if(medication.getDosingParameterHistory() != null &&
                    data.backCalculationState != null) {
                if(allowCancel) {
                    admin.setDosingParameters(data.backCalculationState.getParameters());
                    admin.setBackCalculations(data.backCalculationState.getBackCalculations());
                    admin.setMedRoomValidationCompleted(false);
                    // The loading-dose-in-the-past flag follows whether the back-calculation state
                    // reports changes.
                    medication.setIsLoadingDoseEnteredInThePast(data.backCalculationState.hasChanges());
                    admin.setDosingParameterMeasurables();
                    List<DosingParameterVersion> v = medication.getDosingParameterHistory();
                    // Rows are refreshed for each parameter of the first history version, then PCA
                    // enablement is recomputed.
                    for (DosingParameter prop : ((DosingParameterVersion) v.get(0)).getDosingParameters()) {
                        refreshDosingParameterField(prop.getType());
                    }
                    updateFieldsEnabled(AdminFieldType.getPCATypes());
                }
            }
        }
        else {
            // For non-PCA medications, dose, rate, duration and the partial package flag come from
            // the validator's result.
            admin.setDose(data.dose);
            admin.setRate(data.rate);
            admin.setDuration(data.duration);
            admin.setIsPartialPackage(data.isPartialPackage);
            refreshDoseField();
            refreshRateField();
            refreshDurationField();
        }
        // Values from the scan are applied last, then visibility and enablement are recomputed for
        // every type.
        admin.updateImmValuesFromScan(data.immunizationDefaults);
        refreshFieldVisibility();
        updateFieldsEnabled(AdminFieldType.getSortedAdminDetailsTypes());
    }

    @Override
    public void onAdminTimeChanged(boolean updated, Date adminTimeForBackCalcs,
                                   BackCalculationState dosingState,
                                   NamedStringList actionList) {
        startBarcodeScan();
        showContent();

        Fragment fragment = getChildFragmentManager().findFragmentByTag(DateChangeValidationFragment.TAG);
        if(fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }

        if(updated) {
            ((DateAdminView)fieldViews.get(AdminFieldType.DateTime).getTag()).setDate(adminTimeForBackCalcs);
            // A dosing state replaces the admin's parameters and back-calculations, and each of
            // its parameter rows is refreshed.
            if(dosingState != null) {

                admin.setDosingParameters(dosingState.getParameters());
                admin.setBackCalculations(dosingState.getBackCalculations());
                medication.setIsLoadingDoseEnteredInThePast(dosingState.hasChanges());
                admin.setDosingParameterMeasurables();
                List<DosingParameter> dsp = admin.getDosingParameters();
                for(DosingParameter param: dsp) {
                    refreshDosingParameterField(param.getType());
                }
            }
            // Allowed actions and the default are replaced. A current action whose value is
            // missing from the new list, for example allowed values {A, B} with current value C,
            // is cleared along with its row.
            if(actionList != null) {

                admin.setAllowedActions(actionList.getValues());
                admin.setDefaultAction(actionList.getName());
                if (
                        admin.getAction() != null &&
                                !admin.getAllowedActions().contains(admin.getAction().getValue()))
                {
                    admin.setAction(null);
                    ((CategoryValueAdminView)fieldViews.get(AdminFieldType.Action).getTag()).selectValue(null);
                }

            }

        }
    }

    @Override
    public void onAlertOverridden(String result) {
        // Closes the alert by popping the child back stack; scanning resumes only when no overlay
        // is left.
        getChildFragmentManager().popBackStack();
        if (isReadyForBarcodes()) {
            startBarcodeScan();
        }
    }

    @Override
    public void onAlertDismissed(String alertId) {
        // Same handling as an override: pop the child back stack and re-arm scanning only if
        // ready.
        getChildFragmentManager().popBackStack();
        if (isReadyForBarcodes()) {
            startBarcodeScan();
        }
    }

    //#endregion

    //#region Dialog Launches

    private void showInteractions() {
        // Shows at most one interactions dialog, using the current order and administration time.
        FragmentManager fm = getChildFragmentManager();
        InteractionsDialogFragment dialogFragment = (InteractionsDialogFragment)
                fm.findFragmentByTag(InteractionsDialogFragment.TAG);

        if (dialogFragment == null) {
            dialogFragment = InteractionsDialogFragment.newInstance(orderId, administeredTime, false, false);
            dialogFragment.show(getChildFragmentManager(), InteractionsDialogFragment.TAG);
        }
    }

    private void showDateTimePicker() {
        // Scanning stops and the date rows are locked. They are re-enabled in onActivityResult or
        // onPause.
        BarcodeReader.stopReceivingBarcodes();
        setFieldsEnabled(false);
        Calendar cal = Calendar.getInstance();

        // The picker opens at the admin's time, bounded by the earliest chart date and the future
        // lookup date that the patient settings give for the current action.
        cal.setTime(admin.getInstantAdministered());
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(DatePickerDialog2.TAG);
        if (dialog == null) {
            dialog = DatePickerDialog2.newInstance(getString(MarStrings.admin_time_picker_title), true, cal,
                    getSession().getPatientSettings().getEarliestChartDateIncludingLookback(admin.getAction()),
                    getSession().getPatientSettings().getFutureLookupDate(admin.getAction()));
            // The target fragment makes the picked time come back through onActivityResult with
            // this request code.
            dialog.setTargetFragment(this, DATE_REQUEST_CODE);
            dialog.show(getFragmentManager(), DatePickerDialog2.TAG);
        }
    }

    //#endregion

    //#region Fragment Interactions

    @Override
    public MARSession getSession() {
        // The session always comes from the fragment host, so all lookups here share the host's
        // state.
        return getFragmentHost().getSession();
    }

    @Override
    public BarcodeScanContext getBarcodeScanContext() {
        return getFragmentHost().getBarcodeScanContext();
    }

    @Override
    public boolean onBackPressed() {
        // The action validator is asked first, then the dose/rate validator. Only the first one
        // found is asked, and false means neither handled the back press.
        Fragment f = getChildFragmentManager().findFragmentByTag(ActionChangeValidationFragment.TAG);
        if(f == null) {
            f = getChildFragmentManager().findFragmentByTag(DoseRateValidatorFragment.TAG);
        }
        return f != null && f instanceof BackPressHandler
                && ((BackPressHandler) f).onBackPressed();
    }

    //#endregion

    //#region Service Results
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(Command<SaveAlt.Request, SaveAlt.Response> result) {
        // On error a text alert shows the error message, and its callback does nothing. Success
        // needs no action.
        if(result.hasError()) {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> cachedAlerts) {

                }
            });
            alertHandler.enqueueAlert(new TextAlert(getHostActivity(),
                    getString(MarStrings.save_alert_error_title),
                    result.getError().getMessage()));
        }
    }

    @ServiceName(name = "Epic.Mobile.MAR.PCA.BackCalculateDosingParameter")
    private void setBackCalculation(Command<BackCalculateDosingParameterRequest, BackCalculateDosingParameterResponse> result) {
        // On success, the response is copied into the admin's existing BackCalculation for
        // pcaParameterType, and that row's warning is updated. This relies on the type not
        // changing while the request is in flight.
        if(result.hasError()) {
            showError(result.getError());
        } else {
            BackCalculation calc = admin.getBackCalculation(pcaParameterType);
            BackCalculation response = result.getResponse().getBackCalculation();
            calc.setIsSuccessful(response.getIsSuccessful());
            calc.setSimpleCalculation(response.getSimpleCalculation());
            calc.setExpandedCalculation(response.getExpandedCalculation());
            calc.setErrorMessage(response.getErrorMessage());
            calc.setErrorTitle(response.getErrorTitle());
            ((MeasurableAdminView)fieldViews.get(AdminFieldType.getAdminFieldType(pcaParameterType)).getTag()).updateWarning();
        }
    }


    //#endregion

    //#region Fragment Lifecycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement IRoverContext, and the casts below also need a
        // MARHostFragment host and a RoverPatientActivity.
        if (!(getHostActivity() instanceof IRoverContext)) {
            throw new IllegalStateException(getHostActivity().getClass().getSimpleName() + " must implement " +
                    IRoverContext.class.getSimpleName());
        }
        // The handler gets refreshListener so a finished scan redraws fields; the matcher then
        // wraps the handler with the scan context and the activity's notifier.
        detailsPresenter = new MedAdminBarcodeHandler((MARHostFragment)getFragmentHost(), (getFragmentHost()).getSession());
        detailsPresenter.addListener(refreshListener);

        presenter = new BarcodeMatcher(detailsPresenter, getBarcodeScanContext(), getFragmentHost().getSession(),
                ((RoverPatientActivity) getHostActivity()).getNotifier());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For any result, scanning restarts, content shows and the date rows unlock.
        startBarcodeScan();
        showContent();
        setFieldsEnabled(true);
        // -1 is Activity.RESULT_OK.
        if (requestCode == DATE_REQUEST_CODE && resultCode == -1) {
            Date selectedTime = (Date) DateTimeResultParser.getExtras(data).getSerializable("DATETIMEKEY");
            // a changed administration time is validated before it is applied
            if (selectedTime != null && !selectedTime.equals(getCurrentAdmin().getInstantAdministered())) {
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(DateChangeValidationFragment.TAG);
                BarcodeReader.stopReceivingBarcodes();
                showProgressBar();
                if (fragment == null) {
                    // ManualEdit is added when the settings do not require a manual edit reason;
                    // Action is added when the server lacks the configurable default actions
                    // capability.
                    ArrayList<AdminStep> steps = new ArrayList<>();
                    if (!getSession().getPatientSettings().getRequireManualEditReason()) {
                        steps.add(AdminStep.ManualEdit);
                    }
                    if (!getEpicSettings().getServerInfo()
                            .hasCapability(HaikuCapability.ROVER_CONFIGURABLE_DEFAULT_ACTIONS)) {
                        steps.add(AdminStep.Action);
                    }
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // The picked time is not applied here; the validation fragment reports back
                    // through onAdminTimeChanged.
                    transaction.add(DateChangeValidationFragment.newInstance(orderId, selectedTime, steps, true),
                            DateChangeValidationFragment.TAG);
                    transaction.commit();
                }
            }
            return;
        }
        // Other request codes go to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        // The options menu is enabled here, so onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
        orderId = getSecureArguments().getString("AdminDetailsFragment.orderID");
        editMode = getSecureArguments().getBoolean("AdminDetailsFragment.edit_mode");


        // Saved state wins, so a time edited before a restart is not replaced by the original
        // argument.
        if (savedInstanceState != null) {
            administeredTime = (Date) savedInstanceState.getSerializable("AdminDetailsFragment.adminTime");
        } else {
            administeredTime = (Date) getSecureArguments().getSerializable("AdminDetailsFragment.adminTime");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Only views are looked up here; rows are built later in onResume once the admin is known.
        View fragment = inflater.inflate(MarLayouts.admin_details_fragment, container, false);

        headerView = fragment.findViewById(MarIds.med_header_view);

        fieldContainer = fragment.findViewById(MarIds.admin_detail_container);
        // The inflated layout is handed to setContentView, and the view returned comes from the
        // base class.
        setContentView(fragment);
        return super.onCreateView(inflater, container, savedInstance);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the map makes buildFieldViews inflate new rows into the new container next
        // time.
        fieldViews = null;
        headerView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Interactions is shown only when the medication has interactions; the prescription
        // message item follows the session's rule for this order.
        inflater.inflate(MarMenus.admin_details, menu);

        MenuItemWrapper itemWrapper = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_interactions));
        itemWrapper.setItemVisible(
                getSession().getMeds().get(orderId).getHasInteractions()
        );
        itemWrapper = MenuItemWrapper.wrap(menu.findItem(MarIds.menu_rx_message));

        itemWrapper.setItemVisible(
                getSession().allowRxMessage(orderId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both items stop scanning first. The message item is handled by passing the order id to
        // the host's onBarcodeScanned.
        if (menuItem.getItemId() == MarIds.menu_interactions) {
            BarcodeReader.stopReceivingBarcodes();
            showInteractions();
            return true;
        } else if (menuItem.getItemId() == MarIds.menu_rx_message) {
            BarcodeReader.stopReceivingBarcodes();
            getFragmentHost().onBarcodeScanned(orderId);
            return true;
        } else {
            // Unhandled items return false, leaving them to other handlers.
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BarcodeReader.stopReceivingBarcodes();
        if(detailsPresenter != null) {
            detailsPresenter.dismissAlert();
        }
        if(alertHandler != null) {
            alertHandler.dismissAll();
        }
        InputMethodManager inputManager = (InputMethodManager)getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getHostActivity().getCurrentFocus() != null &&
                getHostActivity().getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getHostActivity().getCurrentFocus().getWindowToken(), 0);
        }
        DialogFragment dlg = (DialogFragment) getFragmentManager().
                findFragmentByTag(DatePickerDialog2.TAG);

        if(dlg != null) {
            dlg.dismiss();
        }
        dismissDialogFragments();

        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(true);
        setFieldsEnabled(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The hidden menu item is kept hidden each time the menu is prepared.
        MenuItemWrapper.wrap(menu.findItem(MarIds.hidden_menu_item)).setItemVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(admin == null) {
            admin = getCurrentAdmin();
        }
        if(admin == null) {
            return;
        }
        // Cleared before rows are built, so the list is collected again as date/time rows are
        // inflated.
        dateTimeViews.clear();
        if(isReadyForBarcodes()) {
            showContent();
            startBarcodeScan();
        }

        // Read-only mode, or an open measurable picker, shows content even when scanning is not
        // ready.
        if(!editMode || hasDocumentPickerShown()) {
            showContent();
        }

        if(formatter == null) {
            formatter = getHaikuApplication().getDateFormatter();
        }
        if(medication == null) {
            medication = getFragmentHost().getSession().getMeds().get(orderId);
        }
        // PCA measurables are rebuilt from the parameters before the controllers read them.
        if(medication.getIsPatientControlledAnalgesia() && medication.getDosingParameterHistory() != null) {
            admin.setDosingParameterMeasurables();
        }



        actionDisplay = new AdminDescriber(admin ,getHaikuActivity());
        detailsPresenter.setAdmin(admin);
        updateHeader();

        ((IRoverContext)getHostActivity()).setSideNavigationEnabled(false);

        // Controllers must come first, since computeFieldTypes and row binding read
        // fieldControllers.
        buildFieldControllers();
        buildFieldViews();


    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);
        // Saves the possibly edited time for onCreateSecure to restore.
        outState.putSerializable("AdminDetailsFragment.adminTime", administeredTime);
    }

    @Override
    protected void showProgressBar() {
        // The base class's onRefresh is called before the progress bar is shown.
        super.onRefresh();
        super.showProgressBar();
    }

    //#endregion
}
