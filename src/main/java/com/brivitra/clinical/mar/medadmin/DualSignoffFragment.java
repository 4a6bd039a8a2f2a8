/*
 * Shows a review screen where a second clinician checks and signs one or more pending medication
 * administrations. onCreate reads the order ids, onCreateView inflates the views, and
 * onActivityCreated wires the sign button, builds a list of HTML cards and hands it to
 * MedAdminAdapter. The cards are a patient card, a header and one card per admin. Each card is
 * assembled by appending HTML fragments into a StringBuilder through small row helpers, and data
 * text is always passed through htmlEncode. Pressing sign starts the host's authentication
 * workflow; success or a back press both end in FlowsheetsHost.onFlowsheetResult, with true or
 * false respectively.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.multipackage.MultiplePackageValidator;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterVersion;
import com.brivitra.clinical.model.mar.FSRow;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ImmFieldType;
import com.brivitra.clinical.model.mar.ImmFields;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.MultiplePackageValidationResult;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.Question;
import com.brivitra.clinical.model.measurables.AbstractMeasurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;

import app.donation.model.BloodTypeData;
import app.donation.model.FieldType;
import app.donation.model.FieldVisibility;
import app.donation.model.ParsedValue;
import app.res.scan.BarcodeParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements BackPressHandler so that back reports an unsigned result. Implements WorkflowListener
 * so that the authentication started from the sign button reports back through the
 * onAuthentication callbacks below.
 */
public class DualSignoffFragment extends BaseFragment<Object, FlowsheetsHost> implements BackPressHandler, AuthenticationWorkflowFragment.WorkflowListener {
    /**
     * Assigned in onActivityCreated from the application's locale settings. Every card builder
     * formats instants through it, so cards can only be built after that assignment, which is why
     * buildCardList runs last there.
     */
    protected DateFormatter dateFormatter;

    /**
     * Used both by createArguments and by onSaveInstanceState. This lets onCreate read the ids
     * from either bundle with the same key.
     */
    private static final String KEY_ORDER_IDS = "DualSignoffFragment.order_ids";
    /**
     * Selects which cart admins are shown and signed. Its size drives the header title and the "n
     * of m" counter. The whole list is handed back to the host on a successful sign-off. onCreate
     * throws when the key is absent, so later code assumes it is set.
     */
    private ArrayList<String> orderIds;
    private Button signButton;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Created in onActivityCreated with the system's blood registration number map as options,
     * before the cards are built. appendBloodInfo parses unit numbers with it; product codes use a
     * separate new parser without these options.
     */
    private BarcodeParser bloodValidator;

    //this is used for discrepencies, requirements (required or recommended) and the abnormal value
    //result
    private static String requiredIcon() {
        return "<img src=\"required_blank.png\" width=\"18\" height=\"18\" class=\"requirement\" />";
    }

    private static String recommendedIcon() {
        return "<img src=\"recommended_blank.png\" width=\"18\" height=\"18\" class=\"requirement\" />";
    }

    private static String discrepancyIcon() {
        return "<img src=\"discrepancy_warning.png\" width=\"18\" height=\"18\" class=\"requirement\" />";
    }

    private static String abnormalIcon() {
        return "<img src=\"abnormal_value.png\" width=\"18\" height=\"18\" class=\"requirement\" />";
    }

    /**
     * Marks an absent value with an italic em dash. It is appended as markup and never escaped,
     * while real values always go through appendEscaped.
     */
    private static String emptyValueHtml() {
        return "<i>&mdash;</i>";
    }

    /**
     * Hook called by buildAdminCard after the ingredients table and before the immunization and
     * flowsheet sections; here it adds nothing. Whatever an override appends lands directly in the
     * card markup without further escaping, so it must be well-formed HTML.
     */
    protected void appendExtraSection(StringBuilder patientInfo, Admin admin) {

    }

    /**
     * Emits a header row followed by the value, or by the dash markup when the value is empty.
     * Callers pass optional admin fields whose titles come from adminFieldDisplayTitle.
     */
    protected void appendLabeledValueRow(StringBuilder patientInfo, String title, String value) {
        appendHeaderRow(patientInfo, title);
        appendValueOrDashRow(patientInfo, value);
    }

    /**
     * Data text passes through here so that characters such as < and & become entities before
     * entering the card markup. Most callers check for empty text first and append the dash markup
     * instead.
     */
    protected void appendEscaped(StringBuilder patientInfo, String value) {
        patientInfo.append(TextUtils.htmlEncode(value));
    }

    /**
     * Picks the title above the admin cards; the first matching case wins. More than one order
     * gives the multi-med title with the count (three ids pass the string "3"). Otherwise a
     * feedings session, then a blood session, then the generic title. So one feeding order gets
     * the feedings title, but two feeding orders get the multi-med one.
     */
    protected String getHeaderTitle() {
        if(orderIds.size() > 1){
            return getHostActivity().getString(MarStrings.dual_sign_multiple_meds_header,Integer.toString(orderIds.size()));
        }
        else if(getSession().getSessionType() == RoverSessionType.Feedings){
            return getHostActivity().getString(MarStrings.dual_sign_feedings_title);
        }
        else if(getSession().isBlood()){
            return getHostActivity().getString(MarStrings.dual_sign_blood_title);
        }else{
            return getHostActivity().getString(MarStrings.dual_sign_header);
        }
    }

