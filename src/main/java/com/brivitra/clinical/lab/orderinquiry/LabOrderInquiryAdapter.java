/*
 * Feeds a sectioned, sticky-header list of lab orders: one section per specimen, headed by the
 * specimen's label and tube icon and listing that specimen's associated orders, plus a final
 * section at index specimens.size() for orders passed without a specimen. setItems swaps in both
 * lists and forces a full rebind. The base adapter then asks for section and row counts, creates
 * header, order or blank holders, and binds each order row through bindOrderRow and
 * bindOrderDescription. In selection mode a row tap toggles its (section, row) key in selectedKeys
 * and notifies the listener; otherwise the tap reports the order. Selected keys are turned back
 * into orders and specimens only on demand.
 */
package com.brivitra.clinical.lab.orderinquiry;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.LabCollectionInfo;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabRedraw;
import com.brivitra.clinical.lab.model.LabSettings;
import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.haiku.android.infrastructure.stickyheaders.StickyHeaderAdapter;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.rover.printerselection.LabRecord;

import app.core.graphics.ColorUtils;
import app.resource.ids.AppColors;
import com.brivitra.haiku.android.AppDrawables;
import app.resource.ids.AppIds;
import app.resource.ids.AppLayouts;
import app.resource.ids.AppStrings;
import app.alerts.core.LabHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * LabOrderInquiryAdapter provides the conventional sticky header
 * behavior of LabOrderInquiry
 */

public class LabOrderInquiryAdapter extends StickyHeaderAdapter {
    /**
     * Callbacks to the host: a tap outside selection mode, any selection toggle, and the
     * LabSettings that turn category values into titles, icons and formatted times. getSettings is
     * called and dereferenced on every bind without a null check, unlike the two click callbacks.
     */
    public interface OrderInquiryListener {
        void onOrderClicked(LabOrder order);
        void onSelectionChanged();
        LabSettings getSettings();
    }

    /**
     * Keys of the rows picked in selection mode, in pick order. Row taps toggle them and every
     * selection-mode flip clears them. Lookups use ArrayList.contains and remove, which compare
     * with equals.
     */
    private ArrayList<FlatItem> selectedKeys = new ArrayList<>();
    /**
     * Order holders currently showing data, so toggleSelectionMode can update visible rows without
     * a rebind. Holders are added on each bind and removed when recycled.
     */
    private ArrayList<OrderViewHolder> boundOrderHolders = new ArrayList<>();
    private Context context;
    private OrderInquiryListener listener;
    private boolean selectionMode = false;
    /**
     * Orders with no specimen; they fill the last section.
     */
    private ArrayList<LabOrder> orders = new ArrayList<>();
    /**
     * One section per specimen, in list order. Any section index below specimens.size() addresses
     * this list.
     */
    private ArrayList<LabSpecimen> specimens = new ArrayList<>();
    /**
     * True once setItems received at least one order or specimen. While false, the list shows no
     * sections and a single blank row.
     */
    private boolean hasItems = false;

    /**
     * Maps the order's question status to its icon. Callers read the 0 fallback as "no question
     * icon".
     */
    private int questionIconResource(LabOrder order) {
        if (order.getQuestions() == LabOrder.QuestionStatus.Unrequired) {
            return AppDrawables.ic_lab_questions_unrequired;
        }
        else if (order.getQuestions() == LabOrder.QuestionStatus.Required) {
            return AppDrawables.ic_lab_questions_required;
        }
        else if (order.getQuestions() == LabOrder.QuestionStatus.Answered){
            return AppDrawables.ic_lab_questions_answered;
        }
        else {
            return 0; // 0 is not a valid drawable
        }
    }

    /**
     * Unrequired and answered statuses count as done and required does not. The result is passed
     * to addIcon as its flag argument, so a done status gets the lab_icon_flagged tint.
     */
    private boolean isQuestionDone(LabOrder order) {
        if (order.getQuestions() == LabOrder.QuestionStatus.Unrequired) {
            return true;
        }
        else if (order.getQuestions() == LabOrder.QuestionStatus.Required) {
            return false;
        }
        else {
            return (order.getQuestions() == LabOrder.QuestionStatus.Answered);
        }
    }

