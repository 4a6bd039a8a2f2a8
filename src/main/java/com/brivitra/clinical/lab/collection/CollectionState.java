/*
 * Mutable holder that pairs a specimen with its edited collection info, confirmed and discarded
 * flags, and a Save or Cancel action. Its accessors only read and write the fields and enforce no
 * relation between them, so callers keep them consistent.
 */
package com.brivitra.clinical.lab.collection;

import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabSpecimen;

public final class CollectionState {
    private LabCollectionInfo collectionInfo;

    private boolean confirmed;

    private boolean discarded;

    private CollectionAction action;

    private LabSpecimen specimen;

    /** The edit is copied to the other specimens of the group; overwriteExisting replaces their own values. */
    private boolean applyToGroup;

    private boolean overwriteExisting;

    public final boolean getApplyToGroup() {
        return applyToGroup;
    }

    public final void setApplyToGroup(boolean applyToGroup) {
        this.applyToGroup = applyToGroup;
    }

    public final boolean getOverwriteExisting() {
        return overwriteExisting;
    }

    public final void setOverwriteExisting(boolean overwriteExisting) {
        this.overwriteExisting = overwriteExisting;
    }

    public final LabCollectionInfo getCollectionInfo() {
        return this.collectionInfo;
    }

    public final boolean isConfirmed() {
        return this.confirmed;
    }

    public final boolean isDiscarded() {
        return this.discarded;
    }

    public final CollectionAction getAction() {
        return this.action;
    }

    public final LabSpecimen getSpecimen() {
        return this.specimen;
    }

    public final void setCollectionInfo(LabCollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    public final void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public final void setDiscarded(boolean discarded) {
        this.discarded = discarded;
    }

    public final void setAction(CollectionAction action) {
        this.action = action;
    }

    public final void setSpecimen(LabSpecimen specimen) {
        this.specimen = specimen;
    }

    /**
     * Whether the collection was saved or cancelled.
     */
    public static enum CollectionAction {
        Save,
        Cancel
    }
}
