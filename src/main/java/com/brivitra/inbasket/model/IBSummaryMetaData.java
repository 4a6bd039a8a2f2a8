/*
 * Holds summary metadata flags and settings for the In Basket, and is marked deprecated. It can be
 * filled in two ways: by the transport through the named setters, or from a name-to-value map
 * through the map constructor. The map path recognizes only four names and the setter path
 * recognizes more, so the two paths can fill different fields. Two transport names are accepted
 * and thrown away, and the warning message getter always throws.
 */
package com.brivitra.inbasket.model;

import com.brivitra.util.EpochDateUtils;

import app.messages.transport.annotation.TransportMember;
import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@TransportType(transportName = "MetaData")
@Deprecated()
public class IBSummaryMetaData implements Serializable {
    /**
     * These keys are the transport member names used on the setters; the map constructor compares
     * four of them ignoring case.
     */
    private static final String BANNER = "Banner";
    private static final String HAS_BANNER = "HasBanner";
    private static final String MYCHART_BRANDNAME = "MyChartBrandName";
    private static final String MYCHART_INSTALLED = "MyChartInstalled";
    private static final String CAN_UNRELEASE_RESULTS = "CanUnreleaseResults";
    private static final String RESTRICTED_CMD_SETTINGS = "restrictedCmdSettings";
    private static final String RESTRICTED_WARNING_MSG = "restrictedWarningMsg";
    private static final String SUPPORTS_CHANGE_STATUS_VALIDATION = "supportsChangeStatusVal";
    private static final String MESSAGE_TYPE_SETTINGS = "messageTypeSettings";
    private String _myChartBrandName;
    private String _restrictedCmdSettings;
    private String _banner;
    private String _messageTypeSettings;
    private boolean _hasBanner;
    private boolean _myChartInstalled;
    private boolean _canUnreleaseResults;

    /**
     * Sets both booleans to false explicitly, which is also the Java default; the other fields
     * stay null or false.
     */
    public IBSummaryMetaData()
    {
        _myChartInstalled = false;
        _canUnreleaseResults = false;
    }

    /**
     * Applies each map entry in iteration order. A null map throws, and names that are not
     * recognized are dropped without error.
     */
    @SuppressWarnings("UnusedDeclaration")
    public IBSummaryMetaData(HashMap<String, String> elements)
    {
        for (Map.Entry<String, String> element : elements.entrySet())
        {
            setMetaDataElement(element.getKey(), element.getValue());
        }
    }

    /**
     * Matches names ignoring case, so "mychartinstalled" works too. Booleans are parsed with false
     * as the fallback passed to parseBoolean. Banner, HasBanner and restricted settings are never
     * set by this path.
     */
    private void setMetaDataElement(String name, String value) {
        if (name.equalsIgnoreCase(MYCHART_BRANDNAME))
        {
            _myChartBrandName = value;
        }
        else if (name.equalsIgnoreCase(MYCHART_INSTALLED))
        {
            _myChartInstalled = EpochDateUtils.parseBoolean(value, false);
        }
        else if (name.equalsIgnoreCase(CAN_UNRELEASE_RESULTS))
        {
            _canUnreleaseResults = EpochDateUtils.parseBoolean(value, false);
        }
        else if (name.equalsIgnoreCase(MESSAGE_TYPE_SETTINGS))
        {
            _messageTypeSettings = value;
        }
    }

    /**
     * Has no transport name here, unlike its setter, which is mapped to "Banner".
     */
    @TransportMember()
    public String getBanner() {
        return _banner;
    }
    
    @TransportMember(transportName=CAN_UNRELEASE_RESULTS)
    public boolean getCanUnreleaseResults() {
        return _canUnreleaseResults;
    }

    /**
     * Carries no transport annotation, although its setter is mapped to messageTypeSettings.
     */
    public String getMessageTypeSettings() {

        return _messageTypeSettings;
    }

    @TransportMember(transportName=MYCHART_BRANDNAME)
    public String getMyChartBrandName() {
        return _myChartBrandName;
    }

    @TransportMember(transportName=MYCHART_INSTALLED)
    public boolean getMyChartInstalled() {
        return _myChartInstalled;
    }

    public String getRestrictedCmdSettings() {
        return _restrictedCmdSettings;
    }

    /**
     * Always throws, because the restricted warning message is never stored; its setter below
     * discards the value.
     */
    public String getRestrictedWarningMsg() {

        throw new UnsupportedOperationException();
    }

    @TransportMember(transportName=BANNER)
    public void setBanner(String _banner) {
            this._banner = _banner;
    }

    @TransportMember(transportName=CAN_UNRELEASE_RESULTS)
    public void setCanUnreleaseResults(boolean _canUnreleaseResults) {
            this._canUnreleaseResults = _canUnreleaseResults;
    }

    /**
     * Stored, but no getter reads _hasBanner.
     */
    @TransportMember(transportName=HAS_BANNER)    
    public void setHasBanner(boolean _hasBanner) {
            this._hasBanner = _hasBanner;
    }

    @TransportMember(transportName=MESSAGE_TYPE_SETTINGS)
    public void setMessageTypeSettings(String _messageTypeSettings) {
            this._messageTypeSettings = _messageTypeSettings;
    }

    @TransportMember(transportName=MYCHART_BRANDNAME)
    public void setMyChartBrandName(String _myChartBrandName) {
            this._myChartBrandName = _myChartBrandName;
    }

    @TransportMember(transportName=MYCHART_INSTALLED)
    public void setMyChartInstalled(boolean _myChartInstalled) {
            this._myChartInstalled = _myChartInstalled;
    }

    @TransportMember(transportName=RESTRICTED_CMD_SETTINGS)
    public void setRestrictedCmdSettings(String _restrictedCmdSettings) {
            this._restrictedCmdSettings = _restrictedCmdSettings;
    }

    // Accepted from the transport and ignored
    @TransportMember(transportName=RESTRICTED_WARNING_MSG)
    public void setRestrictedWarningMsg(String _restrictedWarningMsg) {
    }

    // Accepted from the transport and ignored
    @TransportMember(transportName=SUPPORTS_CHANGE_STATUS_VALIDATION)
    public void setSupportsChangeStatusValidation(boolean _supportsChangeStatusValidation) {
    }
}
