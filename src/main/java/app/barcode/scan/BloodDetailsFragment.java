/*
 * Drives the entry form for one blood product unit, with fields for unit number, registration,
 * product code, product name, blood type and expiration. Scanned barcodes arrive in
 * barcodeReceived and typed entries in matchesEntry. Both are parsed by BarcodeParser and sent
 * through processScanResult, which writes values into per-field FieldModel objects with
 * applyParsedResult and checks them against product records through ResultMatcher in
 * lookupAndApply. Shared state such as codeType, showingError, activeField, invalidFields and the
 * dialog list decides which later scans are accepted and when the host may scan again. onCreate
 * must run before onCreateView, and the form is handed back to the host as a BloodState built by
 * buildState.
 */
package app.barcode.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.adi.view.BlankableSpinner;
import com.brivitra.clinical.adi.view.BloodAlertBannerView;
import com.brivitra.clinical.adi.view.BloodTypeField;
import com.brivitra.clinical.adi.view.BpamField;
import com.brivitra.clinical.adi.view.BpamLayout;
import com.brivitra.clinical.adi.view.DateTimeField;
import com.brivitra.clinical.adi.view.LookupItemAdapter;
import com.brivitra.clinical.adi.view.SpinnerField;
import com.brivitra.clinical.adi.view.TextInputField;

