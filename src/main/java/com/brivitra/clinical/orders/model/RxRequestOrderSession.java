/*
 * The order session of an Rx request (a refill request answered with orders): its patient and
 * encounter, pharmacy and medication orders, as the server sends it.
 */
package com.brivitra.clinical.orders.model;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Nodes keep the array order the server sent, and every lookup by node id is a linear scan of that
 * array.
 */
public class RxRequestOrderSession implements IMutableOrderSession, Serializable {
    private String _sessionID;
    private String _patientID;
    private String _encounterDAT;
    private String _encounterType;
    private Pharmacy _pharmacy;
    private boolean _needsDxAssocInSigningWorkflow;
    /**
     * May be null. getNodeIDs, getNodeItem and isEmpty treat null as no nodes, while removeNode
     * requires it to be non-null.
     */
    private RxRequestNodeItem[] _nodes;

    @Override
    public String getSessionID() {
        return _sessionID;
    }

    public String getPatientID() {
        return _patientID;
    }

    @Override
    public String getEncounterDAT() {
        return _encounterDAT;
    }

    @Override
    public String getEncounterType() {
        return _encounterType;
    }

    @Override
    public Pharmacy getPharmacy() {
        return _pharmacy;
    }

    @Override
    public void setPharmacy(Pharmacy pharmacy) {
        _pharmacy = pharmacy;
    }

    @Override
    public boolean needsDxAssocInSigningWorkflow() {
        return _needsDxAssocInSigningWorkflow;
    }

    @Override
    public Set<String> getNodeIDs() {
        // LinkedHashSet keeps the array order that IOrderSession promises. Duplicate node ids
        // collapse into one entry.
        Set<String> ids = new LinkedHashSet<>();
        if (_nodes != null) {
            for (RxRequestNodeItem node : _nodes) {
                ids.add(node.getNode());
            }
        }
        return ids;
    }

    @Override
    public RxRequestNodeItem getNodeItem(String nodeID) {
        if (_nodes != null) {
            for (RxRequestNodeItem node : _nodes) {
                // The first node with a matching id wins. A null nodeID never matches, because
                // equals is called on the node's own id.
                if (node.getNode().equals(nodeID)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** Takes the node out of the session (its order was removed). */
    public void removeNode(String nodeID) {
        // Rebuilds the array without any node whose id equals nodeID. For example, nodes A, B, C
        // with B removed become A, C; an unknown id gives an equal copy.
        java.util.List<RxRequestNodeItem> kept = new java.util.ArrayList<>();
        for (RxRequestNodeItem node : _nodes) {
            if (!node.getNode().equals(nodeID)) {
                kept.add(node);
            }
        }
        _nodes = kept.toArray(new RxRequestNodeItem[0]);
    }

    @Override
    public boolean isEmpty() {
        // True both when the nodes were never set and after removeNode has taken out the last
        // node.
        return _nodes == null || _nodes.length == 0;
    }
}
