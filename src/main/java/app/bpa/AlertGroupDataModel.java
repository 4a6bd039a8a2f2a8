/*
 * Holds the identifiers, title, blob key and dialog settings for one alert group and carries them
 * across Android parcels. writeToParcel writes the six fields in a fixed order, and the Parcel
 * constructor reads them back in the same order through small static readers, so both must change
 * together. Only negativeActionType can be changed after construction; equals, hashCode and
 * toString cover all six fields.
 */
package app.bpa;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.util.EnumUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/** Model for accessing all necessary data about an alert group. */
public final class AlertGroupDataModel implements Parcelable
{
    /**
     * Android looks up this public static field named CREATOR to rebuild instances from a parcel.
     */
    public static final Creator CREATOR = new Creator(null);
    // instance properties
    private final String blobKey;
    private final String encounterDat;
    private final boolean forceScroll;
    /**
     * It is mutable and part of hashCode, so setting it changes the hash of a model already stored
     * in a hash-based collection.
     */
    private DialogResult negativeActionType;
    private final String patientId;
    private final String title;

    public final String getBlobKey() {
        return this.blobKey;
    }

    public final String getEncounterDat() {
        return this.encounterDat;
    }

    public final boolean isForceScroll() {
        return this.forceScroll;
    }

    public final DialogResult getNegativeActionType() {
        return this.negativeActionType;
    }

    public final void setNegativeActionType(DialogResult negativeActionType) {
        Intrinsics.checkNotNullParameter(negativeActionType, "<set-?>");
        this.negativeActionType = negativeActionType;
    }

    public final String getPatientId() {
        return this.patientId;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The order is patientId, encounterDat, title, blobKey, the negative action as its int
        // value, then forceScroll as 1 or 0; the Parcel constructor depends on it.
        parcel.writeString(this.patientId);
        parcel.writeString(this.encounterDat);
        parcel.writeString(this.title);
        parcel.writeString(this.blobKey);
        parcel.writeInt(this.negativeActionType.getValue());
        BooleanIntConverter.toInt(this.forceScroll);
        parcel.writeInt(this.forceScroll ? 1 : 0);
    }

    // constructor for parcel instantiation
    public AlertGroupDataModel(Parcel parcel) {
        // this(...) must come first, so the parcel check is folded into the first argument; Java
        // evaluates arguments left to right, which keeps the reads in write order.
        this(readRequiredString(checkParcel(parcel)), readRequiredString(parcel), readRequiredString(parcel),
                readRequiredString(parcel), readNegativeActionType(parcel),
                BooleanIntConverter.toBoolean(parcel.readInt()));
    }

    private static Parcel checkParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        return parcel;
    }

    // reads a string that must not be null
    private static String readRequiredString(Parcel parcel) {
        String value = parcel.readString();
        // A null string never yields a model: reaching throw null raises a NullPointerException.
        if (value == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        Intrinsics.checkNotNullExpressionValue(value, "parcel.readString()!!");
        return value;
    }

    private static DialogResult readNegativeActionType(Parcel parcel) {
        // Turns the int written from getValue() back into a DialogResult.
        DialogResult negativeActionType = EnumUtils.findByValue(DialogResult.class, parcel.readInt());
        Intrinsics.checkNotNullExpressionValue(negativeActionType, "Enums.fromValue(Negative\u2026s.java, parcel.readInt())");
        return negativeActionType;
    }

    public static final class Creator implements android.os.Parcelable.Creator<AlertGroupDataModel> {
        @Override
        public AlertGroupDataModel createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "parcel");
            return new AlertGroupDataModel(source);
        }

        @Override
        public AlertGroupDataModel[] newArray(int size) {
            return new AlertGroupDataModel[size];
        }

        /**
         * The public constructor ignores its marker argument and delegates here.
         */
        private Creator() {}

        public Creator(DefaultConstructorMarker marker) {
            this();
        }
    }

    public AlertGroupDataModel(String patientID,
        String encounterDAT, String title, String blobKey, DialogResult negativeActionType,
        boolean forceScroll)
    {
        Intrinsics.checkNotNullParameter(patientID, "patientID");
        Intrinsics.checkNotNullParameter(encounterDAT, "encounterDAT");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(blobKey, "blobKey");
        Intrinsics.checkNotNullParameter(negativeActionType, "negativeActionType");
        this.patientId = patientID;
        this.encounterDat = encounterDAT;
        this.title = title;
        this.blobKey = blobKey;
        this.negativeActionType = negativeActionType;
        this.forceScroll = forceScroll;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof AlertGroupDataModel) {
                AlertGroupDataModel model = (AlertGroupDataModel)other;
                // Equal only when all six fields match; the same reference returns true at once.
                if (Intrinsics.areEqual(this.patientId, model.patientId) && Intrinsics.areEqual(this.encounterDat, model.encounterDat) && Intrinsics.areEqual(this.title, model.title) && Intrinsics.areEqual(this.blobKey, model.blobKey) && Intrinsics.areEqual(this.negativeActionType, model.negativeActionType) && this.forceScroll == model.forceScroll) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a multiplier of 31, nulls count as 0, and forceScroll adds
        // 1 or 0 last, using the same fields as equals.
        int result = (this.patientId != null ? this.patientId.hashCode() : 0) * 31;
        result = (result + (this.encounterDat != null ? this.encounterDat.hashCode() : 0)) * 31;
        result = (result + (this.title != null ? this.title.hashCode() : 0)) * 31;
        result = (result + (this.blobKey != null ? this.blobKey.hashCode() : 0)) * 31;
        result = (result + (this.negativeActionType != null ? this.negativeActionType.hashCode() : 0)) * 31;
        return result + (this.forceScroll ? 1 : 0);
    }

    @Override
    public String toString() {
        // Labels use the constructor's parameter spellings, patientID and encounterDAT, not the
        // field names.
        return "AlertGroupDataModel(patientID=" + this.patientId + ", encounterDAT=" + this.encounterDat + ", title=" + this.title + ", blobKey=" + this.blobKey + ", negativeActionType=" + this.negativeActionType + ", forceScroll=" + this.forceScroll + ")";
    }
}