    /**
     * Returns the text for the order's most recent redraw, or an empty string when it has none.
     * Reason, comment, user and time go into lab_redraw_comment_format only when TextHelper finds
     * the comment non-empty. Otherwise lab_redraw_format is used without the comment.
     */
    private String redrawSummary(LabOrder order, LabSettings settings) {
        LabRedraw lastRedraw = order.getMostRecentRedraw();
        if (lastRedraw == null) {
            return "";
        }
        String redrawTime = settings.getFormattedDateTime(lastRedraw.getRedrawInstant(), context);
        String comment = lastRedraw.getRedrawComment();


        if (!TextHelper.isNullOrEmpty(comment, true)) {
            return context.getString(AppStrings.lab_redraw_comment_format, lastRedraw.getRedrawReason(), comment, lastRedraw.getRedrawUser(), redrawTime);
        }
        else {
            return context.getString(AppStrings.lab_redraw_format, lastRedraw.getRedrawReason(), lastRedraw.getRedrawUser(), redrawTime);
        }

    }

    /**
     * Header text for a specimen: the accession ID with count and tube type when both exist, the
     * ID with the type when only the type exists, otherwise the bare ID. A count without a type is
     * never shown. The ID is the first external ID, so get(0) needs at least one.
     */
    private String specimenLabel(LabSpecimen specimen) {
        // Build the label from whichever parts are present
        String typeTitle = listener.getSettings().getTubeTypeTitleForCategoryValue(specimen.getCollectionInfo().getTubeType());
        String containerCount = specimen.getCollectionInfo().getContainerCount();
        String accessionId = specimen.getExternalIDs().get(0);

        if (!TextUtils.isEmpty(typeTitle) && !TextUtils.isEmpty(containerCount)) {
            return context.getString(AppStrings.lab_specimen_count_type_format, accessionId, containerCount, typeTitle);
        }
        else if (!TextUtils.isEmpty(typeTitle)) {
            return context.getString(AppStrings.lab_specimen_type_format, accessionId, typeTitle);
        }
        else {
            return accessionId;
        }
    }

    /**
     * Returns null for the trailing orders-only section, whose index equals specimens.size().
     * Callers read null as "no specimen".
     */
    private LabSpecimen getSpecimen(int section) {
        if (section < specimens.size()) {
            return specimens.get(section);
        }
        return null;
    }

    /**
     * The last section indexes orders directly, and any other section indexes that specimen's
     * associated orders. For example, with 2 specimens, section 2 row 0 is orders.get(0), while
     * section 1 row 0 is the first order of specimens.get(1).
     */
    private LabOrder getOrder(int section, int row) {
        if (section == specimens.size()) {
            return orders.get(row);
        }
        else {
            return specimens.get(section).getAssociatedOrders().get(row);
        }
    }

