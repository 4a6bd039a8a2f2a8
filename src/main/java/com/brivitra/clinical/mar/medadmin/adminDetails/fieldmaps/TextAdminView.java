/*
 * Free-text admin field with two views: an edit box shown while the field is selected and enabled,
 * and a read-only echo of its text shown otherwise. The requirement icon's image follows the
 * requirement level. Its visibility depends on whether the text is empty and whether the field is
 * being edited. bind configures the edit box from the detail and fills both views with the
 * detail's text.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.controls.InputControls.RoverEditText;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.FreeTextAdminDetail;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.haiku.android.text.TextHelper;

public class TextAdminView extends BaseAdminFieldView<FreeTextAdminDetail> {

    private final RoverEditText editText;
    private final TextView echoText;
    private final ImageView warningIcon;

    public TextAdminView(View anchorView) {
        super(anchorView);
        editText = (RoverEditText) anchorView.findViewById(MarIds.edit_text);
        echoText = (TextView) anchorView.findViewById(MarIds.value_text);
        warningIcon = (ImageView) anchorView.findViewById(MarIds.requirement_icon);
    }

    @Override
    public void reset() {
        // Both views are cleared, so the requirement icon becomes visible again.
        editText.setText("");
        echoText.setText("");
        updateWarningVisibility();
    }

    private void hideWarningIcon() {
        warningIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the requirement level for the held admin item
     *
     * @param requirement the requirement level to set
     */
    @Override
    public void setRequirement(DataRequirement requirement) {
        super.setRequirement(requirement);
        editText.setRequirement(requirement);
        // Also reached from super.bind, so the icon image is set before the edit box gets its
        // text.
        updateWarningIcon();
    }

    /**
     * Binds to the specified object
     *
     * @param detail the detail to bind, this should always assumed non-null, as the primary detail
     *               contents are essential
     * @param listener the listener to listen for changes
     */
    @Override
    public void bind(FreeTextAdminDetail detail, ValueCallback listener) {
        super.bind(detail, listener);

        editText.setRequirement(detail.getRequirement());
        editText.setAdminFieldType(detail.getFieldType());
        editText.setNumericInputType(false);
        // A null number leaves the edit box without a length limit from this detail.
        if (detail.getNumber() != null) {
            editText.setMaxLength(detail.getNumber());
        }
        // Both views start from the detail's text, so the echo matches the input before any
        // selection.
        editText.setText(detail.toString());
        editText.setChangeListener(listener);
        echoText.setText(detail.toString());
        updateWarningVisibility();
    }

    private void updateWarningIcon() {
        // A null requirement shows a transparent image, the same as any level other than Required
        // or Recommended.
        if(getRequirement() == null){
            warningIcon.setImageResource(android.R.color.transparent);
            return;
        }
        switch (getRequirement()){
            case Required :
                warningIcon.setImageResource(AdminIconIds.required_icon);
                break;
            case Recommended :
                warningIcon.setImageResource(AdminIconIds.recommended_icon);
                break;
            default:
                warningIcon.setImageResource(android.R.color.transparent);
                break;
        }
    }

    private void updateWarningVisibility(){
        // The icon is shown only while the text is empty, and its image may still be transparent
        // when nothing is required.
        if (TextHelper.isEmptyText(editText.getText())) {
            warningIcon.setVisibility(View.VISIBLE);
        } else {
            hideWarningIcon();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Editing mode hides the requirement icon and opens the keyboard; leaving it copies the
        // typed text into the echo so the view shows the latest value.
        if (selected && isEnabled()) {
            editText.setVisibility(View.VISIBLE);
            echoText.setVisibility(View.INVISIBLE);

            editText.requestFocus();
            showTitleHint();
            hideWarningIcon();
        } else {
            editText.setVisibility(View.INVISIBLE);
            echoText.setText(editText.getText());
            echoText.setVisibility(View.VISIBLE);
            updateWarningVisibility();
        }
    }
}
