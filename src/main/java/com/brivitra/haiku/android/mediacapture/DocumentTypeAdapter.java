/*
 * Shows document types in a single-choice list, displaying each type's blocking message from
 * DocumentEligibility and greying out types that have one. It reads the caller's list by
 * reference, so getCount and getItem follow later changes to that list, while the first-letter
 * section index used for fast scrolling is built once in the constructor. DocumentTypeItemView is
 * the row view; it ignores requests to check it while disabled, so a blocked type is never
 * displayed as checked.
 */
package com.brivitra.haiku.android.mediacapture;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brivitra.haiku.android.ResourceIds;
import com.brivitra.haiku.android.ViewIds;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.mediacapture.model.DocumentType;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class DocumentTypeAdapter extends BaseAdapter implements SectionIndexer {
    private final List<DocumentType> documentTypes;
    private final SortedSet<Character> sectionLetters;
    private final SparseIntArray positionToSection;
    private final SparseIntArray sectionToPosition;
    private final Context context;
    private final Encounter encounter;

    /**
     * Walks the types in order, and each type's section is the number of distinct uppercase first
     * letters seen so far, minus one. For titles Consent then Photo, positions 0 and 1 map to
     * sections 0 and 1. Every title must be non-empty, since charAt(0) is read.
     */
    DocumentTypeAdapter(Context context, List<DocumentType> types, Encounter encounter) {
        this.context = context;
        documentTypes = types;
        sectionLetters = new TreeSet<Character>();
        positionToSection = new SparseIntArray();
        sectionToPosition = new SparseIntArray();
        this.encounter = encounter;

        int position = 0;
        for (DocumentType type : types) {
            char firstLetter = Character.toUpperCase(type.getTitle().charAt(0));
            sectionLetters.add(firstLetter);
            int section = sectionLetters.size() - 1;
            positionToSection.put(position, section);
            if (sectionToPosition.indexOfKey(section) < 0)
                sectionToPosition.put(section, position);
            position++;
        }
    }

    /**
     * A null or empty result means the type can be selected; any text is the reason it cannot.
     */
    private String getTypeDescription(DocumentType type) {
        return DocumentEligibility.getBlockingMessage(type, encounter, context);
    }

    @Override public int getCount() {
        return documentTypes.size();
    }

    @Override public DocumentType getItem(int position) {
        return documentTypes.get(position);
    }

    @Override public long getItemId(int position) {
        // Item ids come from the item's hashCode.
        return getItem(position).hashCode();
    }

    @Override public int getPositionForSection(int sectionIndex) {
        // Indexes at or below 0 give 0, and SparseIntArray returns 0 for keys that were never
        // stored.
        return sectionIndex <= 0 ? 0 : sectionToPosition.get(sectionIndex);
    }

    @Override public int getSectionForPosition(int position) {
        return position <= 0 ? 0 : positionToSection.get(position);
    }

    @Override public Object[] getSections() {
        return sectionLetters.toArray();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        DocumentType docType = getItem(position);
        String descText = getTypeDescription(docType);
        // A type is enabled only when it has no blocking text.
        boolean enabled = TextUtils.isEmpty(descText);

        DocumentTypeItemView itemView = null;
        // A recycled row is reused only if it is a DocumentTypeItemView, and its enabled state is
        // reset for the new item.
        if (null != convertView && convertView instanceof DocumentTypeItemView)
            itemView = (DocumentTypeItemView) convertView;
        if (null == itemView)
            itemView = new DocumentTypeItemView(context, enabled);
        else
            itemView.setEnabledState(enabled);

        itemView.setTitle(docType.getTitle());
        // A null message leaves the previous text in place; that only affects enabled rows, where
        // the description is hidden.
        itemView.setDescription(descText);

        return itemView;
    }

    public static class DocumentTypeItemView extends LinearLayout implements Checkable {
        private final RadioButton radioButton;
        private final TextView titleView;
        private final TextView descriptionView;
        private boolean enabled;

        public DocumentTypeItemView(Context context, boolean enabled) {
            super(context);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            // Padding is 16 and 8 density-independent pixels; at a density of 2.0 that is 32 and
            // 16 pixels.
            int paddingLR = Math.round(16 * getResources().getDisplayMetrics().density);
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);

            setPadding(paddingLR, padding, paddingLR, padding);
            // Blocking descendant focus lets the list receive the row click instead of the radio
            // button.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

            LinearLayout.inflate(context, ResourceIds.document_type_list_item, this);
            radioButton = (RadioButton) findViewById(ViewIds.doc_type_radio_button);
            titleView = (TextView) findViewById(ViewIds.doc_type_title);
            descriptionView = (TextView) findViewById(ViewIds.doc_type_description);

            setEnabledState(enabled);
        }

        /**
         * Disabled rows show the blocking message, disable the radio button and fade the title to
         * 30% opacity.
         */
        protected void setEnabledState(boolean enabledState) {
            this.enabled = enabledState;
            if (enabledState) {
                descriptionView.setVisibility(GONE);
                radioButton.setEnabled(true);
                titleView.setAlpha(1.0f);
            } else {
                descriptionView.setVisibility(VISIBLE);
                radioButton.setEnabled(false);
                titleView.setAlpha(0.3f);
            }
        }

        protected boolean isItemEnabled() {
            return enabled;
        }

        public String getNotEnabledDescriptionText() {
            return descriptionView.getText().toString();
        }

        @Override public boolean isChecked() {
            // Reports checked only while enabled. Disabled rows can only be unchecked, and toggle
            // is ignored for them.
            return enabled && radioButton.isChecked();
        }

        @Override public void setChecked(boolean checked) {
            if (enabled || !checked)
                radioButton.setChecked(checked);
        }

        protected void setDescription(String text) {
            if (text != null)
                descriptionView.setText(text);
        }

        protected void setTitle(String text) {
            titleView.setText(text);
        }

        @Override public void toggle() {
            if (enabled)
                radioButton.setChecked(!radioButton.isChecked());
        }
    }
}
