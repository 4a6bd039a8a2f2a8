/*
 * Epic.Mobile.OrderEntry.GetOrderSummaryInformation: the summary of one order node of a session.
 */
package com.brivitra.clinical.orders.command;

import com.brivitra.clinical.orders.model.IEditableOrderNodeSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GetOrderSummary {
    private GetOrderSummary() {
    }

    /** How far the order got with e-prescribing; a status above EPrescribed needs the user. */
    public enum EPrescribingStatus {
        /**
         * Each constant has an explicit value from 0 to 3. The response keeps the raw int, so
         * compare that int with getValue; for example, a status of 2 is CallIn.
         */
        None(0),
        EPrescribed(1),
        CallIn(2),
        Error(3);

        private final int value;

        EPrescribingStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Filled through setters. The node can also be read back from the request, while the session
     * cannot.
     */
    public static final class Request implements Serializable {
        private String _orderSession;
        private String _node;

        public void setOrderSession(String orderSession) {
            _orderSession = orderSession;
        }

        public String getNode() {
            return _node;
        }

        public void setNode(String node) {
            _node = node;
        }
    }

    /**
     * Acts as the IEditableOrderNodeSummary of the node. Apart from the diagnosis names, it is
     * read-only once the reply is parsed.
     */
    public static final class Response implements IEditableOrderNodeSummary, Serializable {
        private String _sig;
        private String _prnDetails;
        /**
         * Kept as a plain int rather than the enum. An int that matches no EPrescribingStatus
         * value is still returned as it is.
         */
        private int _ePrescribingStatus;
        private DxRequirementStatus _dxRequirementStatus;
        private ArrayList<String> _associatedDxNames;
        private String _legacyAssociatedDx;
        private String _questions;
        private String _indicationsOfUse;
        private String _doseCalculation;

        @Override
        public String getSig() {
            return _sig;
        }

        @Override
        public String getPrnDetails() {
            return _prnDetails;
        }

        @Override
        public int getEPrescribingStatus() {
            return _ePrescribingStatus;
        }

        @Override
        public DxRequirementStatus getDxRequirementStatus() {
            return _dxRequirementStatus;
        }

        /**
         * A missing list gives a new empty list each call, so adding to that result does not
         * change the response; use setAssociatedDxNames instead.
         */
        @Override
        public List<String> getAssociatedDxNames() {
            return _associatedDxNames != null ? _associatedDxNames : new ArrayList<>();
        }

        @Override
        public void setAssociatedDxNames(List<String> names) {
            // Copies the given list, so later changes to the caller's list do not reach the
            // summary. A null argument makes the ArrayList constructor throw NullPointerException.
            _associatedDxNames = new ArrayList<>(names);
        }

        @Override
        public String getLegacyAssociatedDx() {
            return _legacyAssociatedDx;
        }

        @Override
        public String getQuestions() {
            return _questions;
        }

        @Override
        public String getIndicationsOfUse() {
            return _indicationsOfUse;
        }

        public String getDoseCalculation() {
            return _doseCalculation;
        }
    }
}
