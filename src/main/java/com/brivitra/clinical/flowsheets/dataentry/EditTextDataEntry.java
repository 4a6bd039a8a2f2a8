/*
 * Base row for entries that show a read-only text field above an editor placed in the details
 * area. inflateViews builds the field and clear button, collapses the details area to zero height
 * and asks the subclass to fill it through addEditorContent. Focusing the field or pressing clear
 * sets editing mode and reopens the details area through collapseEditor, while expand shrinks it
 * again and hides the soft keyboard. Subclasses share the calendar field for the value being
 * edited.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;

import java.util.Calendar;

public abstract class EditTextDataEntry extends FlowsheetEntryRow {
    protected EditText editText;
    protected ImageButton clearButton;
    /**
     * Left unset here; subclasses assign it and read it when reporting the entered value.
     */
    protected Calendar calendar;
    private View detailsView;

    protected EditTextDataEntry(EntryCallback pEntryCallback, RowEntity row,
                                ItemEntity recordedItem, UnitFormat unitFormat,
                                ItemEntity item, int displayOrder, DateFormatter pDateFormat, HaikuActivity pHaikuActivity, boolean editingAllowed) {
        super(pEntryCallback, row, recordedItem, unitFormat, item, displayOrder, pDateFormat, pHaikuActivity, editingAllowed);
    }

    @Override
    protected boolean validateRange() {
        // These rows never run a range check.
        return false;
    }

    @Override
    protected boolean isAbnormalValue(final String value) {
        // No value is ever flagged abnormal here.
        return false;
    }

    @Override
    public View getEntryView(boolean scaleHideSuppressed) {
        return editText;
    }

    @Override
    public void expand() {
        super.expand();

        // Shrinks the editor area and drops any keyboard, the reverse of collapseEditor's else
        // branch.
        shrinkContainer();
        hideSoftInput();
    }

    @Override
    protected void markSignificant() {
        super.markSignificant();
        // INVISIBLE keeps the details view's space, so toggling significance does not shift the
        // row layout.
        detailsView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clearSignificance() {
        super.clearSignificance();
        detailsView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void inflateViews(LayoutInflater inflater, FrameLayout container, FrameLayout detailsLayout) {
        super.inflateViews(inflater, container, detailsLayout);

        FrameLayout entryContainer = (FrameLayout) container.findViewById(ViewIds.entry_container);
        inflater.inflate(LayoutIds2.edit_text_entry, entryContainer);

        detailsView = entryContainer.findViewById(ViewIds.details_view);
        editText = (EditText) entryContainer.findViewById(ViewIds.entry_edit_text);
        editText.setInputType(InputType.TYPE_NULL); // disable soft keyboard
        editText.setOnFocusChangeListener(this);
        clearButton = (ImageButton) entryContainer.findViewById(ViewIds.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears only the text; subclasses whose values come from calendar must treat
                // empty text as no value.
                editText.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                editText.requestFocus();
                collapseEditor(editText);
            }
        });

        // Starts the editor area at zero height and transparent; resetContainerHeight in
        // collapseEditor later opens it.
        detailsLayout.getLayoutParams().height = 0;
        detailsLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        // Must run after the parent's inflateViews, which supplies the context and layout the
        // subclass uses.
        addEditorContent(detailsLayout);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);

        // Focus on the text field counts as starting an edit, and it passes the field, so
        // collapseEditor takes the non-keyboard branch.
        if (v.getId() == ViewIds.entry_edit_text && hasFocus) {
            setCollapsed(true);
            collapseEditor(v);
        }
    }

    @Override
    public void showDefaultFocus() {
        editText.requestFocus();
    }

    @Override
    public void collapseEditor(View entryView) {
        super.collapseEditor(entryView);

        // Only a view with id keyboard_entry gets the soft keyboard; any other view, such as the
        // text field, reopens the editor area.
        if (entryView.getId() == ViewIds.keyboard_entry) {
            showKeyboardFor(entryView);
        } else {
            setCollapsed(true);
            resetContainerHeight();
        }
    }

    protected abstract void addEditorContent(FrameLayout container);

    @Override
    public boolean isLayoutSuppressed() {
        // Always true for every row of this kind.
        return true;
    }
}
