/*
 * A patient's medication administration session in the workspace: the MAR state the server keeps
 * for it, the medication orders by order ID, and the cart of administrations not yet saved. While
 * the cart holds admins the session does not close without asking; while a save it started is
 * running it lets no other activity start. Subclasses are the other MAR-type sessions.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;

import app.resource.ids.AppStrings;

import com.brivitra.clinical.model.IRoverSession;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.Settings;
import com.brivitra.clinical.model.mar.devices.MarConfiguration;
import com.brivitra.communication.Connection;
import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.PatientScanManager;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;

import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MARSession implements IRoverSession {
    private final EpicSettings epicSettings;
    private final Cart cart = new Cart();
    private LinkedHashMap<String, Medication> meds;
    private State marState = new State();
    private com.brivitra.clinical.model.interactions.RxAlertsService rxAlertsService;
    private boolean saveCartInitiated;
    /**
     * The MAR's settings and read-only flag, as the MAR load gives them; null and false before.
     */
    private PatientSettings patientSettings;
    private SystemSettings systemSettings;
    private boolean marReadOnly;
    /**
     * The admin being documented and validated before it goes into the cart; null when none.
     */
    private Admin unvalidatedAdminNotInCart;
    /**
     * The MAR's lists as the last MAR load gave them (none before), and the timeline tab's list
     * (null until the timeline is loaded).
     */
    private MarView marView = new MarView();
    private MedList timelineList;
    private boolean runningLoadMAR;
    private boolean marAlreadyLoaded;
    private ArrayList<PendingAdmin> pendingSessions;
    private MarConfiguration configuration;
    /**
     * A scan matched while the MAR was loading, replayed once it is loaded; null when none.
     */
    private ScanResult pendingScanResult;
    private String dualSignUserExternalID;
    private boolean alwaysHideCartIcon;
    private boolean pendAdmins;
    private Settings flowsheetSettings = new Settings();

    /**
     * The SaveAdmins command running on this session's cart, until SaveAdmins.commandFinished.
     */
    Command<SaveAdmins.Request, SaveAdmins.Response> saveCommand;

    public MARSession(EpicSettings epicSettings) {
        this.epicSettings = epicSettings;
        seedMarState();
    }

    /**
     * The first MAR load names the patient, encounter, user and login department in its state (as
     * the worklist's session does); later loads send back the state the server gave.
     */
    private void seedMarState() {
        if (epicSettings == null) {
            return;
        }
        Patient patient = getPatient();
        if (patient != null) {
            marState.setEptID(patient.getID());
        }
        marState.setEptDAT(Encounter.getDAT(getEncounter()));
        marState.setEmpID(epicSettings.getUserID());
        if (epicSettings.getDepartment() != null) {
            marState.setLoginDeptID(epicSettings.getDepartment().getID());
        }
    }

    public EpicSettings getEpicSettings() {
        return epicSettings;
    }

    /**
     * @return the open patient of the session's patient context.
     */
    public Patient getPatient() {
        return epicSettings.sharedObject(SharedPatientHolder.class).getPatient();
    }

    public Encounter getEncounter() {
        return epicSettings.sharedObject(SharedPatientHolder.class).getEncounter();
    }

    /**
     * @return the patient context's record of the last patient scan.
     */
    public PatientScanManager getPatientScanManager() {
        return PatientScanManager.Companion.getSharedInstance(epicSettings);
    }

    public PatientSettings getPatientSettings() {
        return patientSettings;
    }

    public SystemSettings getSystemSettings() {
        return systemSettings;
    }

    public Admin getUnvalidatedAdminNotInCart() {
        return unvalidatedAdminNotInCart;
    }

    /**
     * @param admin the admin whose pre-admin checks run (not yet in the cart); null once they end.
     */
    public void setUnvalidatedAdminNotInCart(Admin admin) {
        unvalidatedAdminNotInCart = admin;
    }

    public boolean isMARReadOnly() {
        return marReadOnly;
    }

    /**
     * @return whether the order may only be viewed: the whole MAR is read-only, or the order is.
     */
    public boolean isMedReadOnly(Medication med) {
        return marReadOnly || med.isReadOnly();
    }

    /**
     * @return how the order's admin at the time opens: read-only on a read-only MAR or order; in
     *         admin mode when it is the cart's admin of the order (a null time: the cart's new
     *         admin); for reference (to be documented) when it is due or new; else for editing.
     */
    public AdminFormMode getAdminFormMode(String orderID, Date adminTime) {
        Medication med = meds != null ? meds.get(orderID) : null;
        if (med == null || isMedReadOnly(med)) {
            return AdminFormMode.ReadOnly;
        }
        Admin cartAdmin = cart.getAdmins().get(orderID);
        if (cartAdmin != null && (adminTime == null ? cartAdmin.isNewAdmin() : adminTime.equals(cartAdmin.getInstantAdministered()))) {
            return AdminFormMode.AdminMode;
        }
        Admin admin = adminTime != null ? med.getAdmins().get(adminTime) : null;
        return admin == null || admin.isDue() ? AdminFormMode.ReferenceMode : AdminFormMode.EditMode;
    }

    public RoverSessionType getSessionType() {
        return RoverSessionType.MAR;
    }

    /**
     * @return whether this is a blood administration session.
     */
    public boolean isBlood() {
        return getSessionType() == RoverSessionType.Blood;
    }

    public Cart getCart() {
        return cart;
    }

    /**
     * @return the orders by order ID, or null before the MAR is loaded.
     */
    public Map<String, Medication> getMeds() {
        return meds;
    }

    /**
     * Adds the given orders to the session's, replacing those with the same order ID.
     */
    public void addMeds(Map<String, Medication> newMeds) {
        if (meds == null) {
            meds = new LinkedHashMap<>();
        }
        meds.putAll(newMeds);
        for (Medication med : newMeds.values()) {
            for (Admin admin : med.getAdmins().values()) {
                admin.setMedication(med);
            }
        }
    }

    /**
     * The actions an alert on the admin offers in place of its documented one: the patient's MAR
     * actions, those documenting the medication as given when includeGiven and the others when
     * includeNotGiven. When the alert's reason list is given but empty, an action that would need
     * an override reason for the alert cannot be filed and is left out.
     */
    public List<CategoryValue> setupActionsList(Admin admin, List<CategoryValue> reasons, boolean includeGiven, boolean includeNotGiven) {
        return setupActionsList(admin, reasons, includeGiven, includeNotGiven, null);
    }

    public List<CategoryValue> setupActionsList(Admin admin, List<CategoryValue> reasons, boolean includeGiven, boolean includeNotGiven, AlertType alertType) {
        List<CategoryValue> actions = new ArrayList<>();
        if (admin == null || patientSettings == null) {
            return actions;
        }
        for (Action action : patientSettings.getActions().values()) {
            if (action.isGiven() ? !includeGiven : !includeNotGiven) {
                continue;
            }
            if (reasons != null && reasons.isEmpty() && action.requiresOverrideReason(patientSettings.getOverrideExcludeActions(), alertType)) {
                continue;
            }
            actions.add(action);
        }
        return actions;
    }

    /**
     * @return whether the given admins go to med-room validation next: the patient's MAR asks for
     *         it and one of them has not been through it yet.
     */
    public boolean isNextStepMedRoomValidate(Collection<Admin> admins) {
        if (patientSettings == null || !patientSettings.getRequireMedRoomValidation()) {
            return false;
        }
        for (Admin admin : admins) {
            if (!admin.getMedRoomValidationCompleted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes in a LoadMAR reply: the server's state, the MAR's settings and read-only flag, its
     * orders (each admin knowing its order), its lists and the patient's pending sessions. Parts
     * the reply leaves out stay as they were.
     */
    public void parseLoadMARResponse(LoadMAR.Response response) {
        if (response.getState() != null) {
            marState = response.getState();
        }
        if (response.getPatientSettings() != null) {
            patientSettings = response.getPatientSettings();
        }
        if (response.getSystemSettings() != null) {
            systemSettings = response.getSystemSettings();
        }
        marReadOnly = response.getIsReadOnly();
        if (response.getMeds() != null) {
            meds = new LinkedHashMap<>();
            addMeds(response.getMeds());
        }
        if (response.getMarView() != null) {
            marView = response.getMarView();
        }
        timelineList = null;
        pendingSessions = response.getPendingSessions();
        if (response.getRxService() != null) {
            rxAlertsService = response.getRxService();
        }
    }

    /**
     * Adds admins (of orders already loaded) to their orders, replacing those of the same time.
     */
    public void addAdminsToMeds(List<Admin> admins) {
        for (Admin admin : admins) {
            Medication med = meds != null ? meds.get(admin.getOrderID()) : null;
            if (med != null) {
                admin.setMedication(med);
                med.getAdmins().put(admin.getInstantAdministered(), admin);
            }
        }
    }

    public boolean isRunningLoadMAR() {
        return runningLoadMAR;
    }

    public void setRunningLoadMAR(boolean runningLoadMAR) {
        this.runningLoadMAR = runningLoadMAR;
    }

    public boolean isMARAlreadyLoaded() {
        return marAlreadyLoaded;
    }

    public void setMARAlreadyLoaded(boolean marAlreadyLoaded) {
        this.marAlreadyLoaded = marAlreadyLoaded;
    }

    /**
     * @return the admins the patient's other sessions left pending, as the last MAR load gave
     *         them; null when it gave none.
     */
    public ArrayList<PendingAdmin> getPendingSessions() {
        return pendingSessions;
    }

    /**
     * @return whether the pending admins are offered: some are pending.
     */
    public boolean shouldShowPendingAdmins() {
        return pendingSessions != null && !pendingSessions.isEmpty();
    }

    public MarConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(MarConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * @return whether the MAR's configuration can be asked for: there is a connection to ask.
     */
    public boolean loadMarConfiguration(Connection connection) {
        return connection != null;
    }

    public void setPendingScanResult(ScanResult pendingScanResult) {
        this.pendingScanResult = pendingScanResult;
    }

    public boolean hasPendingScanResult() {
        return pendingScanResult != null;
    }

    /**
     * @return the scan waiting for the MAR to load, which is then no longer waiting.
     */
    public ScanResult popPendingScanResult() {
        ScanResult result = pendingScanResult;
        pendingScanResult = null;
        return result;
    }

    public void setTimelineList(MedList timelineList) {
        this.timelineList = timelineList;
    }

    public MarView getMarView() {
        return marView;
    }

    public MedList getTimelineList() {
        return timelineList;
    }

    public State getMarState() {
        return marState;
    }

    public void setMarState(State marState) {
        this.marState = marState;
    }

    /**
     * @return the pharmacy alerts state the server last handed back (LoadMAR, interactions load,
     * override save), sent again with the next check; an empty one before any.
     */
    public com.brivitra.clinical.model.interactions.RxAlertsService getRxAlertsService() {
        if (rxAlertsService == null) {
            rxAlertsService = new com.brivitra.clinical.model.interactions.RxAlertsService();
        }
        return rxAlertsService;
    }

    public void setRxAlertsService(com.brivitra.clinical.model.interactions.RxAlertsService rxAlertsService) {
        this.rxAlertsService = rxAlertsService;
    }

    /**
     * @return true from the moment the cart's save is sent until the MAR resumes.
     */
    public boolean saveCartInitiated() {
        return saveCartInitiated;
    }

    public void setSaveCartInitiated(boolean saveCartInitiated) {
        this.saveCartInitiated = saveCartInitiated;
    }

    /**
     * @return false while a save of the cart is under way.
     */
    public boolean canStartActivity(Context context) {
        return !saveCartInitiated;
    }

    /**
     * @return null when the cart is empty; otherwise a result that keeps the patient open until the
     *         user confirms dropping the cart's admins, with the texts of that confirmation (the
     *         app's unsaved changes question).
     */
    @Override
    public HandleCloseResult handleClose(Context context) {
        if (cart.getAdmins().isEmpty()) {
            return null;
        }
        HandleCloseResult result = new HandleCloseResult();
        result.canClose = false;
        result.title = context.getString(AppStrings.unsaved_changes_title);
        result.message = context.getString(AppStrings.unsaved_changes_message);
        result.positiveButtonTitle = context.getString(AppStrings.proceed);
        result.negativeButtonTitle = context.getString(AppStrings.go_back);
        return result;
    }

    @Override
    public void close() {
        // The activity pends or clears the cart itself before its sessions close, and a save
        // already sent still reports to its owner.
    }

    /**
     * @return the admin of the order at the instant (epoch seconds, as a deep link gives it), or
     *         null when the session holds none.
     */
    public Admin getAdmin(String orderID, String instant) {
        Medication med = meds != null ? meds.get(orderID) : null;
        if (med == null || instant == null) {
            return null;
        }
        try {
            return med.getAdmins().get(new Date(Long.parseLong(instant) * 1000L));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getDualSignUserExternalID() {
        return dualSignUserExternalID;
    }

    public void setDualSignUserExternalID(String dualSignUserExternalID) {
        this.dualSignUserExternalID = dualSignUserExternalID;
    }

    public boolean alwaysHideCartIcon() {
        return alwaysHideCartIcon;
    }

    /**
     * @return whether the cart's admins are pended when the MAR is left with them unsaved.
     */
    public boolean shouldPendAdmins() {
        return pendAdmins && !cart.getAdmins().isEmpty();
    }

    public Settings getFlowsheetSettings() {
        return flowsheetSettings;
    }

    /**
     * @return whether a message to pharmacy may be sent about the order: it is on the MAR and the
     *         MAR is not read-only.
     */
    public boolean allowRxMessage(String orderID) {
        return !marReadOnly && meds != null && meds.containsKey(orderID);
    }

    public AdminOutsideTimeLimit isAdminOutsideTimeLimits(Admin admin) {
        return admin.isOutsideTimeLimits(patientSettings.getLowerTimeLimitSeconds(), patientSettings.getUpperTimeLimitSeconds());
    }

    /**
     * @return whether each of the pending admins' orders is in the cart already.
     */
    public boolean areAllOrdersForPendingAdminsAlreadySelected(ArrayList<PendingAdmin> pendingAdmins) {
        if (pendingAdmins == null) {
            return true;
        }
        for (PendingAdmin pending : pendingAdmins) {
            if (!cart.getAdmins().containsKey(pending.getOrderId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the cart's admins of those orders that hold flowsheet data.
     */
    public List<Admin> getAdministrationsWithFlowsheetsData(Collection<String> orderIDs) {
        List<Admin> admins = new ArrayList<>();
        for (String orderID : orderIDs) {
            Admin admin = cart.getAdmins().get(orderID);
            if (admin != null && admin.hasFlowsheetsData()) {
                admins.add(admin);
            }
        }
        return admins;
    }

    /**
     * @return the removal prompt: the message, and the names of the orders whose flowsheet data
     *         goes with them.
     */
    public String getDeletionPromptForRemovingOrders(String message, Collection<String> orderIDs, boolean isOrderScan, Context context) {
        StringBuilder prompt = new StringBuilder(message);
        for (Admin admin : getAdministrationsWithFlowsheetsData(orderIDs)) {
            prompt.append("\n").append(admin.getMedication() != null ? admin.getMedication().getName() : admin.getOrderID());
        }
        return prompt.toString();
    }

    /**
     * @return the order IDs of the cart's admins that need a second user's sign-off before the save;
     *         an infusion sent to a pump is co-signed in the pump workflow once the pump starts.
     */
    public ArrayList<String> getAdminsRequiringDualSign() {
        ArrayList<String> orderIDs = new ArrayList<>();
        for (Admin admin : cart.getAdmins().values()) {
            if (requiresDualSign(admin, UserAuthenticationWorkflow.PreSaveChecks)) {
                orderIDs.add(admin.getOrderID());
            }
        }
        return orderIDs;
    }

    /**
     * @return the order IDs of the cart's admins that need the user's own sign-off.
     */
    public ArrayList<String> getAdminsRequiringSingleSign() {
        ArrayList<String> orderIDs = new ArrayList<>();
        if (patientSettings != null && patientSettings.getSingleSignRequired()) {
            for (Admin admin : cart.getAdmins().values()) {
                if (requiresSingleSign(admin, UserAuthenticationWorkflow.PreSaveChecks) && (admin.getAction() == null || !admin.getAction().getSkipDualSignOff())) {
                    orderIDs.add(admin.getOrderID());
                }
            }
        }
        return orderIDs;
    }

    public boolean hasNonInfusionThatRequiresDualSign() {
        for (Admin admin : cart.getAdmins().values()) {
            Medication med = admin.getMedication();
            if (med != null && !med.isIVFluids() && med.requiresDualSign(admin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the cart's infusions whose dual sign-off waits for the pump to start.
     */
    public List<Admin> infusionsRequiringDualSignAfterPumpStart() {
        List<Admin> admins = new ArrayList<>();
        for (Admin admin : cart.getAdmins().values()) {
            Medication med = admin.getMedication();
            if (med != null && med.isIVFluids() && med.requiresDualSign(admin) && admin.shouldSendToPump()) {
                admins.add(admin);
            }
        }
        return admins;
    }

    /**
     * @return the orders of the admins being saved, by order ID.
     */
    public HashMap<String, Medication> getMedsForSaving(List<Admin> admins) {
        HashMap<String, Medication> medsById = new HashMap<>();
        for (Admin admin : admins) {
            Medication med = meds != null ? meds.get(admin.getOrderID()) : null;
            if (med != null) {
                medsById.put(admin.getOrderID(), med);
            }
        }
        return medsById;
    }

    /**
     * @return every admin the given orders hold.
     */
    public List<Admin> getAllAdminObjects(Map<String, Medication> medsById) {
        List<Admin> admins = new ArrayList<>();
        for (Medication med : medsById.values()) {
            admins.addAll(med.getAdmins().values());
        }
        return admins;
    }

    /**
     * @return the choices of a list field for the admin: the actions it may be documented with
     *         (its allowed ones where it has them); the off-schedule reasons; the units of a dose or
     *         rate (the system's unit list, in which the dose/rate calculations name theirs too).
     */
    public List<CategoryValue> getListChoicesForAdminFieldType(AdminFieldType type, Admin admin) {
        List<CategoryValue> choices = new ArrayList<>();
        if (type == AdminFieldType.Action && patientSettings != null) {
            for (Action action : patientSettings.getActions().values()) {
                if (admin == null || admin.getAllowedActions() == null || admin.getAllowedActions().contains(action.getValue())) {
                    choices.add(action);
                }
            }
        } else if (type == AdminFieldType.OffScheduleReason && systemSettings != null && systemSettings.getOffScheduleReasons() != null) {
            choices.addAll(systemSettings.getOffScheduleReasons().getList());
        } else if ((type == AdminFieldType.Dose || type == AdminFieldType.Rate) && systemSettings != null) {
            choices.addAll(systemSettings.getDoseUnits().getList());
        }
        return choices;
    }

    /**
     * @return the chips a quick-documentation row of the field offers: its list choices.
     */
    public List<CategoryValue> getQuickDocChoicesForAdminFieldType(AdminFieldType type, Admin admin) {
        return getListChoicesForAdminFieldType(type, admin);
    }

    /**
     * @return whether the admin's dual sign-off happens in that workflow: the order asks for it,
     *         it is not done yet, and the admin goes to a pump exactly when the workflow is Pumps.
     */
    public boolean requiresDualSign(Admin admin, UserAuthenticationWorkflow workflow) {
        return admin.getMedication() != null && admin.getMedication().requiresDualSign(admin) && !admin.skipDualSignoffCheckOnAccept()
                && admin.shouldSendToPump() == (workflow == UserAuthenticationWorkflow.Pumps);
    }

    /**
     * @return whether the user's own sign-off of the admin happens in that workflow.
     */
    public boolean requiresSingleSign(Admin admin, UserAuthenticationWorkflow workflow) {
        return patientSettings != null && patientSettings.getSingleSignRequired() && !admin.skipSingleSignoffCheckOnAccept()
                && admin.shouldSendToPump() == (workflow == UserAuthenticationWorkflow.Pumps);
    }
}
