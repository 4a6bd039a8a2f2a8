/*
 * Holds the state every admin field view shares: the title and content views found in the anchor
 * view, a locale formatter, and the selected, enabled and requirement values. Subclasses call
 * super.bind first. It stores the listener, marks the view enabled and sets the title. It ends by
 * calling setRequirement, so subclass overrides of setRequirement run during binding. refresh does
 * nothing here, and subclasses override it to redraw from their detail.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails.fieldmaps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.medadmin.adminDetails.AdminDetail;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.text.KeyboardUtils;

/**
 * Base class for all admin field view holders
 *
 * @param <T> the type of detail object this view can handle
 */
public abstract class BaseAdminFieldView<T extends AdminDetail> implements AdminFieldView<T> {

    private final TextView titleView;
    private final ViewGroup contentContainer;
    /**
     * The locale formatter is fetched once from the application through the title view's context,
     * so the anchor view must contain title_text.
     */
    private final DateFormatter infrastructure;

    private boolean selected;
    private DataRequirement requirement;
    /**
     * False until bind runs; bind sets it directly rather than through setEnabled, so binding does
     * not trigger subclass overrides of setEnabled.
     */
    private boolean enabled;

    /**
     * Listener from the last bind; it is null before then, and subclasses cast it to narrower
     * callback types.
     */
    protected ValueCallback changeListener;

    protected BaseAdminFieldView(View anchorView) {
        titleView = (TextView) anchorView.findViewById(MarIds.title_text);
        contentContainer = (ViewGroup) anchorView.findViewById(MarIds.content_container);
        infrastructure = ((HaikuApplication) titleView.getContext().getApplicationContext()).getLocaleSettings();
    }

    /**
     * Gets if this control is marked as selected or not
     *
     * @return true, if this control is selected, false otherwise
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Gets the requirement level of the held admin item
     *
     * @return the requirement level
     */
    @Override
    public DataRequirement getRequirement() {
        return requirement;
    }

    /**
     * Sets the requirement level for the held admin item
     *
     * @param requirement the requirement level to set
     */
    @Override
    public void setRequirement(DataRequirement requirement) {
        this.requirement = requirement;
    }

    /**
     * Binds to the specified object
     *
     * @param detail the detail to bind, this should always assumed non-null, as the primary detail
     *               contents are essential
     * @param changeListener the listener to listen for changes
     */
    public void bind(T detail, ValueCallback changeListener) {

        this.changeListener = changeListener;
        this.enabled = true;

        AdminFieldType type = detail.getFieldType();
        // Uses the admin's display title when an admin is present, else a generic title derived
        // from the field type alone.
        if (detail.getAdmin() != null) {
            titleView.setText(detail.getAdmin().adminFieldDisplayTitle(type, titleView.getContext()));
        } else {
            titleView.setText(AdminFieldType.fieldTitleForFieldType(type));
        }

        // Goes through the overridable setRequirement, so subclass controls pick up the detail's
        // requirement too.
        setRequirement(detail.getRequirement());
    }

    /**
     * Gets the container of the content of this view holder
     *
     * @return the content container
     */
    protected final ViewGroup getContentContainer() {
        return contentContainer;
    }

    protected final DateFormatter getInfrastructure() {
        return infrastructure;
    }

    /**
     * Gets if this control is currently enabled or not
     *
     * @return true if this control is enabled, false otherwise
     */
    public boolean isEnabled() {
        return enabled;
    }

    protected void showTitleHint() {
        // Shows the keyboard anchored on the title view; TextAdminView calls this when its field
        // is selected.
        KeyboardUtils.showKeyboard(titleView.getContext(), titleView);
    }

    /**
     * Sets if this control is enabled
     *
     * @param enabled true to enable, false to disable
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void refresh() {
    }
}
