/*
 * Base for one field of a data-entry form: it keeps an ID, title and requirement fixed at
 * construction, plus a mutable value, comment, modified flag and a state that is one of three
 * singleton kinds. Subclasses supply the layout kind and may change how the value is displayed or
 * applied. Comment changes and applied values are reported to an optional listener, and every
 * entry starts unset.
 */
package com.brivitra.clinical.mar.dataentry;

import com.brivitra.clinical.model.DataRequirement;

import kotlin.jvm.internal.Intrinsics;

public abstract class DataEntry {

    private final String id;
    private final String title;
    private final DataRequirement requirement;

    private String comment;
    /**
     * Only changed through setModified; nothing here updates it when the value or comment changes.
     */
    private boolean modified;
    private final DataEntryListener listener;
    private String value;
    private DataEntryState state;

    public abstract int getKind();

    public boolean isReadOnly() {
        // States are singletons, so equality with the ReadOnly instance identifies the read-only
        // state.
        return Intrinsics.areEqual(getState(), DataEntryState.ReadOnlyState.INSTANCE);
    }

    public final boolean isModified() {
        return this.modified;
    }

    public final String getComment() {
        return this.comment;
    }

    public final DataRequirement getRequirement() {
        return this.requirement;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public String getDisplayValue() {
        return value;
    }

    public void setState(DataEntryState state) {
        // Rejects null with an exception, so an entry always keeps some state.
        Intrinsics.checkNotNullParameter(state, "<set-?>");
        this.state = state;
    }

    public DataEntryState getState() {
        return this.state;
    }

    public final boolean isUnset() {

        return Intrinsics.areEqual(getState(), DataEntryState.UnsetState.INSTANCE);
    }

    public final DataEntryListener getListener() {
        return listener;
    }

    public final void setModified(boolean value) {
        this.modified = value;
    }

    public final void setComment(String value) {

        this.comment = value;

        DataEntryListener listener = this.listener;
        if (listener != null)
            listener.onCommentChanged(value);
    }

    /**
     * Stores without notifying, unlike applyValue and setComment.
     */
    public final void setValue(String value) {
        this.value = value;
    }

    public void applyValue(String value) {

        this.value = value;

        DataEntryListener listener = this.listener;
        if (listener != null)
            listener.onValueChanged(getDisplayValue());
    }

    public abstract static class DataEntryState {

        /**
         * The private constructor limits subclasses to the three nested states, each reached
         * through its INSTANCE.
         */
        private DataEntryState() {

        }

        public final static class ReadOnlyState extends DataEntryState {

            public final static ReadOnlyState INSTANCE = new ReadOnlyState();

            private ReadOnlyState() {
            }
        }

        public final static class SetState extends DataEntryState {

            public final static SetState INSTANCE = new SetState();

            private SetState() {
            }
        }

        public final static class UnsetState extends DataEntryState {

            public final static UnsetState INSTANCE = new UnsetState();

            private UnsetState() {
            }
        }
    }


    public interface DataEntryListener {
        void onCommentChanged(String comment);
        void onValueChanged(String value);
    }

    protected DataEntry(
        String id,
        String title,
        String value,
        DataRequirement dataRequirement,
        DataEntryListener listener) {

        // A null id, title or requirement throws at construction; value and listener may be null.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(dataRequirement, "dataRequirement");

        this.id = id;
        this.title = title;
        this.value = value;
        this.requirement = dataRequirement;
        this.listener = listener;

        state = DataEntryState.UnsetState.INSTANCE;
    }
}
