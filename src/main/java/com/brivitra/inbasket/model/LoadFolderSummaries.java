/*
 * The in-basket folder summaries' messages (Response, FolderSummary, FolderSummarySettings), one
 * class holding them: the folders the user has, with their counts, and the settings that hold for
 * all of them.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.HashMap;

public final class LoadFolderSummaries {

/*
 * The reply: the folders, the folders shown only on workstations, the shared settings and the
 * legacy per-type and in-basket settings.
 */
public static class Response implements Serializable {
    private FolderSummary[] _folderSummaries;
    private FolderSummary[] _workstationOnlyFolderSummaries;
    private FolderSummarySettings _summarySettings;
    private HashMap<String, String> _legacyMessageTypeSettings;
    private HashMap<String, String> _legacyInBasketSettings;
    private boolean _supportBaton;

    public FolderSummary[] getFolderSummaries() {
        return _folderSummaries;
    }

    public FolderSummary[] getWorkstationOnlyFolderSummaries() {
        return _workstationOnlyFolderSummaries;
    }

    public FolderSummarySettings getSummarySettings() {
        return _summarySettings;
    }

    public HashMap<String, String> getLegacyMessageTypeSettings() {
        return _legacyMessageTypeSettings;
    }

    public HashMap<String, String> getLegacyInBasketSettings() {
        return _legacyInBasketSettings;
    }

    public boolean getSupportBaton() {
        return _supportBaton;
    }
}

/*
 * One folder: its name, its message type id and its message counts.
 */
public static class FolderSummary implements Serializable {
    private String _name;
    private int _messageType;
    private int _newMessageCount;
    private int _totalMessageCount;
    private int _highPriorityNewMessageCount;
    private int _highPriorityMessageCount;
    private int _deferredCount;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    /** The type id as the message types name it (MessageType2.getTypeByID). */
    public String getMessageType() {
        return String.valueOf(_messageType);
    }

    public void setMessageType(int messageType) {
        _messageType = messageType;
    }

    public void setNewMessageCount(int newMessageCount) {
        _newMessageCount = newMessageCount;
    }

    public void setTotalMessageCount(int totalMessageCount) {
        _totalMessageCount = totalMessageCount;
    }

    public void setHighPriorityNewMessageCount(int highPriorityNewMessageCount) {
        _highPriorityNewMessageCount = highPriorityNewMessageCount;
    }

    public void setHighPriorityMessageCount(int highPriorityMessageCount) {
        _highPriorityMessageCount = highPriorityMessageCount;
    }

    public int getNewMessageCount() {
        return _newMessageCount;
    }

    public int getTotalMessageCount() {
        return _totalMessageCount;
    }

    /** Messages of the folder deferred by the user, as the last message list load counted them. */
    public int getDeferredCount() {
        return _deferredCount;
    }

    public void setDeferredCount(int deferredCount) {
        _deferredCount = deferredCount;
    }
}

/*
 * Carries per-folder summary settings as plain serializable values: a staff message compose flag,
 * an increment load count, a patient banner message and visibility flag, and a brand name. The
 * transport fills it through setters. The two-argument constructor sets only the compose flag and
 * the count, and leaves the banner fields and brand name null or false.
 */
@TransportClass(name = "Epic.Mobile.InBasket.FolderSummarySettings")
public static final class FolderSummarySettings implements Serializable {

    private boolean _canComposeStaffMessage;
    /**
     * Stored and returned unchanged; no range is checked, and the no-argument constructor leaves
     * it 0.
     */
    private int _incrementLoadCount;
    private String _patientBannerMessage;
    private boolean _showPatientBanner;
    private String _myChartBrandName;
    private boolean _showDeferred;
    /** The server's MaxSubjectLength; a value chosen here when it sends none. */
    public static final int DEFAULT_MAX_SUBJECT_LENGTH = 100;
    private int _maxSubjectLength = DEFAULT_MAX_SUBJECT_LENGTH;

    public FolderSummarySettings() {
    }

    /**
     * The banner message, the banner flag and the brand name keep their defaults until their
     * setters are called.
     */
    public FolderSummarySettings(boolean canComposeStaffMessage, int incrementLoadCount) {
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

    /** Whether the user's deferred messages are listed (the server's ShowDeferred setting). */
    public boolean getShowDeferred() {
        return _showDeferred;
    }

    public int getMaxSubjectLength() {
        return _maxSubjectLength;
    }

    public void setMaxSubjectLength(int maxSubjectLength) {
        _maxSubjectLength = maxSubjectLength;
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
}
