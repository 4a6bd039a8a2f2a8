/*
 * Holds the lab-draw details for one patient-list patient, serialized under the declared type
 * name. It keeps the next draw time both as a raw double and as preformatted text, plus who has
 * taken responsibility for the draw. PLPatient reads the raw time to answer getNextDrawTime.
 */
package com.brivitra.patientmanagement.patientlist.model;

import com.brivitra.communication.serialization.SerializedType;
import com.brivitra.util.ValueHolder;

import java.io.Serializable;

@SerializedType(name = "Epic.Mobile.PatientManager.PLPatientLabProperties")
public final class LabProperties implements Serializable {

    /**
     * Raw draw time, which PLPatient.getNextDrawTime returns; it stays 0 until it is set.
     */
    private double _nextDrawTimeAbsolute;

    private String _nextDrawTimeFormatted;

    private Responsibility _responsibility;

    /**
     * Each constant reports its fixed integer through getValue: NotTaken is 0, TakenByMe is 1 and
     * TakenByOther is 2.
     */
    public enum Responsibility implements ValueHolder<Integer> {
        NotTaken(0),
        TakenByMe(1),
        TakenByOther(2),
        ;

        private final int _value;

        Responsibility(int value) {
            this._value = value;
        }

        @Override
        public Integer getValue() {
            return _value;
        }
    }

    public double getNextDrawTimeAbsolute() {
        return _nextDrawTimeAbsolute;
    }

    public String getNextDrawTimeFormatted() {
        return _nextDrawTimeFormatted;
    }

    public Responsibility getResponsibility() {
        return _responsibility;
    }

    public void setNextDrawTimeAbsolute(double nextDrawTimeAbsolute) { this._nextDrawTimeAbsolute = nextDrawTimeAbsolute; }

    public void setNextDrawTimeFormatted(String nextDrawTimeFormatted) { this._nextDrawTimeFormatted = nextDrawTimeFormatted; }

    public void setResponsibility(Responsibility responsibility) { this._responsibility = responsibility; }
}
