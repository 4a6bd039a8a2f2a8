/*
 * Docked prompt that asks the user to place an LDA on the avatar and then confirm the chosen
 * region. The parent fragment must implement ConfirmListener; onAttach enforces this and
 * getListener relies on it by casting. setIdentifier and setRegion may be called before or after
 * the view exists. The update methods skip their work while the views are null, and onCreateView
 * reapplies the current state once it has found them. Confirm is usable only once a region is set,
 * and both buttons report back to the parent.
 */
package com.brivitra.clinical.flowsheets.ldadoc.avatar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.avatar.model.parts.AvatarElement;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;

import app.core.graphics.ColorUtils;

public class ConfirmLdaPlacementFragment extends DockableFragment {
    /// <summary>
    /// The listener for the confirmation of LDA placement on the avatar.
    /// </summary>
    public interface ConfirmListener {
        void onConfirm(ConfirmLdaPlacementFragment instance, AvatarElement region);

        void onCancel(ConfirmLdaPlacementFragment instance);
    }

    Button cancelButton;
    Button confirmButton;
    TextView messageView;

    /**
     * Null until a region is chosen; while null, confirm is disabled and the placement prompt is
     * shown.
     */
    AvatarElement region;

    /**
     * Inserted into both messages; stays empty until setIdentifier is called.
     */
    String identifier = "";

    private void applyPrimaryStyle(Button button) {
        // The BorderDrawable is built from 10 dp converted to pixels. The fill uses the primary
        // button colour with no stroke, and the text is opaque white.
        BorderDrawable background = new BorderDrawable(BorderDrawable.dpToPx(10, getResources()));
        background.setStrokeEnabled(false);
        background.getPaint().setColor(ColorUtils.getColor(getContext(), ColorRes.buttonPrimary));
        button.setBackground(background);
        button.setTextColor(Color.WHITE);
    }

    private void applyOutlineStyle(Button button) {
        BorderDrawable background = new BorderDrawable(BorderDrawable.dpToPx(10, getResources()));
        // Outline variant: a 2 dp stroke and text in the outline colour over an opaque white fill.
        background.setStrokeWidth(BorderDrawable.dpToPx(2, getResources()));
        Paint strokePaint = background.getStrokePaint();
        strokePaint.setColor(ColorUtils.getColor(getContext(), ColorRes.buttonOutline));
        background.getPaint().setColor(Color.WHITE);
        button.setBackground(background);
        button.setTextColor(ColorUtils.getColor(getContext(), ColorRes.buttonOutline));
    }

    /// <summary>Updates the enabled state of the confirm button.</summary>
    private void updateConfirmState() {
        if (confirmButton != null) {
            confirmButton.setEnabled(region != null);
            // Half opacity gives a visual cue for the disabled state alongside setEnabled.
            confirmButton.setAlpha((region != null) ? 1.0f : 0.5f);
        }
    }

    /// <summary>
    /// Updates the message text depending on whether a region has been chosen.
    /// </summary>
    private void updateMessage() {
        if (messageView != null) {
            String message0 = getContext().getString(FlowsheetsStrings.placeLdaMessage, identifier);
            String message1 = getContext().getString(FlowsheetsStrings.confirmLdaRegionMessage, identifier);
            // With a region the confirm text is shown, otherwise the placement prompt; both are
            // formatted with identifier.
            messageView.setText((region != null) ? message1 : message0);
        }
    }

    public ConfirmListener getListener() {
        // The cast holds because onAttach throws IllegalStateException when the parent does not
        // implement ConfirmListener.
        return (ConfirmListener) getParentFragment();
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;

        updateMessage();
    }

    public void setRegion(AvatarElement region) {
        this.region = region;

        updateConfirmState();
        updateMessage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(getParentFragment() instanceof ConfirmListener)) {
            throw new IllegalStateException("Parent of ConfirmLdaPlacementFragment must implement listener!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds2.confirmLdaPlacementFragment, container, false);

        messageView = (TextView) view.findViewById(ViewIds.confirmLdaMessage);
        cancelButton = (Button) view.findViewById(ViewIds.confirmLdaCancel);
        confirmButton = (Button) view.findViewById(ViewIds.confirmLdaConfirm);

        applyPrimaryStyle(confirmButton);
        applyOutlineStyle(cancelButton);

        // Applies any region or identifier that was set before the view existed.
        updateConfirmState();
        updateMessage();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onCancel(ConfirmLdaPlacementFragment.this);
            }
        });

        confirmButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guards the click even though the button is already disabled while no
                        // region is set.
                        if (region != null) {
                            getListener().onConfirm(ConfirmLdaPlacementFragment.this, region);
                        }
                    }
                });
        return view;
    }
}
