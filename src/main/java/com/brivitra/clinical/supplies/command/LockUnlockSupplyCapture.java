/*
 * Tells the server to lock or unlock supply capture for the current patient and encounter. The
 * single Companion instance exposes lock and unlock, and both go through sendLockState.
 * sendLockState fills a Request with the lock flag, patient ID and encounter DAT, then runs a
 * Command with the RetainOwner option. The Response, holding success and message, goes to the
 * caller's delegate. unlockDefault is a static helper that forwards to unlock on a given
 * Companion.
 */
package com.brivitra.clinical.supplies.command;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * A command for locking or unlocking supply capture for a patient.
 */
public final class LockUnlockSupplyCapture {
    /**
     * This is the only instance, since the Companion constructor is private. Callers reach lock
     * and unlock through it.
     */
    public static final Companion Companion = new Companion();

    @TransportClass(name = "Epic.Mobile.Supplies.LockUnlockSupplyCapture.Request")
    public static final class Request implements Serializable {

        private String patientId;
        private String patientDat;
        private boolean isLock;

        public final String getPatientDat() {
            return patientDat;
        }

        public final String getPatientId() {
            return patientId;
        }

        /**
         * The getter isLock and the setter setLock do not share a bean name, so both carry the
         * transport name isLock to map onto one field.
         */
        @TransportField(
                transportName = "isLock"
        )
        public final boolean isLock() {
            return isLock;
        }

        public final void setPatientDat(String patientDat) {
            this.patientDat = patientDat;
        }

        public final void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        @TransportField(
                transportName = "isLock"
        )
        public final void setLock(boolean isLock) {
            this.isLock = isLock;
        }
    }

    @TransportClass(name="Epic.Mobile.Supplies.LockUnlockSupplyCapture.Response")
    public static final class Response implements Serializable {

        private String message;
        private boolean success;

        public final String getMessage() {
            return message;
        }

        public final boolean getSuccess() {
            return success;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setSuccess(boolean success) {
            this.success = success;
        }
    }

    public static final class Companion {

        private Companion() { }

        /**
         * This is the shared body of lock and unlock: state true locks and false unlocks. Both the
         * patient and the encounter must be set on the context.
         */
        private void sendLockState(boolean state, PatientContext patientContext, CallContext callContext, Connection connection, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
            Request request = new Request();
            request.setLock(state);
            Patient patient = patientContext.getPatient();
            request.setPatientId(patient.getID());
            Encounter encounter = patientContext.getEncounter();
            request.setPatientDat(encounter.getDAT());

            // The raw Command type is used here, so the generic bounds of the delegate are not
            // checked at this call.
            Command command = new Command<>(connection, "Epic.Mobile.Supplies.LockUnlockSupplyCapture", request, Response.class);
            // RetainOwner sets this command apart from the other supply commands in this package,
            // which start without any options.
            command.setOptions(EnumSet.of(ConnectionOption.RetainOwner));
            command.beginExecuteWithDelegate(callContext, responseDelegate);
        }

        // Calls unlock with a null response delegate when bit 8 of the mask is set.
        public static void unlockDefault(LockUnlockSupplyCapture.Companion companion, PatientContext patientContext, CallContext commandOwner, Connection connection, ResponseDelegate responseDelegate, int mask, Object marker) {
            // Otherwise the caller's delegate is forwarded unchanged, because only this one flag
            // of the mask is tested.
            if ((mask & 8) != 0) {
                responseDelegate = (ResponseDelegate)null;
            }

            companion.unlock(patientContext, commandOwner, connection, responseDelegate);
        }

        public final void lock(PatientContext patientContext, CallContext callContext, Connection epicConnection, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
            this.sendLockState(true, patientContext, callContext, epicConnection, responseDelegate);
        }

        public final void unlock(PatientContext patientContext, CallContext commandOwner, Connection epicConnection, ResponseDelegate<? super Request, ? super Response> responseDelegate) {
            this.sendLockState(false, patientContext, commandOwner, epicConnection, responseDelegate);
        }

    }
}