    /**
     * Returns the pump message only when the session lists at least one infusion needing dual sign
     * after pump start, and an empty string otherwise. buildCardList uses the result as the header
     * item's secondary text.
     */
    protected String getPumpStartWarning() {
        if (getSession().infusionsRequiringDualSignAfterPumpStart().size() > 0) {
            return getHostActivity().getString(MarStrings.dual_sign_pump_message);
        } else {
            return "";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The button does not submit anything itself. It asks the host to run authentication with
        // the dual-sign statement; the outcome arrives later in onAuthenticationSucceeded, Failed
        // or Cancelled.
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Medication administration is the default requirement, and only feedings sessions
                // switch to the feeding requirement.
                AuthenticationRequirement sessionType = AuthenticationRequirement.RoverMedicationAdministration;
                if (getSession().getSessionType() == RoverSessionType.Feedings) {
                    sessionType = AuthenticationRequirement.RoverFeedingsAdministration;
                }
                ((FlowsheetsHost) getFragmentHost()).startAuthentication(DualSignoffFragment.this, getString(MarStrings.dual_sign_statement), true, sessionType);
            }
        });

        // Cards are shown in a vertical list; the layout manager is built from the application
        // context rather than the activity.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must be set before buildCardList below, since every card formats dates and times through
        // it.
        dateFormatter = getHaikuApplication().getLocaleSettings();

        // Also required before the cards are built: appendBloodInfo reads this parser for blood
        // sessions.
        bloodValidator = new BarcodeParser();
        bloodValidator.setOptions(getSession().getSystemSettings().getBloodRegistrationNumberMap());

        // All cards are produced once here as finished HTML strings in screen order and handed to
        // the adapter together.
        MedAdminAdapter medAdminAdapter = new MedAdminAdapter(buildCardList());
        recyclerView.setAdapter(medAdminAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so a recreated fragment uses the ids
        // written by onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getArguments();
        }

        if (bundle != null && bundle.containsKey(KEY_ORDER_IDS)) {
            orderIds = bundle.getStringArrayList(KEY_ORDER_IDS);
        } else {
            // Creation stops here when neither bundle carries the key, which lets the rest of the
            // class use orderIds without checks.
            throw new IllegalStateException("Dual signoff at least needs ORDER_IDS in the bundle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The button and list references are kept for
        // onActivityCreated, which runs after this method.
        rootView = inflater.inflate(MarLayouts.dual_signoff_fragment, container, false);
        signButton = (Button) rootView.findViewById(MarIds.dual_sign_button);

        recyclerView = (RecyclerView) rootView.findViewById(MarIds.dual_sign_recycler_view);
        // The list's own size is treated as independent of its content.
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's web views are released before the references are dropped. The null check
        // covers the case where onActivityCreated never attached an adapter.
        if (recyclerView.getAdapter() != null) {
            ((MedAdminAdapter) recyclerView.getAdapter()).releaseWebViews();
        }
        signButton = null;
        rootView = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the shared options menu item while this review screen is shown.
        MenuItemWrapper.wrap(menu.findItem(MarIds.options_menu_item)).setItemVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity is cast to the patient activity type; any other host throws
        // ClassCastException here before the toolbar is configured.
        RoverPatientActivity activity = (RoverPatientActivity) getHostActivity();
        activity.invalidateOptionsMenu();
    }

    private MARSession getSession() {
        // The session always comes from the parent fragment, which must implement IMarHost.
        // getFlowsheetsSession casts the same parent to FlowsheetsHost, so the parent has to
        // satisfy both types.
        return ((IMarHost) getParentFragment()).getSession();
    }

    /**
     * The list order is the screen order: patient header, patient card, admin header with optional
     * pump text, then one card per id in orderIds order. Ids with no admin in the cart are skipped
     * without renumbering. For example, with ids A, B, C and B missing, two cards appear, labeled
     * 1 of 3 and 3 of 3.
     */
    private List<ListItem2> buildCardList() {
        List<ListItem2> listItems = new ArrayList<>();
        listItems.add(new HeaderItem(ItemType.HEADER, getHostActivity().getString(MarStrings.dual_sign_patient_card_header), null));
        listItems.add(new CardItem(ItemType.CARDVIEW, buildPatientCard()));
        listItems.add(new HeaderItem(ItemType.HEADER, getHeaderTitle(), getPumpStartWarning()));
        for (int i = 0; i < orderIds.size(); i++) {
            Admin admin = getSession().getCart().getAdmins().get(orderIds.get(i));
            String adminCard = buildAdminCard(admin, i);
            if (adminCard != null) {
                listItems.add(new CardItem(ItemType.CARDVIEW, adminCard));
            }
        }
        return listItems;
    }

    /**
     * A null admin yields null, which buildCardList treats as "no card". Blood info and the admin
     * header open and close their own tables. The sections from dosing parameters through
     * document-for-another all write rows into the single med_info table opened below, so each of
     * them must emit only table rows.
     */
    private String buildAdminCard(Admin admin, int cardNumber) {
        if (admin == null) {
            return null;
        }
        Medication medication = admin.getMedication();
        StringBuilder medCard = new StringBuilder();

        // Each card is a standalone HTML document that links the shared stylesheet. The
        // format-detection meta stops numbers such as doses from being turned into phone links,
        // and the viewport allows zooming up to twice the initial scale.
        medCard.append("<HTML xmlns=\"http://www.w3.org/1999/xhtml\"><HEAD><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=2\"/>");
        medCard.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"MARDualSignReport.css\" />");
        medCard.append("</HEAD><BODY>");
        //med counter
        medCard.append("<div class=\"medcounter\">");
        // cardNumber is zero-based, so it is shifted by one: the second admin out of four shows
        // "2" and "4".
        appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_number_of_meds, Integer.toString(cardNumber + 1), Integer.toString(orderIds.size())));
        medCard.append("</div>");
        medCard.append("<div class=\"medsection\">");

        //med name header
        medCard.append("<div class=\"medname\">");
        appendEscaped(medCard, medication.getName());
        medCard.append("</div>");

        // Only blood sessions get this extra table, and it comes above the administration details.
        appendBloodInfo(medCard, admin);

        appendAdminHeader(medCard, admin);

        // This table stays open through appendDocumentForAnother and is closed before the
        // ingredients, which build their own three-column table.
        medCard.append("<table class=\"med_info\">");

        appendDosingParameters(medCard, admin);

        appendDose(medCard, admin);

        appendOrderedAmount(medCard, admin);

        appendRate(medCard, admin);

        appendRoute(medCard, admin);

        //admin instructions for cyclic infsuions only
        appendAdminInstructions(medCard, admin);

        appendLinkedLine(medCard, admin);

        appendDocumentForAnother(medCard, admin);

        //end of med header info table
        medCard.append("</table> ");
        appendIngredients(medCard, medication);


        // The subclass section sits between the ingredients and the immunization block.
        appendExtraSection(medCard, admin);

        appendImmunizationInfo(medCard, admin);

        appendFlowsheetRows(medCard, admin);

        medCard.append("</div>").append("</BODY></HTML>");

        return medCard.toString();
    }

    /**
     * Builds the patient card in the same standalone HTML shape as the admin cards, with one table
     * of name, MRN and date of birth rows.
     */
    private String buildPatientCard() {
        final StringBuilder patientInfo = new StringBuilder();

        Patient patient = getSession().getPatient();
        PatientSettings patientSettings = getSession().getPatientSettings();
        String preferredName = patientSettings.getPatientPreferredName();
        String legalName = patientSettings.getPatientLegalName();

        patientInfo.append("<HTML xmlns=\"http://www.w3.org/1999/xhtml\"><HEAD><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=2\"/>");
        patientInfo.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"MARDualSignReport.css\" />");
        patientInfo.append("</HEAD><BODY>");
        patientInfo.append("<div class=\"medsection\">");

        patientInfo.append("<table class=\"med_info\">");

        // Both names are shown only when they differ and neither is empty. Otherwise one
        // display-name row shows the preferred name if present, else the legal name or the dash.
        // For example, preferred X with legal Y gives two rows; an empty preferred name with legal
        // Y gives one row showing Y.
        if (!preferredName.equals(legalName) && !TextUtils.isEmpty(preferredName) && !TextUtils.isEmpty(legalName)) {
            // The values are escaped here by valueOrDash because the name helpers write through
            // appendRawRow, which does not escape.
            appendPreferredName(patientInfo, valueOrDash(preferredName));
            appendLegalName(patientInfo, valueOrDash(legalName));
        } else if (!TextUtils.isEmpty(preferredName)) {
            appendDisplayName(patientInfo, valueOrDash(preferredName));
        } else {
            appendDisplayName(patientInfo, valueOrDash(legalName));
        }

        appendMrn(patientInfo, patient);

        appendDob(patientInfo, patient);
        patientInfo.append("</table> ");
        patientInfo.append("</div>").append("</BODY></HTML>");
        return patientInfo.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the ids so that onCreate can restore them after recreation, where saved state
        // takes priority over arguments.
        outState.putStringArrayList(KEY_ORDER_IDS, orderIds);
    }

    /**
     * Callers build the fragment's arguments with this method; onCreate refuses to start without
     * the key it writes.
     */
    public static Bundle createArguments(ArrayList<String> orderIds) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(KEY_ORDER_IDS, orderIds);
        return arguments;
    }

    @Override
    public boolean onBackPressed() {
        ((FlowsheetsHost) getFragmentHost()).onFlowsheetResult(false, null, null, null);
        return true;
    }

    @Override
    public void onBackRequested() {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Adds a separate table of blood product fields, for blood sessions only. Apart from the blood
     * type label and the registration number, each field is shown only when the admin's blood init
     * data does not mark it Hidden. A shown field with no value gets the dash row through
     * appendResourceRow.
     */
    private void appendBloodInfo(StringBuilder medCard, Admin admin) {
        if (!getSession().isBlood()) {
            return;
        }
        medCard.append("<table class=\"med_info\">");
        // The blood type label falls back to the "none" string when the medication has no blood
        // type.
        appendResourceRow(medCard, MarStrings.dual_sign_blood_type_label,
                TextUtils.isEmpty(admin.getMedication().getBloodType()) ? getString(MarStrings.dual_sign_blood_type_none)
                        : admin.getMedication().getBloodType());

        // Stays empty when there is no expiration date, which appendResourceRow then shows as the
        // dash.
        String expirationText = "";
        if (admin.getBloodInit().getUnitNumberVisibility() != FieldVisibility.Hidden) {
            ParsedValue unitNumber = new ParsedValue();
            // For a stored unit value whose length is not 13, the display text comes from, in
            // order: the blood state's formatted unit number; the init display value when the
            // stored value equals a non-empty init unit number; otherwise parseUnitNumber with the
            // check-character setting. A 13-character value goes through the general UnitNumber
            // parse instead. A null value keeps the fresh empty ParsedValue.
            if (admin.getBloodInfoUnit() != null && admin.getBloodInfoUnit().length() != 13) {
                if (admin.getBloodState() != null && !TextUtils.isEmpty(admin.getBloodState().getFormattedUnitNumber())) {
                    unitNumber.setDisplayValue(admin.getBloodState().getFormattedUnitNumber());
                } else if (admin.getBloodInfoUnit() != null && admin.getBloodInfoUnit().equals(admin.getBloodInit().getUnitNumber())
                        && !TextUtils.isEmpty(admin.getBloodInit().getUnitNumber())) {
                    unitNumber.setDisplayValue(admin.getBloodInit().getUnitNumberDisplay());
                } else {
                    unitNumber = bloodValidator.parse(admin.getBloodInfoUnit(), false);
                }
            } else if (!TextUtils.isEmpty(admin.getBloodInfoUnit())) {
                unitNumber = bloodValidator.parse(admin.getBloodInfoUnit(), false);
            }
            // The parsers may hand back null, in which case an empty string, and so the dash, is
            // shown.
            appendResourceRow(medCard, MarStrings.dual_sign_blood_unit_number, unitNumber != null ? unitNumber.getDisplayValue() : "");
        }

        if (!TextUtils.isEmpty(admin.getBloodInfoReg())) {
            String registrationNumber;
            // Lengths 9 and 11 are cut down to their middle seven characters, since substring's
            // end index is exclusive. A 9-character value keeps indexes 1 to 7, and an
            // 11-character value keeps indexes 2 to 8. Any other length is shown unchanged.
            if (admin.getBloodInfoReg().length() == 9) {
                registrationNumber = admin.getBloodInfoReg().substring(1, 8);
            } else if (admin.getBloodInfoReg().length() == 11) {
                registrationNumber = admin.getBloodInfoReg().substring(2, 9);
            } else {
                registrationNumber = admin.getBloodInfoReg();
            }
            appendResourceRow(medCard, MarStrings.dual_sign_blood_registration_number, registrationNumber);
        }

        if (admin.getBloodInit().getProductCodeVisibility() != FieldVisibility.Hidden) {
            ParsedValue productCode = null;
            if (!TextUtils.isEmpty(admin.getBloodInfoProdCode())) {
                // Product codes are parsed by a new BarcodeParser without the registration options
                // set on bloodValidator. This call passes the check-character setting, where the
                // general unit number parse above passes false.
                productCode = new BarcodeParser().parse(admin.getBloodInfoProdCode(), false);
            }
            appendResourceRow(medCard, MarStrings.dual_sign_blood_product_code, productCode != null ? productCode.getDisplayValue() : "");
        }

        if (admin.getBloodInit().getBloodTypeVisibility() != FieldVisibility.Hidden) {
            BloodTypeData bloodTypeData = null;
            if (!TextUtils.isEmpty(admin.getBloodInfoType())) {
                // Only the first two characters are compared with each candidate's internal codes.
                // A 3-character value is looked up in the Codabar data, and a 4-character value in
                // the ISBT data.
                String typeCode = admin.getBloodInfoType().substring(0, 2);
                // short type codes are Codabar, longer ones ISBT
                for (BloodTypeData candidate : admin.getBloodInfoType().length() <= 3
                        ? BloodTypeData.getCodabarBloodTypeDatas() : BloodTypeData.getIsbtBloodTypeDatas()) {
                    // The inner break leaves only the code loop; the check below then stops the
                    // outer loop, so the first matching candidate in list order wins.
                    for (String internalCode : candidate.getInternalCodes()) {
                        if (internalCode.equals(typeCode)) {
                            bloodTypeData = candidate;
                            break;
                        }
                    }
                    if (bloodTypeData != null) {
                        break;
                    }
                }
            }
            // Shows empty text, and so the dash, when nothing matched or the matched entry has no
            // string resource (id 0).
            appendResourceRow(medCard, MarStrings.dual_sign_blood_unit_type,
                    bloodTypeData != null && bloodTypeData.getTypeStringResId() != 0 ? getString(bloodTypeData.getTypeStringResId()) : "");
        }

        if (admin.getBloodInit().getExpirationVisibility() != FieldVisibility.Hidden) {
            if (admin.getBloodInfoExpDt() != null) {
                expirationText = dateFormatter.formatDateTime(admin.getBloodInfoExpDt());
                // A Calendar in the default time zone reads the seconds field of the same
                // expiration instant that was just formatted.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(admin.getBloodInfoExpDt());
                // expirations at second 59 drop the last five characters of the formatted text
                if (expirationText.length() > 0 && calendar.get(Calendar.SECOND) == 59) {
                    expirationText = expirationText.substring(0, expirationText.length() - 5);
                }
            }
            appendResourceRow(medCard, MarStrings.dual_sign_blood_expiration, expirationText);
        }
        medCard.append("</table>");
    }

    /**
     * Builds the "when and why" table: optional scheduled time, the action description with the
     * administered time, reason, off-schedule reason, site, frequency with PRN text, last admin
     * time and comment. Optional rows are left out when their value is absent, except the required
     * off-schedule reason, which shows an icon instead.
     */
    private void appendAdminHeader(StringBuilder medCard, Admin admin) {
        //admin header info beginning
        medCard.append("<table class=\"med_info\">");


        if (admin.getIsScheduled()) {
            appendResourceRow(medCard, MarStrings.dual_sign_scheduled, dateFormatter.formatDateTime(admin.getInstantScheduled()));
        }

        AdminDescriber describer = new AdminDescriber(admin, getHaikuActivity());
        // The description of the action becomes the header row, and the administered time is
        // placed under it.
        String adminType = describer.describeAction(false, true);
        appendHeaderRow(medCard, adminType);

        appendValueRow(medCard, dateFormatter.formatDateTime(admin.getInstantAdministered()));

        if (admin.getReason() != null && !TextUtils.isEmpty(admin.getReason().getTitle())) {
            appendLabeledValueRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.Reason, getHostActivity()), admin.getReason().getTitle());
        }

        // Requirements are evaluated with the admin's route. The off-schedule reason appears only
        // when it is Required; if it is still missing, the required icon and the dash make the gap
        // visible to the cosigner.
        final MarRequirementSettings settings = new MarRequirementSettings(getSession(), admin.getRoute());
        if (admin.getFieldRequirements(settings).getOffScheduleReason() == DataRequirement.Required) {

            appendHeaderRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.OffScheduleReason, getHostActivity()));

            if (admin.getOffScheduleReason() == null) {
                medCard.append("<tr><td>");
                medCard.append(requiredIcon()).append("&nbsp;");
                medCard.append(emptyValueHtml());
                medCard.append("</td></tr> ");
            } else {
                appendValueRow(medCard, admin.getOffScheduleReason().getTitle());
            }

        }

        if (admin.getSite() != null && !TextUtils.isEmpty(admin.getSite().getTitle())) {
            appendLabeledValueRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.Site, getHostActivity()), admin.getSite().getTitle());
        }

        final Medication medication = admin.getMedication();
        if (!TextUtils.isEmpty(medication.getFrequencyName())) {
            appendHeaderResource(medCard, MarStrings.dual_sign_frequency);
            medCard.append("<tr><td>");
            appendEscaped(medCard, medication.getFrequencyName());

            // Joins the PRN reasons and comment with a comma when both exist, and otherwise uses
            // whichever exists. For example, reasons "pain" and comment "mild" append ": pain,
            // mild" after the frequency name. Nothing is appended when both are empty.
            String prnReason = null;
            if (!TextUtils.isEmpty(medication.getPrnReasons())) {
                if (!TextUtils.isEmpty(medication.getPrnComment())) {
                    prnReason = medication.getPrnReasons() + ", " + medication.getPrnComment();
                } else {
                    prnReason = medication.getPrnReasons();
                }
            } else {
                prnReason = medication.getPrnComment();
            }
            if (!TextUtils.isEmpty(prnReason)) {
                appendEscaped(medCard, ": " + prnReason);
            }
            medCard.append("</td></tr> ");
        }

        // Last admin time is shown only when the medication records one.
        if (medication.getLastAdmin() != null) {
            appendResourceRow(medCard, MarStrings.dual_sign_last_admin, dateFormatter.formatDateTime(medication.getLastAdmin()));
        }

        if (!TextUtils.isEmpty(admin.getComment())) {
            appendLabeledValueRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.Comment, getHostActivity()), admin.getComment());
        }
        //admin header info end
        medCard.append("</table>");
    }

    /**
     * Only medications with a cyclic rate schedule show instructions. The stored instructions are
     * markup: they are trimmed, then inserted through appendRawRow without escaping.
     */
    private void appendAdminInstructions(final StringBuilder medCard, final Admin admin) {
        if (!admin.getMedication().getHasCyclicRateSchedule()) {
            return;
        }
        String instructions = admin.getMedication().getAdminInstructions();

        //delete first line break.
        if (instructions.startsWith("<br")) {
            // Drops the first four characters when the text starts with "<br", so "<br>Give
            // slowly" becomes "Give slowly".
            instructions = instructions.substring(4);
        }

        // Remove the EPICE tags
        final String epicE = "<BR><!--EPICE-->";
        if (instructions.endsWith(epicE)) {
            instructions = instructions.substring(0, instructions.length() - epicE.length());
        }
        appendHeaderRow(medCard, getHostActivity().getString(MarStrings.dual_sign_instr_header));
        appendRawRow(medCard, instructions);
    }

    /**
     * The property is read generically by field type and cast to Record. No record means the
     * section is left out entirely.
     */
    private void appendDocumentForAnother(final StringBuilder medCard, final Admin admin) {
        AdminFieldType fieldType = AdminFieldType.DocumentForAnother;
        Record doc = (Record) admin.getProperty(fieldType);
        if(doc == null){
            return;
        }
        appendTitleRow(medCard, admin.adminFieldDisplayTitle(fieldType, getHostActivity()));
        if(TextUtils.isEmpty(doc.getDisplayName())){
            medCard.append(emptyValueHtml());
        }else{
            appendValueRow(medCard, doc.getDisplayName());
        }

    }

    /**
     * Shown only when the admin has a line link: the line name, or the dash, followed by the
     * optional link comment in parentheses in the detail style.
     */
    private void appendLinkedLine(final StringBuilder medCard, final Admin admin) {
        if (admin.getLdaLink() == null) {
            return;
        }
        appendTitleRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.LinkedLine, getHostActivity()));
        medCard.append("<tr>");
        medCard.append("<td>");
        if (!TextUtils.isEmpty(admin.getLdaLink().getLineName())) {
            appendEscaped(medCard, admin.getLdaLink().getLineName());
        } else {
            medCard.append(emptyValueHtml());
        }
        if (!TextUtils.isEmpty(admin.getLdaLink().getComment())) {
            medCard.append("<span class=\"int_header\">");
            medCard.append("<span class=\"detailStyle\">").append(" (");
            appendEscaped(medCard, admin.getLdaLink().getComment());
            medCard.append(")").append("</span>");
            medCard.append("</span>");
        }
        medCard.append("</td>");
        medCard.append("</tr>");
    }

    /**
     * Skipped for patient-controlled analgesia, whose values are shown by appendDosingParameters,
     * and when both the given and ordered rates render as empty text. Otherwise the row shows the
     * given rate, then the ordered label with the ordered rate, and a discrepancy icon when the
     * admin reports one for Rate.
     */
    private void appendRate(final StringBuilder medCard, final Admin admin) {
        final Medication medication = admin.getMedication();
        if (medication.getIsPatientControlledAnalgesia() || (TextUtils.isEmpty(admin.getRate().toString()) && TextUtils.isEmpty(medication.getRate().toString()))) {
            return;
        }
        final AdminFieldType rate = AdminFieldType.Rate;
        appendTitleRow(medCard, admin.adminFieldDisplayTitle(rate, getHostActivity()));
        medCard.append("<tr>");
        medCard.append("<td>");
        String rateDisplayText = admin.getDisplayTextForAdminFieldType(rate, dateFormatter);
        if (TextUtils.isEmpty(rateDisplayText)) {
            medCard.append(emptyValueHtml());
        } else {
            appendEscaped(medCard, rateDisplayText);
        }
        medCard.append("<span class=\"int_header\">");
        medCard.append("<span class=\"detailStyle\"> ");
        appendEscaped(medCard, getHostActivity().getString(MarStrings.flowsheet_content_description_cell_label));
        medCard.append(": ");
        String orderedDisplayText = MeasurableLocalizer.getDisplayTextForMeasurable(medication.getRate(), dateFormatter);
        if (TextUtils.isEmpty(orderedDisplayText)) {
            medCard.append(emptyValueHtml());
        } else {
            appendEscaped(medCard, orderedDisplayText);
        }
        medCard.append("</span>");
        if (admin.hasDiscrepancyForAdminFieldType(rate)) {
            medCard.append("&nbsp;").append(discrepancyIcon());
        }
        medCard.append("</span>");
        medCard.append("</td>");
        medCard.append("</tr>");
    }

    /**
     * Only a route with a non-empty title produces a row. appendTitledRow escapes both the title
     * and the value.
     */
    private void appendRoute(final StringBuilder medCard, final Admin admin) {
        if (admin.getRoute() == null || TextUtils.isEmpty(admin.getRoute().getTitle())) {
            return;
        }
        appendTitledRow(medCard, admin.adminFieldDisplayTitle(AdminFieldType.Route, getHostActivity()), admin.getRoute().getTitle());
    }

    /**
     * No dose row for patient-controlled analgesia, blood sessions, TPN, or mixtures without a
     * main ingredient. The ordered side shows getAdjustedDose for this admin rather than a raw
     * ordered dose, and the icon marks a reported discrepancy.
     */
    private void appendDose(final StringBuilder medCard, final Admin admin) {
        final Medication medication = admin.getMedication();
        if (medication.getIsPatientControlledAnalgesia() || getSession().isBlood() || medication.isTPN() || (medication.isMixture() && !medication.getHasMainIngredient())) {
            return;
        }
        final AdminFieldType dose = AdminFieldType.Dose;
        appendTitleRow(medCard, admin.adminFieldDisplayTitle(dose, getHostActivity()));
        medCard.append("<tr>");
        medCard.append("<td>");


        String doseDisplayText = admin.getDisplayTextForAdminFieldType(dose, dateFormatter);
        if (TextUtils.isEmpty(doseDisplayText)) {
            medCard.append(emptyValueHtml());
        } else {
            appendEscaped(medCard, doseDisplayText);
        }

        medCard.append("<span class=\"int_header\" xml:space=\"preserve\">");
        medCard.append("<span class=\"detailStyle\"> ");
        appendEscaped(medCard, getHostActivity().getText(MarStrings.flowsheet_content_description_cell_label).toString());
        medCard.append(": ");
        String orderedDisplayText = MeasurableLocalizer.getDisplayTextForMeasurable(medication.getAdjustedDose(admin), dateFormatter);
        if (TextUtils.isEmpty(orderedDisplayText)) {
            medCard.append(emptyValueHtml());
        } else {
            appendEscaped(medCard, orderedDisplayText);
        }
        medCard.append("</span>");
        medCard.append("</span>");
        if (admin.hasDiscrepancyForAdminFieldType(dose)) {
            medCard.append("&nbsp;").append(discrepancyIcon());
        }


        medCard.append("</td>");
        medCard.append("</tr>"); //end dose info
        // A scan summary follows for meds dispensed in multiple packages whose dispense-check scan
        // state is not Other. prnRequired is true only when earlier sessions had scans and the
        // dispense-check barcode was NotScanned; it selects the title and message wording. Only
        // OverScan or UnderScan from the validator add the discrepancy icon.
        if (admin.isDispensedInMultiplePackages() && admin.isDispenseCheckBarcodeScanned() != AdminScannedBarcode.Other) {

            boolean prnRequired = admin.getScansFromPreviousSession() > 0 && admin.isDispenseCheckBarcodeScanned() == AdminScannedBarcode.NotScanned;

            final MultiplePackageValidationResult validationResult = MultiplePackageValidator.validate(null, admin.scanCount(),
                    admin.requiredScanCount(), admin, admin.getAction(), getSession().getPatientSettings());
            boolean scanError = validationResult == MultiplePackageValidationResult.OverScan || validationResult == MultiplePackageValidationResult.UnderScan;
            appendTitleRow(medCard, admin.multipleScansTitle(prnRequired, getHostActivity()));
            medCard.append("<tr>");
            medCard.append("<td>");
            appendEscaped(medCard, admin.multipleScansMessage(prnRequired, getHostActivity()));
            if (scanError) {
                medCard.append("&nbsp;").append(discrepancyIcon());
            }
            medCard.append("</td>");
            medCard.append("</tr>");
        }

        // For feeding orders, the total-volume row shows the number from
        // getNumberOfBarcodesScanned(true). No row is added when that number is zero.
        if (admin.getMedication().getIsFeedingOrder()) {
            int scannedCount = admin.getNumberOfBarcodesScanned(true);
            if (scannedCount > 0) {
                String totalVolumeTitle = getString(MarStrings.feeding_total_volume);
                appendTitledRow(medCard, totalVolumeTitle, Integer.toString(scannedCount));
            }
        }
    }

    /**
     * Shown only for medications with a linked immunization. Six fixed fields are always listed in
     * order, each with its own requirement, followed by an optional table of question answers.
     */
    private void appendImmunizationInfo(final StringBuilder medCard, final Admin admin) {
        if (!admin.getMedication().getHasLinkedImm()) {
            return;
        }
        medCard.append("<h3>");
        appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_imm_title));
        medCard.append("</h3>");

        final ImmFields fieldRequirements = admin.getCurrentImmFieldRequirements();

        medCard.append("<table class=\"med_info\">");

        medCard.append(buildImmFieldRow(admin, fieldRequirements.getLot(), ImmFieldType.LotNumber, admin.getLotNumber()));
        medCard.append(buildImmFieldRow(admin, fieldRequirements.getNdc(), ImmFieldType.NDC, admin.getNDCCode()));
        medCard.append(buildImmFieldRow(admin, fieldRequirements.getVis(), ImmFieldType.VIS, admin.getVISDate()));
        medCard.append(buildImmFieldRow(admin, fieldRequirements.getProduct(), ImmFieldType.Product, admin.getProduct()));
        // The expiration date is formatted only when present; null lets buildImmFieldRow fall back
        // to its missing-value display.
        medCard.append(buildImmFieldRow(admin, fieldRequirements.getExpiration(), ImmFieldType.Expiration, admin.getExpiration() == null ? null : dateFormatter.formatDateTime(admin.getExpiration())));
        medCard.append(buildImmFieldRow(admin, fieldRequirements.getManufacturer(), ImmFieldType.Manufacturer, admin.getManufacturer() != null ? admin.getManufacturer().getTitle() : null));

        medCard.append("</table>");

        medCard.append("<br />");

        final ArrayList<Question> questions = admin.getQuestions();
        // Returning after the field table has been closed keeps the markup balanced when there are
        // no questions.
        if (questions.isEmpty()) {
            return;
        }
        QuestionInputController questionController = new QuestionInputController();
        questionController.setLocalizer(getHaikuApplication().getLocaleSettings());
        medCard.append("<table class=\"med_info\">");
        for (final Question question : questions) {
            appendTitleRow(medCard,  question.getPrompt());
            medCard.append("<tr>");
            medCard.append("<td>");
            if (question.isValueMissing()) {
                // Requirement icons for an unanswered question appear only when there is no action
                // or the action is given. For other actions, a missing answer shows only the dash.
                if (admin.getAction() == null || admin.getAction().isGiven()) {
                    if (question.getRequirement() == DataRequirement.Required) {
                        medCard.append(requiredIcon());
                    } else if (question.getRequirement() == DataRequirement.Recommended) {
                        medCard.append(recommendedIcon());
                    }
                }
                medCard.append(emptyValueHtml());
            } else {
                String questionAnswerText = questionController.formatAnswer(question);
                if (!TextUtils.isEmpty(questionAnswerText)) {
                    appendEscaped(medCard, questionAnswerText);
                } else {
                    medCard.append(emptyValueHtml());
                }
            }
            if (!TextUtils.isEmpty(question.getComment())) {

                medCard.append("<span class=\"int_header\">");
                medCard.append("<span class=\"detailStyle\"> ").append("(");
                appendEscaped(medCard, question.getComment());
                medCard.append(")").append("</span>");
                medCard.append("</span>");
            }
            medCard.append("</td>");
            medCard.append("</tr>");
        }
        medCard.append("</table>");
    }

    /**
     * For each mini flowsheet row of the medication, the matching entity is looked up by row id in
     * the admin's column. The value span gets the fsabnormal and/or fssignificant classes from
     * that entity's flags.
     */
    private void appendFlowsheetRows(StringBuilder medCard, Admin admin) {

        if(admin.getMedication().getMiniFSRows() == null || admin.getMedication().getMiniFSRows().isEmpty()){
            return;
        }
        medCard.append("<h3>");
        appendEscaped(medCard, getHostActivity().getString(MarStrings.flowsheet_flowsheet_rows_title));
        medCard.append("</h3>");
        medCard.append("<table class=\"med_info\">");
        for(FSRow fsRow : admin.getMedication().getMiniFSRows()){
            final ItemEntity itemEntity = ColumnEntity.itemWithRowID(admin.getFsColumnEntity(), fsRow.getRow().getRowID());
            appendTitleRow(medCard, fsRow.getRow().getName());

            medCard.append("<tr>");
            medCard.append("<td>");

            medCard.append("<span class=\"");
            if (itemEntity != null) {
                if (itemEntity.abnormalStatus == AbnormalStatus.Abnormal) {
                    medCard.append("fsabnormal ");
                }
                if (itemEntity.isSignificant) {
                    medCard.append("fssignificant");
                }
            }
            medCard.append("\">");
            medCard.append("&nbsp;");
            Map<String, DataRequirement> requirements = admin.getFlowsheetRowRequirements();
            // An icon appears only when the value is empty, the row has a requirement entry, and
            // there is no entity or its comment is blank. So a Required row with a comment but no
            // value shows just the dash, with no icon.
            if ((itemEntity == null || TextUtils.isEmpty(itemEntity.value)) && requirements.containsKey(fsRow.getRow().getRowID())) {
                DataRequirement requirement = requirements.get(fsRow.getRow().getRowID());
                Boolean valueMissing = itemEntity == null || TextHelper.isEmptyOrBlank(itemEntity.comment, true);
                if (requirement == DataRequirement.Required && valueMissing) {
                    medCard.append(requiredIcon());
                } else if(requirement == DataRequirement.Recommended && valueMissing) {
                    medCard.append(recommendedIcon());
                }
            }
            if (itemEntity != null && !TextUtils.isEmpty(itemEntity.value)) {
                // The value is formatted using the row definition, the time taken and the locale
                // settings; the abnormal icon follows when Item.isAbnormal reports the value.
                String displayValue = FlowsheetUtils.formatValueForRow(
                        getFlowsheetsSession(), itemEntity.rowDef, itemEntity.value, itemEntity.instantTaken, getHostActivity(), ((HaikuApplication) getHostActivity().getApplication()).getLocaleSettings());
                appendEscaped(medCard, displayValue);
                if (Item.isAbnormal(itemEntity, itemEntity.rowDef)) {
                    medCard.append(abnormalIcon());
                }
            } else {
                medCard.append(emptyValueHtml());
            }
            medCard.append("</span>");

            if (itemEntity != null && !TextUtils.isEmpty(itemEntity.comment)) {
                medCard.append("<span class=\"int_header\">");
                medCard.append("<span class=\"detailStyle\"> ").append("(");
                appendEscaped(medCard, itemEntity.comment);
                medCard.append(")").append("</span>");
                medCard.append("</span>");
            }

            medCard.append("</td>");
            medCard.append("</tr>");


        }
        medCard.append("</table>");
    }

    /**
     * Casts the same parent fragment used by getSession, this time to FlowsheetsHost.
     */
    private FlowsheetsSession getFlowsheetsSession() {
        return ((FlowsheetsHost) getParentFragment()).getFlowsheetsSession();
    }

    private void appendMrn(StringBuilder patientInfo, Patient patient) {
        // The MRN comes from Patient.getMRN for the session's encounter. Only the value is
        // escaped, by valueOrDash; the label is written as is because appendRawRow does not
        // escape.
        appendRawRow(patientInfo, "<Strong>" + getHostActivity().getString(MarStrings.dual_sign_patient_mrn) + ": </Strong>" + valueOrDash(patient.getMrn()));
    }

    private void appendDisplayName(StringBuilder patientInfo, String displayName) {
        // The caller passes an already-escaped name or the dash, since this row is written raw.
        appendRawRow(patientInfo, "<Strong>" + getHostActivity().getString(MarStrings.dual_sign_patient_display_name) + ": </Strong>" + displayName);
    }

    private void appendLegalName(StringBuilder patientInfo, String legalName) {
        appendRawRow(patientInfo, "<Strong>" + getHostActivity().getString(MarStrings.dual_sign_patient_card_legal_name) + ": </Strong>" + legalName);
    }

    private void appendDob(StringBuilder patientInfo, Patient patient) {
        appendRawRow(patientInfo, "<Strong>" + getHostActivity().getString(MarStrings.dual_sign_patient_card_dob) + ": </Strong>" + valueOrDash(patient.getDobString(dateFormatter)));
    }

    private void appendPreferredName(StringBuilder patientInfo, String preferredName) {
        appendRawRow(patientInfo, "<Strong>" + getHostActivity().getString(MarStrings.dual_sign_patient_card_preferred_name) + ": </Strong>" + preferredName);
    }

    /**
     * The ordered admin amount appears only when the admin says it should; an empty amount leaves
     * a blank cell, not the dash.
     */
    private void appendOrderedAmount(StringBuilder medCard, Admin admin) {
        if (!admin.shouldDisplayOrderedAdminAmount()) {
            return;
        }
        appendTitleRow(medCard, getString(MarStrings.mar_orderd_admin_amount_title));
        appendValueRow(medCard, admin.getMedication().getAdminAmount());
    }

    /**
     * Builds the title and value rows in a fresh builder and returns them as a string. Whether the
     * value counts as missing comes from admin.isValueMissing(fieldType), not from fieldValue.
     * When it is missing, the requirement picks a required icon, a recommended icon, or none,
     * followed by the dash.
     */
    private String buildImmFieldRow(Admin admin, DataRequirement requirement, ImmFieldType fieldType, String fieldValue) {
        final boolean isValueMissing = admin.isValueMissing(fieldType);

        final StringBuilder fieldRow = new StringBuilder();
        appendTitleRow(fieldRow,getHostActivity().getString(ImmFieldType.fieldTitleForFieldType(fieldType)));

        fieldRow.append("<tr>");
        fieldRow.append("<td>");
        if (isValueMissing) {
            if (requirement == DataRequirement.Required) {
                fieldRow.append(requiredIcon());
            } else if (requirement == DataRequirement.Recommended) {
                fieldRow.append(recommendedIcon());
            }
            fieldRow.append(emptyValueHtml());
        } else {
            appendEscaped(fieldRow, fieldValue);
        }

        return fieldRow.append("</td>").append("</tr>").toString();
    }

    // returns the value HTML-escaped, or the dash markup when empty
    private String valueOrDash(final String value) {
        if (!TextUtils.isEmpty(value)) {
            return TextUtils.htmlEncode(value);
        } else {
            return emptyValueHtml();
        }
    }

    @Override
    public void onSubmit(AuthenticatedUserId authenticatedUserId, AuthenticationUserDetails authenticationUserDetails, ArrayList<String> arrayList) {
        // The first extra string is taken as the encrypted password. It is passed, together with
        // the authenticated user id and the full orderIds list, to the host as a signed result.
        String encryptedPassword = arrayList.get(0);
        ((FlowsheetsHost) getFragmentHost()).onFlowsheetResult(true, authenticationUserDetails.getUserId(), encryptedPassword, orderIds);
    }

    /**
     * Shortcut for a header row titled from a string resource, followed by the value or the dash.
     */
    private void appendResourceRow(StringBuilder medCard, int headerRes, String value) {
        appendHeaderResource(medCard, headerRes);
        appendValueOrDashRow(medCard, value);
    }

    private void appendHeaderResource(StringBuilder medCard, int headerRes) {
        appendHeaderRow(medCard, getHostActivity().getString(headerRes));
    }

    /**
     * Writes the value without escaping, so callers must pass markup that is already encoded. An
     * empty value leaves an empty cell.
     */
    private void appendRawRow(final StringBuilder medCard, final String value) {
        medCard.append("<tr>");
        medCard.append("<td>");
        if (!TextUtils.isEmpty(value)) {
            medCard.append(value);
        }
        medCard.append("</td>");
        medCard.append("</tr>");
    }

    /**
     * The header class distinguishes these rows from the plain title rows written by
     * appendTitleRow.
     */
    private void appendHeaderRow(final StringBuilder medCard, final String value) {
        medCard.append("<tr class=\"header\"><th>");
        appendEscaped(medCard, value);
        medCard.append("</th></tr>");
    }

    /**
     * Title row plus value row, both escaped. An empty value leaves a blank cell, unlike
     * appendValueOrDashRow, which shows the dash.
     */
    private void appendTitledRow(final StringBuilder medCard, final String title, final String value) {
        medCard.append("<tr>");
        medCard.append("<th>");
        appendEscaped(medCard, title);
        medCard.append("</th>");
        medCard.append("</tr>");
        medCard.append("<tr>");
        medCard.append("<td>");
        if (!TextUtils.isEmpty(value)) {
            appendEscaped(medCard, value);
        }
        medCard.append("</td>");
        medCard.append("</tr> ");
    }

    /**
     * Plain th row without the header class; both patient and medication sections use it.
     */
    private void appendTitleRow(StringBuilder patientInfo, String dualSignDobRow) {
        patientInfo.append("<tr>");
        patientInfo.append("<th>");
        appendEscaped(patientInfo, dualSignDobRow);
        patientInfo.append("</th>");
        patientInfo.append("</tr>");
    }

    /**
     * An empty text leaves a blank cell rather than the dash.
     */
    private void appendValueRow(StringBuilder medCard, String text) {
        medCard.append("<tr>");
        medCard.append("<td>");
        if (!TextUtils.isEmpty(text)) {
            appendEscaped(medCard, text);
        }
        medCard.append("</td>");
        medCard.append("</tr> ");
    }

    /**
     * Shows escaped text or, when empty, the dash markup, so that absent values stay visible.
     */
    private void appendValueOrDashRow(StringBuilder medCard, String text) {
        medCard.append("<tr>");
        medCard.append("<td>");
        if(!TextUtils.isEmpty(text)){
            appendEscaped(medCard, text);
        }else{
            medCard.append(emptyValueHtml());
        }
        medCard.append("</td>");
        medCard.append("</tr> ");
    }

    /**
     * Only for patient-controlled analgesia, with an action that does not disable dose, rate and
     * duration. For each of the admin's parameters it writes a name row, then the given value,
     * then a detail span comparing it with the ordered parameter of the same type.
     */
    private void appendDosingParameters(StringBuilder medCard, Admin admin) {
        final Medication medication = admin.getMedication();
        if (!medication.getIsPatientControlledAnalgesia() || admin.getAction() == null || admin.getAction().disablesDoseRateDuration()) {
            return;
        }
        for (DosingParameter parameter : admin.getDosingParameters()) {
            medCard.append("<tr><th>");
            appendEscaped(medCard, parameter.getDisplayName());
            medCard.append("</th></tr>");
            //gets latest version based on Instant Administered, not current time
            DosingParameterVersion version = admin.getMedication().dosingParameterVersion(admin.getInstantAdministered());
            // dosingParameter is the ordered value from the version in effect at the administered
            // time; currentOrderedDosingParameter comes from the latest version. The two differ
            // when the order changed after the administration time.
            DosingParameter dosingParameter = Admin.getDosingParameterFromList(parameter.getType(), version.getDosingParameters());

            DosingParameter currentOrderedDosingParameter = Admin.getDosingParameterFromList(parameter.getType(), admin.getMedication().latestDosingParameterVersion().getDosingParameters());

            boolean inValidAmount = !Admin.isValidDosingParameter(parameter.getAmount(),dosingParameter,admin.getAction(),true,admin.getMedication().getIsLoadingDoseEnteredInThePast());
            boolean dosingChanged = DosingAlertHelper.hasDosingChanged(parameter.getType(),inValidAmount,admin,null);
            DosingParameterType dosingParameterType = parameter.getType();
            // Refreshes the admin's measurables from its dosing parameters before getMeasurable
            // reads the given amount; this repeats on every loop pass.
            admin.setDosingParameterMeasurables();
            AbstractMeasurable orderedAbstractMeasurable = admin.getMeasurable(parameter.getAdminFieldType());

            medCard.append("<tr><td>");
            if (TextUtils.isEmpty(orderedAbstractMeasurable.getAmount())) {
                medCard.append(emptyValueHtml());
            } else {
                appendEscaped(medCard, admin.getDisplayTextForDosingParameterType(dosingParameterType,false, "", dateFormatter));
            }
            medCard.append("<span class=\"int_header\" xml:space=\"preserve\">");
            medCard.append("<span class=\"detailStyle\">").append(" ");

            // A loading dose entered in the past takes precedence. It shows the time-changed
            // message and the validity icon, without any ordered value.
            if(dosingParameterType == DosingParameterType.LoadingDose && medication.getIsLoadingDoseEnteredInThePast()){
                appendEscaped(medCard, getHostActivity().getString(MarStrings.loading_dose_time_changed));
                appendDosingWarning(medCard, orderedAbstractMeasurable.getAmount(), dosingParameter,admin.getAction(),medication.getIsLoadingDoseEnteredInThePast());

            }else if(dosingChanged){
                final String dosingParameterDisplayText = dosingParameter.getDisplayText(false, "", dateFormatter);
                if(!TextUtils.isEmpty(dosingParameterDisplayText)) {
                    String applyLater = getHostActivity().getString(MarStrings.apply_dosing_changes_later,DosingAlertHelper.formatAdministrationTime(admin.getInstantAdministered(), dateFormatter))+ ": ";
                    appendEscaped(medCard, applyLater);
                    appendEscaped(medCard, dosingParameterDisplayText);
                }else{
                    appendEscaped(medCard, " (" + getHostActivity().getString(MarStrings.apply_dosing_changes_later_empty, DosingAlertHelper.formatAdministrationTime(admin.getInstantAdministered(), dateFormatter)));
                }
                appendDosingWarning(medCard, orderedAbstractMeasurable.getAmount(), dosingParameter,admin.getAction(),medication.getIsLoadingDoseEnteredInThePast());
                medCard.append("</td></tr>");
                medCard.append("<tr><td>");
                if(TextUtils.isEmpty(currentOrderedDosingParameter.getAmount())){
                    appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_current_order_empty));
                }else{
                    appendEscaped(medCard,  getHostActivity().getString(MarStrings.dual_sign_current_order) +" "+ currentOrderedDosingParameter.getMeasurable());
                }
                medCard.append("&nbsp;");
                medCard.append(recommendedIcon());

            }else{
                // In the normal case the ordered value follows the ordered label. If there is no
                // ordered amount, the empty-list message is shown instead.
                if(TextUtils.isEmpty(dosingParameter.getAmount())){
                    appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_dosing_list_empty));
                }else{
                    appendEscaped(medCard, getHostActivity().getText(MarStrings.flowsheet_content_description_cell_label).toString());
                    medCard.append(": ");
                    appendEscaped(medCard, dosingParameter.getDisplayText(false, "", dateFormatter));
                }

                appendDosingWarning(medCard, orderedAbstractMeasurable.getAmount(), dosingParameter,admin.getAction(),medication.getIsLoadingDoseEnteredInThePast());
            }
            medCard.append("</span>");
            medCard.append("</span>");

            medCard.append("</td>");
            medCard.append("</tr>");
        }
        medCard.append("</td></tr>");
    }

    /**
     * Checks the given amount again against the ordered parameter for this action and appends the
     * discrepancy icon only when the amount is invalid.
     */
    private void appendDosingWarning(StringBuilder medCard, String orderedAmount, DosingParameter dosingParameter, Action action, boolean isLoadingDoseEnteredInPast) {
        boolean inValidAmount = !Admin.isValidDosingParameter(orderedAmount,dosingParameter,action,true, isLoadingDoseEnteredInPast);
        if(inValidAmount){
            medCard.append("&nbsp;").append(discrepancyIcon());
        }
    }

    /**
     * Shown only when the medication lists ingredients. The table has three columns at 50, 25 and
     * 25 percent width. The second heading is the absolute-dose label when the medication has
     * dispense components, and the ingredient-dose label otherwise.
     */
    private void appendIngredients(final StringBuilder medCard, final Medication medication) {
        if (medication.getIngredients() == null || medication.getIngredients().isEmpty()) {
            return;
        }
        String infusionFieldName = medication.getHasDispenseComponents() ? getHostActivity().getString(MarStrings.dual_sign_absolute_dose) : getHostActivity().getString(MarStrings.dual_sign_ingredient_dose_label);
        medCard.append("<br />");
        medCard.append("<table class=\"med_info subtle_borders\">").append("<colgroup><col span=\"1\" style=\"width: 50%;\"><col span=\"1\" style=\"width: 25%;\"><col span=\"1\" style=\"width: 25%;\">\n" +
                "</colgroup>");
        medCard.append("<tr><th>");
        appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_ingredient_name_label));
        medCard.append("</th><th>");
        appendEscaped(medCard, infusionFieldName);
        medCard.append("</th><th>");
        appendEscaped(medCard,    getHostActivity().getString(MarStrings.dual_sign_ingredient_rate_label));
        medCard.append("</th></tr>");

        String ingredientName;
        String ingredientDose;
        String ingredientFlowRate;

        for (Ingredient ingredient : medication.getIngredients()) {
            // Ingredients with a display name use their primary and secondary display texts.
            // Others fall back to the raw fields: admin dose and admin amount when the medication
            // has dispense components, otherwise type and dose. Empty dose or rate cells show the
            // dash.
            if (!TextUtils.isEmpty(ingredient.getDisplayName())) {
                ingredientName = ingredient.getDisplayName();
                ingredientDose = ingredient.getPrimaryDisplayText();
                ingredientFlowRate = ingredient.getSecondaryDisplayText();
            } else {
                ingredientName = ingredient.getMedName();
                ingredientDose = medication.getHasDispenseComponents() ? ingredient.getAdminDose() : ingredient.getType();
                ingredientFlowRate = medication.getHasDispenseComponents() ? ingredient.getAdminAmount() : ingredient.getDose();
            }

            medCard.append("<tr><td>");
            appendEscaped(medCard, ingredientName);
            medCard.append("</td><td>");
            if (!TextUtils.isEmpty(ingredientDose)) {
                appendEscaped(medCard, ingredientDose);
            } else {
                medCard.append(emptyValueHtml());
            }
            medCard.append("</td><td>");

            if(!TextUtils.isEmpty(ingredientFlowRate)){
                appendEscaped(medCard, ingredientFlowRate);
            }else{
                medCard.append(emptyValueHtml());
            }


            medCard.append("</td>").append("</tr>");
        }

        // Mix weight, when present, is shown as a final row spanning all three columns.
        if (!TextUtils.isEmpty(medication.getMixWeightInfo())) {
            medCard.append("<tr><td colspan=\"3\">");
            appendEscaped(medCard, getHostActivity().getString(MarStrings.dual_sign_mix_weight));
            medCard.append("&nbsp;");
            appendEscaped(medCard, medication.getMixWeightInfo());
            medCard.append("</td></tr>");
        }
        medCard.append("</table>");
    }
}