    /**
     * Both references are kept for the adapter's lifetime. The context supplies strings, colors
     * and date formatting during binding.
     */
    LabOrderInquiryAdapter(Context context, OrderInquiryListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * Resolves each selected key to its order, dropping duplicates by equals while keeping pick
     * order. Keys are resolved against the current lists; setItems clears the keys, so any key
     * left refers to the lists it last supplied.
     */
    public ArrayList<LabOrder> getSelectedOrders() {
        ArrayList<LabOrder> selectedOrders = new ArrayList<>();
        for (FlatItem item: selectedKeys) {
            LabOrder selectedOrder = getOrder(item.section, item.row);
            if (!selectedOrders.contains(selectedOrder)) {
                selectedOrders.add(selectedOrder);
            }
        }
        return selectedOrders;
    }

    /**
     * Collects the specimens whose sections contain a selected row. Keys from the orders-only
     * section resolve to null and are skipped. Picking two orders under one specimen yields that
     * specimen once.
     */
    public ArrayList<LabSpecimen> getSelectedSpecimens() {
        ArrayList<LabSpecimen> selectedSpecimens = new ArrayList<>();
        for (FlatItem item: selectedKeys) {
            LabSpecimen selectedSpecimen = getSpecimen(item.section);
            if (selectedSpecimen != null && !selectedSpecimens.contains(selectedSpecimen)) {
                selectedSpecimens.add(selectedSpecimen);
            }
        }
        return selectedSpecimens;
    }


    /**
     * Both lists are stored by reference, not copied here. selectedKeys is cleared, since its keys
     * address positions in the previous lists.
     * hasItems must be set before notifyDataSetChanged, because the count and view-type callbacks
     * read it during the rebind.
     */
    public void setItems(ArrayList<LabOrder> orders, ArrayList<LabSpecimen> specimens) {
        this.orders = orders;
        this.specimens = specimens;
        selectedKeys.clear();

        if (this.orders.isEmpty() && this.specimens.isEmpty()) {
            hasItems = false;
        }
        else {
            hasItems = true;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips the mode and clears the selection in both directions, without calling
     * onSelectionChanged. Only holders in boundOrderHolders are updated here; rows bound later
     * take the mode from bindOrderRow.
     */
    public void toggleSelectionMode() {
        selectionMode = !selectionMode;
        int visibility = selectionMode ? View.VISIBLE : View.GONE;

        selectedKeys.clear();
        for (OrderViewHolder holder: boundOrderHolders) {
            holder.setSelected(false);
            holder.selectionIcon.setVisibility(visibility);

        }
    }

    /**
     * Builds the row's accessibility text from the order name, tube type, priority, collector and
     * department, draw type and source, provider, and, for specimen-less orders, the latest
     * redraw. Each part is added only when non-empty, and the parts are joined with CRLF.
     */
    private void bindOrderDescription(OrderViewHolder holder, LabOrder order,
                                      LabSpecimen specimen, LabCollectionInfo collectionInfo) {
        LabSettings settings = listener.getSettings();
        ArrayList<String> descriptions = new ArrayList<>();
        descriptions.add(order.getName());
        String tubeType;
        String drawType;
        String specimenSource;
        String priority;
        String providerName;
        // collectionInfo is null only for the orders-only section. There the tube type, collector
        // and draw parts are all skipped.
        if (collectionInfo != null) {
            tubeType = settings.getTubeTypeTitleForCategoryValue(collectionInfo.getTubeType());
            if (!TextHelper.isNullOrEmpty(tubeType, true)) {
                descriptions.add(tubeType);
            }
        }

        priority = settings.getPriorityTitleForCategoryValue(order.getPriority());
        if (!TextHelper.isNullOrEmpty(priority, true)) {
            descriptions.add(context.getString(AppStrings.lab_priority_format, priority));
        }

        if (collectionInfo != null) {
            String userName;
            String departmentName;

            LabRecord userRecord = collectionInfo.getUser();
            if (userRecord != null) {
                userName = userRecord.getName();
            }
            else {
                userName = null;
            }

            LabRecord departmentRecord = collectionInfo.getDepartment();
            if (departmentRecord != null) {
                departmentName = departmentRecord.getName();
            }
            else {
                departmentName = null;
            }

            // User and department merge into one formatted entry when both are present. Otherwise
            // whichever one exists is added alone; for example, a null department record leaves
            // just the user name.
            if (!TextHelper.isNullOrEmpty(userName, true) && !TextHelper.isNullOrEmpty(departmentName, true)) {
                descriptions.add(context.getString(AppStrings.lab_user_department_format, userName, departmentName));
            }
            else if (!TextHelper.isNullOrEmpty(userName, true)) {
                descriptions.add(userName);
            }
            else if (!TextHelper.isNullOrEmpty(departmentName, true)) {
                descriptions.add(departmentName);
            }

            drawType = settings.getDrawTypeTitleForCategoryValue(collectionInfo.getDrawType());
            specimenSource = settings.getSpecimenSourceTitleForCategoryValue(collectionInfo.getSpecSource());
            // Same merge rule as user and department: both titles give one formatted entry, and a
            // single title is added on its own.
            if (!TextHelper.isNullOrEmpty(drawType, true) && !TextHelper.isNullOrEmpty(specimenSource, true)) {
                descriptions.add(context.getString(AppStrings.lab_draw_type_source_format, drawType, specimenSource));
            }
            else if (!TextHelper.isNullOrEmpty(drawType, true)) {
                descriptions.add(drawType);
            }
            else if (!TextHelper.isNullOrEmpty(specimenSource, true)) {
                descriptions.add(specimenSource);
            }
        }

        providerName = order.getProviderName();
        if (!TextHelper.isNullOrEmpty(providerName, true)) {
            descriptions.add(context.getString(AppStrings.lab_provider_format, providerName));
        }

        // Redraw text is described only for the orders-only section. Specimen rows leave it out
        // here, even though bindOrderRow can still show them a redraw icon.
        if (specimen == null) {
            // no specimen, might have redraw info
            String redrawDesc = redrawSummary(order, settings);
            if (!TextHelper.isNullOrEmpty(redrawDesc, true)) {
                descriptions.add(redrawDesc);
            }

        }

        holder.setDescription((TextUtils.join("\r\n", descriptions)));
    }

    /**
     * Fills the visible parts of an order row and installs its click handler. Icons are reset and
     * then added in a fixed order: priority, then addon or redraw, then question, into at most
     * three slots.
     */
    private void bindOrderRow(final OrderViewHolder holder, final int section, final int row,
                              final LabOrder order, LabSpecimen specimen,
                              LabCollectionInfo collectionInfo) {

        boolean timeExpired = false;
        final String questionSummaryStr;
        final boolean isQDone;
        final FlatItem key;
        LabSettings settings = listener.getSettings();
        // The click listener below captures this key, so a tap toggles this exact (section, row)
        // position.
        key = new FlatItem(section, row);
        holder.bindKey(key);

        // Holders are reused across rows, so the check icon's visibility and state are recomputed
        // on every bind.
        if (selectionMode) {
            holder.selectionIcon.setVisibility(View.VISIBLE);
            if (selectedKeys.contains(key)) {
                holder.setSelected(true);
            }
            else {
                holder.setSelected(false);
            }
        }
        else {
            holder.selectionIcon.setVisibility(View.GONE);
        }

        // Must run before any addIcon call. Otherwise slots filled for the holder's previous row
        // stay taken, and the new icons shift or are dropped.
        holder.resetIcons();

        // add priority icon, if there is one
        int priorityIcon = LabHelper.getPriorityIconRes(settings, order.getPriority());
        // A positive resource id means this priority has an icon. The flagged result decides
        // whether it gets the lab_icon_flagged tint.
        if (priorityIcon > 0) {
            boolean priorityFlagged = LabHelper.isPriorityIconFlagged(settings, order.getPriority());
            String priorityTitle = settings.getPriorityTitleForCategoryValue(order.getPriority());
            holder.addIcon(priorityIcon,
                    context.getString(AppStrings.lab_priority_format, priorityTitle),
                    priorityFlagged);
        }

        // add addon icon, if present
        if (order.getRecommendedAddonSpecimen() != null) {
            // An addon recommendation takes precedence, so the redraw icon appears only when no
            // addon specimen is recommended.
            holder.addIcon(AppDrawables.ic_lab_addon,
                    context.getString(AppStrings.lab_addon_recommended),
                    true);
        }
        // if there is no addon, indicate redraw if present
        else if (order.getRedraws() != null) {
            // A non-null redraw list whose most recent redraw is null still shows the icon, but
            // with an empty description.
            holder.addIcon(AppDrawables.ic_lab_redraw,
                    redrawSummary(order, settings),
                    true);
        }

        // add question icon, if present
        int questionIconResource = questionIconResource(order);
        // A status with no icon returns 0 and adds nothing, so the row may use fewer than three
        // slots.
        if (questionIconResource != 0) {
            isQDone = isQuestionDone(order);
            questionSummaryStr = order.getQuestionStatusString(context);
            holder.addIcon(questionIconResource, questionSummaryStr, isQDone);
        }

        holder.setName(order.getName());
        // Detail information is the collection time, or if it does not exist
        // the expected draw time.  We evaluate here if the date should be flagged
        // because the expected draw time is in the past
        String detailText;
        // The first matching case wins: future, standing, cannot accession without a specimen,
        // collected time, expected draw time, then no draw time. Only the expected-draw case can
        // set timeExpired; for example, an expected time one hour before now is shown in
        // lab_expired_text.
        if (order.getStatus() == LabOrder.OrderStatus.Future) {
            detailText = context.getString(AppStrings.lab_future_order);
        }
        else if (order.getStatus() == LabOrder.OrderStatus.Standing) {
            detailText = context.getString(AppStrings.lab_standing_order);
        }
        else if (order.getCanAccession() == false && specimen == null) {
            detailText = context.getString(AppStrings.lab_cannot_accession);
        }
        else if (collectionInfo != null && collectionInfo.getCollectionInstant() != null) {
            String colDateStr = settings.getFormattedDateTime(collectionInfo.getCollectionInstant(), context);
            detailText = context.getString(AppStrings.lab_collected_format, colDateStr);
        }
        else if (order.getExpectedDrawTime() != null) {
            String expDateStr = settings.getFormattedDateTime(order.getExpectedDrawTime(), context);
            detailText = context.getString(AppStrings.lab_expected_draw_format, expDateStr);
            // The time is compared with the device clock at bind time, so a row only turns expired
            // when it is rebound.
            if (order.getExpectedDrawTime().before(new Date())) {
                timeExpired = true;
            }
        }
        else {
            detailText = context.getString(AppStrings.lab_no_draw_time);
        }
        holder.setDetailText(detailText);
        // Both branches set a color, because a reused holder may still carry the expired color
        // from an earlier row.
        if (timeExpired) {
            holder.setDetailColor(ColorUtils.getColor(context, AppColors.lab_expired_text));
        }
        else {
            holder.setDetailColor(ColorUtils.getColor(context, AppColors.lab_detail_text));
        }

        String comment;
        // The order comment and collection instructions are joined with one space when both are
        // non-empty. An empty result still clears text left from the holder's previous row.
        if (!TextUtils.isEmpty(order.getOrderComment()) && !TextUtils.isEmpty(order.getCollectionInstructions())) {
            comment = order.getOrderComment() + " " + order.getCollectionInstructions();
        }
        else if (!TextUtils.isEmpty(order.getOrderComment())) {
            comment = order.getOrderComment();
        }
        else if (!TextUtils.isEmpty(order.getCollectionInstructions())) {
            comment = order.getCollectionInstructions();
        }
        else {
            comment = "";
        }
        holder.setComment(comment);

        // Each bind replaces the previous listener. In selection mode a tap toggles the key and
        // updates only this holder's check icon before notifying. Otherwise the captured order is
        // reported. Both paths tolerate a null listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    boolean selected;
                    if (selectedKeys.contains(key)) {
                        selectedKeys.remove(key);
                        selected = false;
                    }
                    else {
                        selectedKeys.add(key);
                        selected = true;
                    }
                    holder.setSelected(selected);
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                }
                else {
                    if (listener != null) {
                        listener.onOrderClicked(order);
                    }
                }
            }
        });
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }
    @Override
    public boolean hasOrphanRows() {
        return true;
    }

    @Override
    public int getRowCount(int section) {
        /*
         * Without data a single row is shown.
         * Orders without a specimen are in the last section,
         * whose index equals the number of specimens
         */
        if (!hasItems) {
            return 1;
        }
        else {
            if (section == specimens.size()) {
                return orders.size();
            }
            else {
                return specimens.get(section).getAssociatedOrders().size();
            }
        }

    }

    /**
     * No sections when empty. The trailing orders-only section exists only when orders is
     * non-empty: 3 specimens and 2 orders give 4 sections, while 3 specimens and no orders give 3.
     */
    @Override
    public int getSectionCount() {
        if (!hasItems) {
            return 0;
        }
        else {
            int specimenCount = specimens.size();
            if (!orders.isEmpty()) {
                return specimenCount + 1;
            }
            else {
                return specimenCount;
            }
        }
    }

    /**
     * Every header uses the specimen header layout, including the orders-only section, which
     * onBindHeaderViewHolder labels as having no specimen.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(AppLayouts.lab_specimen_header, parent, false);
        return new SpecimenViewHolder(rootView);

    }

    /**
     * View type 0 builds an order row. Any other value builds the blank row used for the empty
     * state.
     */
    @Override
    public RecyclerView.ViewHolder onCreateRowViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View rootView = inflater.inflate(AppLayouts.lab_order_row, parent, false);
            return new OrderViewHolder(rootView);
        }
        else {
            View rootView = inflater.inflate(AppLayouts.lab_empty_row, parent, false);
            return new BlankViewHolder(rootView);
        }
    }

    /**
     * The type depends only on hasItems. An empty adapter's single row is always a blank cell, and
     * every row of a populated adapter is an order row.
     */
    @Override
    public int getRowViewType(int section, int row) {
        if (hasItems) {
            return 0; // normal cell
        }
        else {
            return 1; // blank cell
        }
    }

    /**
     * Recycled order holders leave boundOrderHolders, so toggleSelectionMode stops touching them.
     * The exact class check skips header and blank holders.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getClass() == OrderViewHolder.class) {
            boundOrderHolders.remove((OrderViewHolder)holder);
        }
    }

    /**
     * A null specimen means the orders-only section. Resource 0 clears any tube icon left over
     * from the holder's previous section.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section) {
        SpecimenViewHolder specimenHolder = (SpecimenViewHolder)holder;
        LabSpecimen specimen = getSpecimen(section);
        if (specimen == null) {
            specimenHolder.setText(context.getString(AppStrings.lab_no_specimen));
            specimenHolder.setIconResource(0);
        }
        else {
            specimenHolder.setText(specimenLabel(specimen));
            specimenHolder.setIconResource(specimen.getTubeIconResource(context));
        }
    }

    /**
     * Only order holders are bound, because the blank holder has nothing to fill. After binding,
     * the holder is registered for selection-mode updates.
     */
    @Override
    public void onBindRowViewHolder(RecyclerView.ViewHolder holder, final int section, final int row) {
        if (holder.getClass() == OrderViewHolder.class) {

            OrderViewHolder orderHolder = (OrderViewHolder)holder;
            final LabOrder order = getOrder(section, row);
            final LabSpecimen specimen = getSpecimen(section);
            // Orders in the last section get a null specimen and therefore no collection info, so
            // both binders skip their collection-based fields.
            final LabCollectionInfo collectionInfo = (specimen == null) ? null : specimen.getCollectionInfo();;

            bindOrderRow(orderHolder, section, row, order, specimen, collectionInfo);
            bindOrderDescription(orderHolder, order, specimen, collectionInfo);
            boundOrderHolders.add(orderHolder);
        }
    }

    /**
     * Holds one order row's views and tracks which of its three icon slots have been filled since
     * the last resetIcons.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {
        private View rowView;

        private ImageView iconOne;
        /**
         * Each used flag marks its slot as taken until resetIcons clears it.
         */
        private boolean firstIconUsed;

        private ImageView iconTwo;
        private boolean secondIconUsed;

        private ImageView iconThree;
        private boolean thirdIconUsed;

        /**
         * The check mark shown only in selection mode. setSelected swaps its drawable between
         * checked and unchecked.
         */
        private ImageView selectionIcon;

        private TextView nameView;
        private TextView detailView;
        private TextView commentView;
        /*
         * Set the name of an order
         */
        private void setName(String name) {
            nameView.setText(name);
        }

        /*
         * Set the order as selected or not
         */
        private void setSelected(boolean selected) {
            if (selected) {
                selectionIcon.setImageResource(AppDrawables.ic_selection_checked);
            }
            else {
                selectionIcon.setImageResource(AppDrawables.ic_selection_unchecked);
            }
        }

        /*
         * Set the content description of the whole row
         */
        private void setDescription(String description) {
            AccessibilityUtils.setContentDescription(rowView, description);
        }

        /*
         * Add an icon and its description to the next available icon cell
         */
        private void addIcon(int resource, String description, boolean selected) {
            // Slots fill in the order one, two, three, and a fourth call in the same bind is
            // ignored. A true flag tints with lab_icon_flagged. Otherwise the filter is cleared,
            // because the ImageView may still carry a tint from an earlier row.
            ImageView targetIcon = null;
            if (!firstIconUsed) {
                firstIconUsed = true;
                targetIcon = iconOne;
            }
            else if (!secondIconUsed) {
                secondIconUsed = true;
                targetIcon = iconTwo;
            }
            else if (!thirdIconUsed) {
                thirdIconUsed = true;
                targetIcon = iconThree;
            }

            if (targetIcon != null) {
                targetIcon.setImageResource(resource);
                if (selected) {
                    targetIcon.setColorFilter(ColorUtils.getColor(context, AppColors.lab_icon_flagged), PorterDuff.Mode.SRC_IN);

                }
                else {
                    targetIcon.clearColorFilter();
                }

                AccessibilityUtils.setContentDescription(targetIcon, description);
            }
        }

        /*
         * Remove all visible icons, allowing a clean slate for
         * adding more icons
         */
        private void resetIcons() {
            iconOne.setImageResource(0);
            // Descriptions are blanked together with the images, so screen readers stop announcing
            // icons from the previous row.
            AccessibilityUtils.setContentDescription(iconOne, "");
            firstIconUsed = false;

            iconTwo.setImageResource(0);
            AccessibilityUtils.setContentDescription(iconTwo, "");
            secondIconUsed = false;

            iconThree.setImageResource(0);
            AccessibilityUtils.setContentDescription(iconThree, "");
            thirdIconUsed = false;
        }

        /*
         * Set the text to be shown in the secondary label
         */
        private void setDetailText(String detailText) {
            detailView.setText(detailText);
        }


        /*
         * Set the color for the detail text color.  This might be used
         * to flag data as expired (draw date passed, etc.)
         */
        private void setDetailColor(int resource) {
            // The argument is a resolved color int from ColorUtils.getColor, passed straight to
            // setTextColor.
            detailView.setTextColor(resource);
        }

        /*
         * Set the comment which is displayed on the 3rd line of labels
         */
        private void setComment(String comment) {
            commentView.setText(comment);
        }

        private OrderViewHolder(final View rowView) {
            super(rowView);
            this.rowView = rowView;

            nameView = (TextView)rowView.findViewById(AppIds.lab_title);
            detailView = (TextView)rowView.findViewById(AppIds.lab_detail);
            commentView = (TextView)rowView.findViewById(AppIds.lab_comment);

            iconOne = (ImageView)rowView.findViewById(AppIds.lab_icon_first);
            iconTwo = (ImageView)rowView.findViewById(AppIds.lab_icon_second);
            iconThree = (ImageView)rowView.findViewById(AppIds.lab_icon_third);

            selectionIcon = (ImageView)rowView.findViewById(AppIds.lab_selection_icon);
            // The tint is applied once per holder with SRC_IN. The checked and unchecked drawables
            // that setSelected swaps in both pick up lab_selection_tint.
            selectionIcon.setColorFilter(ColorUtils.getColor(context, AppColors.lab_selection_tint), PorterDuff.Mode.SRC_IN);
        }

        private void bindKey(FlatItem key) {

        }
    }

    /**
     * Header holder showing a specimen's label and tube icon, or the no-specimen text for the
     * orders-only section.
     */
    private class SpecimenViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView textView;

        private void setText(String str) {
            textView.setText(str);
        }

        private void setIconResource(int resource) {
            iconView.setImageResource(resource);
        }

        private SpecimenViewHolder(View rootView) {
            super(rootView);

            textView = (TextView)rootView.findViewById(AppIds.lab_title);
            iconView = (ImageView)rootView.findViewById(AppIds.lab_header_icon);
        }
    }

    /**
     * Holder for the single placeholder row of an empty list; nothing is bound to it.
     */
    private class BlankViewHolder extends RecyclerView.ViewHolder {
        private BlankViewHolder(View rootView) {
            super(rootView);

        }
    }

}
