/*
 * Binds one lab order, or an error message in its place, into an OrderDetailsView inside a
 * RecyclerView list. The integer view type fixed at construction drives every visual choice:
 * action button label, background color, dividers, priority icon and title format. It also picks
 * which listener callback an action click reaches. bind stores the settings, read-only flag and
 * order before calling bindOrder, because the apply methods and date formatting read those fields.
 * Each apply method sets a value in every branch, so a recycled holder does not keep styling from
 * the previous item.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSettings;

import app.lib.clinical.lab.AppColorResources;
import app.resource.ids.AppStrings;
import app.alerts.core.LabHelper;

import java.util.Date;

public class OrderDetailsViewHolder extends RecyclerView.ViewHolder implements OrderDetailsView.OrderDetailsDelegate {

    /* Call back interface for user actions on an order */
    public interface OrderActionListener {
        void onPrimaryAction(LabOrder order);
        void onSecondaryAction(LabOrder order);
        void onTertiaryAction(LabOrder order);
        void onOrderSelected(LabOrder order);
    }

    private Context context;
    private int viewType;
    /**
     * When true, no action button is offered whatever the view type.
     */
    private boolean readOnly;
    private OrderDetailsView orderView;
    private LabOrder order;
    private LabSettings settings;

    private OrderActionListener actionListener;

    public OrderDetailsViewHolder(View itemView, Context context, int type) {
        super(itemView);
        this.context = context;
        this.viewType = type;
        orderView = (OrderDetailsView) itemView;
    }

    /**
     * A null date gives an empty string; otherwise settings, which bind assigns first, does the
     * formatting.
     */
    private String formatDateTime(final Date displayDate){
        if(displayDate == null) {
            return "";
        }

        return settings.getFormattedDateTime(displayDate, context);
    }

    /**
     * Determines and sets what action, if present, will be available in the details view
     * Note: onActionClicked callback needs to check what mode this is in
     * @param details
     */
    private void applyActionButtons(final OrderDetailsView details){

        if(readOnly){
            details.setActionButtons(0);
            return;
        }

        final int actionText;

        //Determine action text
        switch (viewType) {
            case 1:
                actionText = AppStrings.order_primary_action;
                break;
            case 8:
                actionText = AppStrings.order_tertiary_action;
                break;
            case 4:
                actionText = AppStrings.order_secondary_action;
                break;
            default: {
                actionText = 0;
            }
        }

        details.setActionButtons(actionText);
    }

    private void applyBackgroundColor(final OrderDetailsView details) {
        // Types 4 and 5 get the warning background, 2 and 6 the error background, and any other
        // the default; StatusRowViewHolder uses the same grouping.
        switch (viewType) {
            case 4:
            case 5:
                details.setViewBackgroundColor(context.getResources().getColor(AppColorResources.order_warning_background));
                break;
            case 2:
            case 6:
                details.setViewBackgroundColor(context.getResources().getColor(AppColorResources.order_error_background));
                break;
            default:
                details.setViewBackgroundColor(context.getResources().getColor(AppColorResources.order_default_background));
                break;
        }
    }

    private void bindOrder(final LabOrder order,
                          final String error,
                          final boolean includeSeparator) {

        // The flag only means an order is present. When it is false, every text field is cleared
        // and only the passed error is shown.
        final boolean plainText = order != null;

        applyHorizontalLine(orderView);
        applyActionButtons(orderView);
        applyFullDivider(orderView);
        applyBackgroundColor(orderView);
        // For most types these read the order, so a null order works only where no branch
        // dereferences it: applyNameText allows this for type 6 alone, and applyPriorityBadge for
        // any type except 8 and 10.
        applyPriorityBadge(orderView, order);
        applyNameText(orderView, order);

        orderView.setCollectionInstructions(plainText ? order.getCollectionInstructions() : "");
        orderView.setSchedTime(plainText ? formatDateTime(order.getExpectedDrawTime()) : "");
        orderView.setOrderComments(plainText ? order.getOrderComment() : "");
        orderView.setOrderNotes(plainText ? order.getNote() : "");
        orderView.setRedrawReason(plainText ? order.getLastRedrawReason() : "");
        orderView.setCancelReason(plainText ? order.getCancelReason() : "");
        // With an order, the order's own error is shown and the error argument is ignored.
        orderView.setErrorMsg(plainText ? order.getError() : error);
        orderView.setContentSeparator(includeSeparator);
    }

    private void applyFullDivider(final OrderDetailsView details) {
        switch (viewType){
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                details.setFullHorizontalLine(true);
                break;
            default:
                details.setFullHorizontalLine(false);
                break;
        }
    }

    private void applyHorizontalLine(final OrderDetailsView details){
        switch (viewType){
            case 8:
            case 10:
                details.setHorizontalLine(true);
                break;
            default:
                details.setHorizontalLine(false);
                break;
        }
    }

    private void applyPriorityBadge(final OrderDetailsView details,
                                   final LabOrder order) {
        // These defaults mean no icon and no flag. Every type other than 8 and 10 gets them, and
        // so do those two types when the helper returns no positive resource.
        int priorityIcon = 0;
        boolean flagIcon = false;
        switch (viewType){
            case 8:
            case 10:
                final int iconRes = LabHelper.getPriorityIconRes(settings, order.getPriority());
                if (iconRes > 0) {
                    priorityIcon = iconRes;
                    flagIcon = LabHelper.isPriorityIconFlagged(settings, order.getPriority());
                }
                break;
        }

        details.setIcon(priorityIcon, flagIcon);
    }

    private void applyNameText(final OrderDetailsView details,
                              final LabOrder order) {
        // Type 6 shows an empty title, type 1 is the only one passing true to setTitle, and types
        // other than 8 and 10 use the plain name.
        switch (viewType){
            case 1:
                details.setTitle(order.getName(), true);
                break;
            case 8:
            case 10:
                final String panelInfo;

                // Types 8 and 10 append the panel name in parentheses for panel orders; for
                // example, name A with panel name P gives "A (P)". An empty panel name adds
                // nothing.
                if(order.getIsPanel() && !TextUtils.isEmpty(order.getPanelName())){
                    panelInfo = " (" + order.getPanelName() + ")";
                }
                else{
                    panelInfo = "";
                }

                details.setTitle(order.getName() + panelInfo, false);
                break;
            case 6:
                details.setTitle("", false);
                break;
            default:
                details.setTitle(order.getName(), false);
                break;
        }
    }

    /* Different types of view holder used for this card */
    public int getViewType(){
        return viewType;
    }

    public void setActionListener(OrderActionListener callback){
        actionListener = callback;
    }


    @Override
    public void onActionClicked(final int type) {
        // The clicked type argument is ignored. The holder's view type picks the callback using
        // the same mapping applyActionButtons used for the label: 1 primary, 4 secondary, 8
        // tertiary. actionListener must be set before any click, since it is not null-checked.
        switch (viewType){
            case 1:
                actionListener.onPrimaryAction(order);
                break;
            case 4:
                actionListener.onSecondaryAction(order);
                break;
            case 8:
                actionListener.onTertiaryAction(order);
                break;
        }
    }

    @Override
    public void onItemClicked(final int type) {
        // Passes the bound order, which is null when an error row was bound.
        actionListener.onOrderSelected(order);
    }


    /**
     * Bind methods to be called for order items in the view
     * @param order the {@link LabOrder} to bind
     * @param errorMessage the error message
     * @param includeSeparator whether or not to include a content separator
     */
    public void bind(final LabOrder order,
                     final String errorMessage,
                     final boolean includeSeparator,
                     final LabSettings labSettings,
                     final boolean readOnly){
        // These fields are assigned before bindOrder because applyActionButtons reads readOnly and
        // formatDateTime reads settings; the click callbacks later read order.
        settings = labSettings;
        this.readOnly = readOnly;
        this.order = order;

        // handles onClick for the diff views if needed
        orderView.setDelegate(this);

        if(order != null) {
            bindOrder(order, "", includeSeparator);
        }
        else {
            bindOrder(null, errorMessage, includeSeparator);
        }
    }

}
