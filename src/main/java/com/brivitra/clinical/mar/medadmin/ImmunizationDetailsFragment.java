/*
 * Edits the immunization fields of one Admin: lot number, NDC, VIS date, product, manufacturer and
 * an optional expiration date. The Admin is found from the order ID and administration instant in
 * the fragment arguments. onCreateView inflates the layout. onActivityCreated resolves the Admin
 * and calls rebuildFields, which recreates every DataEntry row from the Admin's current values and
 * hands the rows to the content view. Row listeners write edits straight into the Admin, except
 * that a lot number missing from the Admin's lot list is held in pendingLotNumber and a chosen NDC
 * is held in selectedNdc. Those two values go to the ValidateImmunizationNdc service, either from
 * the NDC row at once or from allowsNavigation, and the two result handlers then commit or reject
 * them, clear selectedNdc and either rebuild the rows or call onBackPressed.
 */
package com.brivitra.clinical.mar.medadmin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.MessageAlert;
import com.brivitra.clinical.components.MedHeaderView;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.components.fragments.SoftInputFragment;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.dataentry.CategoryDataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntry;
import com.brivitra.clinical.mar.dataentry.DataEntryCommentDialogFragment;
import com.brivitra.clinical.mar.dataentry.DateDataEntry;
import com.brivitra.clinical.mar.dataentry.NumericDataEntry;
import com.brivitra.clinical.mar.services.ValidateImmunizationNdc;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFormMode;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ImmFieldType;
import com.brivitra.clinical.model.mar.LotRecord;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ImmunizationDetailsFragment extends SoftInputFragment<IMarHost> implements DataEntryCommentDialogFragment.DataEntryHost {

    /** Used for retrieving the medication */
    public static final String AD_ORDER_ID = "com.brivitra.clinical.mar.medhome.ImmunizationDetailsFragment.orderID";
    /**
     * Bundle key for the administration instant, which newArguments stores as a Serializable Date
     * and onActivityCreated reads back.
     */
    public static final String AD_ADMIN_TIME = "com.brivitra.clinical.mar.medhome.ImmunizationDetailsFragment.adminTime";

    /**
     * NDC the user picked or typed that has not been validated yet; it is cleared through
     * setSelectedNdc(null) once a validation result is handled, and a null or empty value tells
     * both handlers that nothing is waiting.
     */
    private String selectedNdc;
    /**
     * Lot number that matched no LotRecord; it is kept off the Admin until navigation, where
     * allowsNavigation either sends it to the server (NDC-like format) or copies it onto the
     * Admin.
     */
    private String pendingLotNumber;
    // Admin
    private Admin admin;

    /**
     * Set once in onActivityCreated: true whenever the session's form mode for this order and
     * instant is not AdminMode, which puts every row in ReadOnlyState.
     */
    private boolean readOnly = false;

    /**
     * Rows in display order; each row's ID is its index as a string, which findEntry parses back,
     * so the rows are only ever rebuilt from an empty list.
     */
    private ArrayList<DataEntry> fieldRows;
    private ImmunizationDetailContentView contentView;
    private View rootView;
    /**
     * Alert queue for the rejected-CNR warning; it is replaced only when nothing is queued and is
     * dismissed in onPause.
     */
    private AlertManager alertDialog;

    /**
     * Dismisses any earlier dialog under the same tag so only one error shows at a time; the new
     * dialog cannot be cancelled, so it closes only through its OK button.
     */
    private void showErrorDialog(String title, String message) {
        final String tag = MessageDialog.CLASS_NAME;
        // Check if error dialog already exists
        final MessageDialog existingErrorDialog = (MessageDialog) getChildFragmentManager().findFragmentByTag(tag);
        if (existingErrorDialog != null) {
            existingErrorDialog.dismiss();
        }
        DialogFragment alert = MessageDialog.newDialog(title, message, getString(MarStrings.ok), null);
        alert.setCancelable(false);
        alert.show(getChildFragmentManager(), tag);
    }

    /**
     * Look for an admin in the cart first, then on the medication
     */
    private Admin findAdmin(String orderId, Date adminInstant) {

        // The cart's admin for this order is used only when its administered instant equals the
        // requested one; otherwise the admin is looked up in the medication's admins, keyed by
        // that instant.
        Admin admin = getFragmentHost().getSession().getCart().getAdmins().get(orderId);
        if (admin != null) {
            if (admin.getInstantAdministered().equals(adminInstant)) {
                return admin;
            }
        }

        return getFragmentHost().getSession().getMeds().get(orderId).getAdmins().get(adminInstant);
    }

    /**
     * Needed to create the arguments outside of the fragment
     *
     * @param orderID - Identifier of the order
     * @param adminInstant - instant administered
     * @return  Arguments needed to create fragment
     */
    public static Bundle newArguments(String orderID, Date adminInstant) {
        Bundle bundle = new Bundle();
        bundle.putString(AD_ORDER_ID, orderID);
        bundle.putSerializable(AD_ADMIN_TIME, adminInstant);

        return bundle;
    }


    /**
     * Returns the pending lot number if it is empty or has the NDC format, null otherwise
     */
    private String getValidPendingLotNumber() {
        // Example: "123456-789" or an empty value is returned unchanged, while "AB123" gives null;
        // allowsNavigation sends the lot to the server together with the NDC only when this result
        // is non-empty.
        if (!TextUtils.isEmpty(pendingLotNumber) &&
                !isNdcFormat(pendingLotNumber)) {
            return null;
        }

        return pendingLotNumber;
    }

    private void rebuildFields() {

        // Cleared first so that each row's ID, taken from fieldRows.size() when the row is
        // created, equals its index: lot 0, NDC 1, VIS 2, product 3, manufacturer 4 and, when not
        // hidden, expiration 5.
        fieldRows.clear();

        // Build Fields specifically for IMMUNIZATIONS
        // Lot Number
        fieldRows.add(new CategoryDataEntry(
                Integer.toString(fieldRows.size()),
                getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.LotNumber)),
                admin.getLotNumberList(),
                admin.getLotNumber(),
                admin.getMedication().getImmFields().getLot(),
                50,
                new DataEntry.DataEntryListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // Runs only when the value differs from the Admin's lot; because an
                        // unmatched lot is set back to null below, the next entry always passes
                        // this check.
                        if (admin.getLotNumber() == null || !admin.getLotNumber().equals(value)) {
                            admin.setLotNumber(value);
                            boolean found = false;
                            if (admin.getLotNumberList() != null) {
                                // A matching LotRecord fills the NDC, product, manufacturer and
                                // expiration from that record, and the rows are rebuilt at once so
                                // they show the new values; the loop stops at the first match.
                                for (LotRecord record : admin.getLotNumberList()) {
                                    if (record.getLotNumber().equals(value)) {
                                        admin.setNDCValues(
                                                record.getNDCCode(),
                                                record.getNDCInternalID()
                                        );
                                        admin.setProduct(record.getProduct());
                                        admin.setManufacturer(record.getManufacturer());
                                        admin.setExpiration(record.getExpiration());

                                        found = true;
                                        rebuildFields();
                                        break;
                                    }
                                }
                            }

                            // Example: with a lot list holding only "A1", entering "B2" leaves the
                            // Admin's lot null and pendingLotNumber set to "B2".
                            if (!found) {

                                // Keep the entered lot number pending until navigation
                                pendingLotNumber = admin.getLotNumber();
                                admin.setLotNumber(null);
                            }
                        }
                    }

                    @Override
                    public void onCommentChanged(String updateText) {

                    }
                }));
        // NDC
        fieldRows.add(new CategoryDataEntry(
                Integer.toString(fieldRows.size()),
                getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.NDC)),
                admin.getImmAssociatedNDCs(),
                admin.getNDCCode(),
                admin.getMedication().getImmFields().getNdc(),
                192,
                new DataEntry.DataEntryListener() {
                    @Override
                    public void onValueChanged(String value) {
                        if (admin.getNDCCode() == null || !admin.getNDCCode().equals(value)) {
                            // A non-empty value is remembered in selectedNdc; it goes to
                            // validateNdc at once only when it equals one of the associated NDC
                            // values, and otherwise waits for allowsNavigation.
                            if (!TextUtils.isEmpty(value)) {
                                selectedNdc = value;
                                // Validate the NDC when it is one of the associated NDCs
                                if (admin.getImmAssociatedNDCs() != null && admin.getImmAssociatedNDCs().getList() != null) {
                                    for (CategoryValue categoryValue : admin.getImmAssociatedNDCs().getList()) {
                                        if (categoryValue.getValue().equals(selectedNdc)) {
                                            validateNdc(selectedNdc);
                                        }
                                    }
                                }

                            } else {
                                // An emptied NDC clears both the Admin's NDC values and the
                                // pending selection, so handleNdcResultAndFill drops any result
                                // that arrives afterwards.
                                admin.setNDCValues(null, null);
                                selectedNdc = null;
                            }
                        }
                        // Do nothing if they are equal
                    }

                    @Override
                    public void onCommentChanged(String updateText) {

                    }
                }));
        // VIS Date
       fieldRows.add(new NumericDataEntry(
                Integer.toString(fieldRows.size()),
                getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.VIS)),
                admin.getVISDate(),
                admin.getMedication().getImmFields().getVis(),
                254,
                new DataEntry.DataEntryListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // VIS date and product are stored exactly as entered, with no lookup or
                        // validation.
                        admin.setVISDate(value);
                    }

                    @Override
                    public void onCommentChanged(String updateText) {

                    }
                }));

        // Product
        fieldRows.add(new NumericDataEntry(
                Integer.toString(fieldRows.size()),
                getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.Product)),
                admin.getProduct(),
                admin.getMedication().getImmFields().getProduct(),
                254,
                new DataEntry.DataEntryListener() {
                    @Override
                    public void onValueChanged(String value) {
                        admin.setProduct(value);
                    }

                    @Override
                    public void onCommentChanged(String updateText) {

                    }
                }));

        // Manufacturer
        CategoryDataEntry manufacturerDataEntry = new CategoryDataEntry(
                Integer.toString(fieldRows.size()),
                getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.Manufacturer)),
                getFragmentHost().getSession().getSystemSettings().getManufacturers(),
                admin.getManufacturer() != null ? admin.getManufacturer().getTitle() : null,
                admin.getMedication().getImmFields().getManufacturer(),
                new DataEntry.DataEntryListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // Takes the first manufacturer whose title equals the entered text; with
                        // no match catVal stays null and the Admin's manufacturer is cleared.
                        CategoryValue catVal = null;
                        for(int i = 0; i < getFragmentHost().getSession().getSystemSettings().getManufacturers().getList().size();i++){
                            if (getFragmentHost().getSession().getSystemSettings().getManufacturers().getList().get(i).getTitle().equals(value)) {
                                catVal = getFragmentHost().getSession().getSystemSettings().getManufacturers().getList().get(i);
                                break;
                            }
                        }
                        admin.setManufacturer(catVal);
                    }

                    @Override
                    public void onCommentChanged(String updateText) {

                    }
                });
        fieldRows.add(manufacturerDataEntry);
        // Expiration Date
        if (admin.getMedication().getImmFields().getExpiration() != DataRequirement.Hidden) {
            fieldRows.add(new DateDataEntry(
                    Integer.toString(fieldRows.size()),
                    getString(ImmFieldType.fieldTitleForFieldType(ImmFieldType.Expiration)),
                    admin.getExpiration(),
                    admin.getMedication().getImmFields().getExpiration(),
                    getHaikuApplication().getDateTimeFormatter(),
                    new DateDataEntry.DateListener() {
                        public void onDateChanged(Date value) {
                            admin.setExpiration(value);
                        }

                        @Override
                    public void onCommentChanged(String updateText) {
                        }

                        public void onValueChanged(String updateText) {

                        }
                    }
            ));
        }

        String valToShow = getString(MarStrings.entryPlaceholder);

        for (int i = 0; i < fieldRows.size(); i++) {
            final DataEntry.DataEntryState entryState;
            // Every row gets the same state: ReadOnlyState in read-only mode, SetState when the
            // Admin has an action that is not a given one, and UnsetState otherwise, including
            // when the action is null.
            if (readOnly) {
                entryState = DataEntry.DataEntryState.ReadOnlyState.INSTANCE;
            } else {
                if (admin.getAction() != null && !admin.getAction().isGiven()) {
                    entryState = DataEntry.DataEntryState.SetState.INSTANCE;
                } else {
                    entryState = DataEntry.DataEntryState.UnsetState.INSTANCE;
                }
            }

            fieldRows.get(i).setState(entryState);

            // Rows start unmodified after every rebuild, including rebuilds caused by lot matches
            // and validation results.
            fieldRows.get(i).setModified(false);

            // Only category rows can get the placeholder text, and never one titled with the
            // noPlaceholderTitle string or with an empty title; the NDC and manufacturer rows
            // always get it.
            if (fieldRows.get(i) instanceof CategoryDataEntry) {
                if (!((fieldRows.get(i)).getTitle().equals(getString(MarStrings.noPlaceholderTitle)))) {
                    if (!TextUtils.isEmpty(fieldRows.get(i).getTitle())) {
                        // The lot number only gets the placeholder when free text is allowed, the admin has
                        // dispense prep info or there is no lot number to choose from
                        if ((fieldRows.get(i).getTitle().equals(getString(MarStrings.lotNumberTitle)) &&
                                (getFragmentHost().getSession().getPatientSettings().getFreeTextLotNumber() ||
                                        admin.getHasDispPrepInfo() ||
                                        admin.getLotNumberList() == null ||
                                        admin.getLotNumberList().isEmpty())) ||
                                !fieldRows.get(i).getTitle().equals(getString(MarStrings.lotNumberTitle))) {
                            ((CategoryDataEntry) fieldRows.get(i)).setDetail(valToShow);
                        }
                    }
                }
            }
        }

        // The content view receives the input method manager along with the rows, this fragment as
        // the DataEntryHost and the date formatter.
        InputMethodManager keyManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        contentView.setItems(keyManager, fieldRows, this, getHaikuApplication().getDateTimeFormatter());
    }

    /**
     * Example: "123456-789" and "123456-78901" match, while "12345-678" and "123456-78" do not,
     * since matches() requires the whole value to fit the pattern.
     */
    private boolean isNdcFormat(String enteredValue) {
        // NDC format is 6 digits followed by - and atleast three digits
        return Pattern.compile("\\d{6}-\\d{3}\\d*").matcher(enteredValue).matches();
    }

    private void showRejectedCnrAlert() {
        // A new AlertManager is built only when there is none or nothing is queued, so repeated
        // rejected results while the warning is still up add no second alert.
        if (null == alertDialog || !alertDialog.hasQueued()) {
            alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel model, List<AlertModel> overridden) {

                    // Only a Cancel result records anything: the model becomes a
                    // RejectedCNRWarning for this order with no action, plus a comment joining the
                    // rejectedCnrComment text and pendingLotNumber with a colon, and it is added
                    // to the Admin.
                    if (AlertResult.Cancel == alertResult) {
                        model.setType(AlertType.RejectedCNRWarning);
                        model.addOrderID(admin.getOrderID());
                        model.setAction(AlertAction.None);
                        model.setComment(String.format("%s: %s", getString(MarStrings.rejectedCnrComment), pendingLotNumber));
                        admin.addAlert(model);
                    }

                }
            });
            alertDialog.enqueueAlert(new MessageAlert(getActivity(),
                    getString(MarStrings.rejectedCnrTitle), // Alert Title
                    getString(MarStrings.rejectedCnrMessage))); // Alert Message
        }
    }

    /**
     * Sends the NDC for validation when leaving the screen and routes the result to
     * handleNdcResult through the callback's caller argument.
     */
    private void validateNdcWithLot(String ndc, String lotNumber, String dispensedErx) {

        ServiceCallback<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response, ImmunizationDetailsFragment> callback =
                new ServiceCallback<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response, ImmunizationDetailsFragment>() {

                    @Override
                    public void didFinish(ImmunizationDetailsFragment caller, Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {
                        caller.handleNdcResult(command);
                    }

                };

        // We only pass lot and erx when the isLotNumberRejectedCNR capability is supported by the backend.
        boolean hasLotNumberRejectedCNRCapability = getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_REJECTED_CNR_CAPABILITY);

        ValidateImmunizationNdc.validateImmunizationNdc(
                getEpicConnection(), getFragmentHost().getSession().getMarState(), ndc, false,
                hasLotNumberRejectedCNRCapability ? lotNumber : null,
                hasLotNumberRejectedCNRCapability ? dispensedErx : null,
                true,
                this, callback);
    }

    /**
     * Validates an NDC picked from the associated list while the form stays open; the busy
     * indicator shown here is hidden in handleNdcResultAndFill.
     */
    private void validateNdc(String ndc) {

        // Busy Indicator
        BusyIndicator.show(this);

        ServiceCallback<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response, ImmunizationDetailsFragment> callback =
                new ServiceCallback<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response, ImmunizationDetailsFragment>() {

                    @Override
                    public void didFinish(ImmunizationDetailsFragment caller, Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {
                        caller.handleNdcResultAndFill(command);
                    }

                };

        ValidateImmunizationNdc.validateImmunizationNdc(
                getEpicConnection(), getFragmentHost().getSession().getMarState(), ndc, false,
                null, // lot number
                null, // dispensed erx
                true,
                this, callback);
    }

    /**
     * Handles validation started by allowsNavigation; a rejected-CNR response shows the warning
     * and returns early, leaving pendingLotNumber and selectedNdc as they were.
     */
    private void handleNdcResult(Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {

        if (!command.hasError() && command.getResponse().getIsLotNumberRejectedCNR()) {

            showRejectedCnrAlert();
            return;
        }

        // Any other response commits the pending lot to the Admin before the NDC outcome is
        // checked.
        if (!TextUtils.isEmpty(pendingLotNumber)) {
            admin.setLotNumber(pendingLotNumber);
            pendingLotNumber = null;
        }

        // With no NDC waiting, only the lot was being checked, so onBackPressed is called straight
        // away.
        if (TextUtils.isEmpty(selectedNdc)) {
            getActivity().onBackPressed();
            return;
        }

        // The selection is cleared before branching: an error or an invalid NDC keeps the form
        // open with rebuilt rows and a dialog, while a valid NDC stores the server's NDC code and
        // internal ID and then calls onBackPressed.
        setSelectedNdc(null);

        if (command.hasError()) {
            rebuildFields();
            showErrorDialog(command.getError().getTitle(), command.getError().getMessage());
        } else if (!command.getResponse().getValidNDC()) {
            rebuildFields();
            showErrorDialog(null, getString(MarStrings.invalidNdc));
        } else {
            ValidateImmunizationNdc.Response response = command.getResponse();
            getAdmin().setNDCValues(response.getNDCCode(), response.getNDCInternalID());
            getActivity().onBackPressed();
        }
    }

    /**
     * Handles validation started from the NDC row; unlike handleNdcResult it never navigates and,
     * when the NDC is valid, also fills in the product and manufacturer.
     */
    private void handleNdcResultAndFill(Command<ValidateImmunizationNdc.Request, ValidateImmunizationNdc.Response> command) {

        // Hide the Busy Indicator
        BusyIndicator.hide(this);

        // An empty selection means the NDC was cleared while the request ran, so the result is
        // dropped.
        if (TextUtils.isEmpty(selectedNdc)) {
            return;
        }

        setSelectedNdc(null);

        if (command.hasError()) {
            showErrorDialog(command.getError().getTitle(), command.getError().getMessage());
            rebuildFields();
        } else if (!command.getResponse().getValidNDC()) {
            showErrorDialog(null, getString(MarStrings.invalidNdc));
            rebuildFields();
        } else {
            ValidateImmunizationNdc.Response response = command.getResponse();
            getAdmin().setNDCValues(response.getNDCCode(), response.getNDCInternalID());

            // found tells whether the Admin's current lot is one of its listed lots; if so, values
            // already filled from that LotRecord are kept and only empty ones are taken from the
            // response.
            boolean found = false;
            if (admin.getLotNumberList() != null) {
                for (LotRecord record : admin.getLotNumberList()) {
                    if (record.getLotNumber().equals(admin.getLotNumber())) {
                        found = true;
                        break;
                    }
                }
            }

            // Example: with an unlisted lot, a non-empty dispensed product replaces the product
            // even if one was set; with a listed lot it is used only when the product is empty.
            if (!TextUtils.isEmpty(response.getDispensedProduct()) && (!found || TextUtils.isEmpty(admin.getProduct()))) {
                admin.setProduct(response.getDispensedProduct());
            }

            if (!TextUtils.isEmpty(response.getManufacturer()) && (!found || admin.getManufacturer() == null)) {

                // The manufacturer text from the response is turned into a category from the
                // system manufacturer list before it is stored.
                admin.setManufacturer(getFragmentHost().getSession().getSystemSettings().getManufacturers().getCategory(response.getManufacturer()));
            }
            rebuildFields();
        }
    }

    private Admin getAdmin() {
        return admin;
    }

    public void setSelectedNdc(String newNDC) {
        selectedNdc = newNDC;
    }

    /**
     * In admin mode, pending values are sent for validation before leaving and false is returned
     * so navigation waits; handleNdcResult then calls onBackPressed itself when the result allows
     * it.
     */
    public boolean allowsNavigation() {
        if (admin.isInAdminMode()) {

            if (!TextUtils.isEmpty(getValidPendingLotNumber())) {
                // Validate the NDC first
                validateNdcWithLot(selectedNdc, pendingLotNumber, admin.getMedication().getDispensedERX());
                return false;
            }

            // A pending lot that is not in NDC format is copied straight onto the Admin without a
            // server check.
            if (!TextUtils.isEmpty(pendingLotNumber)) {
                admin.setLotNumber(pendingLotNumber);
                pendingLotNumber = null;
            }

            if (!TextUtils.isEmpty(selectedNdc)) {
                // Validate the NDC first
                validateNdcWithLot(selectedNdc, null, null);
                return false;
            }
        }

        return true;
    }

    @Override
    public DataEntry findEntry(String id) {
        // IDs are the row indexes set in rebuildFields, so "2" returns the VIS row; an ID that is
        // not a number makes parseInt throw.
        return fieldRows.get(Integer.parseInt(id));
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);

        Date adminInstant = (Date) getSecureArguments().getSerializable(AD_ADMIN_TIME);
        String orderID = getSecureArguments().getString(AD_ORDER_ID);

        // When no Admin is found, setup stops here and neither the header nor the rows are built.
        admin = findAdmin(orderID, adminInstant);
        if (admin == null) {
            return;
        }

        MedHeaderView medHeader = (MedHeaderView) rootView.findViewById(MarIds.medHeader);
        medHeader.bindMedication(admin.getMedication(), admin, getHaikuActivity());

        // fieldRows must exist and readOnly must be set before rebuildFields runs, because it
        // clears the list and reads the flag.
        fieldRows = new ArrayList<>();
        readOnly = getFragmentHost().getSession().getAdminFormMode(orderID, adminInstant) != AdminFormMode.AdminMode;

        rebuildFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout from XML
        rootView = inflater.inflate(MarLayouts.immunizationDetails, container, false);
        // rootView and contentView are kept because onActivityCreated, which runs after
        // onCreateView, and rebuildFields both depend on them.
        contentView = (ImmunizationDetailContentView) rootView.findViewById(MarIds.immunizationDetailContent);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and closes any open date-time picker and queued alerts, so none of
        // them stays up after the pause.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if ( getView() != null ) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // if a DataEntryDateTimePickerDialogFragment is displayed, we need to dismiss it
        DialogFragment dataEntryDateTimePickerDialog = (CommentDateTimePickerDialogFragment)getFragmentManager()
                        .findFragmentByTag("com.brivitra.clinical.mar.dataentry.DataEntryDateTimePickerDialogFragment");
        if(dataEntryDateTimePickerDialog != null) {
            dataEntryDateTimePickerDialog.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismissAll();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hide this menu item on the immunization details
        MenuItemWrapper.wrap(menu.findItem(MarIds.detailMenuItem)).setItemVisible(false);
    }
}
