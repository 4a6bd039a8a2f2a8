/*
 * The server's warning that the pump already runs an infusion that differs from the one being
 * set up (part of the device conflict reply): its title and message, the running infusion's
 * medication, concentration, dose, weight, height and BSA, which of those to highlight as
 * different, and whether the association time may be refreshed.
 */
package com.brivitra.clinical.model.mar.devices.services;

import java.io.Serializable;

public class DeviceRunningInfusionWarning implements Serializable {
    private String _title;
    private String _message;
    private String _medicationName;
    private String _concentration;
    private String _dose;
    private String _weight;
    private String _height;
    private String _bsa;
    private boolean _shouldHighlightMedication;
    private boolean _shouldHighlightConcentration;
    private boolean _shouldHighlightDose;
    private boolean _shouldHighlightWeight;
    private boolean _shouldHighlightHeight;
    private boolean _shouldHighlightBsa;
    private boolean _showRefresh;

    public String getTitle() {
        return _title;
    }

    public String getMessage() {
        return _message;
    }

    public String getMedicationName() {
        return _medicationName;
    }

    public String getConcentration() {
        return _concentration;
    }

    public String getDose() {
        return _dose;
    }

    public String getWeight() {
        return _weight;
    }

    public String getHeight() {
        return _height;
    }

    public String getBsa() {
        return _bsa;
    }

    public boolean getShouldHighlightMedication() {
        return _shouldHighlightMedication;
    }

    public boolean getShouldHighlightConcentration() {
        return _shouldHighlightConcentration;
    }

    public boolean getShouldHighlightDose() {
        return _shouldHighlightDose;
    }

    public boolean getShouldHighlightWeight() {
        return _shouldHighlightWeight;
    }

    public boolean getShouldHighlightHeight() {
        return _shouldHighlightHeight;
    }

    public boolean getShouldHighlightBsa() {
        return _shouldHighlightBsa;
    }

    public boolean getShowRefresh() {
        return _showRefresh;
    }
}
