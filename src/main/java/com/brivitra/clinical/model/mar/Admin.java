/*
 * One administration of a medication order, as it sits in a session's cart (keyed by its order)
 * and goes to the server in SaveAdmins and RemoveAdmins. SaveAdmins marks it with the pending
 * type it was sent under, and it carries the alerts raised (and answered) while it was documented.
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.communication.transport.TransportField;
import android.content.Context;
import android.text.TextUtils;

import app.donation.model.BloodState;
import app.donation.model.BloodUnit;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.RowDef;
import com.brivitra.communication.ServerInfo;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;
import com.brivitra.core.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Admin implements Serializable, Cloneable {
    private String orderID;
    private PendingType pendingType;
    private boolean isInfusionPumpProgrammable;
    private Date instantAdministered;
    private ArrayList<AlertModel> alerts = new ArrayList<>();
    /**
     * The admin's order, linked when the MAR is parsed; not sent (the order travels beside the
     * admin, and the order's admins point back here).
     */
    @TransportField(local = true)
    private Medication medication;
    private Action action;
    private Action dueAction;
    private CategoryValue reason;
    private CategoryValue route;
    private CategoryValue site;
    /** Typed fields (not in the properties map), so that an admin the server hands back reads them as what they are. */
    private CategoryValue offScheduleReason;
    private Record docForAnotherUser;
    private String doseAmount;
    private CategoryValue doseUnit;
    private String rateAmount;
    private CategoryValue rateUnit;
    private String durationAmount;
    private CategoryValue durationUnit;
    private Date instantScheduled;
    private boolean isDue;
    private boolean isPending;
    private boolean isNewAdmin;
    private boolean isAddendum;
    private boolean isBeingUnpended;
    private transient boolean inAdminMode;
    private String subsequentMatch;
    private int subsequentPackageCount;
    private ArrayList<Ingredient> ingredients;
    private boolean medRoomValidationCompleted;
    private Admin originalAdmin;
    private boolean isIncomplete;
    private ArrayList<AdditionalInfo> additionalInfo = new ArrayList<>();
    private int scansRequired;
    private boolean multipleScansRequiredAlertOverridden;
    private boolean displayOrderedAdminAmount;
    private boolean isSplitBag;
    private boolean scannedDataEdited;
    private boolean seenUnderdoseWarning;
    private boolean seenUnderrateWarning;
    private ClientSource clientSource = ClientSource.Epic;
    private String pendingActionName;
    private PendingActionName pendingActionNameType = PendingActionName.None;
    private ArrayList<Dose> scannedDoses = new ArrayList<>();
    /**
     * The other documented fields (comment, ...).
     */
    private HashMap<AdminFieldType, Object> properties = new HashMap<>();
    private AdminTimeDisplayType timeDisplayType = AdminTimeDisplayType.Due;
    /**
     * The flowsheet column documented with this admin, or null.
     */
    private ColumnEntity fsColumnEntity;
    private ChartCorrectionAction ccAction = ChartCorrectionAction.None;
    private ChartCorrectionStatus ccStatus;
    private String line;
    private String editLine;
    private String encounterCSN;
    private String resID;
    private String linkedOrderID;
    private String unitNumber;
    private String deviceID;
    private Date originalDueInstant;
    private Date mARHoldDate;
    private ScheduledTimeSource scheduledTimeSource;
    private boolean isScheduled;
    private boolean isSubsequentChild;
    private boolean isDueOrCancelEntryOnly;
    private boolean isPendedFromHSWeb;
    private boolean isTimeoutPendedFromHSWeb;
    private boolean isMedRoomValidatedFromHSWeb;
    private boolean isValidatedFromMedroomWorkstation;
    private boolean isProviderHoldReadOnly;
    private boolean isEditingAutomaticallyHeld;
    private boolean isResolvedInterruption;
    private boolean hasDispPrepInfo;
    private boolean areRequiredAdminInstructionsUnviewed;
    private boolean alternateHasLinkedOverridePull;
    private int scansFromPreviousSession;
    private ArrayList<String> allowedActions;
    private String defaultAction;
    // blood
    private BloodUnit bloodInit;
    private transient BloodState bloodState;
    private String bloodInfoUnit;
    private String bloodInfoReg;
    private String bloodInfoProdCode;
    private String bloodInfoType;
    private Date bloodInfoExpDt;
    // immunization
    private String lotNumber;
    private ArrayList<LotRecord> lotNumberList;
    private CategoryValue manufacturer;
    private Date expiration;
    private String vISDate;
    private String product;
    private String nDCCode;
    private String nDCInternalID;
    private CategoryList immAssociatedNDCs;
    private ImmFields immFieldRequirements;
    private ArrayList<Question> questions = new ArrayList<>();
    private boolean seenExpirationWarning;
    // dosing parameters (PCA)
    private ArrayList<DosingParameter> dosingParameters;
    private ArrayList<DosingParameter> overrideDosingParameters = new ArrayList<>();
    private ArrayList<BackCalculation> backCalculations;
    // last rate of an infusion
    private String nextAction;
    private Date lastRateDate;
    private String lastRateAmount;
    private String lastRateCategoryNumber;
    private String lastRateLabel;
    private Date lastActionRateDate;
    private boolean actionDoesNotFileRate;
    private boolean actionWillSetZeroRate;
    private boolean couldAffectFutureRates;
    private HashMap<AdminFieldType, String> variableReferenceInformation = new HashMap<>();
    // scans
    private boolean allDataFromScan;
    private boolean medScanAlertOverridden;
    private boolean suppressAlerts;
    private boolean isPartialPackage;
    private boolean mostRecentDoseChangeFromScan;
    private String scannedOrDefaultDose;
    private Boolean duplicateScansValid;
    private boolean wasFullyScanned;
    private boolean dateTimeEditedManually;
    // pumps
    private Double vTBI;
    private CategoryValue vTBIUnit;
    private Double calculatedVTBI;
    private Double diluentVolume;
    private boolean vTBIWarningFlag;
    private String pumpNotScannedOverrideReason;
    private String pumpProgrammingAlertID;
    private String pumpProgrammingAlertLine;
    private boolean runningInfusionAlertShown;
    private boolean sendToPump;
    private boolean willBeSentToFMK;
    private boolean allowIvPumpAssociation;
    private boolean allowIvPumpDisassociation;
    private boolean requirePumpScan;
    private ScannedInformation validScannedInfo;
    // sign-off
    private boolean dualSignOffCompleted;
    private String dualSignOffDevice;
    private boolean singleSignOffCompleted;
    private String singleSignOffDevice;
    private String skipMARHoldWarningFor;
    private String skipPendingWithDifferentUserWarningFor;
    private boolean showsDueTimeMovedAlert;
    private boolean cancelFutureInfusingAdmins;
    // flowsheets
    private LDALink ldaLink;
    private ArrayList<FiledFSValue> filedFloValues = new ArrayList<>();
    private ArrayList<String> rowIDs = new ArrayList<>();
    private HashMap<String, DataRequirement> flowsheetRowRequirements = new HashMap<>();
    private HashMap<String, DataRequirement> miniFSRowRequirements = new HashMap<>();
    private transient HashMap<String, RowDef> fsRowDefs;
    private String missingFloReason;
    private ArrayList<ValidationStep> skippedSteps = new ArrayList<>();
    private HashMap<String, String> bpaScanParams = new HashMap<>();

    /**
     * Records an alert answered for this administration; it is filed with the admin.
     */
    public void addAlert(AlertModel alert) {
        alerts.add(alert);
    }

    /**
     * @return the medication (order) this administration is of.
     */
    public Medication getMedication() {
        return medication;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    /**
     * @return the meds (of the given ones) of the orders that come before this admin's order in
     *         its FollowedBy group, in order; empty when the order is not FollowedBy-linked.
     */
    public List<Medication> getPreviousFollowedByMeds(Map<String, Medication> meds) {
        List<Medication> previous = new ArrayList<>();
        Medication med = meds != null ? meds.get(orderID) : null;
        if (med == null || med.getLinkedOrderType() != LinkedOrderType.FollowedBy) {
            return previous;
        }
        for (String linkedOrderID : med.getLinkedOrders()) {
            if (linkedOrderID.equals(orderID)) {
                break;
            }
            Medication linked = meds.get(linkedOrderID);
            if (linked != null) {
                previous.add(linked);
            }
        }
        return previous;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * @return when the medication is (to be) given; the admin's key among its order's admins.
     */
    public Date getInstantAdministered() {
        return instantAdministered;
    }

    public PendingType getPendingType() {
        return pendingType;
    }

    public void setPendingType(PendingType pendingType) {
        this.pendingType = pendingType;
    }

    public boolean getIsInfusionPumpProgrammable() {
        return isInfusionPumpProgrammable;
    }

    public void setIsInfusionPumpProgrammable(boolean isInfusionPumpProgrammable) {
        this.isInfusionPumpProgrammable = isInfusionPumpProgrammable;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return the action the admin is due with (given, held, ...), or null.
     */
    public Action getDueAction() {
        return dueAction;
    }

    public CategoryValue getReason() {
        return reason;
    }

    public void setReason(CategoryValue reason) {
        this.reason = reason;
    }

    public CategoryValue getRoute() {
        return route;
    }

    public CategoryValue getSite() {
        return site;
    }

    public String getDoseAmount() {
        return doseAmount;
    }

    public CategoryValue getDoseUnit() {
        return doseUnit;
    }

    public Dose getDose() {
        return new Dose(doseAmount, doseUnit);
    }

    public void setDose(CategoryMeasurable dose) {
        this.doseAmount = dose == null ? null : dose.getAmount();
        this.doseUnit = dose == null ? null : dose.getCategoryUnit();
    }

    public String getRateAmount() {
        return rateAmount;
    }

    public CategoryValue getRateUnit() {
        return rateUnit;
    }

    public Rate getRate() {
        return new Rate(rateAmount, rateUnit);
    }

    public void setRate(CategoryMeasurable rate) {
        this.rateAmount = rate == null ? null : rate.getAmount();
        this.rateUnit = rate == null ? null : rate.getCategoryUnit();
    }

    public String getDurationAmount() {
        return durationAmount;
    }

    public CategoryValue getDurationUnit() {
        return durationUnit;
    }

    public Duration getDuration() {
        return new Duration(durationAmount, durationUnit);
    }

    /**
     * @return when the admin was scheduled; its administration time when it is not scheduled.
     */
    public Date getInstantScheduled() {
        return instantScheduled != null ? instantScheduled : instantAdministered;
    }

    public boolean isDue() {
        return isDue;
    }

    /**
     * @return what each package scanned for this admin told about it, in scan order.
     */
    public ArrayList<AdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Keeps how many package scans the dose takes, as its scanned package tells.
     */
    public void setScansRequired(int scansRequired) {
        this.scansRequired = scansRequired;
    }

    /**
     * @return whether the dose was dispensed in more than one package (each to be scanned).
     */
    public boolean isDispensedInMultiplePackages() {
        return scansRequired > 1;
    }

    public void setMultipleScansRequiredAlertOverridden(boolean overridden) {
        this.multipleScansRequiredAlertOverridden = overridden;
    }

    /**
     * @return whether the admin was started but its documentation not finished.
     */
    public boolean isIncomplete() {
        return isIncomplete;
    }

    public boolean isPending() {
        return isPending;
    }

    public boolean isNewAdmin() {
        return isNewAdmin;
    }

    /** Marks an admin made on the device for a time the order has none at (it is filed as new). */
    public void setNewAdmin(boolean newAdmin) {
        isNewAdmin = newAdmin;
    }

    public boolean isAddendum() {
        return isAddendum;
    }

    /**
     * @return the admin this one was made from when it was moved to another time; null otherwise.
     */
    public Admin getOriginalAdmin() {
        return originalAdmin;
    }

    /**
     * @return whether the order's own admin amount is shown beside this admin's.
     */
    public boolean shouldDisplayOrderedAdminAmount() {
        return displayOrderedAdminAmount;
    }

    /**
     * @return whether the admin has been through med-room validation.
     */
    public boolean getMedRoomValidationCompleted() {
        return medRoomValidationCompleted;
    }

    public void setMedRoomValidationCompleted(boolean medRoomValidationCompleted) {
        this.medRoomValidationCompleted = medRoomValidationCompleted;
    }

    public boolean isBeingUnpended() {
        return isBeingUnpended;
    }

    /**
     * @return the mixture's ingredients as documented on this admin (each one's scan selection
     *         kept on it); never null.
     */
    public List<Ingredient> getIngredients() {
        if (ingredients == null) {
            ingredients = new ArrayList<>();
        }
        return ingredients;
    }

    /**
     * Gives the admin its own fresh copy of each of the order's mixture ingredients (none
     * selected or scanned), in the order's order.
     */
    public void populateComponents(Medication medication) {
        getIngredients().clear();
        if (medication != null) {
            for (Ingredient ingredient : medication.getIngredients()) {
                ingredients.add(new Ingredient(ingredient));
            }
        }
    }

    /**
     * @return how many package scans one admin of the dose takes (as its scanned package told).
     */
    public int requiredScanCount() {
        return scansRequired;
    }

    /**
     * @return the key a subsequent package (bag) must match to continue this admin's dose: empty
     *         when any of the order's packages will do, " " when none is expected; null before a
     *         scan set it.
     */
    public String getSubsequentMatch() {
        return subsequentMatch;
    }

    public void setSubsequentMatch(String subsequentMatch) {
        this.subsequentMatch = subsequentMatch;
    }

    /**
     * @return how many packages (bags) the dose is given in, this one and its subsequent ones.
     */
    public int getSubsequentPackageCount() {
        return subsequentPackageCount;
    }

    public void setSubsequentPackageCount(int subsequentPackageCount) {
        this.subsequentPackageCount = subsequentPackageCount;
    }

    /**
     * @return whether the admin is being documented (its fields can be edited): a new admin, or
     *         one the session opened for documenting (setInAdminMode).
     */
    public boolean isInAdminMode() {
        return inAdminMode || isNewAdmin;
    }

    public void setInAdminMode(boolean inAdminMode) {
        this.inAdminMode = inAdminMode;
    }

    /**
     * @return the title a quick-documentation row of the field shows.
     */
    public String quickDocFieldDisplayTitle(AdminFieldType fieldType, Context context) {
        return context.getString(AdminFieldType.fieldTitleForFieldType(fieldType));
    }

    /**
     * @return whether the user may edit the field of this admin: the action always; any other
     *         field once an action is chosen, unless the session's requirements for the admin's
     *         route hide it.
     */
    public boolean shouldEnableAdminField(AdminFieldType fieldType, MARSession session) {
        if (fieldType == AdminFieldType.Action) {
            return true;
        }
        if (action == null) {
            return false;
        }
        return getFieldRequirements(new MarRequirementSettings(session, getRoute())).getRequirement(fieldType) != DataRequirement.Hidden;
    }

    /**
     * @return whether a discontinued order's message speaks of this admin's bag being split.
     */
    public boolean useSplitBagDiscontinueMessage() {
        return isSplitBag;
    }

    public void setScannedDataEdited(boolean scannedDataEdited) {
        this.scannedDataEdited = scannedDataEdited;
    }

    public boolean getScannedDataEdited() {
        return scannedDataEdited;
    }

    public boolean getSeenUnderdoseWarning() {
        return seenUnderdoseWarning;
    }

    public void setSeenUnderdoseWarning(boolean seenUnderdoseWarning) {
        this.seenUnderdoseWarning = seenUnderdoseWarning;
    }

    public boolean getSeenUnderrateWarning() {
        return seenUnderrateWarning;
    }

    public void setSeenUnderrateWarning(boolean seenUnderrateWarning) {
        this.seenUnderrateWarning = seenUnderrateWarning;
    }

    public ClientSource getClientSource() {
        return clientSource;
    }

    public String getPendingActionName(ServerInfo serverInfo) {
        return pendingActionName;
    }

    public void setPendingActionName(String pendingActionName) {
        this.pendingActionName = pendingActionName;
    }

    public PendingActionName getPendingActionNameType(ServerInfo serverInfo) {
        return pendingActionNameType;
    }

    public void setPendingActionNameType(PendingActionName pendingActionNameType) {
        this.pendingActionNameType = pendingActionNameType;
    }

    /**
     * Keeps a dose read from a medication scan of this admin.
     */
    public void addScannedDose(Dose dose) {
        scannedDoses.add(dose);
    }

    /**
     * @return the dose of this admin's most recent medication scan; the admin's dose when no scan
     *         gave one.
     */
    public Dose mostRecentScannedDose(MARSession session) {
        return scannedDoses.isEmpty() ? getDose() : scannedDoses.get(scannedDoses.size() - 1);
    }

    /**
     * @return the parameter of that type among the given ones, or null.
     */
    public static DosingParameter getDosingParameterFromList(DosingParameterType type, List<DosingParameter> parameters) {
        if (parameters != null) {
            for (DosingParameter parameter : parameters) {
                if (parameter.getType() == type) {
                    return parameter;
                }
            }
        }
        return null;
    }

    /**
     * @return the documented value of a field: the action, the dose/rate/duration, route, site and
     *         reason from their own members, the others as set.
     */
    /**
     * @return what documenting this admin asks of each field under the given settings: the
     *         settings' requirements as the admin's action leaves them (the action itself keeps its
     *         own).
     */
    public Fields getFieldRequirements(MarRequirementSettings settings) {
        Map<AdminFieldType, DataRequirement> requirements = new HashMap<>(settings.getRequirements());
        for (Map.Entry<AdminFieldType, DataRequirement> entry : requirements.entrySet()) {
            if (entry.getKey() != AdminFieldType.Action) {
                entry.setValue(Fields.getAdminRequirement(action, entry.getValue()));
            }
        }
        // The PCA parameters are documented only on a patient-controlled analgesia order.
        if (medication == null || !medication.getIsPatientControlledAnalgesia()) {
            for (AdminFieldType type : AdminFieldType.getPCATypes()) {
                requirements.put(type, DataRequirement.Hidden);
            }
        }
        return new Fields(requirements);
    }

    /**
     * @return Required when a required field has no value, else Recommended when a recommended
     *         one has none, else None.
     */
    public DataRequirement getRequirementState(MarRequirementSettings settings) {
        Fields fields = getFieldRequirements(settings);
        List<DataRequirement> missing = new ArrayList<>();
        for (AdminFieldType type : AdminFieldType.values()) {
            DataRequirement requirement = fields.getRequirement(type);
            if ((requirement == DataRequirement.Required || requirement == DataRequirement.Recommended) && isValueMissing(type)) {
                missing.add(requirement);
            }
        }
        return highestRequirement(missing);
    }

    /**
     * @return the titles of the fields that ask for a value of the given requirement (and, when
     *         showRecommended, the recommended ones too) and have none.
     */
    public List<String> getAllMissingFieldNames(DataRequirement requireType, Context context, MarRequirementSettings settings, boolean showRecommended) {
        return getMissingFieldNames(requireType, context, settings, showRecommended, java.util.Arrays.asList(AdminFieldType.values()));
    }

    /**
     * @return the missing fields of those the med-room validation documents: dose, rate,
     *         duration and route.
     */
    public List<String> getMissingMedRoomFieldNames(DataRequirement requireType, Context context, MarRequirementSettings settings) {
        return getMissingFieldNames(requireType, context, settings, false,
                java.util.Arrays.asList(AdminFieldType.Dose, AdminFieldType.Rate, AdminFieldType.Duration, AdminFieldType.Route));
    }

    private List<String> getMissingFieldNames(DataRequirement requireType, Context context, MarRequirementSettings settings, boolean showRecommended, List<AdminFieldType> types) {
        Fields fields = getFieldRequirements(settings);
        List<String> names = new ArrayList<>();
        for (AdminFieldType type : types) {
            DataRequirement requirement = fields.getRequirement(type);
            if ((requirement == requireType || showRecommended && requirement == DataRequirement.Recommended) && isValueMissing(type)) {
                names.add(adminFieldDisplayTitle(type, context));
            }
        }
        return names;
    }

    /**
     * @return the requirement state of one tab of the admin: its documented fields, its
     *         flowsheet rows, its immunization fields or its order questions; the other tabs ask
     *         for nothing.
     */
    public DataRequirement getRequirementState(AdministrationTab tab, MarRequirementSettings settings) {
        switch (tab) {
            case AdministrationDetails:
                return getRequirementState(settings);
            case Flowsheets:
                return hasFlowsheetsData() ? DataRequirement.None : highestRequirement(flowsheetRowRequirements.values());
            case Immunizations:
                return getImmunizationRequirementState();
            case ImmunizationQuestions:
                for (Question question : questions) {
                    if (question.isValueMissing()) {
                        return DataRequirement.Required;
                    }
                }
                return DataRequirement.None;
            default:
                return DataRequirement.None;
        }
    }

    private static DataRequirement highestRequirement(Iterable<DataRequirement> requirements) {
        DataRequirement state = DataRequirement.None;
        for (DataRequirement requirement : requirements) {
            if (requirement == DataRequirement.Required) {
                return DataRequirement.Required;
            }
            if (requirement == DataRequirement.Recommended) {
                state = DataRequirement.Recommended;
            }
        }
        return state;
    }

    private DataRequirement getImmunizationRequirementState() {
        ImmFields fields = immFieldRequirements != null ? immFieldRequirements : medication != null ? medication.getImmFields() : null;
        if (fields == null) {
            return DataRequirement.None;
        }
        List<DataRequirement> missing = new ArrayList<>();
        if (isValueMissing(ImmFieldType.LotNumber)) missing.add(fields.getLot());
        if (isValueMissing(ImmFieldType.NDC)) missing.add(fields.getNdc());
        if (isValueMissing(ImmFieldType.VIS)) missing.add(fields.getVis());
        if (isValueMissing(ImmFieldType.Product)) missing.add(fields.getProduct());
        if (isValueMissing(ImmFieldType.Expiration)) missing.add(fields.getExpiration());
        if (isValueMissing(ImmFieldType.Manufacturer)) missing.add(fields.getManufacturer());
        return highestRequirement(missing);
    }

    /**
     * @return the tabs the admin's screen lists: its details and order details always, then those
     *         its order has something for.
     */
    public List<AdministrationTab> getAdministrationTabs(MARSession session) {
        List<AdministrationTab> tabs = new ArrayList<>();
        tabs.add(AdministrationTab.AdministrationDetails);
        tabs.add(AdministrationTab.OrderDetails);
        if (medication == null) {
            return tabs;
        }
        if (!TextUtils.isEmpty(medication.getAdminInstructions())) tabs.add(AdministrationTab.AdministrationInstructions);
        if (medication.getMiniFSRowIDs() != null && !medication.getMiniFSRowIDs().isEmpty()) tabs.add(AdministrationTab.Flowsheets);
        if (medication.isLdaLinkable()) tabs.add(AdministrationTab.LinkedLines);
        if (medication.getHasLinkedImm() || session.getSessionType() == RoverSessionType.Immunizations) tabs.add(AdministrationTab.Immunizations);
        if (!questions.isEmpty()) tabs.add(AdministrationTab.ImmunizationQuestions);
        if (medication.isBlood()) tabs.add(AdministrationTab.BloodDetails);
        return tabs;
    }

    /**
     * @return what quick documentation asks of each field under the settings.
     */
    public Fields getQuickDocFieldRequirements(MarRequirementSettings settings, MARSession session) {
        return getFieldRequirements(settings);
    }

    /**
     * @return whether the field has no value: none set, or a measurable or text without one.
     */
    public boolean isValueMissing(AdminFieldType type) {
        Object value = DosingParameterType.getDosingParameterType(type) != null ? getMeasurable(type) : getProperty(type);
        if (value instanceof CategoryMeasurable) {
            return TextUtils.isEmpty(((CategoryMeasurable) value).getAmount());
        }
        if (value instanceof CharSequence) {
            return TextUtils.isEmpty((CharSequence) value);
        }
        return value == null;
    }

    public Object getProperty(AdminFieldType type) {
        switch (type) {
            case Action: return action;
            case DateTime: return instantAdministered;
            case Dose: return getDose();
            case Rate: return getRate();
            case Duration: return getDuration();
            case Route: return route;
            case Site: return site;
            case Reason: return reason;
            case OffScheduleReason: return offScheduleReason;
            case DocumentForAnother: return docForAnotherUser;
            default: return properties.get(type);
        }
    }

    public void setProperty(AdminFieldType type, Object value) {
        switch (type) {
            case Action: action = (Action) value; break;
            case DateTime: instantAdministered = (Date) value; break;
            case Dose: setDose((CategoryMeasurable) value); break;
            case Rate: setRate((CategoryMeasurable) value); break;
            case Duration:
                durationAmount = value == null ? null : ((CategoryMeasurable) value).getAmount();
                durationUnit = value == null ? null : ((CategoryMeasurable) value).getCategoryUnit();
                break;
            case Route: route = (CategoryValue) value; break;
            case Site: site = (CategoryValue) value; break;
            case Reason: reason = (CategoryValue) value; break;
            case OffScheduleReason: offScheduleReason = (CategoryValue) value; break;
            case DocumentForAnother: docForAnotherUser = (Record) value; break;
            default: properties.put(type, value);
        }
    }

    /**
     * @return the title of a field for this admin: a PCA field's dosing parameter name when the
     *         order has one, else the field's own title.
     */
    public String adminFieldDisplayTitle(AdminFieldType type, Context context) {
        DosingParameterType parameterType = DosingParameterType.getDosingParameterType(type);
        if (parameterType != null && medication != null) {
            DosingParameter parameter = medication.dosingParameter(parameterType, instantAdministered);
            if (parameter != null && !TextUtils.isEmpty(parameter.getDisplayName())) {
                return parameter.getDisplayName();
            }
        }
        return context.getString(AdminFieldType.fieldTitleForFieldType(type));
    }

    public AdminTimeDisplayType getTimeDisplayType() {
        return timeDisplayType;
    }

    public ColumnEntity getFsColumnEntity() {
        return fsColumnEntity;
    }

    public void setFsColumnEntity(ColumnEntity fsColumnEntity) {
        this.fsColumnEntity = fsColumnEntity;
    }

    /**
     * @return the chart correction pending on this admin.
     */
    public ChartCorrectionAction getCCAction() {
        return ccAction;
    }

    /**
     * @return a field's documented value as shown: an amount with its unit, a category's title, a
     *         time in the user's format; empty when the field has no value.
     */
    public String getDisplayTextForAdminFieldType(AdminFieldType type, DateFormatter formatter) {
        Object value = getProperty(type);
        if (value instanceof Measurable) {
            return new MeasurableLocalizer(formatter).getLocalization((Measurable) value);
        } else if (value instanceof CategoryValue) {
            return ((CategoryValue) value).getTitle();
        } else if (value instanceof Date) {
            return formatter.formatDateTime((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * @return a copy of this admin to document on: its lists and fields copied, the same order.
     */
    public Admin makeClone() {
        try {
            Admin copy = (Admin) super.clone();
            copy.alerts = new ArrayList<>(alerts);
            copy.additionalInfo = new ArrayList<>(additionalInfo);
            copy.properties = new HashMap<>(properties);
            copy.scannedDoses = new ArrayList<>(scannedDoses);
            copy.overrideDosingParameters = new ArrayList<>(overrideDosingParameters);
            copy.ingredients = ingredients != null ? new ArrayList<>(ingredients) : null;
            copy.dosingParameters = dosingParameters != null ? new ArrayList<>(dosingParameters) : null;
            copy.questions = new ArrayList<>(questions);
            copy.skippedSteps = new ArrayList<>(skippedSteps);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the action of the admin as it was before this documenting, or null.
     */
    public Action getOriginalAdminSelectedAction() {
        return originalAdmin != null ? originalAdmin.getAction() : null;
    }

    public void setOriginalAdmin(Admin originalAdmin) {
        this.originalAdmin = originalAdmin;
    }

    public void setAlerts(ArrayList<AlertModel> alerts) {
        this.alerts = alerts != null ? alerts : new ArrayList<>();
    }

    public void setInstantAdministered(Date instantAdministered) {
        this.instantAdministered = instantAdministered;
    }

    public void setRoute(CategoryValue route) {
        this.route = route;
    }

    public void setSite(CategoryValue site) {
        this.site = site;
    }

    public void setDurationAmount(String durationAmount) {
        this.durationAmount = durationAmount;
    }

    public void setDurationUnit(CategoryValue durationUnit) {
        this.durationUnit = durationUnit;
    }

    public String getComment() {
        return (String) properties.get(AdminFieldType.Comment);
    }

    public void setComment(String comment) {
        properties.put(AdminFieldType.Comment, comment);
    }

    public CategoryValue getOffScheduleReason() {
        return offScheduleReason;
    }

    public void setOffScheduleReason(CategoryValue reason) {
        offScheduleReason = reason;
    }

    public void setDocForAnotherUser(Record user) {
        docForAnotherUser = user;
    }

    /**
     * @return the admin's amount for a field: dose, rate, duration or a PCA parameter's.
     */
    public String getAmount(AdminFieldType type) {
        CategoryMeasurable measurable = getMeasurable(type);
        return measurable != null ? measurable.getAmount() : null;
    }

    public CategoryValue getUnit(AdminFieldType type) {
        CategoryMeasurable measurable = getMeasurable(type);
        return measurable != null ? measurable.getCategoryUnit() : null;
    }

    public CategoryMeasurable getMeasurable(AdminFieldType type) {
        DosingParameterType parameterType = DosingParameterType.getDosingParameterType(type);
        if (parameterType != null) {
            DosingParameter parameter = getDosingParameter(parameterType);
            return parameter != null ? parameter.getMeasurable() : null;
        }
        Object value = getProperty(type);
        return value instanceof CategoryMeasurable ? (CategoryMeasurable) value : null;
    }

    /**
     * @return whether the field's amount is a number other than zero; a field without amount
     *         counts as not zero unless the action documents the med as given.
     */
    public boolean isNotZero(AdminFieldType type, boolean given) {
        String amount = getAmount(type);
        if (TextUtils.isEmpty(amount)) {
            return !given;
        }
        try {
            return Double.parseDouble(amount) != 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * @return the fields whose amount is a range ("lower-upper") still to be narrowed.
     */
    public ArrayList<AdminFieldType> getFieldsWithRangedValues() {
        ArrayList<AdminFieldType> fields = new ArrayList<>();
        for (AdminFieldType type : AdminFieldType.values()) {
            CategoryMeasurable measurable = getMeasurable(type);
            if (measurable != null && measurable.isRange()) {
                fields.add(type);
            }
        }
        return fields;
    }

    public String getVariableReferenceInformationValue(AdminFieldType type) {
        return variableReferenceInformation.get(type);
    }

    /**
     * @return whether the documented value of the field differs from the order's.
     */
    public boolean hasDiscrepancyForAdminFieldType(AdminFieldType type) {
        return medication != null && medication.valueDifferentFromOrderValue(type, this);
    }

    public boolean hasDoseRateDiscrepancy() {
        return hasDiscrepancyForAdminFieldType(AdminFieldType.Dose) || hasDiscrepancyForAdminFieldType(AdminFieldType.Rate);
    }

    // --- PCA dosing parameters

    public ArrayList<DosingParameter> getDosingParameters() {
        return dosingParameters;
    }

    public void setDosingParameters(ArrayList<DosingParameter> dosingParameters) {
        this.dosingParameters = dosingParameters;
    }

    public DosingParameter getDosingParameter(DosingParameterType type) {
        return getDosingParameterFromList(type, dosingParameters);
    }

    public DosingParameter getDosingParameter(AdminFieldType type) {
        return getDosingParameter(DosingParameterType.getDosingParameterType(type));
    }

    public ArrayList<DosingParameter> getOverrideDosingParameters() {
        return overrideDosingParameters;
    }

    /**
     * Keeps the parameter as the admin's override of its type, in place of an earlier one.
     */
    public void replaceOverrideDosingParameter(DosingParameter parameter) {
        DosingParameter existing = getDosingParameterFromList(parameter.getType(), overrideDosingParameters);
        if (existing != null) {
            overrideDosingParameters.remove(existing);
        }
        overrideDosingParameters.add(parameter);
    }

    private void setDosingParameterAmount(AdminFieldType type, CategoryMeasurable value) {
        DosingParameterType parameterType = DosingParameterType.getDosingParameterType(type);
        if (dosingParameters == null) {
            dosingParameters = new ArrayList<>();
        }
        DosingParameter parameter = getDosingParameter(parameterType);
        if (parameter == null) {
            parameter = new DosingParameter();
            parameter.setType(parameterType);
            dosingParameters.add(parameter);
        }
        parameter.setAmount(value.getAmount());
        parameter.setUnit(value.getCategoryUnit());
    }

    public void setLoadingDose(Dose dose) {
        setDosingParameterAmount(AdminFieldType.LoadingDose, dose);
    }

    public void setBolusDose(Dose dose) {
        setDosingParameterAmount(AdminFieldType.BolusDose, dose);
    }

    public void setDosesPerHour(Rate rate) {
        setDosingParameterAmount(AdminFieldType.DosesPerHour, rate);
    }

    public void setDoseLimitInHours(Dose dose) {
        setDosingParameterAmount(AdminFieldType.DoseLimitInHours, dose);
    }

    public void setBasalRate(Rate rate) {
        setDosingParameterAmount(AdminFieldType.BasalRate, rate);
    }

    public void setLockout(Duration lockout) {
        setDosingParameterAmount(AdminFieldType.Lockout, lockout);
    }

    /**
     * Starts the admin's dosing parameters from the order's in effect at the admin's time, where
     * the admin has none of its own.
     */
    public void setDosingParameterMeasurables() {
        if (dosingParameters == null && medication != null && medication.latestOrderedDosingParameters() != null) {
            dosingParameters = new ArrayList<>();
            for (DosingParameter ordered : medication.latestOrderedDosingParameters()) {
                DosingParameter copy = new DosingParameter();
                copy.setType(ordered.getType());
                copy.setAmount(ordered.getAmount());
                copy.setUnit(ordered.getUnit());
                dosingParameters.add(copy);
            }
        }
    }

    /**
     * @return the given parameters whose amounts do not hold against the order's version in
     *         effect at the time.
     */
    public ArrayList<DosingParameter> getDosingParametersRequiringValidation(ArrayList<DosingParameter> parameters, ArrayList<BackCalculation> backCalculations, Date time) {
        ArrayList<DosingParameter> invalid = new ArrayList<>();
        DosingParameterVersion version = medication != null ? medication.dosingParameterVersion(time) : null;
        if (parameters == null || version == null) {
            return invalid;
        }
        for (DosingParameter parameter : parameters) {
            DosingParameter ordered = getDosingParameterFromList(parameter.getType(), version.getDosingParameters());
            if (!isValidDosingParameter(parameter.getAmount(), ordered, action, true, medication.getIsLoadingDoseEnteredInThePast())) {
                invalid.add(parameter);
            }
        }
        return invalid;
    }

    public boolean hasValidDosingParameters() {
        if (dosingParameters == null || medication == null) {
            return true;
        }
        for (DosingParameter parameter : dosingParameters) {
            DosingParameter ordered = getDosingParameterFromList(parameter.getType(), medication.latestOrderedDosingParameters());
            if (!isValidDosingParameter(parameter.getAmount(), ordered, action, true, medication.getIsLoadingDoseEnteredInThePast())) {
                return false;
            }
        }
        return true;
    }

    public String getDisplayTextForDosingParameterType(DosingParameterType type, boolean withName, String fallback, DateFormatter formatter) {
        DosingParameter parameter = getDosingParameter(type);
        return parameter != null ? parameter.getDisplayText(withName, fallback, formatter) : fallback;
    }

    public String getDisplayTextForDosingParameterType(AdminFieldType type, boolean withName, String fallback, DateFormatter formatter) {
        return getDisplayTextForDosingParameterType(DosingParameterType.getDosingParameterType(type), withName, fallback, formatter);
    }

    public ArrayList<BackCalculation> getBackCalculations() {
        return backCalculations;
    }

    public void setBackCalculations(ArrayList<BackCalculation> backCalculations) {
        this.backCalculations = backCalculations;
    }

    public BackCalculation getBackCalculation(DosingParameterType type) {
        if (backCalculations != null && dosingParameters != null) {
            int index = dosingParameters.indexOf(getDosingParameter(type));
            if (index >= 0 && index < backCalculations.size()) {
                return backCalculations.get(index);
            }
        }
        return null;
    }

    /**
     * @return how a documented PCA amount stands against the ordered parameter: no error when the
     *         action documents no dose, or the amount is empty or within the order's range; a
     *         loading dose documented when the order's was given in the past; not ordered when
     *         the order has no such parameter; else over or under the ordered range (a lockout's
     *         own kind).
     */
    public static DosingParameterValidationResults validationResult(String amount, DosingParameter ordered, Action action, boolean allowEmpty, boolean isLoadingDoseEnteredInPast) {
        if (action != null && action.disablesDoseRateDuration()) {
            return DosingParameterValidationResults.NoError;
        }
        if (TextUtils.isEmpty(amount)) {
            return allowEmpty ? DosingParameterValidationResults.NoError : DosingParameterValidationResults.CalculationNoDose;
        }
        if (ordered == null) {
            return DosingParameterValidationResults.NotOrdered;
        }
        if (ordered.getType() == DosingParameterType.LoadingDose && isLoadingDoseEnteredInPast) {
            return DosingParameterValidationResults.LoadingDoseNotExpected;
        }
        CategoryMeasurable orderedAmount = new CategoryMeasurable(ordered.getAmount(), ordered.getUnit());
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return DosingParameterValidationResults.Calculation;
        }
        boolean lockout = ordered.getType() == DosingParameterType.Lockout;
        Double lower = orderedAmount.getLowerBound();
        Double upper = orderedAmount.getUpperBound();
        if (upper != null && value > upper) {
            return lockout ? DosingParameterValidationResults.LockoutOverdose : DosingParameterValidationResults.Overdose;
        }
        if (lower != null && value < lower) {
            return lockout ? DosingParameterValidationResults.LockoutUnderdose : DosingParameterValidationResults.Underdose;
        }
        return DosingParameterValidationResults.NoError;
    }

    public static boolean isValidDosingParameter(String amount, DosingParameter ordered, Action action, boolean allowEmpty, boolean isLoadingDoseEnteredInPast) {
        return validationResult(amount, ordered, action, allowEmpty, isLoadingDoseEnteredInPast) == DosingParameterValidationResults.NoError;
    }

    // --- schedule

    /**
     * @return how far the given time leaves the admin's scheduled time: not at all (or no time to
     *         compare), beyond the restrict-rescheduling limit (seconds, when above zero), or
     *         else off schedule.
     */
    public OffScheduleValue offScheduleValue(Date time, int restrictReschedulingSeconds) {
        if (time == null || instantScheduled == null || time.getTime() == instantScheduled.getTime()) {
            return OffScheduleValue.NotOffSchedule;
        }
        long difference = Math.abs(time.getTime() - instantScheduled.getTime());
        if (restrictReschedulingSeconds > 0 && difference > restrictReschedulingSeconds * 1000L) {
            return OffScheduleValue.RestrictRescheduling;
        }
        return OffScheduleValue.OffSchedule;
    }

    public OffScheduleValue offScheduleValue(int restrictReschedulingSeconds) {
        return offScheduleValue(instantAdministered, restrictReschedulingSeconds);
    }

    /**
     * @return the off-schedule value of the admin's time when documented with the action; an
     *         action that gives nothing is never off schedule.
     */
    public OffScheduleValue offScheduleValue(Action newAction, int restrictReschedulingSeconds) {
        if (newAction == null || !newAction.isAdministrationAction()) {
            return OffScheduleValue.NotOffSchedule;
        }
        return offScheduleValue(instantAdministered, restrictReschedulingSeconds);
    }

    /**
     * @return where the admin's due time lies against the window of now minus the lower limit
     *         to now plus the upper limit (seconds).
     */
    public AdminOutsideTimeLimit isOutsideTimeLimits(int lowerSeconds, int upperSeconds) {
        if (instantScheduled == null) {
            return AdminOutsideTimeLimit.InsideTimeLimit;
        }
        long now = System.currentTimeMillis();
        if (instantScheduled.getTime() > now + upperSeconds * 1000L) {
            return AdminOutsideTimeLimit.InFuture;
        }
        if (instantScheduled.getTime() < now - lowerSeconds * 1000L) {
            return AdminOutsideTimeLimit.PastTimeLimit;
        }
        return AdminOutsideTimeLimit.InsideTimeLimit;
    }

    /**
     * @return whether the admin is due and still carries its due action.
     */
    public boolean isDueWithDueAction() {
        return isDue && dueAction != null && action != null && dueAction.getValue() != null && dueAction.getValue().equals(action.getValue());
    }

    public boolean isPendingOrDispensed() {
        return isPending || mostRecentScanData() != null;
    }

    // --- scans

    /**
     * @return the scan data of the admin's most recent package scan, or null.
     */
    public AdditionalInfo mostRecentScanData() {
        return additionalInfo.isEmpty() ? null : additionalInfo.get(additionalInfo.size() - 1);
    }

    public void addAdminAdditionalInfo(AdditionalInfo info) {
        if (info != null) {
            additionalInfo.add(info);
        }
    }

    /**
     * @return the package scans of this admin (the valid ones).
     */
    public int scanCount() {
        int count = 0;
        for (AdditionalInfo info : additionalInfo) {
            if (!info.getIsInvalidScan()) {
                count++;
            }
        }
        return count;
    }

    public int getNumberOfBarcodesScanned(boolean includePreviousSessions) {
        return scanCount() + (includePreviousSessions ? scansFromPreviousSession : 0);
    }

    public int getScansFromPreviousSession() {
        return scansFromPreviousSession;
    }

    public int getFirstScannedPackageCount() {
        for (AdditionalInfo info : additionalInfo) {
            if (!info.getIsInvalidScan()) {
                return info.getScansRequired();
            }
        }
        return 0;
    }

    public int getNumberOfSubsequentPackages() {
        return subsequentPackageCount;
    }

    /**
     * @return which barcode the latest scan was: none, the dispense check label (a scan with a
     *         dispense record), or another.
     */
    public AdminScannedBarcode isDispenseCheckBarcodeScanned() {
        AdditionalInfo latest = mostRecentScanData();
        if (latest == null) {
            return AdminScannedBarcode.NotScanned;
        }
        return TextUtils.isEmpty(latest.getDispenseDAT()) ? AdminScannedBarcode.Other : AdminScannedBarcode.DispenseCheckBarcode;
    }

    /**
     * Marks the given scans invalid, dropping them from the admin (or keeping them marked).
     */
    public void invalidateInfo(ArrayList<AdditionalInfo> keep, boolean remove) {
        for (AdditionalInfo info : new ArrayList<>(additionalInfo)) {
            if (keep == null || !keep.contains(info)) {
                if (remove) {
                    additionalInfo.remove(info);
                } else {
                    info.setIsInvalidScan(true);
                }
            }
        }
    }

    public boolean isAllDataFromScan() {
        return allDataFromScan;
    }

    public void setAllDataFromScan(boolean allDataFromScan) {
        this.allDataFromScan = allDataFromScan;
    }

    public boolean getMedScanAlertOverridden() {
        return medScanAlertOverridden;
    }

    public void setMedScanAlertOverridden(boolean medScanAlertOverridden) {
        this.medScanAlertOverridden = medScanAlertOverridden;
    }

    public boolean suppressAlerts() {
        return suppressAlerts;
    }

    /**
     * @return whether the admin's alerts are off, or the action needs no scan.
     */
    public boolean suppressAlerts(Action newAction) {
        return suppressAlerts || newAction != null && !newAction.getRequireScan();
    }

    /**
     * The user answered the check for this admin: it is not asked again.
     */
    public void skipAlert(ValidationStep step) {
        if (!skippedSteps.contains(step)) {
            skippedSteps.add(step);
        }
    }

    /**
     * @return whether the check is not to be shown for the admin documented with the action: it
     *         was answered already, or the admin's alerts are off.
     */
    public boolean suppressAlert(ValidationStep step, Action newAction) {
        return skippedSteps.contains(step) || suppressAlerts(newAction);
    }

    public void setSuppressAlerts(boolean suppressAlerts) {
        this.suppressAlerts = suppressAlerts;
    }

    public boolean getIsPartialPackage() {
        return isPartialPackage;
    }

    public void setIsPartialPackage(boolean isPartialPackage) {
        this.isPartialPackage = isPartialPackage;
    }

    public boolean getMostRecentDoseChangeFromScan() {
        return mostRecentDoseChangeFromScan;
    }

    public void setMostRecentDoseChangeFromScan(boolean fromScan) {
        this.mostRecentDoseChangeFromScan = fromScan;
    }

    public String getScannedOrDefaultDose() {
        return scannedOrDefaultDose;
    }

    public void setScannedOrDefaultDose(String dose) {
        this.scannedOrDefaultDose = dose;
    }

    /**
     * @return whether the admin's dose is the dose of its most recent scan.
     */
    public boolean adminDoseMatchesMostRecentScanDose(MARSession session) {
        Dose scanned = mostRecentScannedDose(session);
        return scanned != null && TextUtils.equals(scanned.getAmount(), doseAmount);
    }

    public void setDoseEqualToScannedDose(MARSession session) {
        Dose scanned = mostRecentScannedDose(session);
        if (scanned != null) {
            setDose(scanned);
        }
    }

    public void setDoseEqualToOriginalDose() {
        if (originalAdmin != null) {
            setDose(originalAdmin.getDose());
        }
    }

    public Boolean areDuplicateScansValid() {
        return duplicateScansValid;
    }

    public void setDuplicateScansValid(boolean valid) {
        this.duplicateScansValid = valid;
    }

    public boolean allIngredientsScanned() {
        if (ingredients == null) {
            return false;
        }
        for (Ingredient ingredient : ingredients) {
            if (!ingredient.isScanned()) {
                return false;
            }
        }
        return true;
    }

    public void setWasFullyScanned(boolean wasFullyScanned) {
        this.wasFullyScanned = wasFullyScanned;
    }

    public void updateWasFullyScanned() {
        wasFullyScanned = allIngredientsScanned();
    }

    /**
     * @return whether a product scan of this mixture goes through the component dialog: a
     *         mixture whose ingredients are to be scanned one by one.
     */
    public boolean shouldUseMixtureComponentDialogForProductScans() {
        return medication != null && medication.isMixture() && medication.getHasDispenseComponents();
    }

    public boolean getDateTimeEditedManually() {
        return dateTimeEditedManually;
    }

    public void setDateTimeEditedManually(boolean edited) {
        this.dateTimeEditedManually = edited;
    }

    public String multipleScansTitle(boolean othersScanned, Context context) {
        return context.getString(othersScanned ? MarStrings.multiple_scans_prn_title : MarStrings.multiple_scans_title);
    }

    public String multipleScansMessage(boolean othersScanned, Context context) {
        return context.getString(othersScanned ? MarStrings.multiple_scans_prn_message : MarStrings.multiple_scans_message,
                getNumberOfBarcodesScanned(true), requiredScanCount());
    }

    // --- plain server data

    public String getLine() { return line; }
    public void setLine(String line) { this.line = line; }
    public void setEditLine(String editLine) { this.editLine = editLine; }
    public String getEncounterCSN() { return encounterCSN; }
    public ChartCorrectionStatus getCCStatus() { return ccStatus; }
    public String getResID() { return resID; }
    public String getLinkedOrderID() { return linkedOrderID; }
    public String getUnitNumber() { return unitNumber; }
    public String getDeviceID() { return deviceID; }
    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    public Date getOriginalDueInstant() { return originalDueInstant; }
    public Date getMARHoldDate() { return mARHoldDate; }
    public ScheduledTimeSource getScheduledTimeSource() { return scheduledTimeSource; }
    public void setScheduledTimeSource(ScheduledTimeSource scheduledTimeSource) { this.scheduledTimeSource = scheduledTimeSource; }
    public boolean getIsScheduled() { return isScheduled; }
    public boolean getIsSubsequentChild() { return isSubsequentChild; }
    public boolean getIsDueOrCancelEntryOnly() { return isDueOrCancelEntryOnly; }
    public boolean isPendedFromHSWeb() { return isPendedFromHSWeb; }
    public boolean isTimeoutPendedFromHSWeb() { return isTimeoutPendedFromHSWeb; }
    public boolean isMedRoomValidatedFromHSWeb() { return isMedRoomValidatedFromHSWeb; }
    public boolean isValidatedFromMedroomWorkstation() { return isValidatedFromMedroomWorkstation; }
    public boolean isProviderHoldReadOnly() { return isProviderHoldReadOnly; }
    public boolean isEditingAutomaticallyHeld() { return isEditingAutomaticallyHeld; }
    public boolean isResolvedInterruption() { return isResolvedInterruption; }
    public boolean getHasDispPrepInfo() { return hasDispPrepInfo; }
    public boolean areRequiredAdminInstructionsUnviewed() { return areRequiredAdminInstructionsUnviewed; }
    public boolean alternateAdminHasLinkedOverridePull(Map<String, Medication> meds) { return alternateHasLinkedOverridePull && meds != null && meds.containsKey(linkedOrderID); }
    public ArrayList<String> getAllowedActions() { return allowedActions; }
    public void setAllowedActions(ArrayList<String> allowedActions) { this.allowedActions = allowedActions; }
    public void setDefaultAction(String defaultAction) { this.defaultAction = defaultAction; }
    public boolean actionDoesNotFileRate() { return actionDoesNotFileRate; }
    public boolean actionWillSetZeroRate() { return actionWillSetZeroRate; }
    public boolean couldAffectFutureRates() { return couldAffectFutureRates; }
    public String getNextAction() { return nextAction; }
    public Date getLastRateDate() { return lastRateDate; }
    public String getLastRateAmount() { return lastRateAmount; }
    public String getLastRateCategoryNumber() { return lastRateCategoryNumber; }
    public String getLastRateLabel() { return lastRateLabel; }
    public Date getLastActionRateDate() { return lastActionRateDate; }

    /**
     * The admin comes back from an interrupted save that the server resolved: it is no longer
     * new, and its alerts were filed.
     */
    public void updateUponResolvingInterruption() {
        isNewAdmin = false;
        isResolvedInterruption = false;
        alerts = new ArrayList<>();
    }

    /**
     * @return the scan parameters the admin's advisories are asked with (never null).
     */
    public Map<String, String> getBpaScanParams() {
        return bpaScanParams != null ? bpaScanParams : new HashMap<String, String>();
    }

    /**
     * @return whether the admin is to be linked to the cabinet override pull of its linked order:
     *         it has one and its due time is inside the window (seconds before and after now).
     */
    public boolean shouldTriggerOverrideLink(int lowerSeconds, int upperSeconds) {
        return !TextUtils.isEmpty(linkedOrderID) && isOutsideTimeLimits(lowerSeconds, upperSeconds) == AdminOutsideTimeLimit.InsideTimeLimit;
    }

    // blood
    public BloodUnit getBloodInit() { return bloodInit; }
    public BloodState getBloodState() { return bloodState; }
    public String getBloodInfoUnit() { return bloodInfoUnit; }
    public String getBloodInfoReg() { return bloodInfoReg; }
    public String getBloodInfoProdCode() { return bloodInfoProdCode; }
    public String getBloodInfoType() { return bloodInfoType; }
    public Date getBloodInfoExpDt() { return bloodInfoExpDt; }

    // immunization
    public String getLotNumber() { return lotNumber; }
    public void setLotNumber(String lotNumber) { this.lotNumber = lotNumber; }
    public ArrayList<LotRecord> getLotNumberList() { return lotNumberList; }
    public CategoryValue getManufacturer() { return manufacturer; }
    public void setManufacturer(CategoryValue manufacturer) { this.manufacturer = manufacturer; }
    public Date getExpiration() { return expiration; }
    public void setExpiration(Date expiration) { this.expiration = expiration; }
    public String getVISDate() { return vISDate; }
    public void setVISDate(String visDate) { this.vISDate = visDate; }
    public String getProduct() { return product; }
    public void setProduct(String product) { this.product = product; }
    public String getNDCCode() { return nDCCode; }
    public void setNDCValues(String ndcCode, String ndcInternalID) { this.nDCCode = ndcCode; this.nDCInternalID = ndcInternalID; }
    public CategoryList getImmAssociatedNDCs() { return immAssociatedNDCs; }
    public ImmFields getCurrentImmFieldRequirements() { return immFieldRequirements; }
    public ArrayList<Question> getQuestions() { return questions; }
    public boolean getSeenExpirationWarning() { return seenExpirationWarning; }
    public void setSeenExpirationWarning(boolean seen) { this.seenExpirationWarning = seen; }

    // pumps
    public Double getVTBI() { return vTBI; }
    public void setVTBI(Double vtbi) { this.vTBI = vtbi; }
    public CategoryValue getVTBIUnit() { return vTBIUnit; }
    public void setVTBIUnit(CategoryValue unit) { this.vTBIUnit = unit; }
    public Double getCalculatedVTBI() { return calculatedVTBI; }
    public void setCalculatedVTBI(Double vtbi) { this.calculatedVTBI = vtbi; }
    public Double getDiluentVolume() { return diluentVolume; }
    public void setDiluentVolume(Double volume) { this.diluentVolume = volume; }
    public boolean getVTBIWarningFlag() { return vTBIWarningFlag; }
    public void setVTBIWarningFlag(boolean flag) { this.vTBIWarningFlag = flag; }
    public String getPumpNotScannedOverrideReason() { return pumpNotScannedOverrideReason; }
    public void setPumpNotScannedOverrideReason(String reason) { this.pumpNotScannedOverrideReason = reason; }
    public String getPumpProgrammingAlertID() { return pumpProgrammingAlertID; }
    public void setPumpProgrammingAlertID(String id) { this.pumpProgrammingAlertID = id; }
    public String getPumpProgrammingAlertLine() { return pumpProgrammingAlertLine; }
    public void setPumpProgrammingAlertLine(String line) { this.pumpProgrammingAlertLine = line; }
    public boolean getRunningInfusionAlertShown() { return runningInfusionAlertShown; }
    public void setRunningInfusionAlertShown(boolean shown) { this.runningInfusionAlertShown = shown; }
    public boolean shouldSendToPump() { return sendToPump; }
    public boolean willBeSentToFMK() { return willBeSentToFMK; }
    public boolean shouldAllowIvPumpAssociation(ServerInfo serverInfo) { return allowIvPumpAssociation; }
    public boolean allowIvPumpDisassociation() { return allowIvPumpDisassociation; }
    public boolean shouldRequirePumpScan(ServerInfo serverInfo) { return requirePumpScan; }
    public ScannedInformation getValidScannedInfo() { return validScannedInfo; }

    // sign-off
    public void setDualSignOffCompleted(boolean completed) { this.dualSignOffCompleted = completed; }
    public void setDualSignOffDevice(String device) { this.dualSignOffDevice = device; }
    public void setSingleSignOffCompleted(boolean completed) { this.singleSignOffCompleted = completed; }
    public void setSingleSignOffDevice(String device) { this.singleSignOffDevice = device; }
    public boolean skipDualSignoffCheckOnAccept() { return dualSignOffCompleted; }
    public boolean skipSingleSignoffCheckOnAccept() { return singleSignOffCompleted || dualSignOffCompleted; }
    public boolean skipDoseRateChecksOnAccept() { return suppressAlerts; }
    public boolean skipMARHoldWarningOnPreAdmin(String userID) { return userID != null && userID.equals(skipMARHoldWarningFor); }
    public boolean skipPendingWithDifferentUserWarning(String userID) { return userID != null && userID.equals(skipPendingWithDifferentUserWarningFor); }
    public boolean showsDueTimeMovedAlert() { return showsDueTimeMovedAlert; }
    public void setCancelFutureInfusingAdmins(boolean cancel) { this.cancelFutureInfusingAdmins = cancel; }

    // flowsheets
    public LDALink getLdaLink() { return ldaLink; }
    public void setLdaLink(LDALink ldaLink) { this.ldaLink = ldaLink; }
    public ArrayList<FiledFSValue> getFiledFloValues() { return filedFloValues; }
    public void setFiledFloValues(ArrayList<FiledFSValue> values) { this.filedFloValues = values; }
    public ArrayList<String> getRowIDs() { return rowIDs; }
    public void setFsRowDefs(HashMap<String, RowDef> rowDefs) { this.fsRowDefs = rowDefs; }
    public HashMap<String, DataRequirement> getFlowsheetRowRequirements() { return flowsheetRowRequirements; }
    public HashMap<String, DataRequirement> getMiniFSRowRequirements() { return miniFSRowRequirements; }
    public void setMiniFSRowRequirements(HashMap<String, DataRequirement> requirements) { this.miniFSRowRequirements = requirements; }
    public void setMissingFloReason(String reason) { this.missingFloReason = reason; }
    public boolean hasFlowsheetsData() { return fsColumnEntity != null || filedFloValues != null && !filedFloValues.isEmpty(); }

    /**
     * Whether the immunization field has no value.
     */
    public boolean isValueMissing(ImmFieldType type) {
        switch (type) {
            case LotNumber:
                return lotNumber == null || lotNumber.isEmpty();
            case NDC:
                return nDCCode == null || nDCCode.isEmpty();
            case VIS:
                return vISDate == null || vISDate.isEmpty();
            case Product:
                return product == null || product.isEmpty();
            case Expiration:
                return expiration == null;
            case Manufacturer:
                return manufacturer == null;
            default:
                return false;
        }
    }

    /**
     * The duration documented (amount and unit; none clears both).
     */
    public void setDuration(Duration duration) {
        this.durationAmount = duration == null ? null : duration.getAmount();
        this.durationUnit = duration == null ? null : duration.getCategoryUnit();
    }

    /**
     * The immunization values a scan gave (lot, NDC, product, manufacturer, expiration); values
     * the scan did not give stay as they are.
     */
    public void updateImmValuesFromScan(ImmDefaults values) {
        if (values == null) {
            return;
        }
        if (values.getLotNumber() != null) {
            lotNumber = values.getLotNumber();
        }
        if (values.getNdcCode() != null) {
            setNDCValues(values.getNdcCode(), values.getNdcID());
        }
        if (values.getProduct() != null) {
            product = values.getProduct();
        }
        if (values.getManufacturer() != null) {
            manufacturer = values.getManufacturer();
        }
        if (values.getExpirationDate() != null) {
            expiration = values.getExpirationDate();
        }
    }

    // --- blood (MAR 2): what the blood product pages record on the admin

    private ScanningCompliance bloodScanCompUnit;
    private ScanningCompliance bloodScanCompReg;
    private ScanningCompliance bloodScanCompProdCode;
    private ScanningCompliance bloodScanCompType;
    private ScanningCompliance bloodScanCompExpDt;
    private ScanningCompliance bloodScanCompPat;
    private CategoryValue bloodProductNotScannedReason;
    private CategoryValue bloodPatientNotScannedReason;

    public void setBloodState(BloodState bloodState) { this.bloodState = bloodState; }
    public void setUnitNumber(String unitNumber) { this.unitNumber = unitNumber; }
    public void setBloodInfoUnit(String unit) { this.bloodInfoUnit = unit; }
    public void setBloodInfoReg(String registration) { this.bloodInfoReg = registration; }
    public void setBloodInfoProdCode(String productCode) { this.bloodInfoProdCode = productCode; }
    public void setBloodInfoType(String bloodType) { this.bloodInfoType = bloodType; }
    public void setBloodInfoExpDt(Date expiration) { this.bloodInfoExpDt = expiration; }
    public void setResID(String resID) { this.resID = resID; }
    public void setBloodScanCompUnit(ScanningCompliance compliance) { this.bloodScanCompUnit = compliance; }
    public void setBloodScanCompReg(ScanningCompliance compliance) { this.bloodScanCompReg = compliance; }
    public void setBloodScanCompProdCode(ScanningCompliance compliance) { this.bloodScanCompProdCode = compliance; }
    public void setBloodScanCompType(ScanningCompliance compliance) { this.bloodScanCompType = compliance; }
    public void setBloodScanCompExpDt(ScanningCompliance compliance) { this.bloodScanCompExpDt = compliance; }
    public ScanningCompliance getBloodScanCompPat() { return bloodScanCompPat; }
    public void setBloodScanCompPat(ScanningCompliance compliance) { this.bloodScanCompPat = compliance; }
    public CategoryValue getBloodProductNotScannedReason() { return bloodProductNotScannedReason; }
    public void setBloodProductNotScannedReason(CategoryValue reason) { this.bloodProductNotScannedReason = reason; }
    public void setBloodPatientNotScannedReason(CategoryValue reason) { this.bloodPatientNotScannedReason = reason; }

    /**
     * @return the alerts recorded for this administration (the list itself: the blood host
     *         replaces an earlier alert of the same kind).
     */
    public ArrayList<AlertModel> getAlerts() { return alerts; }

    /**
     * @return whether this is a blood administration that hangs a new unit (its action is New Bag).
     */
    public boolean ifIamABloodAdminShouldIBeTreatedAsANewBag() {
        return medication != null && medication.isBlood() && action != null && action.getMapping() == ActionType.NewBag;
    }
}
