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
import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.solberen.PatientScanManager;
import com.brivitra.haiku.android.solberen.SharedPatientHolder;

import java.util.LinkedHashMap;
import java.util.Map;

public class MARSession implements IRoverSession {
    private final EpicSettings epicSettings;
    private final Cart cart = new Cart();
    private LinkedHashMap<String, Medication> meds;
    private State marState;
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
     * A scan made outside the MAR (the timeline's scan) that the MAR handles once it shows; null when none.
     */
    private ScanResult pendingScanResult;

    /**
     * The SaveAdmins command running on this session's cart, until SaveAdmins.commandFinished.
     */
    Command<SaveAdmins.Request, SaveAdmins.Response> saveCommand;

    public MARSession(EpicSettings epicSettings) {
        this.epicSettings = epicSettings;
    }

    public void setPendingScanResult(ScanResult pendingScanResult) {
        this.pendingScanResult = pendingScanResult;
    }

    public boolean hasPendingScanResult() {
        return pendingScanResult != null;
    }

    /**
     * Hands the pending scan over once: the session holds none afterwards.
     */
    public ScanResult popPendingScanResult() {
        ScanResult result = pendingScanResult;
        pendingScanResult = null;
        return result;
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

    public boolean isMARReadOnly() {
        return marReadOnly;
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
    }

    public State getMarState() {
        return marState;
    }

    public void setMarState(State marState) {
        this.marState = marState;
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
}
