/*
 * Defines the data that goes to and from the server to change the status of In Basket messages.
 * The outer class is never instantiated and only groups two public constants with three nested
 * types. Response carries one result string. Request carries message IDs, memberships and the new
 * status as strings, plus a command, message details and a silent flag. Those last three have no
 * setters and can be set only through the constructors. Request2011 extends Request with a flags
 * string and has its own full constructor that passes everything else up to Request.
 */
package com.brivitra.inbasket.model;

import app.messages.transport.annotation.TransportMember;
import com.brivitra.communication.transport.TransportType;
import com.brivitra.inbasket.EpicCommand;

import java.io.Serializable;

/**
 * DATA CONTRACTS USED WHEN INTERACTING BETWEEN CLIENT AND SERVER
 */
@TransportType()
public final class ChangeMessageStatus {

    /**
     * The private constructor stops instances, so callers use only the constants and nested types.
     */
    private ChangeMessageStatus() {
    }

    public static final String URN_2011 = "urn:epicsystems-com:EpicOnHand.2011-03.Services.InBasket";
    public static final String COMMAND_NAME = "ChangeMessageStatus";

    @TransportType()
    public static class Response implements Serializable {
        /**
         * Kept exactly as set; nothing here parses or checks the result string.
         */
        private String _changeMessageStatusResult;

        public Response() {
        }

        public String getChangeMessageStatusResult() {
            return _changeMessageStatusResult;
        }

        public void setChangeMessageStatusResult(String _changeMessageStatusResult) {
            this._changeMessageStatusResult = _changeMessageStatusResult;
        }
    }

    @TransportType()
    public static class Request implements Serializable {
        /**
         * The command, message details and silent flag below have getters marked local in the
         * transport annotation and no setters, so only the constructors can set them.
         */
        private EpicCommand _command;
        private String _messageIDs;
        private String _memberships;
        private String _newStatus;
        private boolean _silentUpdate;
        private String _messageDetails;

        /**
         * With the no-argument constructor, every field starts null and _silentUpdate starts
         * false, unlike the three-argument constructor, which sets it true.
         */
        public Request() {
        }

        public String getMemberships() {
            return _memberships;
        }

        public String getMessageIDs() {
            return _messageIDs;
        }

        public String getNewStatus() {
            return _newStatus;
        }

        @TransportMember(local = true)
        public String getOriginalMessageDetails() {
            return _messageDetails;
        }

        @TransportMember(local = true)
        public EpicCommand getOriginalStatusType() {
            return _command;
        }

        @TransportMember(local = true)
        public boolean isSilentUpdate() {
            return _silentUpdate;
        }

        public void setMemberships(String _memberships) {
            this._memberships = _memberships;
        }

        public void setMessageIDs(String _messageIDs) {
            this._messageIDs = _messageIDs;
        }

        public void setNewStatus(String _newStatus) {
            this._newStatus = _newStatus;
        }

        /**
         * Sets all six fields from the arguments; messageDetails comes before silentUpdate here,
         * while the field assignments below are in a different order.
         */
        public Request(EpicCommand command,
                       String messageIDs,
                       String memberships,
                       String newStatus,
                       String messageDetails,
                       boolean silentUpdate) {
            _command = command;
            _messageIDs = messageIDs;
            _memberships = memberships;
            _newStatus = newStatus;
            _silentUpdate = silentUpdate;
            _messageDetails = messageDetails;
        }

        /**
         * Leaves _command and _messageDetails null and forces _silentUpdate to true, so this form
         * always produces a silent request with no original command or details.
         */
        public Request(String messageIDs, String memberships, String newStatus) {            
            _messageIDs = messageIDs;
            _newStatus = newStatus;
            _memberships = memberships;

            // Don't add details or any initial command during a silent update!
            _silentUpdate = true;
        }
    }

    @TransportType()
    public static class Request2011 extends Request {
        /**
         * Only this subclass has flags; a plain Request has no flags at all.
         */
        private String _flags;
        
        /**
         * Leaves flags null and inherits the no-argument Request state, including _silentUpdate
         * false.
         */
        public Request2011(){
            super();
        }
        
        public String getFlags() {
            return _flags;
        }
        
        public void setFlags(String _flags) {
            this._flags = _flags;
        }
        
        /**
         * Here flags sits between newStatus and messageDetails; everything except flags is passed
         * to super in Request's own order.
         */
        public Request2011(EpicCommand command,
                           String messageIDs,
                           String memberships,
                           String newStatus,
                           String flags,
                           String messageDetails,
                           boolean silentUpdate) {
            super(command, messageIDs, memberships, newStatus, messageDetails, silentUpdate);
            _flags = flags;
        }
    }
}
