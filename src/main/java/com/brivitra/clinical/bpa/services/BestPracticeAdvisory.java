/*
 * One advisory: its ID, title, text, importance, acknowledgement reasons and follow-up actions,
 * built from the server's entity. Advisories are grouped for display by importance name.
 */
package com.brivitra.clinical.bpa.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.communication.transport.TransportField;
import com.brivitra.haiku.resources.bpa.BpasEntity.BestPracticeAdvisoryEntity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

import app.bpa.BpaImportance;

/**
 * Instances are filled only through fromEntity within this class; there are no setters. Each
 * advisory is used both as a display model and as part of the log request sent back to the server.
 */
@TransportClass(name = "Epic.Mobile.BPA.BestPracticeAdvisory")
public final class BestPracticeAdvisory implements Serializable {

    private String _id;
    private String _title;
    private String _text;
    /**
     * The raw importance number from the entity. getImportanceName and the view classes map it to
     * a BpaImportance through getBPAImportance, so grouping, colours and icons all depend on this
     * one value.
     */
    private int _importance;
    /**
     * Stays null when the entity carries no reason model, so readers such as
     * AlertFragment.addReasons must check for null before using it.
     */
    private AcknowledgementReasonModel _acknowledgementReasonModel;
    /**
     * fromEntity never leaves this null. A missing action model or action array becomes an empty
     * array.
     */
    private FollowUpAction[] _followUpActions;

    public String getID() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public String getText() {
        return _text;
    }

    public int getImportance() {
        return _importance;
    }

    public AcknowledgementReasonModel getAcknowledgementReasonModel() {
        return _acknowledgementReasonModel;
    }

    public FollowUpAction[] getFollowUpActions() {
        return _followUpActions;
    }

    /** The name of the importance (BpaImportance) the advisory is grouped under. */
    @TransportField(local = true)
    public String getImportanceName() {
        // Computed on every call rather than stored, so it always follows the current _importance.
        return BpaImportance.getBPAImportance(_importance).name();
    }

    public static BestPracticeAdvisory fromEntity(BestPracticeAdvisoryEntity entity) {
        BestPracticeAdvisory obj = new BestPracticeAdvisory();
        obj._id = entity.id;
        obj._title = entity.title;
        obj._text = entity.text;
        obj._importance = entity.importance;
        if (entity.acknowledgementReasonModel != null) {
            obj._acknowledgementReasonModel = AcknowledgementReasonModel.fromEntity(entity.acknowledgementReasonModel);
        }
        // Either the action model or its action array being null gives an empty array. For
        // example, an entity with a model but a null followUpActions gives length 0, and
        // AlertFragment then adds no follow-up list.
        obj._followUpActions = entity.followUpActionModel == null || entity.followUpActionModel.followUpActions == null
                ? new FollowUpAction[0] : FollowUpAction.fromEntityArray(entity.followUpActionModel.followUpActions);
        return obj;
    }

    /** A null array gives no advisories. */
    public static BestPracticeAdvisory[] fromEntityArray(BestPracticeAdvisoryEntity[] entities) {
        // Each element must be non-null, since fromEntity reads the entity's fields directly. The
        // result has the same length and order as the input.
        if (entities == null) return new BestPracticeAdvisory[0];
        BestPracticeAdvisory[] bpas = new BestPracticeAdvisory[entities.length];
        for (int i = 0; i < entities.length; i++) {
            bpas[i] = fromEntity(entities[i]);
        }
        return bpas;
    }

    /**
     * Groups the advisories by importance name; the groups and the advisories within each keep
     * the order in which they first appear.
     */
    public static Map<String, List<BestPracticeAdvisory>> bucketBPAsByImportance(List<BestPracticeAdvisory> bpas) {
        // A LinkedHashMap keeps the first-seen order of the importance names. For example,
        // advisories A (name X), B (name Y) and C (name X) give the keys X then Y, with [A, C]
        // under X and [B] under Y.
        Map<String, List<BestPracticeAdvisory>> buckets = new LinkedHashMap<>();
        for (BestPracticeAdvisory bpa : bpas) {
            // The importance name is looked up again when a new group is put, and again for every
            // advisory.
            List<BestPracticeAdvisory> bucket = buckets.get(bpa.getImportanceName());
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(bpa.getImportanceName(), bucket);
            }
            bucket.add(bpa);
        }
        return buckets;
    }
}