import app.donation.model.BannerSeverity;
import app.donation.model.BarcodeType;
import app.donation.model.BarcodeType2;
import app.donation.model.BarcodingMode;
import app.donation.model.BloodState;
import app.donation.model.BloodType;
import app.donation.model.BloodTypeData;
import app.donation.model.BloodTypeItem;
import app.donation.model.BloodUnit;
import app.donation.model.FieldModel;
import app.donation.model.FieldRule;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.donation.model.LabelSpec;
import app.donation.model.LockMode;
import app.donation.model.LockState;
import app.donation.model.OverrideAction;
import app.donation.model.ParsedValue;
import app.donation.model.RequirementMode;
import app.donation.model.ScanEvent;
import app.donation.model.UnitDetails;
import app.donation.model.YesNoNA;
import app.res.scan.BarcodeParser;
import app.res.scan.ResultMatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BloodDetailsFragment extends Fragment implements ScanView, BarcodeListener {
    /**
     * Argument keys for the BloodUnit configuration and the optional saved BloodState. newInstance
     * stores both and onCreate reads both back.
     */
    private static final String LST = "BloodDetailsFragment.initial_config",
                                LSTATE = "BloodDetailsFragment.initial_state";
    /**
     * Created and configured in onCreate, before any view exists, because initNewState already
     * parses configured values. Its history and last scan info are restored from, and written back
     * to, BloodState.
     */
    private BarcodeParser parser;
    /**
     * Built lazily by getMatcher. applyProductSearch fills it with product records, and
     * lookupAndApply queries it.
     */
    private ResultMatcher matcher;
    /**
     * Every dialog passed to recordAndShowDialog or registered through showDialog. While one of them is
     * listed, notifyIdle does not resume scanning. While one of them is showing, scans and
     * autosave are ignored.
     */
    private final ArrayList<Dialog> dialogs = new ArrayList<>();
    /**
     * One FieldModel per field, always reached through getFieldState. initNewState creates them
     * from config, and restoreState copies them from a saved BloodState. Both must run before the
     * field views bind to them.
     */
    private FieldModel unitNumberState, productCodeState, bloodTypeState, expirationState, registrationState,
    productNameState;
    /**
     * Options for the product name spinner, taken from the last match. When this is null or empty
     * and no name code is set, getFieldRequirement hides the product name field.
     */
    private List<String> productNames;
    /**
     * Product info of the last match. lookupAndApply compares it with the next match to decide
     * whether the match-without-product dialog is shown again.
     */
    private String productInfo;
    private AlertDialog matchDialog, overrideDialog;
    /**
     * showingError is set by showMessage and cleared by clearError; while it is set, only the
     * field in error may be scanned. saved stops autoSave from submitting again after handleBack.
     * inputPending is set by onCancel so the next flush re-validates the focused text box. Only
     * inputPending has an explicit initializer; the other flags start false by Java default.
     */
    private boolean showingError, registrationWarned, saved, overridden, compound, inputPending = false;
    private BloodUnit config;
    private BloodState initialState;
    /**
     * Symbology of the current unit: ISBT, Codabar or Unknown until some value decides it. It
     * selects parse paths, blood type choices, registration visibility and the product code input
     * mode.
     */
    private BarcodeType2 codeType;
    /**
     * Fields whose value conflicts with a lookup result or with a locked value. showInvalidFields
     * lists them in the banner. Under locking, a non-empty set stops processScanResult from
     * applying further scans.
     */
    private final HashSet<FieldType> invalidFields = new HashSet<>();
    /**
     * Built in onCreateView with one entry for every FieldType. Many loops call fieldViews.get for
     * each FieldType.values(), so a new FieldType needs a view registered here as well.
     */
    private HashMap<FieldType, BpamField> fieldViews;
    /**
     * Time of the last recognized barcode, truncated to the minute. buildState hands it to the
     * host as the scan time.
     */
    private Date collectionDate;
    /**
     * activeField is the field the current error points at, or null. focusField is the field the
     * last entry or scan was aimed at; it falls back to the focused view when a scan carries no
     * field type.
     */
    private FieldType activeField, focusField;
    private View actionRow;
    private TextView statusText;
    private View statusContainer;
    private BloodAlertBannerView alertBanner;
    private BpamLayout layout;

    /**
     * Passes both objects as serializable arguments so they survive fragment recreation. Pass null
     * as initialState to start an empty form from config.
     */
    public static BloodDetailsFragment newInstance(BloodUnit config, BloodState initialState) {
        Bundle b = new Bundle();
        b.putSerializable(LST, config);
        b.putSerializable(LSTATE, initialState);
        BloodDetailsFragment f = new BloodDetailsFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        config = (BloodUnit)getArguments().getSerializable(LST);
        initialState = (BloodState)getArguments().getSerializable(LSTATE);
        parser = new BarcodeParser();
        parser.setOptions(config.getCodeLookup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment returns the view itself. Views are
        // looked up in it below.
        layout = (BpamLayout)inflater.inflate(LayoutIds.bloodDetails, container, false);

        layout.setListener(this);
        layout.setTheme(config.getSettings());

        // The field models must exist before the views below bind to them. restoreState also
        // restores codeType, which getBloodTypeData reads at binding time.
        if (initialState == null)
            initNewState();
        else
            restoreState(initialState);

        TextView header = (TextView)layout.findViewById(ViewIds.header);
        if (TextUtils.isEmpty(config.getHeaderText())) {
            header.setText(StringIds.defaultHeader);
        } else {
            header.setText(config.getHeaderText());
        }

        TextView instructions = (TextView)layout.findViewById(ViewIds.versionInfo);
        // The two format arguments are fixed strings shown in the version line.
        instructions.setText(getString(StringIds.versionInfo, "3-2020", "(01)00860475000314(10)BPAM32020"));

        // Each block below follows the same steps: find the container view, wrap it in its field
        // class, keep the wrapper as the view tag, bind it to its FieldModel with this fragment as
        // listener, and register it by FieldType.
        fieldViews = new HashMap<>();

        View unitField = layout.findViewById(ViewIds.unitNumberField);
        TextInputField unitView = new TextInputField(layout, unitField);
        unitField.setTag(unitView);
        unitView.bind(FieldType.UnitNumber, unitNumberState, this);
        fieldViews.put(FieldType.UnitNumber, unitView);

        View productField = layout.findViewById(ViewIds.productCodeField);
        TextInputField productView = new TextInputField(layout, productField);
        productField.setTag(productView);
        productView.bind(FieldType.ProductCode, productCodeState, this);
        fieldViews.put(FieldType.ProductCode, productView);

        View regField = layout.findViewById(ViewIds.registrationField);
        TextInputField regView = new TextInputField(layout, regField);
        regField.setTag(regView);
        regView.bind(FieldType.Registration, registrationState, this);
        fieldViews.put(FieldType.Registration, regView);

        View bloodField = layout.findViewById(ViewIds.bloodTypeField);
        BloodTypeField bloodView = new BloodTypeField(layout, bloodField);
        bloodField.setTag(bloodView);
        // Binding picks the ISBT blood type list when codeType is ISBT or Unknown, and the Codabar
        // list otherwise.
        bloodView.bindBloodType(bloodTypeState, getBloodTypeData(), this);
        fieldViews.put(FieldType.BloodType, bloodView);

        View nameField = layout.findViewById(ViewIds.productNameField);
        SpinnerField nameView = new SpinnerField(layout, nameField);
        nameField.setTag(nameView);
        nameView.bindOptions(productNameState, productNames, this);
        fieldViews.put(FieldType.ProductName, nameView);

        View expField = layout.findViewById(ViewIds.expirationField);
        DateTimeField expView = new DateTimeField(layout, expField);
        expField.setTag(expView);
        expView.bind(FieldType.Expiration, expirationState, this);
        fieldViews.put(FieldType.Expiration, expView);

        actionRow = layout.findViewById(ViewIds.actionRow);
        alertBanner = (BloodAlertBannerView)layout.findViewById(ViewIds.alertBanner);
        statusText = (TextView)layout.findViewById(ViewIds.statusText);
        statusContainer = layout.findViewById(ViewIds.statusContainer);

        // These calls read fieldViews and the views looked up just above, so they must come after
        // all field registrations.
        updateStatus();
        updateActionRow();

        updateProductCodeMode();
        return layout;
    }

    @Override
    public void onDone() {
        // Tells every field view to finish its pending input when the host reports done.
        for (BpamField field : fieldViews.values())
            field.refresh();
    }

    /**
     * Submits the current form with the flag set to true. It is skipped once handleBack has
     * already submitted and set saved.
     */
    private void autoSave() {
        if (canAutoSave() && !saved) {
            getScanHost().showRecord(buildState(), true);
        }
    }

    /**
     * Order matters here. An open dialog blocks saving outright. Pending typed input is then
     * flushed, which may raise an error banner. Only then is the expiration checked. The result is
     * that of applyExpiration, so an expired date under a blocking configuration prevents the
     * save. That check can also show banners and refresh the form as a side effect.
     */
    private boolean canAutoSave() {
        if (isDialogShowing())
            return false;

        flushPendingInput();

        if (showingError)
            return false;

        return applyExpiration(expirationState.getDate());
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        getScanHost().setSideNavigationEnabled(true);
        autoSave();
        dismissAllDialogs();
        getScanHost().dismissDialogs();
    }

    @Override
    public void onResume() {
        // Side navigation stays disabled while the details are in front. Scanning starts only in
        // Barcoding mode with no lookup override. An existing unit number triggers a fresh product
        // search when locking is off. Finally the expiration is checked, and notifyIdle resumes
        // scanning if no dialog is listed.
        super.onResume();
        getScanHost().onScanResumed();
        getScanHost().setSideNavigationEnabled(false);

        if (config.getBarcoding() == BarcodingMode.Barcoding) {
            if (TextUtils.isEmpty(config.getLookupOverride())) {
                getScanHost().loadAllResults();
            }

            if (!TextUtils.isEmpty(unitNumberState.getSelectedValue()) && !config.isLocked()) {
                requestProductSearch();
            }
        }

        checkExpiration();
        notifyIdle();
    }

    /**
     * Always returns true, so back is consumed here. saved is cleared first so a later autosave
     * can run again. With a dialog listed, only the first one is closed. With an error shown, a
     * Stay/Leave prompt appears, and Leave closes without saving. Otherwise the state is submitted
     * with the flag set to false, but only if the expiration passes.
     */
    public boolean handleBack() {
        saved = false;
        if (isDialogShowing()) {
            dismissDialog(dialogs.get(0));
            return true;
        }

        flushPendingInput();

        if (showingError) {
            AlertDialog.Builder warning = new AlertDialog.Builder(getActivity());
            warning.setTitle(StringIds.unresolvedErrorsTitle);
            warning.setMessage(StringIds.unresolvedErrorsMessage);
            warning.setPositiveButton(StringIds.stay, new DialogInterface.OnClickListener() {
                // Stay only closes the prompt; the dismiss listener removes it from the dialog
                // list.
                @Override public void onClick(DialogInterface dialog, int which) {
                }
            });
            warning.setNegativeButton(StringIds.leave, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // Leaving with unresolved errors clears the host's missing-barcode flag, so it
                    // does not hold the close back.
                    getScanHost().setBackEnabled(false);
                    getScanHost().onExitRequested();
                }
            });

            final AlertDialog alertDialog = warning.create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    dismissDialog(alertDialog);
                }
            });
            // The prompt can only be closed through its buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            recordAndShowDialog(alertDialog);
        } else if (applyExpiration(expirationState.getDate())) {
            getScanHost().showRecord(buildState(), false);
            saved = true;
        }
        return true;
    }

    @Override
    public void onCancel() {
        inputPending = true;
    }

    @Override
    public void onMessage(String message) {
        if (productNameState.getSelectedValue() == null && message == null)
            return;

        if (productNameState.getSelectedValue() != null && productNameState.getSelectedValue().equals(message))
            return;

        productNameState.setSelectedValue(message);
        productNameState.setValue(message);
        productNameState.setScanned(true);

        clearBloodType();

        clearExpiration();

        if (!lookupAndApply())
            showInvalidFields();
        else
            refreshState();
    }

    @Override
    public boolean matchesEntry(FieldType source, String value) {
        inputPending = false;
        boolean matched = false;
        focusField = source;
        // This local value shadows the field. It is forced to Unknown when no other field holds a
        // value, so a first entry may still set the code type.
        BarcodeType2 codeType = isUnambiguous(source) ? BarcodeType2.Unknown : this.codeType;
        // Example: the unit number was scanned, is not preset, and the user retypes the same text.
        // The entry is accepted without parsing, unless a registration warning or an error is
        // showing.
        if (!TextUtils.isEmpty(value) && !unitNumberState.isPreset() &&
            unitNumberState.isScanned() && value.equals(unitNumberState.getValue())) {
            matched = !registrationWarned && !showingError;
        } else {
            ParsedValue potential = parser.parseByType(focusField, value, null, null, config.isCheckCharacterRequired(),
                                                codeType, config.allowsMixedProductCodes());

            // An empty value skips this branch and goes to handleScan. processScanResult then
            // clears the focused field in its empty-barcode branch.
            if (!TextUtils.isEmpty(value) && !potential.isValid()) {
                if (potential.isCheckCharMismatch()) {
                    showFieldMessage(BannerSeverity.Important, StringIds.entryRejected, StringIds.entryRejectedHint,
                            source);
                } else if (potential.isMissingCheckChar()) {
                    showFieldMessage(BannerSeverity.Important, StringIds.entryIncomplete,
                            StringIds.entryIncompleteHint, source);
                } else {
                    showFieldError(source, value);
                }
                // Make sure interface values match the values of the field state
                getFieldState(source).setValue(value);
                getFieldState(source).setScanned(false);

                clearProductName();
            } else {
                // Typed entries are processed with enforce false and initial true. The enforce
                // checks apply only to scanned barcodes, and applyParsedResult gets false, so the
                // value is stored as not scanned.
                matched = handleScan(value, potential, false, true);

                if (matched) {
                    // make sure the interface values match the values of the field value if the field value is different
                    if (!getFieldState(source).getValue().equals(value)) {
                        getFieldState(source).setScanned(false);
                        fieldViews.get(source).refresh();
                    }
                }
            }
        }

        // Enable the blood type and expiration fields only when the entry was accepted
        fieldViews.get(FieldType.BloodType).setEnabledState(matched);
        fieldViews.get(FieldType.Expiration).setEnabledState(matched);

        return matched;
    }

    @Override
    public void onEntrySelected(FieldType source) {
        focusField = source;

        // Unfocus all other views
        for (BpamField v : fieldViews.values()) {
            if (v.getFieldType() != source)
                v.setFocused(false);
        }

        // These three fields are filled by pickers, not by typing, so the soft keyboard is hidden
        // and focus moves to the root view.
        if ((source == FieldType.BloodType) || (source == FieldType.Expiration) || (source == FieldType.ProductName)) {
            hideKeyboard();
            // Move the focus away from the input fields
            if (getView() != null)
                getView().requestFocus();
        }
    }

    @Override
    public void onRetry() {
        for (BpamField v : fieldViews.values())
            v.refresh();
    }

    @Override
    public void onClear() {
        for (BpamField v : fieldViews.values())
            v.clearValue();
    }

    @Override
    public boolean isDateValid(Date date, boolean automatic) {
        ParsedValue result = BarcodeParser.expirationResult(date, codeType != BarcodeType2.Codabar, expirationState.includesTime());
        if (result.getType() == BarcodeType.Unknown)
            throw new IllegalStateException("Invalid date was selected from picker");

        // The DateTime type is used as IsbtExpirationDate if the state holds no time
        if (result.getType() == BarcodeType.IsbtExpirationDateTime && !expirationState.includesTime())
            result.setType(BarcodeType.IsbtExpirationDate);

        if (isDateChanged(date))
            applyParsedResult(result, automatic);

        // With an enabled expiration in EnabledLock state, every field view is cleared, not just
        // the expiration.
        if (expirationState.isEditable() && (expirationState.getLockState() == LockState.EnabledLock))
            onClear();

        // The overridden flag is passed in, so an expiry that was already overridden counts as
        // allowed here and in the return value.
        boolean afterAllowedDate = ScanUtils.isAfterAllowed(config.getInstantAdministered(), date,
                config.getExpirationTolerance(), config.isLocked(), overridden);
        // valid is captured now, because the non-blocking branch below recomputes afterAllowedDate
        // without the override.
        boolean valid = !afterAllowedDate;
        String expStr = getString(StringIds.productExpiredFormat,
                ScanUtils.formatDate(config.getInstantAdministered(), true));

        // Blocking mode: an expired date puts a critical banner on the expiration field and logs
        // the expiry with no override. The layout is locked to the expiration field and blood type
        // is disabled, unless the date came from a lookup.
        if (config.isExpirationBlocking()) {
            if (afterAllowedDate) {
                showMessage(BannerSeverity.Critical, expStr,
                        expirationState.isScanned() ? StringIds.correctFieldsStatus : StringIds.chooseAnotherExpiration,
                        FieldType.Expiration);
                // This call only logs the event and resets overridden; it opens no dialog.
                showExpiredDialog("", OverrideAction.None);
            } else {
                clearError();
            }

            if (!expirationState.isFromLookup()) {
                layout.setLockedToExpiration(afterAllowedDate);
                fieldViews.get(FieldType.BloodType).setEnabledState(!afterAllowedDate);
            }
        } else {
            // Non-blocking mode: an expired date opens the override dialog instead of a banner.
            // The check is then repeated without the override, so the field still looks expired
            // after an override.
            if (afterAllowedDate)
                showOverrideDialog();

            afterAllowedDate = ScanUtils.isAfterAllowed(config.getInstantAdministered(), date,
                    config.getExpirationTolerance(), config.isLocked(), false);
        }

        // Set the valid/invalid state of the expiration field
        ((DateTimeField)fieldViews.get(FieldType.Expiration)).applyStatus(!afterAllowedDate,
                config.isExpirationBlocking(), expStr);

        // Skipped when the date is blocked and expired, so refreshState does not replace the
        // expiry banner's status.
        if (valid || !config.isExpirationBlocking())
            refreshState();

        return valid;
    }

    @Override
    public void showDialog(Dialog dialog) {
        dialogs.add(dialog);
        getScanHost().dismissDialogs();
    }

    @Override
    public void hideDialog(Dialog dialog) {
        dialogs.remove(dialog);
        notifyIdle();
    }

    @Override
    public void onFailure(BloodType type) {
        if (type == null) {
            // Remove a blood type that has been applied previously
            if (bloodTypeState.getBloodType() != null) {
                bloodTypeState.clear();
                bloodTypeState.setModified(true);
                refreshState();
            }
        } else {
            applyParsedResult(parser.parseByType(FieldType.BloodType, "", null, type,
                    config.isCheckCharacterRequired(), codeType, config.allowsMixedProductCodes()), false);
            refreshState();
        }
    }

    /**
     * Shows a reason dialog. With options, OK stays disabled until a non-null item is chosen. OK
     * then logs ProductNotScanned with the chosen value as an override and passes the reason to
     * the host. Cancel logs the same event as cancelled. With no options, only a notice and an OK
     * button are shown. The dialog cannot be cancelled by touch or back, so it closes only through
     * its buttons. The local layout shadows the field of the same name.
     */
    public void showBloodTypePicker(BloodTypeItem preselect, ArrayList<BloodTypeItem> extraOptions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(LayoutIds.reasonDialog, null);
        builder.setView(layout);

        final AlertDialog picker = builder.create();
        picker.setCanceledOnTouchOutside(false);
        picker.setCancelable(false);

        Button buttonCancel = (Button)layout.findViewById(ViewIds.cancelButton);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                reportResult(ScanEvent.ProductNotScanned, "", "", OverrideAction.Cancelled);
                dismissDialog(picker);
            }
        });

        final Button buttonOK = (Button)layout.findViewById(ViewIds.confirmButton);
        final BlankableSpinner list = (BlankableSpinner)layout.findViewById(ViewIds.reasonSpinner);

        if (extraOptions != null && !extraOptions.isEmpty()) {
            buttonOK.setEnabled(false);
            list.setAdapter(new LookupItemAdapter(getActivity(), extraOptions));
            list.setSelection(preselect);
            list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    buttonOK.setEnabled(list.getItemAtPosition(position) != null);
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {}
            });
            buttonOK.setText(StringIds.override);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The cast relies on the adapter holding BloodTypeItem objects. OK is only
                    // enabled once the selection is non-null.
                    String value = ((BloodTypeItem)list.getSelectedItem()).getValue();
                    reportResult(ScanEvent.ProductNotScanned, value, "", OverrideAction.Override);
                    getScanHost().showScanError(value);
                    dismissDialog(picker);
                }
            });
        }
        // No items to show so just present a dismissible message
        else {
            buttonOK.setText(StringIds.ok);
            layout.findViewById(ViewIds.emptyNotice).setVisibility(View.VISIBLE);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dismissDialog(picker);
                }
            });

            list.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }

        recordAndShowDialog(picker);
    }

    /**
     * Processes a new barcode.
     *
     * @param barcode the barcode that was scanned
     */
    @Override
    public void barcodeReceived(String barcode) {
        // Scans are ignored while any listed dialog is showing, so a scan cannot act behind a
        // prompt.
        if (isDialogShowing())
            return;

        // Typed input still pending is applied first, so the scan is judged against up-to-date
        // field values.
        flushPendingInput();

        ParsedValue result = parser.parse(barcode, config.isCheckCharacterRequired());

        boolean success = true;
        // Only recognized barcodes are refused when barcoding is disabled and set the collection
        // time. An Unknown result goes on and is rejected later in processScanResult.
        if (result.getType() != BarcodeType.Unknown) {
            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                showAlert(StringIds.barcodingDisabled);
                return;
            }

            Date date = new Date();
            // The time is cut to whole minutes before it is stored as the scan time.
            ScanUtils.truncateToMinute(date);
            collectionDate = date;
        }

        // The scan goes to the field whose view has focus. This needs a fieldViews entry for every
        // FieldType.
        for (FieldType fieldType : FieldType.values()) {
            if (fieldViews.get(fieldType).isFocused()) {
                focusField = fieldType;
                break;
            }
        }

        // Compound labels carry several fields at once. While an error is showing, one is accepted
        // only if one of its parts belongs to the field in error. Example: with an error on
        // ProductCode, a compound holding a DIN and a product code is accepted.
        if (result.getType() == BarcodeType.IsbtCompoundMessage) {
            boolean rightCompound = !showingError;
            if (showingError) {
                for (ParsedValue v : result.getChildren()) {
                    rightCompound = (activeField != null && activeField.equals(v.getType().getFieldType()));
                    if (rightCompound)
                        break;
                }
            }

            // When the form holds a non-preset value and every filled view came from a lookup, a
            // compound label starts over. With mixed product codes allowed and only a product code
            // filled, that code is kept and the form switches to ISBT. Otherwise every filled,
            // non-preset field is cleared.
            if (hasFilledUnconfirmedField() && allFieldsValid() && rightCompound) {
                if (config.allowsMixedProductCodes() && isProductCodeOnlyFilled()) {
                    this.codeType = BarcodeType2.ISBT;
                    ((BloodTypeField)fieldViews.get(FieldType.BloodType))
                        .onIsbtToggled(true);
                } else
                    for (FieldType fieldType : FieldType.values()) {
                        FieldModel state = getFieldState(fieldType);
                        if (state.isPopulated() && !state.isPreset()) {
                            state.clear();
                            fieldViews.get(fieldType).unlock();
                        }
                    }
            }

            // The unit number is processed first. When the label also carries a product code, it
            // is marked automatic so processScanResult resets the old product code and name. Each
            // later part is processed only if all earlier parts succeeded.
            if (result.hasPart(BarcodeType.IsbtDIN)) {
                boolean automatic = result.hasPart(BarcodeType.IsbtProductCode);
                success = processScanResult(barcode, result.getPart(BarcodeType.IsbtDIN), true, false, automatic);
            }

            if (success && result.hasPart(BarcodeType.IsbtProductCode))
                success = handleScan(barcode, result.getPart(BarcodeType.IsbtProductCode), true, false);
            if (success && result.hasPart(BarcodeType.IsbtBloodGroup))
                success = handleScan(barcode, result.getPart(BarcodeType.IsbtBloodGroup), true, false);

            // A date-only expiration part takes priority; the date-time part is used only when no
            // date-only part is present.
            if (success && result.hasPart(BarcodeType.IsbtExpirationDate))
                success = handleScan(barcode, result.getPart(BarcodeType.IsbtExpirationDate), true, false);
            else if (success && result.hasPart(BarcodeType.IsbtExpirationDateTime))
                success = handleScan(barcode, result.getPart(BarcodeType.IsbtExpirationDateTime), true, false);
        } else {
            // A single barcode goes through every check, including the code-type mismatch check.
            success = handleScan(barcode, result, true, true);
        }

        // Shows any conflicts collected while processing, even when the scan failed.
        showInvalidFields();

        // Scan the unit number again to apply the registration scan
        if (result.getType() != null && result.getType().getFieldType() == FieldType.Registration
                && success && !TextUtils.isEmpty(unitNumberState.getSelectedValue())
                && !invalidFields.contains(FieldType.Registration)) {
            // This runs only when a unit number is present and the registration is not marked as
            // conflicting.
            resubmitUnitNumber();
        }

        hideKeyboard();
    }

    private boolean handleScan(String barcode, ParsedValue value, boolean enforce, boolean initial) {
        // Shorthand for scans and entries that are not part of a compound label with a product
        // code.
        return processScanResult(barcode, value, enforce, initial, false);
    }

    /**
     * Handles a new barcode.
     *
     * @param barcode     the barcode that was scanned
     * @param result      the parsed result from the given barcode scan
     * @param enforce     true if the scan is checked against the error state and the current code type
     * @param initialScan true if a code type mismatch is checked
     * @param automatic   true if the scan is part of a compound message that also holds a product code
     */
    private boolean processScanResult(String barcode, ParsedValue result,
                                        boolean enforce, boolean initialScan, boolean automatic) {
        // Returns false when the scan is refused or its lookup fails, and true when it is accepted
        // or only recorded as a conflict. The enforce checks run only for a non-empty barcode with
        // enforce set. Next comes change detection, then the lock and conflict gates, then
        // applying the value, the lookup and follow-up steps.
        boolean registrationHandled = false;

        if (!TextUtils.isEmpty(barcode) && enforce) {
            // Don't accept a code of an unknown code type
            if (result.getBarcodeType() == BarcodeType2.Unknown) {
                showInvalidScan();
                return false;
            }
            // While an error is shown, only the field in error may be scanned
            if (showingError) {
                // Exceptions to the error lock: a Codabar registration scan right after the
                // registration warning, and parts of a compound label with a product code.
                if (activeField != null && !activeField.equals(result.getType().getFieldType()) &&
                    !(registrationWarned && result.getType() == BarcodeType.CodabarRegistrationNumber)
                    && !automatic) {
                    showUnavailableNotice();
                    return false;
                }
            }
            // Block collection date scans from overwriting the expiration date
            if (result.getType() == BarcodeType.IsbtCollectionDate
                    || result.getType() == BarcodeType.IsbtCollectionDateTime
                    || result.getType() == BarcodeType.CodabarCollectionDate) {
                showCollectionDateError();
                return false;
            }
            // Detect a code type mismatch
            if (initialScan) {
                // A mismatch needs a known code type that differs from the scan's. A Codabar
                // product code under ISBT is allowed when mixed codes are on, and the check is
                // skipped when no other field holds a value. Example: codeType ISBT, unit number
                // filled, a Codabar blood group is scanned, so this is a mismatch.
                if (codeType != BarcodeType2.Unknown && codeType != result.getBarcodeType()
                    && !(config.allowsMixedProductCodes() && codeType == BarcodeType2.ISBT
                        && result.getType() == BarcodeType.CodabarProductCode)
                    && !isUnambiguous(result.getType().getFieldType())) {
                    FieldModel currentValue = getFieldState(result.getType().getFieldType());

                    // Under locking, a Codabar registration scanned onto an ISBT unit marks the
                    // registration as conflicting and counts as handled. The exception is a
                    // hidden, empty unit number.
                    if (config.isLocked() && codeType == BarcodeType2.ISBT
                        && result.getType() == BarcodeType.CodabarRegistrationNumber
                        && !canUseScanField(BarcodeType.CodabarWBN)) {
                        // Register the registration number field as having an error
                        invalidFields.add(FieldType.Registration);
                        return true;
                    }

                    // A mismatch is refused unless the target field is filled and locked. That
                    // case falls through to the lock check below, which records the conflict.
                    if (!currentValue.isPopulated() || !isFieldLocked(result.getType())) {
                        showInvalidScan();
                        return false;
                    }
                }
            }

            // The scanned field is hidden and empty: tell the user that it is not used
            if (canUseScanField(result.getType())) {
                if (result.getType().getFieldType() != null)
                switch (result.getType().getFieldType()) {
                    case UnitNumber:
                        showAlert(StringIds.unitNumberNotUsed);
                        break;
                    case Registration:
                        showAlert(StringIds.registrationNotUsed);
                        break;
                    case ProductCode:
                        showAlert(StringIds.productCodeNotUsed);
                        break;
                    case BloodType:
                        showAlert(StringIds.bloodTypeNotUsed);
                        break;
                    case Expiration:
                        showAlert(StringIds.expirationNotUsed);
                        break;
                    default:
                        break;
                }
                return true;
            }
        }

        // Check whether the scanned value differs from the current value of the field
        boolean changed;
        // The target field is the scan's field type, or the focused field when the scan has none.
        // An identical value is not applied again. Under enforce, for a field that is not locked,
        // it is confirmed: marked locked under locking, otherwise marked as scanned. Example:
        // scanning a unit number equal to the typed one changes it from manual to scanned without
        // a new lookup.
        if (result.getType() != null || focusField != null) {
            FieldType type;
            if (result.getType() != null && result.getType().getFieldType() != null) {
                type = result.getType().getFieldType();
            } else {
                type = focusField;
            }

            if (type != null && !isFieldDifferent(type, result)) {
                if (enforce && !isFieldLocked(result.getType())) {
                    if (config.isLocked()) {
                        getFieldState(type).markLocked();
                    }
                    else {
                        getFieldState(type).setScanned(true);
                    }
                }
                changed = false;
            } else {
                changed = true;
            }

            // A compound label with a product code resets the old product code and product name,
            // when there are no conflicts or the value differs. The change is then forced so the
            // lookup reruns.
            if (automatic && (invalidFields.isEmpty() || isFieldDifferent(type, result))) {
                resetField(FieldType.ProductCode);
                clearProductName();
                changed = true;
            }
        } else {
            changed = true;
        }

        // An empty barcode comes from a cleared typed entry. The focused field is emptied, and an
        // empty product name view is reset.
        if (TextUtils.isEmpty(barcode)) {
            getFieldState(focusField).clear();
            BpamField blankField = fieldViews.get(FieldType.ProductName);
            if (changed && !blankField.getFieldModel().isPopulated())
                blankField.unlock();
        }

        // Nothing changed, so no lookup runs. If the error still points at this same field, false
        // keeps the caller treating the entry as rejected.
        if (!changed) {
            if (!showingError) {
                focusFirstEmptyField();
            }
            if (showingError && focusField == activeField && activeField != null) {
                return false;
            }
            return true;
        }

        // A locked field that already holds a value is reported to the user
        if (result.getType() != BarcodeType.Unknown && isFieldLocked(result.getType())
                && result.getType().getFieldType() != null) {
            if (hasFieldValue(result.getType().getFieldType())) {
                invalidFields.add(result.getType().getFieldType());
            }
            return true;
        }

        // Under locking, any recorded conflict stops later values from being applied until the
        // conflict is resolved.
        if (config.isLocked() && !invalidFields.isEmpty()) {
             return true;
        }

        // Apply the values from the barcode to the fields before validating the barcode value against the server
        applyParsedResult(result, enforce);
        // The new value supersedes any earlier error, so the banner is hidden and the error flags
        // reset before the lookup runs.
        clearError();

        // No lookup for an expiration date or a blood type, nor for a unit number without barcoding and
        // manual lookup
        boolean success;
        // An expiration goes through the expiry checks instead of a lookup. A blood type needs no
        // lookup, and neither does a unit number when barcoding is off and manual lookup is
        // disabled. Every other field runs the product lookup.
        if (result.getType() != null && result.getType().getFieldType() == FieldType.Expiration) {
            success = applyExpiration(result.getDate());
        } else if ((result.getType() != null && (result.getType().getFieldType() == FieldType.Expiration
                || result.getType().getFieldType() == FieldType.BloodType))
            || ((config.getBarcoding() != BarcodingMode.Barcoding) && !config.isManualLookupEnabled()
                && result.getType().getFieldType() == FieldType.UnitNumber)) {
            success = true;
        } else {
            success = lookupAndApply();
        }

        // A Codabar registration warning counts as handling the scan. It stops the product search
        // and the focus change below.
        if (success && handleCodabarRegistration(barcode, result))
            registrationHandled = true;

        // The keyboard opens after a failure, or always when barcoding is off and manual lookup is
        // disabled, so the user can type. A product search is requested when a unit number exists
        // and either the unit number itself was entered or it differs, ignoring spaces, from the
        // matcher's last one.
        if (!success || ((config.getBarcoding() != BarcodingMode.Barcoding) && !config.isManualLookupEnabled())) {
            showKeyboard();

            if (!TextUtils.isEmpty(unitNumberState.getSelectedValue())
                && result.getType() != null && (result.getType().getFieldType() == FieldType.UnitNumber
                    || !ScanUtils.equalsIgnoringSpaces(unitNumberState.getSelectedValue(), getMatcher().getUnitFilter()))
                && !registrationHandled) {
                requestProductSearch();
            }
        }

        // On success, the focused field's error is cleared. An empty entry only updates the status
        // and action row; otherwise the whole form is refreshed.
        if (success && !showingError) {
            if (focusField != null)
            fieldViews.get(focusField).clearError();

            if (TextUtils.isEmpty(barcode)) {
                updateStatus();
                updateActionRow();
            } else {
                refreshState();
            }
        } else {
            // On failure, focus goes to the field in error, or else to the unit number.
            if (!registrationHandled && activeField != null)
                fieldViews.get(activeField).setFocused(true);
            else
                fieldViews.get(FieldType.UnitNumber).setFocused(true);
        }

        return success;
    }

    private boolean canUseScanField(BarcodeType scannedType) {
        // True when the scanned field is empty and hidden by config. For the product code, its own
        // state must also still be Hidden, because lookupAndApply can raise it to Required.
        // Registration uses the unit number's config visibility.
        FieldType type = scannedType.getFieldType();
        return isFieldEmpty(type) && isFieldHidden(type) && 
            (type != FieldType.ProductCode || productCodeState.getVisibility() == FieldVisibility.Hidden);
    }

    /**
     * The status prompt is left alone while an error shows, so the banner's status text stays.
     * Focus moves to the first empty field only when no field is in error. showInvalidFields runs
     * last, and its banner sets showingError again whenever conflicts exist.
     */
    private void refreshState() {
        if (!showingError) {
            updateStatus();
        }

        if (activeField == null) {
            focusFirstEmptyField();
        }
        updateActionRow();
        updateHostSave();
        showInvalidFields();
    }

    /**
     * True when every non-empty field view holds a value from a lookup, or when every view is
     * empty. One scanned or typed value makes it false.
     */
    private boolean allFieldsValid() {
        for (FieldType type : FieldType.values()) {
            if (fieldViews.get(type).getFieldModel().isPopulated() && !getFieldState(type).isFromLookup())
                return false;
        }

        return true;
    }

    /**
     * True only when the product code is the single filled, non-preset field. Example: a preset
     * unit number plus a scanned product code gives true.
     */
    private boolean isProductCodeOnlyFilled() {
        for (FieldType type : FieldType.values()) {
            FieldModel state = getFieldState(type);
            boolean filled = state.isPopulated() && !state.isPreset();
            if (type == FieldType.ProductCode && !filled) {
                return false;
            }
            if (type != FieldType.ProductCode && filled) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes a parsed value into the matching FieldModel: changed, ISBT flag, code, text or date,
     * and scanned set to the automatic flag. The matching view is then redrawn. Each case also
     * proposes a new code type. Collection dates only show a toast and return before any follow-up
     * step. Callers pass enforce here for scans, and false for lookups and picker values.
     */
    private void applyParsedResult(ParsedValue result, boolean automatic) {
        BarcodeType2 newCodeType = this.codeType;
        switch (result.getType()) {
            case IsbtCollectionDateTime:
            case IsbtCollectionDate:
                showToast(StringIds.collectionDateScanned);
                return;
            case IsbtBloodGroup:
                bloodTypeState.setIsbt(true);
                bloodTypeState.setModified(true);
                bloodTypeState.setSelectedValue(result.getValue());
                bloodTypeState.setBloodType(result.getBloodType());
                bloodTypeState.setScanned(automatic);
                // Example: a scanned ISBT blood group proposes ISBT, while one from a lookup keeps
                // the current type.
                newCodeType = automatic ? BarcodeType2.ISBT : newCodeType;
                fieldViews.get(FieldType.BloodType).refresh();
                break;
            case IsbtProductCode:
                productCodeState.setModified(true);
                productCodeState.setIsbt(true);
                productCodeState.setSelectedValue(result.getValue());
                productCodeState.setValue(result.getDisplayValue());
                productCodeState.setScanned(automatic);
                if (!TextUtils.isEmpty(result.getValue())) {
                    productCodeState.setIsbt(true);
                    newCodeType = BarcodeType2.ISBT;
                }

                fieldViews.get(FieldType.ProductCode).refresh();
                break;
            case IsbtExpirationDate:
            case IsbtExpirationDateTime:
                // Only the date-time variant sets hasTime, so a date-only scan clears a time flag
                // left over from before.
                expirationState.setIncludesTime(result.getType() == BarcodeType.IsbtExpirationDateTime);
                expirationState.setModified(true);
                expirationState.setIsbt(true);
                expirationState.setSelectedValue(result.getValue());
                expirationState.setDate(result.getDate());
                expirationState.setScanned(automatic);
                newCodeType = automatic ? BarcodeType2.ISBT : newCodeType;
                fieldViews.get(FieldType.Expiration).refresh();
                break;
            case IsbtDIN:
                unitNumberState.setModified(true);
                unitNumberState.setIsbt(true);
                unitNumberState.setRescanAllowed(false);
                unitNumberState.setSelectedValue(result.getValue());
                unitNumberState.setValue(result.getDisplayValue());
                unitNumberState.setScanned(automatic);
                unitNumberState.setValid(!result.isMissingCheckChar() && !result.isCheckCharMismatch());
                if (!TextUtils.isEmpty(result.getValue())) {
                    newCodeType = BarcodeType2.ISBT;
                }

                fieldViews.get(FieldType.UnitNumber)
                    .refresh();
                break;
            case CodabarBloodGroup:
                bloodTypeState.setModified(true);
                bloodTypeState.setIsbt(false);
                bloodTypeState.setSelectedValue(result.getValue());
                bloodTypeState.setBloodType(result.getBloodType());
                bloodTypeState.setScanned(automatic);
                newCodeType = automatic ? BarcodeType2.Codabar : newCodeType;

                // A manual Codabar blood group on an otherwise empty form proposes Unknown, so
                // this value alone does not fix the code type.
                if (!automatic && isUnambiguous(FieldType.BloodType))
                    newCodeType = BarcodeType2.Unknown;

                fieldViews.get(FieldType.BloodType).refresh();
                break;
            case CodabarExpirationDate:
                expirationState.setIncludesTime(false);
                expirationState.setModified(true);
                expirationState.setIsbt(false);
                expirationState.setSelectedValue(result.getValue());
                expirationState.setDate(result.getDate());
                expirationState.setScanned(automatic);
                newCodeType = automatic ? BarcodeType2.Codabar : newCodeType;

                if (!automatic && isUnambiguous(FieldType.Expiration)) {
                    newCodeType = BarcodeType2.Unknown;
                }

                fieldViews.get(FieldType.Expiration).refresh();
                break;
            case CodabarProductCode:
                productCodeState.setModified(true);
                productCodeState.setIsbt(false);
                productCodeState.setSelectedValue(result.getValue());
                productCodeState.setValue(result.getDisplayValue());
                productCodeState.setScanned(automatic);
                // With mixed product codes allowed, a Codabar product code never switches the
                // type, so an ISBT unit number may carry a Codabar product code.
                newCodeType = (!TextUtils.isEmpty(result.getValue()) && !config.allowsMixedProductCodes()) ?
                    BarcodeType2.Codabar : newCodeType;

                fieldViews.get(FieldType.ProductCode).refresh();
                break;
            case CodabarRegistrationNumber:
                registrationState.setModified(true);
                registrationState.setIsbt(false);
                registrationState.setSelectedValue(result.getValue());
                registrationState.setValue(result.getDisplayValue());
                registrationState.setScanned(automatic);
                newCodeType = !TextUtils.isEmpty(result.getValue()) ? BarcodeType2.Codabar : newCodeType;

                fieldViews.get(FieldType.Registration)
                    .refresh();
                break;
            case CodabarWBN:
                unitNumberState.setModified(true);
                unitNumberState.setIsbt(false);
                unitNumberState.setSelectedValue(result.getValue());
                unitNumberState.setValue(result.getDisplayValue());
                unitNumberState.setScanned(automatic);
                unitNumberState.setRescanAllowed(result.isMissingCheckChar());
                newCodeType = !TextUtils.isEmpty(result.getValue()) ? BarcodeType2.Codabar : newCodeType;

                fieldViews.get(FieldType.UnitNumber)
                    .refresh();
                break;
            case CodabarCollectionDate:
                showToast(StringIds.collectionDateScanned);
                return;
            default:
                break;
        }

        // Without a unit number, the product name and everything taken from the last lookup are
        // dropped. clearProductName does nothing under locking.
        if (TextUtils.isEmpty(unitNumberState.getSelectedValue()))
            clearProductName();

        // The type switches only when some field holds a value, the result carried a code or date,
        // and the proposal differs. Example: a Codabar WBN scanned on an empty form sets a unit
        // number code with non-empty text, so the type moves from Unknown to Codabar and the blood
        // type view switches to Codabar choices.
        if ((!TextUtils.isEmpty(unitNumberState.getSelectedValue()) ||
                !TextUtils.isEmpty(productCodeState.getSelectedValue()) ||
                !TextUtils.isEmpty(bloodTypeState.getSelectedValue()) ||
                expirationState.getDate() != null ||
                !TextUtils.isEmpty(registrationState.getSelectedValue())) &&
            (!TextUtils.isEmpty(result.getValue()) || result.getDate() != null) &&
            codeType != newCodeType) {
            ((BloodTypeField)fieldViews.get(FieldType.BloodType))
                .onIsbtToggled(newCodeType == BarcodeType2.ISBT);
            codeType = newCodeType;
        }

        // Product code mode and the visibility of registration and unit number depend on codeType
        // and the codes just stored, so they are recomputed after every apply.
        updateProductCodeMode();

        fieldViews.get(FieldType.Registration)
            .setRequirement(getFieldRequirement(FieldType.Registration));
        fieldViews.get(FieldType.UnitNumber)
            .setRequirement(getFieldRequirement(FieldType.UnitNumber));
    }

    /**
     * Called after initNewState fills the fields from config. Priority is unit number (Codabar
     * tried first), then product code (unless mixed codes are allowed), then blood type, then
     * registration. Example: only a registration is set, so the type is Codabar. Nothing set
     * leaves it Unknown.
     */
    private void detectCodeType() {
        // Determine the code type from the current field values
        codeType = BarcodeType2.Unknown;
        if (!TextUtils.isEmpty(unitNumberState.getSelectedValue())) {
            if (parser.parseWbn(unitNumberState.getSelectedValue(), false).isValid()) {
                codeType = BarcodeType2.Codabar;
            } else if (BarcodeParser.parseDin(unitNumberState.getSelectedValue(), false, false).isValid()) {
                codeType = BarcodeType2.ISBT;
            }
        } else if (!TextUtils.isEmpty(productCodeState.getSelectedValue()) && !config.allowsMixedProductCodes()) {
            if (BarcodeParser.parseIsbtProductCode(productCodeState.getSelectedValue()).isValid()) {
                codeType = BarcodeType2.ISBT;
            } else if (BarcodeParser.parseProductCode(productCodeState.getSelectedValue(), false).isValid()) {
                codeType = BarcodeType2.Codabar;
            }
        } else if (!TextUtils.isEmpty(bloodTypeState.getSelectedValue())) {
            if (BloodType.isISBTBloodType(bloodTypeState.getBloodType())) {
                codeType = BarcodeType2.ISBT;
            } else {
                codeType = BarcodeType2.Codabar;
            }
        } else if (!TextUtils.isEmpty(registrationState.getSelectedValue())) {
            codeType = BarcodeType2.Codabar;
        }
    }

    /**
     * -1 asks showStatus to compute the prompt for the first missing field.
     */
    private void updateStatus() {
        showStatus(-1);
    }

    /**
     * -1 computes the next-step prompt, 0 hides the status text, and any other value is shown as a
     * string resource.
     */
    private void showStatus(int message) {
        statusContainer.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        if (message == -1) {
            // The cases fall through, so every later field is checked as well
            for (FieldType type : FieldType.getFieldsInOrder()) {
                switch (type) {
                    case UnitNumber:
                        if (config.getUnitNumberVisibility() != FieldVisibility.Hidden
                            && TextUtils.isEmpty(unitNumberState.getSelectedValue())) {
                            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                                statusText.setText(StringIds.enterUnitNumber);
                            } else {
                                statusText.setText(StringIds.scanUnitNumber);
                            }
                            return;
                        }
                    case Registration:
                        if (codeType == BarcodeType2.Codabar && TextUtils.isEmpty(registrationState.getSelectedValue())) {
                            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                                statusText.setText(StringIds.enterRegistration);
                            } else {
                                statusText.setText(StringIds.scanRegistration);
                            }
                            return;
                        }
                    case ProductCode:
                        if (config.getProductCodeVisibility() != FieldVisibility.Hidden
                            && TextUtils.isEmpty(productCodeState.getSelectedValue())) {
                            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                                statusText.setText(StringIds.enterProductCode);
                            } else {
                                statusText.setText(StringIds.scanProductCode);
                            }
                            return;
                        }
                    case ProductName:
                        if (productNames != null && !productNames.isEmpty()
                            && TextUtils.isEmpty(productNameState.getSelectedValue())) {
                            statusText.setText(StringIds.selectProductName);
                            return;
                        }
                    case BloodType:
                        if (config.getBloodTypeVisibility() != FieldVisibility.Hidden
                            && (bloodTypeState.getBloodType() == null
                                || bloodTypeState.getBloodType() == BloodType.Unknown)) {
                            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                                statusText.setText(StringIds.enterBloodType);
                            } else {
                                statusText.setText(StringIds.scanBloodType);
                            }
                            return;
                        }
                    case Expiration:
                        if (config.getExpirationVisibility() != FieldVisibility.Hidden
                            && expirationState.getDate() == null) {
                            if (config.getBarcoding() == BarcodingMode.NoBarcoding) {
                                statusText.setText(StringIds.enterExpiration);
                            } else {
                                statusText.setText(StringIds.scanExpiration);
                            }
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Once every field is filled, the complete message is shown only when no info button
            // or manual mode needs the space; otherwise the status line is hidden.
            if (!needsStatusMessage()) {
                statusText.setText(StringIds.detailsComplete);
                statusContainer.setVisibility(View.VISIBLE);
            } else {
                statusText.setText("");
                statusText.setVisibility(View.GONE);
            }
            // The keyboard is hidden once no field is missing.
            hideKeyboard();
        } else if (message == 0) {
            statusText.setText("");
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setText(message);
        }
    }

    private boolean needsStatusMessage() {
        // True when an info button or a visible product-name info button is shown, or when
        // barcoding is not fully on.
        boolean buttons = ((productNameState.getVisibility() != FieldVisibility.Hidden))
                && config.showsProductNameInfo();
        return config.showsInfoButton() || buttons || config.getBarcoding() != BarcodingMode.Barcoding;
    }

    private void updateProductCodeMode() {
        ((TextInputField)fieldViews.get(FieldType.ProductCode))
            .setNumericInput(codeType == BarcodeType2.Codabar);
    }

    /**
     * Clears the model, the field's error and warning, and redraws the field, so no stale marker
     * is left.
     */
    private void resetField(FieldType field) {
        getFieldState(field).clear();
        fieldViews.get(field).clearError();
        fieldViews.get(field).clearPendingError();
        fieldViews.get(field).refresh();
    }

    /**
     * Does nothing under locking. Otherwise it drops everything the last lookup produced: compound
     * flag, product info, name options, conflicts, and the blood type and expiration taken from
     * the lookup.
     */
    private void clearProductName() {
        if (config.isLocked())
            return;
        compound = false;
        productInfo = null;
        productNames = null;
        resetField(FieldType.ProductName);
        ((SpinnerField)fieldViews.get(FieldType.ProductName))
            .updateOptions(null);
        clearInvalidFields();
        clearBloodType();
        clearExpiration();
    }

    private void clearBloodType() {
        // Only a lookup-derived blood type is removed; a scanned or typed one stays.
        if (bloodTypeState.isFromLookup()) {
            bloodTypeState.setFromLookup(false);
            resetField(FieldType.BloodType);
        }
    }

    private void clearExpiration() {
        // Only a lookup-derived expiration is removed, together with its highlight.
        if (expirationState.isFromLookup()) {
            expirationState.setFromLookup(false);
            resetField(FieldType.Expiration);
            fieldViews.get(FieldType.Expiration).clearError();
        }
    }

    private void clearInvalidFields() {
        // Removes the warning from each conflicting field before emptying the set.
        for (FieldType field : invalidFields)
            fieldViews.get(field).clearPendingError();
        invalidFields.clear();
    }

    /**
     * True when any field marked Required is not filled. buildState uses this for the complete
     * flag.
     */
    private boolean hasMissingRequiredField() {
        for (FieldType type : FieldType.values()) {
            FieldModel state = getFieldState(type);
            if (state.getVisibility() == FieldVisibility.Required && !state.isPopulated())
                    return true;
        }
        return false;
    }

    /**
     * Snapshot of the form for the matcher. Text is set only when a code exists. Each manual flag
     * means a code is present but was not scanned. Registration is included only for Codabar,
     * formatted by the parser. For other types it is nulled and left out of the manual flag.
     * Product code visibility comes from config, while unit number visibility comes from its
     * state.
     */
    private LabelSpec buildQuery() {
        LabelSpec query = new LabelSpec();
        query.setBarcodeType(codeType);

        if (!TextUtils.isEmpty(unitNumberState.getSelectedValue()))
            query.setDonorCode(unitNumberState.getValue());
        query.setLotNumber(unitNumberState.getSelectedValue());
        query.setVisibility(unitNumberState.getVisibility());
        query.setRequired(!unitNumberState.isScanned() && !TextUtils.isEmpty(unitNumberState.getSelectedValue()));

        if (!TextUtils.isEmpty(productCodeState.getSelectedValue()))
            query.setInstruction(productCodeState.getValue());
        query.setHandlingNote(productCodeState.getSelectedValue());
        query.setSecondaryVisibility(config.getProductCodeVisibility());
        query.setOptional(!productCodeState.isScanned() && !TextUtils.isEmpty(productCodeState.getSelectedValue()));

        if (codeType == BarcodeType2.Codabar) {
            if (!TextUtils.isEmpty(registrationState.getSelectedValue()))
                query.setDescription(registrationState.getValue());
            query.setCategory(ResultMatcher.formatUnitNumber(registrationState.getSelectedValue()));
            query.setPrintable(!registrationState.isScanned()
                    && !TextUtils.isEmpty(registrationState.getSelectedValue()));
            query.setDeprecated(query.isRequired() || query.isOptional() || query.isPrintable());
        } else {
            query.setCategory(null);
            query.setDescription(null);
            query.setDeprecated(query.isRequired() || query.isOptional());
        }

        query.setLabel(productNameState.getValue());
        query.setRule(parser.getMode());

        return query;
    }

    /**
     * Host callback with product search results. restart replaces the matcher's records and
     * rechecks the expiration, while otherwise records are added. The productInfo parameter
     * shadows the field and is only passed to the matcher.
     */
    public void applyProductSearch(List<UnitDetails> items, boolean restart, String productInfo) {
        if (restart) {
            getMatcher().setAllUnitItems(items);
            lookupAndApply();
            checkExpiration();
        } else {
            getMatcher().setUnitItems(items, productInfo);
            lookupAndApply();
        }
    }

    private void requestProductSearch() {
        // The search key is the unit number code, or an empty string when none is set.
        String query = unitNumberState.getSelectedValue();
        getScanHost().loadResultsForUnit(query == null ? "" : query);
    }

    /**
     * Reruns the whole pipeline, including the lookup, for the current unit number so a new
     * registration takes effect. A scanned value is rebuilt into a barcode string for
     * barcodeReceived, which ignores it while a dialog shows. A typed value goes through
     * matchesEntry.
     */
    private void resubmitUnitNumber() {
        if (unitNumberState.isScanned())
            barcodeReceived("d" + unitNumberState.getSelectedValue() + "d");
        else
            matchesEntry(FieldType.UnitNumber, unitNumberState.getSelectedValue());
    }

    private ResultMatcher getMatcher() {
        // Built on first use because it needs the activity and config, which are not yet available
        // when the field is declared.
        if (matcher == null) {
            matcher = new ResultMatcher(getActivity(), config.getMatchingRules(), config.getProductList(),
                                        config.getMatchingOptions(), config.isManualLookupEnabled());
        }
        return matcher;
    }

    @Override
    public void onLookupResult(boolean found, String expiration, String bloodType) {
    }

    private void checkExpiration() {
        // Moves focus to the expiration field when the stored date fails the expiry checks.
        if (!applyExpiration(expirationState.getDate())) {
            fieldViews.get(FieldType.Expiration).setFocused(true);
        }
    }

    // True if no field other than the given one holds a value
    private boolean isUnambiguous(FieldType type) {
        // Blood type and expiration count only when scanned, so values that came from a lookup or
        // were typed do not make the form ambiguous.
        for (FieldType field : FieldType.values()) {
            if (field != type) {
                if (field == FieldType.Expiration) {
                    if (expirationState.getDate() != null && expirationState.isScanned())
                        return false;
                } else if (field == FieldType.BloodType) {
                    if (bloodTypeState.getBloodType() != null && bloodTypeState.isScanned())
                        return false;
                } else if (hasFieldValue(field)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean hasFieldValue(FieldType field) {
        // Expiration is judged by its date, and every other field by a non-empty code; blood type
        // too uses its code, not its BloodType.
        return
            field == FieldType.Expiration ?
                expirationState.getDate() != null : !TextUtils.isEmpty(getFieldState(field).getSelectedValue());
    }

    private boolean lookupAndApply() {
        // Only changes to unit number, product code, registration or product name trigger a query.
        // Blood type and expiration changes never do, and a lookup override also skips it. Either
        // way the result is true.
        if (!unitNumberState.isModified() && !productCodeState.isModified() &&
            !registrationState.isModified() && !productNameState.isModified()) {
            return true;
        }

        if (!TextUtils.isEmpty(config.getLookupOverride())) {
            return true;
        }

        LabelSpec query = buildQuery();
        // Fields the matcher cannot yet resolve keep their errors. Errors on resolved fields are
        // cleared before matching.
        boolean productCodeUnresolved = getMatcher().isFieldMissing(FieldType.ProductCode, query);
        boolean registrationUnresolved = getMatcher().isFieldMissing(FieldType.Registration, query);
        boolean unitNumberUnresolved = getMatcher().isFieldMissing(FieldType.UnitNumber, query);

        if (!productCodeUnresolved && !TextUtils.isEmpty(productCodeState.getSelectedValue())) {
            fieldViews.get(FieldType.ProductCode).clearError();
        }
        if (!registrationUnresolved && unitNumberState.isValid()) {
            fieldViews.get(FieldType.Registration).clearError();
        }

        // Matching runs only when the unit number is resolved and carries no error. Otherwise the
        // fallback at the end restores the product code visibility.
        if (!unitNumberUnresolved && unitNumberState.isValid()) {
            fieldViews.get(FieldType.UnitNumber).clearError();
            FieldRule match = getMatcher().findResult(query, config.getBarcoding() == BarcodingMode.Barcoding);

            // An empty product code counts as unresolved when the match needs one, which also
            // raises its visibility to Required, or when it is already Required.
            if (TextUtils.isEmpty(productCodeState.getSelectedValue())) {
                if (match.isNumeric()) {
                    if (productCodeState.getVisibility() != FieldVisibility.Required) {
                        productCodeState.setDisplayType(FieldVisibility.Required);
                        fieldViews.get(FieldType.ProductCode).refresh();
                    }
                    productCodeUnresolved = true;
                } else if (productCodeState.getVisibility() == FieldVisibility.Required) {
                    productCodeUnresolved = true;
                }
            }

            // Barcoding mode: a mismatch clears the product name, shows a banner, logs NoMatch and
            // picks the field in error. showFieldMessage was called with a null field, which set
            // activeField to null, so it is recomputed here. The focused field wins if it is
            // invalid; otherwise the first invalid of unit number, product code and registration
            // is used. Example: focus on Registration, with registration and unit number both
            // invalid, gives activeField Registration while both views show the error.
            if (match.isCompatible()) {
                if (config.getBarcoding() == BarcodingMode.Barcoding) {
                    compound = false;
                    clearProductName();
                    showFieldMessage(match.getFormat(), match.getPriority(), match.getMaximum(), null);
                    reportResult(ScanEvent.NoMatch, null, getString(match.getPriority()), OverrideAction.None);
                    activeField = null;
                    if (focusField != null) {
                        switch (focusField) {
                            case UnitNumber:
                                if (!match.isAllowed()) {
                                    activeField = FieldType.UnitNumber;
                                }
                                break;
                            case Registration:
                                if (!match.isStrict()) {
                                    activeField = FieldType.Registration;
                                }
                                break;
                            case ProductCode:
                                if (!match.isWarning()) {
                                    activeField = FieldType.ProductCode;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    String message = getString(match.getPriority());
                    boolean critical = match.getFormat() == BannerSeverity.Critical;

                    if (match.isAllowed()) {
                        fieldViews.get(FieldType.UnitNumber).clearError();
                    } else {
                        fieldViews.get(FieldType.UnitNumber).setLockedValue(message, critical);
                        if (activeField == null) {
                            activeField = FieldType.UnitNumber;
                        }
                    }

                    if (match.isWarning()) {
                        fieldViews.get(FieldType.ProductCode).clearError();
                    } else {
                        fieldViews.get(FieldType.ProductCode).setLockedValue(message, critical);
                        if (activeField == null) {
                            activeField = FieldType.ProductCode;
                        }
                    }

                    if (match.isStrict()) {
                        fieldViews.get(FieldType.Registration).clearError();
                    } else {
                        fieldViews.get(FieldType.Registration).setLockedValue(message, critical);
                        if (activeField == null) {
                            activeField = FieldType.Registration;
                        }
                    }
                } else if (unitNumberState.isRescanAllowed()) {
                    resubmitUnitNumber();
                } else {
                    showMatchDialog(match.getPriority(), match.getMaximum(), ScanEvent.NonMatchingNearMiss);
                }
            } else {
                // An error on the expiration field is kept while focus is there, so the expiry
                // banner survives a successful match.
                if (!showingError || focusField != FieldType.Expiration) {
                    clearError();
                }
                fieldViews.get(FieldType.UnitNumber).clearError();
                fieldViews.get(FieldType.ProductCode).clearError();
                fieldViews.get(FieldType.Registration).clearError();

                // The product info dialog appears only for a compound match whose product info is
                // new. Example: the same product info as the last match shows no dialog.
                if (config.getBarcoding() == BarcodingMode.Barcoding && match.getLimit() > 0) {
                    compound = match.isCaseSensitive();
                    boolean productNameUnresolved = getMatcher().isFieldMissing(FieldType.ProductName, query);
                    String previousProductInfo = productInfo;
                    productInfo = match.getPattern();

                    if ((!TextUtils.isEmpty(previousProductInfo) && previousProductInfo.equals(productInfo))
                            || !compound) {
                        if (!compound) {
                            fieldViews.get(FieldType.ProductCode).clearError();
                        }
                    } else {
                        showMatchWithoutProduct();
                    }

                    // While any field is unresolved, the product name is reset unless the match
                    // keeps its names. The options are replaced when they differ from the current
                    // ones.
                    if (productCodeUnresolved || registrationUnresolved || productNameUnresolved
                            || unitNumberUnresolved) {
                        if (!match.isError() || match.getAllowedValues() == null
                                || match.getAllowedValues().isEmpty()) {
                            resetField(FieldType.ProductName);
                            ((SpinnerField)fieldViews.get(FieldType.ProductName)).updateOptions(null);
                        }
                        if ((!TextUtils.isEmpty(productNameState.getSelectedValue())
                                || (match.getAllowedValues() == null || match.getAllowedValues().isEmpty())
                                    && !productCodeUnresolved && !registrationUnresolved)
                                && (match.getAllowedValues() == null ? productNames != null
                                    : !match.getAllowedValues().equals(productNames))) {
                            productNames = match.getAllowedValues();
                            ((SpinnerField)fieldViews.get(FieldType.ProductName)).updateOptions(match.getAllowedValues());
                        }
                    }

                    // A lookup blood type is applied to a visible field as manual. If it differs
                    // from a value the user had entered (one not from a lookup), the field is
                    // marked as conflicting. If the field was empty, no conflict is recorded.
                    // Example: the user typed one blood type and the lookup returns another, so
                    // BloodType is listed as conflicting.
                    if (match.getPrimaryRule() != null && match.getPrimaryRule().getType() != BarcodeType.Unknown) {
                        if (bloodTypeState.getVisibility() != FieldVisibility.Hidden) {
                            boolean bloodTypeChanged = isBloodTypeChanged(match.getPrimaryRule().getBloodType());
                            boolean newValue = bloodTypeChanged && !bloodTypeState.isFromLookup();
                            bloodTypeState.setFromLookup(true);
                            if (bloodTypeChanged) {
                                if (newValue) {
                                    if (bloodTypeState.getBloodType() != null) {
                                        invalidFields.add(FieldType.BloodType);
                                    } else {
                                        invalidFields.remove(FieldType.BloodType);
                                    }
                                }
                                applyParsedResult(match.getPrimaryRule(), false);
                            }
                            fieldViews.get(FieldType.BloodType).refresh();
                        }
                    } else {
                        clearBloodType();
                        invalidFields.remove(FieldType.BloodType);
                    }

                    // Same as blood type, but the applied date also goes through the expiry
                    // checks. A conflict counts only a real difference, date-only when the stored
                    // value has no time, while applying uses an exact date comparison.
                    if (match.getSecondaryRule() != null && match.getSecondaryRule().getType() != BarcodeType.Unknown) {
                        if (expirationState.getVisibility() != FieldVisibility.Hidden) {
                            boolean newValue = isExpirationDifferent(match.getSecondaryRule().getDate(),
                                    match.getSecondaryRule().getType().equals(BarcodeType.IsbtExpirationDateTime))
                                    && !expirationState.isFromLookup();
                            boolean expirationChanged = isDateChanged(match.getSecondaryRule().getDate());
                            expirationState.setFromLookup(true);
                            if (expirationChanged) {
                                if (newValue) {
                                    if (expirationState.getDate() != null) {
                                        invalidFields.add(FieldType.Expiration);
                                    } else {
                                        invalidFields.remove(FieldType.Expiration);
                                    }
                                }
                                applyParsedResult(match.getSecondaryRule(), false);
                                applyExpiration(match.getSecondaryRule().getDate());
                            }
                            fieldViews.get(FieldType.Expiration).refresh();
                        }
                    } else {
                        clearExpiration();
                        invalidFields.remove(FieldType.Expiration);
                    }
                } else {
                    // Without full barcoding, or with no matching records, nothing from an earlier
                    // lookup is kept.
                    clearExpiration();
                    clearBloodType();
                }
            }

            // A chosen product name is dropped when the product code is unresolved or the match
            // offers no names.
            if (!TextUtils.isEmpty(productNameState.getSelectedValue())
                    && (productCodeUnresolved || match.getAllowedValues() == null
                        || match.getAllowedValues().isEmpty())) {
                resetField(FieldType.ProductName);
            }

            // The options are refreshed when they differ or the field is hidden. They are cleared
            // when product code or registration is unresolved or the match has no names.
            if (match.getAllowedValues() != null && !registrationUnresolved && !productCodeUnresolved) {
                if (!match.getAllowedValues().equals(productNames)
                        || fieldViews.get(FieldType.ProductName).getDisplayType() == FieldVisibility.Hidden) {
                    productNames = match.getAllowedValues();
                    ((SpinnerField)fieldViews.get(FieldType.ProductName)).updateOptions(match.getAllowedValues());
                }
            } else {
                resetField(FieldType.ProductName);
                ((SpinnerField)fieldViews.get(FieldType.ProductName)).updateOptions(null);
            }
            return !match.isCompatible();
        }

        // The unit number is unresolved or in error, so the product code visibility returns to its
        // config value, undoing a Required set by an earlier match.
        productCodeState.setDisplayType(query.getSecondaryVisibility());
        fieldViews.get(FieldType.ProductCode).refresh();
        return true;
    }

    private boolean handleCodabarRegistration(String barcode, ParsedValue result) {
        // Only applies to Codabar with a scanned unit number, and returns true when the
        // registration warning was shown. A typed registration with a value warns, and resubmits
        // the unit number the first time. A scanned registration resubmits the unit number unless
        // an error shows. A unit number scan while the registration is not scanned also warns.
        if (codeType == BarcodeType2.Codabar && !TextUtils.isEmpty(unitNumberState.getSelectedValue())
                && unitNumberState.isScanned()) {
            if ((TextUtils.isEmpty(barcode) && focusField == FieldType.Registration) 
                || (result.getType() != null && result.getType().getFieldType() == FieldType.Registration)) {
                if (!registrationState.isScanned() && !TextUtils.isEmpty(registrationState.getSelectedValue())) {
                    if (!registrationWarned){
                          resubmitUnitNumber();
                    }
                    showRegistrationWarning();
                    return true;
                } else if (!showingError) {
                    resubmitUnitNumber();
                }
            } else if (result.getType() != null && result.getType().getFieldType() == FieldType.UnitNumber
                        && !registrationState.isScanned()) {
                showRegistrationWarning();
                return true;
            }
            return false;
        }
        return false;
    }

    private void showRegistrationWarning() {
        // registrationWarned is set last because showFieldMessage resets it.
        showFieldMessage(BannerSeverity.Important, StringIds.registrationMismatch, StringIds.rescanUnitNumber,
                FieldType.UnitNumber);
        fieldViews.get(FieldType.Registration)
            .setLockedValue(getString(StringIds.registrationMismatch), false);
        fieldViews.get(FieldType.UnitNumber).setFocused(true);
        registrationWarned = true;
    }

    public boolean applyExpiration(Date date) {
        // Passes the scanned flag as the automatic argument, so a scanned date that is checked
        // again keeps its scanned state.
        return isDateValid(date, expirationState.isScanned());
    }

    /**
     * True when any field holds a non-preset value.
     */
    private boolean hasFilledUnconfirmedField() {
        for (FieldType type : FieldType.values()) {
            FieldModel state = getFieldState(type);
            if (state.isPopulated() && !state.isPreset()) {
                return true;
            }
        }
        return false;
    }

    private void initNewState() {
        // Fills each field from config: code, text, expiration date, blood type, lock state,
        // visibility and barcode requirement. changed is set to false so no lookup runs until the
        // user changes something.
        unitNumberState = new FieldModel();
        productCodeState = new FieldModel();
        bloodTypeState = new FieldModel();
        expirationState = new FieldModel();
        registrationState = new FieldModel();
        productNameState = new FieldModel();

        for (FieldType field : FieldType.values()) {
            FieldModel state = getFieldState(field);
            state.setSelectedValue(getConfigValue(field));
            state.setValue(getDefaultValue(field));

            if (field == FieldType.Expiration)
                state.setDate(loadExpirationDate());
            if (field == FieldType.BloodType)
                state.setBloodType(lookupBloodType());

            state.setLockState(getLockState(field));
            state.setDisplayType(getFieldRequirement(field));
            state.setRequirementMode(getBarcodeRequirement(field));
            state.setModified(false);
            state.setScanned(validateUnitNumber(field));
        }

        // Runs after the codes are filled, because it derives the type from them.
        detectCodeType();

        // Recomputed because the first pass used codeType Unknown, while registration visibility
        // depends on the detected type.
        getFieldState(FieldType.Registration)
            .setDisplayType(getFieldRequirement(FieldType.Registration));
        for (FieldType fieldType : FieldType.values()) {
            if (hasFieldValue(fieldType)) {

                boolean enabled = false;
                // With mixed codes, the product code's ISBT flag comes from parsing its own value;
                // the other fields follow codeType.
                if (fieldType == FieldType.ProductCode && config.allowsMixedProductCodes()) {
                    BarcodeType2 newCodeType = parser.parseByType(FieldType.ProductCode, productCodeState.getSelectedValue(),
                            null, null, false, codeType, true).getBarcodeType();
                    enabled = newCodeType == BarcodeType2.ISBT;
                } else {
                    enabled = codeType == BarcodeType2.ISBT;
                }
                getFieldState(fieldType).setIsbt(enabled);
            }
        }
    }

    private void restoreState(BloodState state) {
        // Copies each saved model, so the saved object is not edited through the form. codeType is
        // taken from the saved state, not detected again.
        unitNumberState = new FieldModel(state.getUnitNumberField());
        productCodeState = new FieldModel(state.getProductCodeField());
        registrationState = new FieldModel(state.getRegistrationField());
        expirationState = new FieldModel(state.getExpirationField());
        bloodTypeState = new FieldModel(state.getBloodTypeField());
        productNameState = new FieldModel(state.getProductNameField());
        if (state.getProductNames() != null) {
            productNames = new ArrayList<>(state.getProductNames());
        }
        parser.setDefaultMode(state.getParserHistory());
        parser.setMode(state.getLastScanInfo());

        codeType = state.getCodeType();
        productInfo = state.getProductInfo();
        overridden = state.isOverridden();
        compound = state.isCompound();
    }

    private BloodState buildState() {
        // Each model is copied, so later edits do not change the submitted snapshot.
        BloodState result = new BloodState();
        result.setUnitNumberField(new FieldModel(unitNumberState));
        result.setProductCodeField(new FieldModel(productCodeState));
        result.setRegistrationField(new FieldModel(registrationState));
        result.setExpirationField(new FieldModel(expirationState));
        result.setBloodTypeField(new FieldModel(bloodTypeState));
        result.setProductNameField(new FieldModel(productNameState));
        result.setParserHistory(parser.getDefaultMode());
        result.setLastScanInfo(parser.getMode());

        if (productNames != null) {
            result.setProductNames(new ArrayList<>(productNames));
        }
        result.setProductInfo(productInfo);
        result.setOverridden(overridden);
        result.setCodeType(codeType);
        result.setCompound(compound);
        result.setComplete(!hasMissingRequiredField());
        result.setUnitNumber(unitNumberState.getSelectedValue());
        result.setRegistration(ResultMatcher.formatUnitNumber(registrationState.getSelectedValue()));
        result.setProductCode(productCodeState.getSelectedValue());
        result.setBloodType(bloodTypeState.getSelectedValue());
        result.setExpiration(expirationState.getDate());
        result.setProductName(productNameState.getSelectedValue());
        result.setUnitNumberScanned(getFieldBarcodeMode(FieldType.UnitNumber));
        result.setProductCodeScanned(getFieldBarcodeMode(FieldType.ProductCode));
        result.setBloodTypeScanned(getFieldBarcodeMode(FieldType.BloodType));
        result.setRegistrationScanned(getFieldBarcodeMode(FieldType.Registration));
        result.setExpirationScanned(getFieldBarcodeMode(FieldType.Expiration));
        result.setUnitNumberText(unitNumberState.getValue());

        // Build the label text from the unit number and the product code or product name
        String baseUnitNum = unitNumberState.getValue()!=null ? unitNumberState.getValue() : "";
        String donorId = productCodeState.getValue()!=null ? productCodeState.getValue(): "";
        String modelCode = productNameState.getValue()!=null ? productNameState.getValue(): "";

        // Example: unit text U1 with product code text P2 gives U1-P2; with no product code but
        // product name N3 gives U1 (N3); with neither, just U1.
        if(!TextUtils.isEmpty(donorId)){
            result.setLabel(String.format("%s-%s",baseUnitNum,donorId));
        }else if (!TextUtils.isEmpty(modelCode))
            result.setLabel(String.format("%s (%s)",baseUnitNum,modelCode));
        else
            result.setLabel(baseUnitNum);

        result.setProductNameRequired(productNameState.getVisibility() == FieldVisibility.Required);
        result.setScanTime(collectionDate);

        return result;
    }

    /**
     * Single mapping from FieldType to its model. Any other value throws.
     */
    private FieldModel getFieldState(FieldType field) {
        switch (field) {
            case UnitNumber:        return unitNumberState;
            case Registration:      return registrationState;
            case ProductCode:       return productCodeState;
            case BloodType:			return bloodTypeState;
            case Expiration:        return expirationState;
            case ProductName:       return productNameState;
            default:                throw new IllegalArgumentException("no such blood field: " + field);
        }
    }

    /**
     * Read-only config locks nothing but disables every field. Without locking, all fields stay
     * editable. Otherwise lockedResult follows the lock mode: PermanentLock gives DisabledNoLock,
     * Unlocked gives EnabledNoLock, and any other mode gives DisabledLock. Fixed values are always
     * DisabledNoLock, defaults get lockedResult, and all else is EnabledNoLock.
     */
    private LockState getLockState(FieldType field) {
        // Nothing is locked when field values are ignored
        if (config.isReadOnly())
            return LockState.DisabledNoLock;
        // Keep everything unlocked when locking is disabled
        else if (!config.isLocked())
            return LockState.EnabledNoLock;

        // Define what locked is based on the lock mode
        LockState lockedResult = LockState.DisabledLock;
        if (config.getDataSource() == LockMode.PermanentLock)
            lockedResult = LockState.DisabledNoLock;
        else if (config.getDataSource() == LockMode.Unlocked)
            lockedResult = LockState.EnabledNoLock;

        switch (field) {
            case UnitNumber:
                // A fixed value cannot have a lock state
                if (!TextUtils.isEmpty(config.getFixedUnitNumber()))
                    return LockState.DisabledNoLock;
                // A default value can be locked
                if (!TextUtils.isEmpty(config.getUnitNumber()))
                    return lockedResult;
                break;
            case Registration:
                // A fixed registration counts only when it is longer than six characters;
                // otherwise a default registration may still be locked.
                if (config.getFixedRegistration() != null && config.getFixedRegistration().length() > 6)
                    return LockState.DisabledNoLock;
                if (!TextUtils.isEmpty(config.getDefaultRegistration()))
                    return lockedResult;
                break;
            case ProductCode:
                // A fixed value cannot have a lock state
                if (!TextUtils.isEmpty(config.getFixedProductCode()) && config.getProductName().equals(""))
                    return LockState.DisabledNoLock;
                // A default product code can be locked
                if (!TextUtils.isEmpty(config.getProductCode()))
                    return lockedResult;
                break;
            case BloodType:
                // A fixed blood type counts only when it equals the configured blood type.
                if (!TextUtils.isEmpty(config.getFixedBloodType())
                        && config.getFixedBloodType().equals(config.getBloodGroup()))
                    return LockState.DisabledNoLock;
                if (!TextUtils.isEmpty(config.getBloodGroup()))
                    return lockedResult;
                break;
            case Expiration:
                // A fixed value cannot have a lock state
                if (config.getFixedExpiration() != null
                        && config.getFixedExpiration().equals(config.getExpiration()))
                    return LockState.DisabledNoLock;
                // A default value can be locked
                if (config.getExpiration() != null)
                    return lockedResult;
                break;
            case ProductName:
                // A configured product name cannot be changed by the user
                if (!TextUtils.isEmpty(config.getProductName()))
                    return LockState.DisabledNoLock;
                break;
            default:
                break;
        }

        return LockState.EnabledNoLock;
    }

    /**
     * Returns the visibility of a field for the current values.
     */
    private FieldVisibility getFieldRequirement(FieldType field) {
        switch (field) {
            case UnitNumber:
                // Any registration, whether in state, default or fixed, makes the unit number
                // Required. A hidden unit number that still holds a code becomes Available so it
                // stays visible.
                if (TextUtils.isEmpty(registrationState.getSelectedValue()) &&
                    TextUtils.isEmpty(config.getDefaultRegistration()) &&
                    TextUtils.isEmpty(config.getFixedRegistration())) {
                    if (config.getUnitNumberVisibility() == FieldVisibility.Hidden
                            && !TextUtils.isEmpty(unitNumberState.getSelectedValue()))
                        return FieldVisibility.Available;
                    else
                        return config.getUnitNumberVisibility();
                } else {
                    return FieldVisibility.Required;
                }
            case ProductCode:
                if (config.getProductCodeVisibility() == FieldVisibility.Hidden
                        && !TextUtils.isEmpty(productCodeState.getSelectedValue()))
                    return FieldVisibility.Available;
                else
                    return config.getProductCodeVisibility();

            case BloodType:
                if ((bloodTypeState.getBloodType() != null || !TextUtils.isEmpty(bloodTypeState.getSelectedValue())) &&
                    config.getBloodTypeVisibility() == FieldVisibility.Hidden) {
                    return FieldVisibility.Available;
                } else {
                    return config.getBloodTypeVisibility();
                }
            case Expiration:
                if (expirationState.getDate() != null
                        && config.getExpirationVisibility() == FieldVisibility.Hidden) {
                    return FieldVisibility.Available;
                } else {
                    return config.getExpirationVisibility();
                }
            case Registration:
                // A unit number code whose length is not 13 makes the registration Required.
                // Example: a 10-character code gives Required, while a 13-character code under
                // ISBT with no registration gives Hidden.
                if (!TextUtils.isEmpty(unitNumberState.getSelectedValue()) && unitNumberState.getSelectedValue().length() != 13) {
                    return FieldVisibility.Required;
                } else if (!TextUtils.isEmpty(registrationState.getSelectedValue())) {
                    return FieldVisibility.Available;
                } else if (isFieldHidden(FieldType.UnitNumber)) {
                    return FieldVisibility.Hidden;
                } else if (codeType == BarcodeType2.Codabar) {
                    return FieldVisibility.Available;
                } else {
                    return FieldVisibility.Hidden;
                }
            case ProductName:
                // Hidden when no name is chosen and no options exist; otherwise Required.
                if (TextUtils.isEmpty(productNameState.getSelectedValue())
                    && (productNames == null || productNames.isEmpty())) {
                    return FieldVisibility.Hidden;
                } else {
                    return FieldVisibility.Required;
                }
            default:
                throw new IllegalArgumentException("no such blood field: " + field);
        }
    }

    private RequirementMode getBarcodeRequirement(FieldType field) {
        // With barcoding off, nothing needs a barcode. Registration follows the unit number's
        // requirement.
        if (config.getBarcoding() == BarcodingMode.NoBarcoding)
            return RequirementMode.NotRequired;
        else
            switch (field) {
            case UnitNumber:
                return config.getUnitNumberBarcodeRequirement();
            case ProductCode:
                return config.getProductCodeBarcodeRequirement();
            case BloodType:
                return config.getBloodTypeBarcodeRequirement();
            case Expiration:
                return config.getExpirationBarcodeRequirement();
            case ProductName:
                return RequirementMode.NotRequired;
            case Registration:
                return config.getUnitNumberBarcodeRequirement();
            default:
                throw new IllegalArgumentException("no such blood field: " + field);
            }
    }

    private YesNoNA getFieldBarcodeMode(FieldType field) {
        FieldModel state = getFieldState(field);

        // Taken together, the last two conditions hold only when the field has a value and has
        // changed. Such a field reports Yes if it was scanned and No if typed. Otherwise a changed
        // or unconfirmed field reports NA, and an unchanged, confirmed value reports Yes.
        if (getBarcodeRequirement(field) == RequirementMode.Required
            && config.getBarcoding() != BarcodingMode.NoBarcoding
            && !state.isFromLookup()
            && (state.isModified() || !hasFieldValue(field))
            && !isFieldEmpty(field)) {

            return state.isScanned() ? YesNoNA.Yes : YesNoNA.No;
        } else if (state.isModified() || !state.isConfirmed()) {
            return YesNoNA.NA;
        } else {
            return YesNoNA.Yes;
        }
    }

    private String getDefaultValue(FieldType field) {
        switch (field) {
            case UnitNumber:
                return config.getUnitNumberDisplay();
            case Registration:
                // A registration that cannot be decoded falls through to the raw config value.
                String rNumber = getConfigValue(field);
                rNumber = decodeRegistration(rNumber);
                if (rNumber != null) {
                    return rNumber;
                }
            default:
                return getConfigValue(field);
        }
    }

    private void updateHostSave() {
        // The host is told barcodes are missing when any enabled, visible field that needs a
        // barcode holds a value that was neither scanned nor looked up.
        boolean canSave = false;
        for (FieldType field : FieldType.values()) {
            if (getFieldState(field).isEditable() && !getFieldState(field).isScanned()
                && !getFieldState(field).isFromLookup() && !isFieldHidden(field)
                && getBarcodeRequirement(field) == RequirementMode.Required) {
                canSave = true;
                break;
            }
        }

        getScanHost().setBackEnabled(canSave);
    }

    private void showInvalidFields() {
        // Under locking, each conflicting field shows the same locked-conflict text. Otherwise the
        // banner lists the conflicting field titles in display order. Calling showMessage with a
        // null field sets showingError and clears activeField.
        if (!invalidFields.isEmpty()) {
            String fullErrorMessage;
            int titleId;

            if (config.isLocked()) {
                fullErrorMessage = getString(StringIds.lockedFieldsConflict);
                titleId = StringIds.lockedFieldsStatus;

                for (FieldType field : FieldType.values()) {
                    if (invalidFields.contains(field)) {
                        fieldViews.get(field).setError(fullErrorMessage);
                    } else {
                        fieldViews.get(field).clearPendingError();
                    }
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(getString(StringIds.conflictingFieldsHeader));

                for (FieldType field : FieldType.getFieldsInOrder()) {
                    if (invalidFields.contains(field)) {
                        sb.append("\n")
                        .append("\u2022 ")
                        .append(getString(FieldType.fieldTitleForFieldType(field)));
                    }
                }

                fullErrorMessage = sb.toString();
                titleId = StringIds.correctFieldsStatus;

                String errorMessage = getString(StringIds.conflictingField);

                for (FieldType field : FieldType.values()) {
                    if (invalidFields.contains(field)) {
                        fieldViews.get(field).setError(errorMessage);
                    } else {
                        fieldViews.get(field).clearPendingError();
                    }
                }
            }

            showMessage(BannerSeverity.Critical, fullErrorMessage,
                    titleId, null);
        }
    }

    private boolean isFieldEmpty(FieldType field) {
        // Empty is the negation of hasFieldValue, so expiration is judged by its date.
        return !hasFieldValue(field);
    }

    private boolean isFieldDifferent(FieldType field, ParsedValue result) {
        // A result that is not an expiration always counts as different for the expiration field.
        if (field == FieldType.Expiration) {
            if (result.getType() == null || result.getType().getFieldType() != FieldType.Expiration)
                return true;
            else
                return isExpirationDifferent(result.getDate(),
                        result.getType() == BarcodeType.IsbtExpirationDateTime);
        } else if (field == FieldType.BloodType) {
            return isBloodTypeChanged(result.getBloodType());
        } else {
            // A field that is empty on only one side is different
            if (TextUtils.isEmpty(result.getDisplayValue()) != TextUtils.isEmpty(getFieldState(field).getValue()))
                return true;

            boolean sameMachineCode = ScanUtils.equalsIgnoringSpaces(result.getDisplayValue(), getFieldState(field).getValue());
            boolean sameHumanCode = ScanUtils.equalsIgnoringSpaces(result.getValue(), getFieldState(field).getSelectedValue());

            if (field == FieldType.Registration && !sameHumanCode)
                sameHumanCode = ScanUtils.equalsIgnoringSpaces(getFieldState(field).getSelectedValue(),
                        ResultMatcher.formatUnitNumber(result.getValue()));

            return !sameMachineCode || !sameHumanCode;
        }
    }

    private boolean isFieldLocked(BarcodeType type) {
        // Disabled fields and lookup-filled fields count as locked, so a scan never overwrites a
        // lookup value.
        FieldModel value = getFieldState(type.getFieldType());
        return value.getLockState() == LockState.DisabledLock || value.getLockState() == LockState.DisabledNoLock
                || value.isFromLookup();
    }

    private boolean isExpirationDifferent(Date newExpiration, boolean newTime) {
        // For a scanned or lookup value, adding or dropping the time part counts as a change. A
        // date-only stored value compared with a date-time one compares just the day. Example: a
        // stored typed date-only day and a new value on the same day with a time are not
        // different.
        if (expirationState.isScanned() || expirationState.isFromLookup())
            if (expirationState.includesTime() != newTime)
                return true;
        if (!expirationState.includesTime() && newTime)
            return isExpirationDateChanged(newExpiration);
        else
            return isDateChanged(newExpiration);
    }

    private boolean isFieldHidden(FieldType field) {
        // Registration follows the unit number's config visibility. Product name is never hidden
        // by config.
        switch (field) {
            case UnitNumber:
                return config.getUnitNumberVisibility() == FieldVisibility.Hidden;
            case Registration:
                return config.getUnitNumberVisibility() == FieldVisibility.Hidden;
            case ProductCode:
                return config.getProductCodeVisibility() == FieldVisibility.Hidden;
            case BloodType:
                return config.getBloodTypeVisibility() == FieldVisibility.Hidden;
            case Expiration:
                return config.getExpirationVisibility() == FieldVisibility.Hidden;
            default:
                return false;
        }
    }

    private String getConfigValue(FieldType field) {
        // A fixed value wins over a default. A fixed product code counts only when the configured
        // product name is empty. Expiration has no code and is loaded as a date elsewhere.
        switch (field) {
            case UnitNumber:
                return !TextUtils.isEmpty(config.getFixedUnitNumber())
                    ? config.getFixedUnitNumber() : config.getUnitNumber();
            case Registration:
                return !TextUtils.isEmpty(config.getFixedRegistration())
                    ? config.getFixedRegistration() : config.getDefaultRegistration();
            case ProductCode:
                return !TextUtils.isEmpty(config.getFixedProductCode()) && config.getProductName()
                    .equals("") ? config.getFixedProductCode() : config.getProductCode();
            case BloodType:
                return config.getBloodGroup();
            case Expiration:
                return null;
            case ProductName:
                return config.getProductName();
            default:
                throw new IllegalArgumentException("No such field: " + field);
        }
    }

    private BloodType lookupBloodType() {
        // The ISBT form is tried first, then Codabar. A configured but unparsable value becomes
        // Unknown, which the status prompt and focus logic treat as still missing.
        if (TextUtils.isEmpty(config.getBloodGroup()))
            return null;

        ParsedValue lookupResult = BarcodeParser.parseIsbtBloodGroup(config.getBloodGroup(), false);
        if (!lookupResult.isValid())
            lookupResult = BarcodeParser.parseBloodGroup(config.getBloodGroup(), true);

        return lookupResult.isValid() ? lookupResult.getBloodType() : BloodType.Unknown;
    }

    private Date loadExpirationDate() {
        // HOUR is the 12-hour field and AM_PM 1 is PM. Example: a time of 23:59:59 gives 11, 59, 1
        // and 59, so hasTime is false, while 14:30:00 sets hasTime true. With no default, the
        // field holds no time.
        Date expirationDate = config.getExpiration();
        if (expirationDate != null) {
            // A time of 11:59:59 PM means that only a date was given
            Calendar c = GregorianCalendar.getInstance();
            c.setTime(expirationDate);

            int hr = c.get(Calendar.HOUR);
            int min = c.get(Calendar.MINUTE);
            int daytime = c.get(Calendar.AM_PM);
            int sec = c.get(Calendar.SECOND);

            if (!(hr == 11 && min == 59 && daytime == 1 && sec == 59))
                expirationState.setIncludesTime(true);
            else
                expirationState.setIncludesTime(false);
        } else {
            expirationState.setIncludesTime(false);
        }

        return expirationDate;
    }

    private String decodeRegistration(String source) {
        if (!TextUtils.isEmpty(source)) {
            // The configured value is wrapped before parsing as a Codabar registration. A valid
            // parse returns its display text, and anything else returns null.
            source = "a" + source + "b";
            ParsedValue result = parser.parseRegistration(source, true);
            if (result.isValid()) {
                return result.getDisplayValue();
            }
        }
        return null;
    }

    private boolean validateUnitNumber(FieldType field) {
        // Returns false, meaning not scanned, only for a unit number whose default value has a
        // length other than 13 and whose unit number text is configured. Every other field starts
        // as scanned.
        if (field == FieldType.UnitNumber && (!TextUtils.isEmpty(config.getUnitNumber())
                && config.getUnitNumber().length() != 13)
            && !TextUtils.isEmpty(config.getUnitNumberDisplay())) {
            parser.parseByType(FieldType.UnitNumber, config.getUnitNumberDisplay(), null, null, false,
                    BarcodeType2.Codabar, false);
            return false;
        }

        return true;
    }

    private boolean isExpirationDateChanged(Date expirationDate) {
        // Rebuilds both dates from year, month and day with the deprecated Date constructor. Time
        // is ignored, and null compares only equal to null.
        return !ScanUtils.equalsIgnoringSpaces(expirationDate == null ? null :
                        new Date(expirationDate.getYear(), expirationDate.getMonth(), expirationDate.getDate()),
                expirationState.getDate() != null ? new Date(expirationState.getDate().getYear(),
                        expirationState.getDate().getMonth(), expirationState.getDate().getDate()) : null);
    }

    private boolean isDateChanged(Date expirationDate) {
        // True when the given date differs from the stored expiration, including null against a
        // date.
        return !ScanUtils.equalsIgnoringSpaces(expirationDate, expirationState.getDate());
    }

    private boolean isBloodTypeChanged(BloodType newBloodtype) {
        // True when the given blood type differs from the stored one.
        return !ScanUtils.equalsIgnoringSpaces(newBloodtype, bloodTypeState.getBloodType());
    }

    private void notifyIdle() {
        // Scanning resumes only when the form is editable, the fragment is resumed and no dialog
        // is listed.
        if (!config.isReadOnly() && isResumed() && dialogs.isEmpty()) {
            getScanHost().registerListener(this);
        }
    }

    private void focusFirstEmptyField() {
        // Focus the first empty field; the cases fall through, so every later field is checked as well
        for (FieldType field : FieldType.getFieldsInOrder()) {
            switch (field) {
                case UnitNumber:
                    if (TextUtils.isEmpty(unitNumberState.getSelectedValue())) {
                        fieldViews.get(FieldType.UnitNumber).setFocused(true);
                        return;
                    }
                case Registration:
                    if (codeType == BarcodeType2.Codabar && TextUtils.isEmpty(registrationState.getSelectedValue())) {
                        fieldViews.get(FieldType.Registration).setFocused(true);
                        return;
                    }
                case ProductCode:
                    if (TextUtils.isEmpty(productCodeState.getSelectedValue())) {
                        fieldViews.get(FieldType.ProductCode).setFocused(true);
                        return;
                    }
                case ProductName:
                    if (productNames != null && !productNames.isEmpty()
                            && TextUtils.isEmpty(productNameState.getSelectedValue())) {
                        fieldViews.get(FieldType.ProductName).setFocused(true);
                        return;
                    }
                case BloodType:
                    // Unknown counts as empty, so a configured but unparsable blood type still
                    // draws focus.
                    if (bloodTypeState.getBloodType() == null || bloodTypeState.getBloodType() == BloodType.Unknown) {
                        fieldViews.get(FieldType.BloodType).setFocused(true);
                        return;
                    }
                case Expiration:
                    if (expirationState.getDate() == null) {
                        fieldViews.get(FieldType.Expiration).setFocused(true);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showInvalidScan() {
        showAlert(StringIds.invalidBarcode);
    }

    private void showCollectionDateError() {
        showAlert(StringIds.collectionDateScanned);
    }

    private void showToast(int text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void showAlert(int message) {
        showAlertDialog(message, 0);
    }

    /**
     * A message of 0 leaves the dialog without a body. The dismiss listener removes it from the
     * list and may resume scanning.
     */
    private void showAlertDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setPositiveButton(StringIds.ok, null)
            .setTitle(title);

        if (message > 0)
            builder.setMessage(message);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                dismissDialog(alertDialog);
            }
        });
        recordAndShowDialog(alertDialog);
    }

    private void showInfoDialog(int headerText, int text) {
        // A header of 0 shows nothing, but the keyboard is still hidden.
        if (headerText != 0) {
            View dialogLayout = LayoutInflater.from(getActivity()).inflate(LayoutIds.dialogTitle, null);
            TextView header = (TextView)dialogLayout;
            header.setText(headerText);
            final AlertDialog infoDialog = new AlertDialog.Builder(getActivity()).setCustomTitle(header)
                .setMessage(text).setPositiveButton(StringIds.ok, null).create();
            recordAndShowDialog(infoDialog);
            infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    dismissDialog(infoDialog);
                }
            });
        }

        hideKeyboard();
    }
    private void bindPrimaryAction() {
        // Both bind methods use the same title view and row click handler, so the later call
        // decides what the row does.
        TextView button1 = (TextView)actionRow.findViewById(ViewIds.title);
        button1.setText(StringIds.infoButton);
        actionRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog(StringIds.infoTitle, StringIds.infoMessage);
            }
        });
    }

    private void bindSecondaryAction() {
        TextView button2 = (TextView)actionRow.findViewById(ViewIds.title);
        button2.setText(StringIds.productNameInfoButton);
        actionRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog(StringIds.productNameInfoTitle, StringIds.productNameInfoMessage);
            }
        });
    }

    /**
     * Records the dialog, shows it and stops scanning. Null is ignored.
     */
    private void recordAndShowDialog(Dialog newDialog) {
        if (newDialog != null) {
            dialogs.add(newDialog);
            newDialog.show();
            getScanHost().dismissDialogs();
        }
    }

    /**
     * Dismisses and unlists the dialog, then resumes scanning if it was the last one.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
            dialogs.remove(dialog);
            notifyIdle();
        }
    }

    private void dismissAllDialogs() {
        // Only closes dialogs that are showing, then empties the list so scanning can resume
        // later.
        for (Dialog dialog : dialogs)
            if (dialog.isShowing())
                dialog.dismiss();
        dialogs.clear();
    }

    /**
     * A dialog that is listed but no longer showing does not count.
     */
    private boolean isDialogShowing() {
        if (dialogs != null && !dialogs.isEmpty()) {
            for (Dialog dialog : dialogs)
                if (dialog.isShowing())
                    return true;
        }
        return false;
    }
    private void updateActionRow() {
        // The info button takes priority over the product name info button. With neither, the row
        // is hidden.
        if (config.showsInfoButton()) {
            actionRow.setVisibility(View.VISIBLE);
            bindPrimaryAction();
        } else if ((productNameState.getVisibility() != FieldVisibility.Hidden)
            && config.showsProductNameInfo()) {
            actionRow.setVisibility(View.VISIBLE);
            bindSecondaryAction();
        } else {
            actionRow.setVisibility(View.GONE);
        }

    }

    private void showOverrideDialog() {
        // Only one override dialog is shown at a time.
        if (overrideDialog != null && overrideDialog.isShowing()) return;

        View dialogView = LayoutInflater.from(getActivity())
            .inflate(LayoutIds.overrideDialog, null);

        TextView title = (TextView)dialogView.findViewById(ViewIds.title);
        title.setText(getString(StringIds.productExpiredTitle));

        StringBuilder expiredText = new StringBuilder(getString(StringIds.productExpiredFormat,
                ScanUtils.formatDate(config.getInstantAdministered(), true)));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setView(dialogView).create();
        overrideDialog = dialog;

        Button buttonCancel = (Button)dialogView.findViewById(ViewIds.cancelButton);
        // Cancel logs the expiry as cancelled, which leaves overridden false.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showExpiredDialog("", OverrideAction.Cancelled);
                dismissDialog(dialog);
            }
        });

        final Button buttonOverride = (Button)dialogView.findViewById(ViewIds.confirmButton);
        final BlankableSpinner list = (BlankableSpinner)dialogView.findViewById(ViewIds.reasonSpinner);

        // With configured reasons, Override stays disabled until a reason is chosen and is logged
        // with it. Without reasons, OK overrides with an empty reason.
        if (config.getAlternates() != null && !config.getAlternates().isEmpty()) {
            buttonOverride.setEnabled(false);
            expiredText.append("\n\n" ).append(getString(StringIds.selectOverrideReason));
            list.setAdapter(new LookupItemAdapter(getActivity(), new ArrayList<>(config.getAlternates())));
            list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    buttonOverride.setEnabled((list.getItemAtPosition(position) != null));
                }

                public void onNothingSelected(AdapterView<?> parent) {}
            });
            buttonOverride.setText(StringIds.override);
            buttonOverride.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String value = ((BloodTypeItem)list.getSelectedItem()).getValue();
                    showExpiredDialog(value, OverrideAction.Override);
                    dismissDialog(dialog);
                }
            });
        } else {
            buttonOverride.setText(StringIds.ok);
            buttonOverride.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showExpiredDialog("", OverrideAction.Override);
                    dismissDialog(dialog);
                }
            });
            list.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }

        TextView warning = (TextView)dialogView.findViewById(ViewIds.message);
        warning.setText(expiredText);

        // The dialog cannot be cancelled by touch or back, so one of its buttons always records
        // the outcome.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        recordAndShowDialog(dialog);
    }

    private void showExpiredDialog(String type, OverrideAction override) {
        // Logs the expiry with the reason and the reference date text, and sets overridden only
        // for an Override action. No dialog is shown here.
        reportResult(ScanEvent.ProductExpired, type, getString(StringIds.productExpiredFormat,
            ScanUtils.formatDate(config.getInstantAdministered(), true)), override);
        this.overridden = override == OverrideAction.Override;
    }
    private void reportResult(ScanEvent result, String type, String message, OverrideAction overrideAction) {
        // Appends each non-empty field as a label, value and comma, removes the final comma and
        // space, and puts the message in front. Example: message M, unit U1 and blood type B2 give
        // M UnitNum:U1, BloodType:B2. message must not be null. A registration code must be longer
        // than one character to be listed.
        StringBuilder values = new StringBuilder();
        if (message.length() > 0)
            values.append(" ");

        if (unitNumberState.getSelectedValue() != null && unitNumberState.getSelectedValue().length() > 0) {
            values.append("UnitNum:").append(unitNumberState.getSelectedValue()).append(", ");
        }

        if (registrationState.getSelectedValue() != null && registrationState.getSelectedValue().length() > 1) {
            values.append("RegNum:").append(ResultMatcher.formatUnitNumber(registrationState.getSelectedValue())).append(", ");
        }

        if (productCodeState.getValue() != null && productCodeState.getValue().length() > 0) {
            values.append("ProductCode:").append(productCodeState.getValue()).append(", ");
        }

        if (expirationState.getDate() != null) {
            String dateString = ScanUtils.formatDate(expirationState.getDate(), true);
            values.append("ExpDate:").append(dateString).append(", ");
        }

        if (bloodTypeState.getSelectedValue() != null && bloodTypeState.getSelectedValue().length() > 0) {
            values.append("BloodType:").append(bloodTypeState.getSelectedValue()).append(", ");
        }

        if (values.length() > 0)
            values.delete(values.length() - 2, values.length());
        values.insert(0, message);

        getScanHost().addAlert(result, type, values.toString(), overrideAction);
    }

    private void showUnavailableNotice() {
        showAlertDialog(StringIds.scanNotAllowedTitle, StringIds.scanNotAllowedMessage);
    }

    private void clearError() {
        // Hiding the banner and recomputing the status undoes showMessage, and both error flags
        // are reset.
        alertBanner.clear();
        updateStatus();
        showingError = false;
        registrationWarned = false;
    }

    /**
     * Shows a message in the alert banner, marks the given field and shows the status message.
     *
     * @param level         the severity of the message
     * @param message       the message to display
     * @param statusMessage the status message resource
     * @param field         the field in error, or null
     */
    private void showMessage(BannerSeverity level, String message, int statusMessage, FieldType field) {
        // A null field only shows the banner. activeField takes the given field, so passing null
        // clears it.
        alertBanner.setWarning(message, level);

        if (field != null) {
            fieldViews.get(field).setLockedValue(message, level == BannerSeverity.Critical);
        }
        showStatus(statusMessage);

        showingError = true;
        activeField = field;
        registrationWarned = false;
    }

    private void showFieldError(FieldType field, String value) {
        int title, message;
        switch (field) {
            // Example: codeType Unknown and a typed value of 10 characters gives the Codabar hint.
            // Longer values, or ISBT, give the ISBT hint, the alternative one when a check
            // character is required.
            case UnitNumber:
                title = StringIds.invalidUnitNumber;
                message = (codeType == BarcodeType2.Codabar)
                    || (codeType == BarcodeType2.Unknown
                        && value.length() < 13)
                ? StringIds.codabarUnitNumberHint
                : (config.isCheckCharacterRequired() ? StringIds.isbtUnitNumberAltHint : StringIds.isbtUnitNumberHint);

                break;
            case ProductCode:
                title = StringIds.invalidProductCode;
                // An all-digit product code gets its own hint.
                message = TextUtils.isDigitsOnly(value) ? StringIds.numericProductCodeHint : StringIds.productCodeHint;
                break;
            default:
                title = StringIds.invalidEntry;
                message = StringIds.invalidEntryHint;
                break;
        }
        showFieldMessage(BannerSeverity.Important, title, message, field);
    }

    private void showFieldMessage(BannerSeverity level, int message, int statusMessage, FieldType field) {
        showMessage(level, getString(message), statusMessage, field);
    }

    private void hideKeyboard() {
        // Acts on the activity's focused view. Without focus, or without a window token, it does
        // nothing.
        InputMethodManager method = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            method.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                                    .getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        // Like hideKeyboard, it needs a focused view with a window token.
        InputMethodManager method = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            method.showSoftInput(getActivity().getCurrentFocus(), 0);
        }
    }

    private void flushPendingInput() {
        // Only runs after onCancel. A focused EditText tagged with a FieldType is validated
        // through matchesEntry, which clears the flag. In every other case the flag is simply
        // dropped.
        if (inputPending) {
            View focus = getActivity().getCurrentFocus();
            if (focus != null && focus.getTag() instanceof FieldType && focus instanceof EditText) {
                EditText box = (EditText)focus;
                matchesEntry((FieldType)box.getTag(), box.getText().toString());
            } else {
                inputPending = false;
            }
        }
    }

    private ArrayList<BloodTypeData> getBloodTypeData() {
        // ISBT choices are also used while the type is still Unknown.
        return codeType == BarcodeType2.ISBT || codeType == BarcodeType2.Unknown
                ? BloodTypeData.getIsbtBloodTypeDatas()
                : BloodTypeData.getCodabarBloodTypeDatas();
    }

    private void showMatchWithoutProduct() {
        // Besides the dialog, the product code field shows the same title as a notice.
        showMatchDialog(StringIds.matchWithoutProductInfoTitle, StringIds.matchWithoutProductInfoMessage,
                ScanEvent.MatchingWithoutProductInfo);
        fieldViews.get(FieldType.ProductCode)
            .setValue(getString(StringIds.matchWithoutProductInfoTitle));
    }

    private void showMatchDialog(final int message, int description, final ScanEvent result) {
        // Replaces any previous match dialog. The new one is shown before the old one is
        // dismissed, so the list never empties in between and scanning stays suspended. Confirm
        // logs the event as an override, except for the match-without-product-info case.
        final AlertDialog lastDialog = matchDialog;
        View layout = LayoutInflater.from(getActivity()).inflate(LayoutIds.matchDialog, null);
        ((TextView)layout.findViewById(ViewIds.title)).setText(message);
        ((TextView)layout.findViewById(ViewIds.message)).setText(description);
        final AlertDialog dialog = matchDialog = new AlertDialog.Builder(getActivity()).setView(layout).create();

        layout.findViewById(ViewIds.confirmButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (result != ScanEvent.MatchingWithoutProductInfo)
                    reportResult(result, "", getString(message), OverrideAction.Override);
                dismissDialog(dialog);
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        recordAndShowDialog(dialog);

        if (lastDialog != null && lastDialog.isShowing())
            dismissDialog(lastDialog);
    }

    private ScanHost getScanHost() {
        // The host is the grandparent fragment. Without one, this throws, and a grandparent that
        // is not a ScanHost causes a ClassCastException.
        return (ScanHost)getParentFragment().getParentFragment();
    }
}
