/*
 * One medication order of a patient's MAR: its admins by admin time, the orders it is linked with
 * and how, and the last update and last verify stamps the server checks when the order is saved
 * or locked.
 */
package com.brivitra.clinical.model.mar;

import android.text.TextUtils;

import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.haiku.communication.model.ColorValue;
import com.brivitra.model.CategoryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class Medication implements Serializable {
    private String orderID;
    private String name;
    private String routeName;
    private ArrayList<Ingredient> ingredients;
    private String lastUpdate;
    private String lastVerifyTime;
    private LinkedOrderType linkedOrderType = LinkedOrderType.None;
    private ArrayList<String> linkedOrders = new ArrayList<>();
    private LinkedHashMap<Date, Admin> admins = new LinkedHashMap<>();
    private String routeID;
    private String doseAmount;
    private CategoryValue doseUnit;
    private String rateAmount;
    private CategoryValue rateUnit;
    private boolean isPatientControlledAnalgesia;
    private boolean isLoadingDoseEnteredInThePast;
    private OrderAttribute orderAttribute = OrderAttribute.None;
    private String weightKg;
    private Date weightTime;
    private boolean adminInstructionsViewed;
    private String weightWarning;
    private String orderDAT;
    private String erxID;
    private String frequencyID;
    private String volume;
    private ArrayList<ImageList> statusImages = new ArrayList<>();
    private boolean isCompleted;
    private boolean isDiscontinued;
    private boolean wasModifyDiscontinued;
    private Date discontinueDate;
    private boolean hasNoRemainingAdmins;
    private long offScheduleLimitSeconds;
    private ArrayList<DosingParameterVersion> dosingParameterVersions = new ArrayList<>();
    private String frequencyName;
    private boolean hasAdditionalOrderFlag;
    private String additionalOrderFlagShortText;
    private String additionalOrderFlagLongText;
    private String adminAmount;
    private String bloodStatus;
    private String bloodInfo;
    private String marHoldActionID;
    private ColorValue medStatusColor;
    private MedStatus medStatusDisplay;
    private boolean reqStopAction;
    private int subsequentPackageCount;
    private boolean isRateBasedDose;
    private ViewOnlyType viewOnlyType;
    private String viewOnlyShortText;
    private String viewOnlyLongText;
    private boolean isReadOnly;
    private boolean isFeedingOrder;
    private String adminInstructions;
    private String lIM;
    private ImmDefaults immDefaults;
    private boolean requireScan;
    private ArrayList<String> miniFSRowIDs;
    private ArrayList<FSRow> miniFSRows = new ArrayList<>();
    private Date startDate;
    private Date endDate;
    private Date defaultAdminTime;
    private Date lastAdmin;
    private ArrayList<Date> last3 = new ArrayList<>();
    private ArrayList<Date> next3 = new ArrayList<>();
    private String status;
    private String concentration;
    private String phaseOfCareName;
    private String frequencyType;
    private String prnReasons;
    private String prnComment;
    private String bloodType;
    private String unitNumber;
    private String mixWeightInfo;
    private String weightSource;
    private String dispensedERX;
    private String inpID;
    private String pendDC;
    private String defaultDifferentRate;
    private String displayItems;
    private CategoryValue adminDoseUnit;
    private String adminDoseAmount;
    private long floExpirationTime;
    private boolean isPrn;
    private boolean isOTF;
    private boolean isBlood;
    private boolean isTPN;
    private boolean isMixture;
    private boolean isIVFluids;
    private boolean isTempOrder;
    private boolean isEditable = true;
    private boolean isSchedulable;
    private boolean isViewOnly;
    private boolean isHold;
    private boolean isOrderedDose;
    private boolean isRnVerified;
    private boolean isRxVerified;
    private boolean isInExceptionList;
    private boolean isNoVerify;
    private boolean isLdaLinkable;
    private boolean isOneStepMedContinuedInRecovery;
    private boolean requireDualVerify;
    private boolean requireDualSign;
    private boolean suppressDoseRateAlerts;
    private boolean defaultBlankDoseRate;
    private boolean hasDispenseComponents;
    private boolean hasMainIngredient;
    private boolean hasInteractions;
    private boolean hasNewInteractions;
    private boolean hasHardStopWarning;
    private boolean hasOrderedCriticalDose;
    private boolean hasLinkedImm;
    private boolean hasCyclicRateSchedule;
    private boolean interactionsSkippedForInactive;
    private VolumeDocumentationClassification volumeStatus;
    private ImmFields immFields;
    private Fields fields;

    public String getOrderID() {
        return orderID;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of the order's route, or null.
     */
    public String getRouteName() {
        return routeName;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastVerifyTime() {
        return lastVerifyTime;
    }

    public void setLastVerifyTime(String lastVerifyTime) {
        this.lastVerifyTime = lastVerifyTime;
    }

    public LinkedOrderType getLinkedOrderType() {
        return linkedOrderType;
    }

    /**
     * @return the IDs of the orders linked with this one.
     */
    public List<String> getLinkedOrders() {
        return linkedOrders;
    }

    /**
     * @return the admins of this order by admin time.
     */
    public Map<Date, Admin> getAdmins() {
        return admins;
    }

    /**
     * @return the session's meds of the orders this one is Or-linked with (this one among them);
     *         empty when the order is not Or-linked.
     */
    public List<Medication> getOrLinkedMeds(MARSession session) {
        List<Medication> meds = new ArrayList<>();
        if (linkedOrderType != LinkedOrderType.Or || session.getMeds() == null) {
            return meds;
        }
        for (String linkedOrderID : linkedOrders) {
            Medication med = session.getMeds().get(linkedOrderID);
            if (med != null) {
                meds.add(med);
            }
        }
        return meds;
    }

    /**
     * @return the medication record (ERX) ordered.
     */
    public String getErxID() {
        return erxID;
    }

    public String getFrequencyID() {
        return frequencyID;
    }

    /**
     * @return the order's volume, as written.
     */
    public String getVolume() {
        return volume;
    }

    public String getRouteID() {
        return routeID;
    }

    public String getOrderDoseAmount() {
        return doseAmount;
    }

    public CategoryValue getOrderDoseUnit() {
        return doseUnit;
    }

    /**
     * @return the ordered dose for the admin.
     */
    public Dose getAdjustedDose(Admin admin) {
        return new Dose(doseAmount, doseUnit);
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

    public boolean getIsPatientControlledAnalgesia() {
        return isPatientControlledAnalgesia;
    }

    /**
     * @return whether the PCA order's loading dose was already documented, so it is not asked again.
     */
    public boolean getIsLoadingDoseEnteredInThePast() {
        return isLoadingDoseEnteredInThePast;
    }

    public OrderAttribute getOrderAttribute() {
        return orderAttribute;
    }

    /**
     * @return the patient's weight (kg) the order's doses are figured with, as written.
     */
    public String getWeightKg() {
        return weightKg;
    }

    public Date getWeightTime() {
        return weightTime;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isDiscontinued() {
        return isDiscontinued;
    }

    /**
     * @return whether the order was discontinued by a modification (a new order replaced it).
     */
    public boolean isWasModifyDiscontinued() {
        return wasModifyDiscontinued;
    }

    public Date getDiscontinueDate() {
        return discontinueDate;
    }

    public boolean getHasNoRemainingAdmins() {
        return hasNoRemainingAdmins;
    }

    /**
     * @return how far (seconds) from its scheduled time an admin may be given before it is off
     *         schedule.
     */
    public long offScheduleLimitSecondsValue() {
        return offScheduleLimitSeconds;
    }

    /**
     * @return the order's value of an admin field: its dose, its rate, or a dosing parameter of
     *         the version in force at the admin's time.
     */
    public Measurable<Double> getDisplayOrderMeasurable(AdminFieldType fieldType, CategoryValue unit, Admin admin) {
        if (fieldType == AdminFieldType.Rate) {
            return getRate();
        }
        DosingParameterType parameterType = DosingParameterType.getDosingParameterType(fieldType);
        if (parameterType != null) {
            DosingParameter parameter = dosingParameter(parameterType, admin == null ? null : admin.getInstantAdministered());
            return parameter == null ? null : parameter.getMeasurable();
        }
        return getAdjustedDose(admin);
    }

    public DosingParameterVersion latestDosingParameterVersion() {
        return dosingParameterVersions.isEmpty() ? null : dosingParameterVersions.get(dosingParameterVersions.size() - 1);
    }

    /**
     * @return the latest version ordered by the given time (the first version when all are later,
     *         the latest when no time is given); null when the order has none.
     */
    public DosingParameterVersion dosingParameterVersion(Date time) {
        DosingParameterVersion found = null;
        for (DosingParameterVersion version : dosingParameterVersions) {
            if (found == null || time == null || version.getOrderDate() == null || !version.getOrderDate().after(time)) {
                found = version;
            }
        }
        return found;
    }

    public DosingParameter dosingParameter(DosingParameterType type, Date time) {
        DosingParameterVersion version = dosingParameterVersion(time);
        return version == null ? null : Admin.getDosingParameterFromList(type, version.getDosingParameters());
    }

    /**
     * @return the warning about the weight the order's doses are figured with, or null.
     */
    public String getWeightWarning() {
        return weightWarning;
    }

    /**
     * @return the DAT of the encounter the order was placed in.
     */
    public String getOrderDAT() {
        return orderDAT;
    }

    public boolean isAdminInstructionsViewed() {
        return adminInstructionsViewed;
    }

    public void setAdminInstructionsViewed(boolean adminInstructionsViewed) {
        this.adminInstructionsViewed = adminInstructionsViewed;
    }

    /**
     * @return the order's administration instructions, as HTML.
     */
    public String getAdminInstructions() {
        return adminInstructions;
    }

    /**
     * @return the order's status images; an expanded admin row adds the chart correction image
     *         when the admin has a chart correction pending.
     */
    public List<ImageList> assembleCompleteListOfStatusImages(boolean expanded, Admin admin) {
        List<ImageList> images = new ArrayList<>(statusImages);
        if (expanded && admin != null && admin.getCCAction() != null && admin.getCCAction() != ChartCorrectionAction.None
                && !images.contains(ImageList.ChartCorrection)) {
            images.add(ImageList.ChartCorrection);
        }
        return images;
    }

    /**
     * @return the order's frequency as the MAR shows it ("Every 6 hours"); null for none.
     */
    public String frequencyDisplayText() {
        return frequencyName;
    }

    public boolean getHasAdditionalOrderFlag() {
        return hasAdditionalOrderFlag;
    }

    public String getAdditionalOrderFlagShortText() {
        return additionalOrderFlagShortText;
    }

    public String getAdditionalOrderFlagLongText() {
        return additionalOrderFlagLongText;
    }

    /**
     * @return the amount the order gives in one admin, shown beside an admin documented with
     *         another.
     */
    public String getAdminAmount() {
        return adminAmount;
    }

    public String getBloodStatus() {
        return bloodStatus;
    }

    public String getBloodInfo() {
        return bloodInfo;
    }

    /**
     * @return the admin type (of the system's admin types) a MAR hold shows as; null for the
     *         default.
     */
    public String getMARHoldActionID() {
        return marHoldActionID;
    }

    public ColorValue getMedStatusColor() {
        return medStatusColor;
    }

    public MedStatus getMedStatusDisplay() {
        return medStatusDisplay;
    }

    /**
     * @return whether the order waits for its stop to be documented.
     */
    public boolean getReqStopAction() {
        return reqStopAction;
    }

    /**
     * @return how many packages after the first an admin of the order takes.
     */
    public int getSubsequentPackageCount() {
        return subsequentPackageCount;
    }

    /**
     * @return whether the order's dose is given as a rate.
     */
    public boolean isRateBasedDose() {
        return isRateBasedDose;
    }

    public ViewOnlyType getViewOnlyType() {
        return viewOnlyType;
    }

    public String getViewOnlyShortText() {
        return viewOnlyShortText;
    }

    public String getViewOnlyLongText() {
        return viewOnlyLongText;
    }

    /**
     * @return whether the order may only be viewed on this MAR.
     */
    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * @return this order's admin in the given cart (keyed by order ID); null when it has none.
     */
    public Admin getCartAdmin(Map<String, Admin> cartAdmins) {
        return cartAdmins.get(orderID);
    }

    public boolean getIsFeedingOrder() {
        return isFeedingOrder;
    }

    /**
     * @return the flowsheet rows (by ID) the order's mini flowsheet documents; null for none.
     */
    public ArrayList<String> getMiniFSRowIDs() {
        return miniFSRowIDs;
    }

    /**
     * @return the immunization (IMM) record the order gives; null for other orders.
     */
    public String getLIM() {
        return lIM;
    }

    /**
     * @return the values an immunization admin of the order starts with; null for none.
     */
    public ImmDefaults getImmDefaults() {
        return immDefaults;
    }

    /**
     * @return whether giving the order asks for its medication to be scanned.
     */
    public boolean getRequireScan() {
        return requireScan;
    }

    /**
     * @return the ingredients (components) of a mixture order, in order; empty for a single
     *         medication; never null.
     */
    public List<Ingredient> getIngredients() {
        if (ingredients == null) {
            ingredients = new ArrayList<>();
        }
        return ingredients;
    }

    public ArrayList<FSRow> getMiniFSRows() { return miniFSRows; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
    public Date getDefaultAdminTime() { return defaultAdminTime; }
    public Date getLastAdmin() { return lastAdmin; }
    public List<Date> getLast3() { return last3; }
    public List<Date> getNext3() { return next3; }
    public String getStatus() { return status; }
    public String getConcentration() { return concentration; }
    public String getPhaseOfCareName() { return phaseOfCareName; }
    public String getFrequencyName() { return frequencyName; }
    public String getFrequencyType() { return frequencyType; }
    public String getPrnReasons() { return prnReasons; }
    public String getPrnComment() { return prnComment; }
    public String getBloodType() { return bloodType; }
    public String getUnitNumber() { return unitNumber; }
    public String getMixWeightInfo() { return mixWeightInfo; }
    public String getWeightSource() { return weightSource; }
    public String getDispensedERX() { return dispensedERX; }
    public String getInpID() { return inpID; }
    public String getPendDC() { return pendDC; }
    public String getDefaultDifferentRate() { return defaultDifferentRate; }
    public String getDoseAmount() { return doseAmount; }
    public CategoryValue getDoseUnit() { return doseUnit; }
    public String getAdminDoseAmount() { return adminDoseAmount; }
    public CategoryValue getAdminDoseUnit() { return adminDoseUnit; }
    public long getFloExpirationTime() { return floExpirationTime; }
    public boolean isPrn() { return isPrn; }
    public boolean isOTF() { return isOTF; }
    public boolean isBlood() { return isBlood; }
    public boolean isTPN() { return isTPN; }
    public boolean isMixture() { return isMixture; }
    public boolean isIVFluids() { return isIVFluids; }
    public boolean isTempOrder() { return isTempOrder; }
    public boolean isEditable() { return isEditable; }
    public boolean isSchedulable() { return isSchedulable; }
    public boolean isViewOnly() { return isViewOnly || viewOnlyType != null; }
    public boolean getIsHold() { return isHold; }
    public boolean getIsOrderedDose() { return isOrderedDose; }
    public boolean isRnVerified() { return isRnVerified; }
    public void setRnVerified(boolean rnVerified) { this.isRnVerified = rnVerified; }
    public boolean isRxVerified() { return isRxVerified; }
    public boolean isInExceptionList() { return isInExceptionList; }
    public boolean isNoVerify() { return isNoVerify; }
    public boolean isLdaLinkable() { return isLdaLinkable; }
    public boolean getIsOneStepMedContinuedInRecovery() { return isOneStepMedContinuedInRecovery; }
    public boolean getRequireDualVerify() { return requireDualVerify; }
    public boolean shouldSuppressDoseRateAlerts() { return suppressDoseRateAlerts; }
    public boolean getDefaultBlankDoseRate() { return defaultBlankDoseRate; }
    public boolean getHasDispenseComponents() { return hasDispenseComponents; }
    public boolean getHasMainIngredient() { return hasMainIngredient; }
    public boolean getHasInteractions() { return hasInteractions; }
    public boolean getHasNewInteractions() { return hasNewInteractions; }
    public boolean getHasHardStopWarning() { return hasHardStopWarning; }
    public boolean getHasOrderedCriticalDose() { return hasOrderedCriticalDose; }
    public boolean getHasLinkedImm() { return hasLinkedImm; }
    public boolean getHasCyclicRateSchedule() { return hasCyclicRateSchedule; }
    public boolean getInteractionsSkippedForInactive() { return interactionsSkippedForInactive; }
    public VolumeDocumentationClassification getVolumeStatus() { return volumeStatus; }
    public ImmFields getImmFields() { return immFields; }
    public Fields getFields() { return fields; }
    public String getMARHoldActionName() { return marHoldActionID; }

    public void setIsLoadingDoseEnteredInThePast(boolean enteredInThePast) {
        this.isLoadingDoseEnteredInThePast = enteredInThePast;
    }

    /**
     * @return whether documenting the admin needs a second user's sign-off: the order asks for
     *         it and the admin's action documents the med as given.
     */
    public boolean requiresDualSign(Admin admin) {
        return requireDualSign && (admin == null || admin.getAction() == null || admin.getAction().isGiven());
    }

    /**
     * @return the order's PCA dosing parameter versions, oldest first.
     */
    public List<DosingParameterVersion> getDosingParameterHistory() {
        return dosingParameterVersions;
    }

    /**
     * @return the parameters of the latest version, or null when the order has none.
     */
    public List<DosingParameter> latestOrderedDosingParameters() {
        DosingParameterVersion latest = latestDosingParameterVersion();
        return latest != null ? latest.getDosingParameters() : null;
    }

    /**
     * @return the order's concentration-adjusted dose amount for the admin.
     */
    public String getAdjustedDoseAmount(Admin admin) {
        Dose dose = getAdjustedDose(admin);
        return dose != null ? dose.getAmount() : null;
    }

    public Dose getAdjustedOrderDose(Admin admin) {
        return getAdjustedDose(admin);
    }

    public String getAdjustedOrderDoseAmount(Admin admin) {
        return getAdjustedDoseAmount(admin);
    }

    /**
     * @return the order's value of a field for the admin: its dose or its rate; null for others.
     */
    public CategoryMeasurable getOrdered(AdminFieldType type, Admin admin) {
        if (type == AdminFieldType.Dose) {
            return getAdjustedDose(admin);
        }
        if (type == AdminFieldType.Rate) {
            return getRate();
        }
        return null;
    }

    /**
     * @return whether the admin's value of the field (or the given one) differs from the order's:
     *         another amount (outside an ordered range) or another unit.
     */
    public boolean valueDifferentFromOrderValue(AdminFieldType type, CategoryMeasurable value, Admin admin) {
        CategoryMeasurable ordered = getOrdered(type, admin);
        if (ordered == null || value == null || TextUtils.isEmpty(value.getAmount()) || TextUtils.isEmpty(ordered.getAmount())) {
            return false;
        }
        return hasUnitMismatch(type, value, admin) || isOverOrderedValue(type, value, admin) || isUnderOrderedValue(type, value, admin);
    }

    public boolean valueDifferentFromOrderValue(AdminFieldType type, Admin admin) {
        return admin != null && valueDifferentFromOrderValue(type, admin.getMeasurable(type), admin);
    }

    public boolean hasUnitMismatch(AdminFieldType type, CategoryMeasurable value, Admin admin) {
        CategoryMeasurable ordered = getOrdered(type, admin);
        return ordered != null && value != null && ordered.getCategoryUnit() != null && value.getCategoryUnit() != null
                && !TextUtils.equals(ordered.getCategoryUnit().getValue(), value.getCategoryUnit().getValue());
    }

    public boolean isOverOrderedValue(AdminFieldType type, CategoryMeasurable value, Admin admin) {
        Double amount = numericAmount(value);
        CategoryMeasurable ordered = getOrdered(type, admin);
        return amount != null && ordered != null && ordered.getUpperBound() != null && amount > ordered.getUpperBound();
    }

    public boolean isUnderOrderedValue(AdminFieldType type, CategoryMeasurable value, Admin admin) {
        Double amount = numericAmount(value);
        CategoryMeasurable ordered = getOrdered(type, admin);
        return amount != null && ordered != null && ordered.getLowerBound() != null && amount < ordered.getLowerBound();
    }

    private static Double numericAmount(CategoryMeasurable value) {
        if (value == null || TextUtils.isEmpty(value.getAmount())) {
            return null;
        }
        try {
            return Double.parseDouble(value.getAmount());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the order's due admin whose time falls in the current hour, or null.
     */
    public Admin firstScheduledAdminInCurrentHour() {
        long now = System.currentTimeMillis();
        long hourStart = now - (now + TimeZone.getDefault().getOffset(now)) % 3600000L;
        for (Map.Entry<Date, Admin> entry : admins.entrySet()) {
            long time = entry.getKey().getTime();
            if (time >= hourStart && time < hourStart + 3600000L && entry.getValue().isDue()) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * @return the orders linked to this one, of the given meds, in link order.
     */
    public ArrayList<Medication> getLinkedMedications(Map<String, Medication> meds) {
        ArrayList<Medication> linked = new ArrayList<>();
        for (String linkedOrderID : linkedOrders) {
            if (!linkedOrderID.equals(orderID) && meds != null && meds.get(linkedOrderID) != null) {
                linked.add(meds.get(linkedOrderID));
            }
        }
        return linked;
    }

    /**
     * @return the display items the order's report shows ("|id|id|" form).
     */
    public String getDisplayItemsString(boolean inMedHome) {
        return displayItems != null ? displayItems : "|";
    }

    /**
     * @return the display items with one more item added.
     */
    public String addDisplayItem(String items, String item) {
        return (TextUtils.isEmpty(items) ? "|" : items) + item + "|";
    }
}
