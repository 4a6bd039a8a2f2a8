/*
 * Describes one message type: its name, number, definition, report ID, commands and flags for
 * defer, compose, overdue and responsibility, plus a map of type-specific settings. The transport
 * fills it through setters, and each getter returns exactly what was stored. The only exception is
 * the BtgViewStatus value: its getter and setter are marked local in the transport annotation.
 */
package com.brivitra.inbasket.model;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Contains data about the message type
 */
@TransportClass(name = "Epic.Mobile.InBasket.MessageTypeSettings")
public final class MessageTypeSettings implements Serializable {
    /**
     * Two states, None and Active; note that the field below starts out null, not None.
     */
    public enum BtgViewStatus {
        None,
        Active
    }
    private String _name;
    private boolean _canDefer;
    private String _deferCommandTitle;
    private boolean _composable;
    private boolean _showOverDue;
    private IBCommand[] _commands;
    private int _messageType;
    private boolean _responsibilityEnabled;
    /**
     * Set and read only through the local-marked accessors; until setBtgView is called, getBtgView
     * returns null.
     */
    private BtgViewStatus _btgView;
    private HashMap<String, String> _specificSettings;
    private String _messageTypeDef;
    private String _reportID;

    public boolean getCanDefer() {
        return _canDefer;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by every holder.
     */
    public IBCommand[] getCommands() {
        return _commands;
    }

    public String getDeferCommandTitle() {
        return _deferCommandTitle;
    }

    public int getMessageType() {
        return _messageType;
    }

    public String getMessageTypeDef() {
        return _messageTypeDef;
    }

    public String getName() {
        return _name;
    }

    public String getReportID() {
        return _reportID;
    }

    public boolean getResponsibilityEnabled() {
        return _responsibilityEnabled;
    }

    public boolean getShowOverDue() {
        return _showOverDue;
    }

    /**
     * The map passed to the setter is stored and returned unchanged; null means no specific
     * settings were given.
     */
    public HashMap<String, String> getSpecificSettings() {
        return _specificSettings;
    }

    public boolean isComposable() {
        return _composable;
    }

    public void setCanDefer(boolean canDefer){
        _canDefer = canDefer;
    }

    public void setCommands(IBCommand[] commands) {
        this._commands = commands;
    }

    public void setComposable(boolean composable) {
        this._composable = composable;
    }

    public void setDeferCommandTitle(String deferCommandTitle){
        _deferCommandTitle = deferCommandTitle;
    }

    /**
     * The parameter name stays as written and holds the int message type code, which is stored
     * without any checks.
     */
    public void setMessageType(int iB_MESSAGE_TYPE) {
        this._messageType = iB_MESSAGE_TYPE;
    }

    public void setMessageTypeDef(String messageTypeDef) {
        this._messageTypeDef = messageTypeDef;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setSpecificSettings(HashMap<String, String> hashMap) {
        this._specificSettings = hashMap;
    }

    public void setReportID(String reportID) {
        this._reportID = reportID;
    }

    public void setResponsibilityEnabled(boolean responsibilityEnabled) {
        _responsibilityEnabled = responsibilityEnabled;
    }

    public void setShowOverDue(boolean showOverDue) {
        this._showOverDue = showOverDue;
    }

    @TransportField(local = true)
    public void setBtgView(BtgViewStatus btgView) {
        _btgView = btgView;
    }

    @TransportField(local = true)
    public BtgViewStatus getBtgView() {
        return _btgView;
    }
}
