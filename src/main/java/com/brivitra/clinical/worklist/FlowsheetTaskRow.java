/*
 * Holds a flowsheet row ID and an LDA ID that never change after construction. Equality and
 * hashing use both fields, so rows compare by value and can serve as set or map keys.
 */
package com.brivitra.clinical.worklist;

public final class FlowsheetTaskRow {
    private final String rowID;
    private final String ldaID;

    public FlowsheetTaskRow(String rowID, String ldaID) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(rowID, "rowID");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ldaID, "ldaID");
        this.rowID = rowID;
        this.ldaID = ldaID;
    }

    public final String getLdaID() {
        return ldaID;
    }

    public final String getRowID() {
        return rowID;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(other instanceof FlowsheetTaskRow) {
            FlowsheetTaskRow otherR = (FlowsheetTaskRow)other;
            // Both fields must match; anything that is not a FlowsheetTaskRow, null included,
            // falls through to false.
            if(kotlin.jvm.internal.Intrinsics.areEqual((Object)this.rowID, (Object)otherR.rowID) && kotlin.jvm.internal.Intrinsics.areEqual((Object)this.ldaID, (Object)otherR.ldaID)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines rowID then ldaID with the 31 multiplier, null counting as 0, consistent with
        // equals; for example rowID "a" (hash 97) with an empty ldaID (hash 0) gives 97*31 = 3007.
        String rowID = this.rowID;
        int ldaHash = 0;
        int result = (rowID != null ? rowID.hashCode() : 0) * 31;
        String ldaID = this.ldaID;
        if(ldaID != null) {
            ldaHash = ldaID.hashCode();
        }

        return result + ldaHash;
    }

    @Override
    public String toString() {
        return "FlowsheetTaskRow(rowID=" + this.rowID + ", ldaID=" + this.ldaID + ")";
    }
}
