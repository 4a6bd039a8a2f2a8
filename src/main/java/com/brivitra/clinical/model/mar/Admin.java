/*
 * One administration of a medication order, as it sits in a session's cart (keyed by its order)
 * and goes to the server in SaveAdmins and RemoveAdmins. SaveAdmins marks it with the pending
 * type it was sent under, and it carries the alerts raised (and answered) while it was documented.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.communication.ServerInfo;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Admin implements Serializable {
    private String orderID;
    private PendingType pendingType;
    private boolean isInfusionPumpProgrammable;
    private Date instantAdministered;
    private ArrayList<AlertModel> alerts = new ArrayList<>();
    private Medication medication;
    private Action action;
    private Action dueAction;
    private CategoryValue reason;
    private CategoryValue route;
    private CategoryValue site;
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
     * The other documented fields (comment, off-schedule reason, the user documented for, ...).
     */
    private HashMap<AdminFieldType, Object> properties = new HashMap<>();
    private AdminTimeDisplayType timeDisplayType = AdminTimeDisplayType.Due;
    /**
     * The flowsheet column documented with this admin, or null.
     */
    private ColumnEntity fsColumnEntity;
    private ChartCorrectionAction ccAction = ChartCorrectionAction.None;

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

    void setMedication(Medication medication) {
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
        return new Fields(requirements);
    }

    /**
     * @return Required when a required field has no value, else Recommended when a recommended
     *         one has none, else None.
     */
    public DataRequirement getRequirementState(MarRequirementSettings settings) {
        Fields fields = getFieldRequirements(settings);
        DataRequirement state = DataRequirement.None;
        for (AdminFieldType type : AdminFieldType.values()) {
            DataRequirement requirement = fields.getRequirement(type);
            if ((requirement == DataRequirement.Required || requirement == DataRequirement.Recommended) && isValueMissing(type)) {
                if (requirement == DataRequirement.Required) {
                    return DataRequirement.Required;
                }
                state = DataRequirement.Recommended;
            }
        }
        return state;
    }

    /**
     * @return whether the field has no value: none set, or a measurable or text without one.
     */
    public boolean isValueMissing(AdminFieldType type) {
        Object value = getProperty(type);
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
}
