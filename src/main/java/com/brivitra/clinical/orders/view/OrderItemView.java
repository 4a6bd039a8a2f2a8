/*
 * One order's card on the review: its title, the lines of its summary (sig, dose calculation,
 * PRN, diagnoses, questions, indications), its formulary status and, when the order needs the
 * user (call-in, e-prescribing error), the warning. A failed summary load shows a retry line.
 */
package com.brivitra.clinical.orders.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.model.IMedCardItemSummary;
import com.brivitra.clinical.orders.model.IOrderNodeSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The children are added in a fixed vertical order: title, summary, diagnoses, formulary row,
 * action warning. The diagnoses row and the warning start out GONE.
 */
public class OrderItemView extends LinearLayout {
    private final TextView title;
    private final TextView summary;
    /** The order's diagnoses (not on a legacy configuration): a tap opens their association. */
    private final TextView diagnoses;
    private final LinearLayout formularyRow;
    private final TextView actionState;
    /**
     * This class only stores the flag and returns it through isAnimating. Setting it has no effect
     * on the view here.
     */
    private boolean animating;

    public OrderItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 8dp to pixels. At density 2.0 the padding is 16px on each side.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setId(OrderViewIds.order_item_title);
        title.setTextSize(18);
        addView(title);
        summary = new TextView(context);
        addView(summary);
        diagnoses = new TextView(context);
        diagnoses.setId(OrderViewIds.order_item_diagnoses);
        diagnoses.setVisibility(GONE);
        addView(diagnoses);
        formularyRow = new LinearLayout(context);
        addView(formularyRow);
        actionState = new TextView(context);
        actionState.setVisibility(GONE);
        addView(actionState);
    }

    public void setOrderItemTitle(String text) {
        // Setting the title also resets alpha to 1, which undoes the dimming from beginEditing.
        setAlpha(1f);
        title.setText(text);
    }

    /**
     * Besides emptying the text, this drops any retry listener and hides the diagnoses row, so a
     * reused card shows no leftovers.
     */
    public void clearSummary() {
        summary.setText("");
        summary.setOnClickListener(null);
        diagnoses.setVisibility(GONE);
    }

    /**
     * Empty lines are skipped, the rest are joined with <br/> and parsed as HTML, so lines may
     * carry markup. For example, sig "Take 1 tab", an empty dose calculation and PRN "for pain"
     * give "Take 1 tab<br/>for pain".
     */
    public void setOrderItemSummary(IMedCardItemSummary itemSummary) {
        List<String> lines = new ArrayList<>();
        addLine(lines, itemSummary.getSig());
        addLine(lines, itemSummary.getDoseCalculation());
        addLine(lines, itemSummary.getPrnDetails());
        // In the legacy configuration the diagnoses go in as a summary line and the diagnoses row
        // is left as it was. Otherwise the row shows the names joined with ", ". With no names, it
        // shows a prompt: order_dx_required when status is Required, else order_dx_associate.
        // getAssociatedDxNames() must not return null.
        if (itemSummary.isLegacyDxConfiguration()) {
            addLine(lines, itemSummary.getLegacyAssociatedDx());
        } else {
            diagnoses.setText(!itemSummary.getAssociatedDxNames().isEmpty()
                    ? TextUtils.join(", ", itemSummary.getAssociatedDxNames())
                    : getContext().getString(itemSummary.getDxRequirementStatus() == IOrderNodeSummary.DxRequirementStatus.Required
                            ? OrderStrings.order_dx_required : OrderStrings.order_dx_associate));
            diagnoses.setVisibility(VISIBLE);
        }
        addLine(lines, itemSummary.getQuestions());
        addLine(lines, itemSummary.getIndicationsOfUse());
        summary.setText(Html.fromHtml(TextUtils.join("<br/>", lines)));
        // Clears any retry listener left from an earlier failed load.
        summary.setOnClickListener(null);
    }

    public void setOnDiagnosesClickListener(OnClickListener listener) {
        diagnoses.setOnClickListener(listener);
    }

    private static void addLine(List<String> lines, String line) {
        if (!TextUtils.isEmpty(line)) {
            lines.add(line);
        }
    }

    /**
     * The row is emptied on every call, so an empty text leaves no status shown. The status view
     * passed in must not already have a different parent, or addView throws IllegalStateException.
     */
    public void setFormularyStatus(int status, FormularyStatusView statusView, String text) {
        formularyRow.removeAllViews();
        if (!TextUtils.isEmpty(text)) {
            statusView.setText(text);
            formularyRow.addView(statusView);
        }
    }

    /**
     * The retry text and its listener stay until setOrderItemSummary or clearSummary replaces
     * them.
     */
    public void setOrderItemSummaryLoadFailed(OnClickListener retry) {
        summary.setText(OrderStrings.summary_retry);
        summary.setOnClickListener(retry);
    }

    /** The warning shows when the order needs the user; a fixable e-prescribing error says so. */
    public void setActionState(boolean needsAction, boolean editing, boolean erxErrorFixable, boolean serverVersion84,
                               String warning) {
        // When no action is needed, the warning is hidden and its old text is left in place.
        if (!needsAction) {
            actionState.setVisibility(GONE);
            return;
        }
        actionState.setVisibility(VISIBLE);
        // A non-empty warning wins. Otherwise erxErrorFixable picks order_needs_fix over
        // order_needs_call_in.
        actionState.setText(!TextUtils.isEmpty(warning) ? warning
                : getContext().getString(erxErrorFixable ? OrderStrings.order_needs_fix : OrderStrings.order_needs_call_in));
    }

    /** The card dims while its order is edited elsewhere (diagnosis association). */
    public void beginEditing() {
        // The dim is undone by setOrderItemTitle or by setVisibility(VISIBLE).
        setAlpha(0.5f);
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Any call with VISIBLE resets alpha to 1, even if the card was already visible.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            setAlpha(1f);
        }
    }
}
