/*
 * Carries per-folder summary settings as plain serializable values: a staff message compose flag,
 * an increment load count, a patient banner message and visibility flag, and a brand name. The
 * transport fills it through setters. The two-argument constructor sets only the compose flag and
 * the count, and leaves the banner fields and brand name null or false.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name = "Epic.Mobile.InBasket.FolderSummarySettings")
public final class LoadFolderSummaries$FolderSummarySettings implements Serializable {

    private boolean _canComposeStaffMessage;
    /**
     * Stored and returned unchanged; no range is checked, and the no-argument constructor leaves
     * it 0.
     */
    private int _incrementLoadCount;
    private String _patientBannerMessage;
    private boolean _showPatientBanner;
    private String _myChartBrandName;

    public LoadFolderSummaries$FolderSummarySettings() {
    }

    /**
     * The banner message, the banner flag and the brand name keep their defaults until their
     * setters are called.
     */
    public LoadFolderSummaries$FolderSummarySettings(boolean canComposeStaffMessage, int incrementLoadCount) {
        this._canComposeStaffMessage = canComposeStaffMessage;
        this._incrementLoadCount = incrementLoadCount;
    }

    public boolean getCanComposeStaffMessage() {
        return _canComposeStaffMessage;
    }

    public int getIncrementLoadCount(){
        return _incrementLoadCount;
    }

    public String getPatientBannerMessage() {
        return _patientBannerMessage;
    }

    public String getMyChartBrandName() {
        return _myChartBrandName;
    }

    public boolean getShowPatientBanner() {
        return _showPatientBanner;
    }

    public void setCanComposeStaffMessage(boolean _canComposeStaffMessage) {
        this._canComposeStaffMessage = _canComposeStaffMessage;
    }

    public void setIncrementLoadCount(int _incrementLoadCount) {
        this._incrementLoadCount = _incrementLoadCount;
    }

    public void setPatientBannerMessage(String patientBannerMessage) {
        this._patientBannerMessage = patientBannerMessage;
    }

    @SuppressWarnings("unused")
    public void setMyChartBrandName(String myChartBrandName) {
        this._myChartBrandName = myChartBrandName;
    }

    public void setShowPatientBanner(boolean showPatientBanner) {
        this._showPatientBanner = showPatientBanner;
    }
}
