/*
 * Shared base for order-review screens: it builds a scrolling list of order item cards, one per
 * node ID in the host's order session, below an encounter header and a pharmacy section.
 * Subclasses supply the patient, encounter, host callbacks and refresh logic. The host owns the
 * session and the sets of loading and failed node IDs that decide each card's summary state.
 * onCreateView must run first, since it fills the view fields, the node-to-card map and the
 * server-version flag that every binding reads. Diagnosis editing happens in a separate activity;
 * onActivityResult writes the returned names into the session's summaries and asks for card
 * refreshes.
 */
package com.brivitra.clinical.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.orders.command.GetOrderSummary;
import com.brivitra.clinical.orders.dxassoc.DxAssocActivity;
import com.brivitra.clinical.orders.dxassoc.DxAssociationFragment;
import com.brivitra.clinical.orders.model.IEditableOrderNodeSummary;
import com.brivitra.clinical.orders.model.IMedCardItemSummary;
import com.brivitra.clinical.orders.model.IOrderNodeItem;
import com.brivitra.clinical.orders.model.IOrderNodeSummary;
import com.brivitra.clinical.orders.model.IOrderSession;
import com.brivitra.clinical.orders.model.Pharmacy;
import com.brivitra.clinical.orders.view.DialogFactory;
import com.brivitra.clinical.orders.view.FormularyStatusView;
import com.brivitra.clinical.orders.view.OrderItemView;
import com.brivitra.haiku.android.solberen.ChildFragment;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.util.EpochDateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseOrderFragment extends BaseFragment {
    protected AlertDialog errorDialog;
    /**
     * Cards keyed by node ID. The map is filled in onCreateView and emptied in onDestroyView, so a
     * lookup after the view is gone returns null.
     */
    private final Map<String, OrderItemView> orderItemViews = new HashMap<>();
    private TextView pharmacyNameView;
    private TextView pharmacyAddressView;
    private TextView pharmacyPhoneView;
    private ViewGroup pharmacyContainer;
    private View pharmacySectionView;
    private ViewGroup orderItemContainer;
    private View emptyStateView;
    private ScrollView scrollView;
    /**
     * Set in onCreateView before any card is bound. It switches the action-state rule, the
     * placeholder pharmacy color and the missing-pharmacy indicator.
     */
    private boolean isServerVersion84OrLater;

    /**
     * Adds the review ChildFragment only when the container has none, so a recreated view whose
     * child fragment manager already holds one does not get a second.
     */
    private void ensureChildFragment() {
        ChildFragment childFragment = (ChildFragment) getChildFragmentManager().findFragmentById(OrderViewIds.review_fragment_container);
        if (childFragment == null) {
            childFragment = new ChildFragment();
            childFragment.setAutoLoad(true);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(OrderViewIds.review_fragment_container, childFragment);
            transaction.commit();
        }
    }

    /**
     * Builds one card for a session node, binds it collapsed, then records it in the map and
     * appends it to the list container, keeping session order.
     */
    private void addOrderItemView(String nodeID) {
        IOrderNodeItem nodeItem = getOrderSession().getNodeItem(nodeID);

        OrderItemView itemView = new OrderItemView(getHaikuActivity());
        itemView.setLayoutParams(createItemLayoutParams());

        bindOrderItemView(itemView, nodeID, nodeItem, false);

        orderItemViews.put(nodeID, itemView);
        orderItemContainer.addView(itemView);
    }

    /**
     * Tooltip content for a long press on the pharmacy: the name as title, with address and phone
     * as rows. It reads the session pharmacy fresh on every call, so the pharmacy must be
     * non-null, which updatePharmacyViews checks before calling.
     */
    private CharSequence buildPharmacyText() {
        TooltipBuilder builder = new TooltipBuilder();
        builder.setTitle(getPharmacy().getName());
        builder.addRow(getString(OrderStrings.pharmacy_address_label), getPharmacy().getAddress());
        builder.addRow(getString(OrderStrings.pharmacy_phone_label), getPharmacy().getPhone());

        return builder;
    }

    /**
     * Blanks the three pharmacy text views and hides the missing-pharmacy indicator, without
     * changing the section's visibility.
     */
    protected final void clearPharmacyFields() {
        pharmacyNameView.setText("");
        pharmacyAddressView.setText("");
        pharmacyPhoneView.setText("");
        emptyStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills a card from a node in this order: title, summary, formulary status, loading or failure
     * state, then action state. Later steps override earlier ones, so a pending node ends with its
     * summary cleared even though one was just set.
     */
    protected void bindOrderItemView(OrderItemView itemView, final String nodeID, final IOrderNodeItem nodeItem, boolean isExpanded) {
        itemView.setOrderItemTitle(nodeItem.getTitle());

        // A node without a summary stops here showing only its title. This return also keeps the
        // action-state line below from dereferencing a null summary.
        if (nodeItem.getOrderSummary() == null) {
            itemView.clearSummary();
            return;
        } else {
            // The adapter reads most fields live from the node's current summary on every call, so
            // later edits such as new diagnosis names appear on rebind. Only the two fields below
            // are fixed at bind time.
            itemView.setOrderItemSummary(new IMedCardItemSummary() {
                // Replaces each multiplication sign with its HTML entity, so "2 × 5 mg" becomes "2
                // &#215; 5 mg". A null value stays null.
                final String doseCalculation = nodeItem.getDoseCalculation() == null ? null :
                        nodeItem.getDoseCalculation().replaceAll("\u00d7", "&#215;");
                // True when the settings lack the diagnosis-association capability.
                final boolean legacyDxConfiguration =
                        !getEpicSettings().hasCapability(HaikuCapability.DX_ASSOCIATION);

                @Override
                public String getSig() {
                    return nodeItem.getOrderSummary().getSig();
                }

                @Override
                public String getDoseCalculation() {
                    return doseCalculation;
                }

                @Override
                public String getPrnDetails() {
                    return nodeItem.getOrderSummary().getPrnDetails();
                }

                @Override
                public int getEPrescribingStatus() {
                    return nodeItem.getOrderSummary().getEPrescribingStatus();
                }

                @Override
                public IOrderNodeSummary.DxRequirementStatus getDxRequirementStatus() {
                    return nodeItem.getOrderSummary().getDxRequirementStatus();
                }

                @Override
                public List<String> getAssociatedDxNames() {
                    return nodeItem.getOrderSummary().getAssociatedDxNames();
                }

                @Override
                public String getLegacyAssociatedDx() {
                    return nodeItem.getOrderSummary().getLegacyAssociatedDx();
                }

                @Override
                public String getQuestions() {
                    return nodeItem.getOrderSummary().getQuestions();
                }

                @Override
                public String getIndicationsOfUse() {
                    return nodeItem.getOrderSummary().getIndicationsOfUse();
                }

                @Override
                public boolean isLegacyDxConfiguration() {
                    return legacyDxConfiguration;
                }
            });
        }

        itemView.setFormularyStatus(nodeItem.getFormularyStatus(), new FormularyStatusView(getHaikuActivity()), nodeItem.getFormularyStatusText());

        // Loading takes precedence over failure, so a node in both sets shows as loading.
        if (getPendingNodeIds().contains(nodeID)) {
            itemView.clearSummary();
        } else if (getErrorNodeIds().contains(nodeID)) {
            // The retry reloads every missing summary through the host, not only this node's.
            itemView.setOrderItemSummaryLoadFailed(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOrderHost().loadMissingOrderSummaries();
                }
            });
        }

        // On 8.4 or later servers, the first flag is true when the summary's e-prescribing status
        // value is above EPrescribed's or the node has an e-prescribing error. On older servers it
        // is needsCallIn.
        itemView.setActionState(isServerVersion84OrLater ?
                (nodeItem.getOrderSummary().getEPrescribingStatus() > GetOrderSummary.EPrescribingStatus.EPrescribed.getValue() || nodeItem.hasErxError()) :
                nodeItem.needsCallIn(),
                false, nodeItem.isErxErrorFixable(), isServerVersion84OrLater, nodeItem.getMainErxWarning());
    }

    /**
     * Pixel distance for a swipe. With isAbsolute it is the unsigned dimension for either
     * direction; otherwise it is signed, negative for Left (see SwipeDirection).
     */
    protected final int getSwipeOffset(SwipeDirection direction, boolean isAbsolute) {
        if (isAbsolute) {
            return direction.getAmountAbsolute(getHaikuActivity());
        }

        return direction.getAmount(getHaikuActivity());
    }

    /**
     * Returns null for an ID not bound in the current view, including after onDestroyView.
     */
    public final OrderItemView getOrderItemView(String nodeID) {
        return orderItemViews.get(nodeID);
    }

    protected ScrollView getScrollView() {
        return scrollView;
    }

    /**
     * Read from the session on every call, so it reflects the latest pharmacy choice and may be
     * null.
     */
    protected final Pharmacy getPharmacy() {
        return getOrderSession().getPharmacy();
    }

    /**
     * Full width and content height, with the same horizontal margin on both sides and the same
     * vertical margin top and bottom. SlideAnimation later shifts these margins, so each card
     * needs its own instance.
     */
    protected LinearLayout.LayoutParams createItemLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                getResources().getDimensionPixelSize(OrdersDimenIds.order_item_horizontal_margin),
                getResources().getDimensionPixelSize(OrdersDimenIds.order_item_vertical_margin),
                getResources().getDimensionPixelSize(OrdersDimenIds.order_item_horizontal_margin),
                getResources().getDimensionPixelSize(OrdersDimenIds.order_item_vertical_margin));
        return layoutParams;
    }

    /**
     * Slides the card by the signed amount; its margins are updated at the end so it stays where
     * it stopped.
     */
    protected final void animateSwipe(OrderItemView itemView, SwipeDirection direction, SlideListener listener) {
        itemView.startAnimation(new SlideAnimation(itemView, direction.getAmount(getHaikuActivity()), listener));
    }

    /**
     * Marks the card for nodeID as editing and starts the diagnosis-association activity with
     * request code 92, which onActivityResult matches. The title comes from the tapped view, and
     * the arguments also carry every session node ID.
     */
    protected void openDxAssociation(View orderItemView, String nodeID) {
        getOrderItemView(nodeID).beginEditing();

        Bundle args = DxAssociationFragment.buildArguments(
                getOrderSession().getSessionID(),
                ((TextView) orderItemView.findViewById(OrderViewIds.order_item_title)).getText().toString(),
                nodeID,
                getOrderSession().getNodeIDs());
        Intent intent = DxAssocActivity.createIntent(
                getHaikuActivity(),
                getPatient(),
                getEncounter(),
                getOpenPatientSource(),
                false,
                args);
        startActivityForResult(intent, 92);
    }

    /**
     * Nodes the host is still loading; bindOrderItemView shows these with a cleared summary.
     */
    protected Set<String> getPendingNodeIds() {
        return getOrderHost().getLoadingNodeIDs();
    }

    /**
     * The getView check skips calls that arrive after onDestroyView, when the card map is empty.
     * Otherwise nodeID must be a bound node, or the lookup returns null.
     */
    public void setOrderItemLoadFailed(String nodeID, View.OnClickListener listener) {
        if (getView() == null) {
            return;
        }
        orderItemViews.get(nodeID).setOrderItemSummaryLoadFailed(listener);
    }

    /**
     * Passes true for isUserInitiated, unlike the refreshes requested from onActivityResult.
     */
    public final void reloadOrderItem(String nodeID) {
        if (getView() == null) {
            return;
        }
        requestOrderItemRefresh(nodeID, true);
    }

    public void resetOrderItemSummary(String nodeID) {
        if (getView() == null) {
            return;
        }
        orderItemViews.get(nodeID).clearSummary();
    }

    /**
     * The scroll view is captured now, but the scroll runs in a later message posted through a
     * Handler, which reads itemView.getTop() at that time. A null scroll view, as before
     * onCreateView, makes it a no-op.
     */
    protected void scrollToOrderItem(final OrderItemView itemView) {
        final ScrollView currentScrollView = getScrollView();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (currentScrollView == null) {
                    return;
                }
                currentScrollView.scrollTo(0, itemView.getTop());
            }
        });
    }

    /**
     * Shows a filled pharmacy only when one exists with a non-empty PhrID; a pharmacy with an
     * empty PhrID is treated like none. In the empty case, a disallowed section hides the
     * container. An allowed one shows a placeholder name, colored as missing only before 8.4, with
     * the missing indicator visible only before 8.4.
     */
    protected final void updatePharmacyViews() {
        pharmacySectionView.setVisibility(isPharmacyAllowed() ? View.VISIBLE : View.GONE);

        Pharmacy pharmacy = getPharmacy();
        if (pharmacy != null && !TextUtils.isEmpty(pharmacy.getPhrID())) {
            pharmacyNameView.setText(getPharmacy().getName());
            pharmacyNameView.setTextColor(ContextCompat.getColor(getHaikuActivity(), OrdersColorIds.pharmacy_text));
            pharmacyAddressView.setText(getPharmacy().getAddress());
            pharmacyPhoneView.setText(getPharmacy().getPhone());
            emptyStateView.setVisibility(View.INVISIBLE);
            // The long-press tooltip is set only while a pharmacy is shown, and removed in the
            // other branch.
            AccessibilityUtils.setLongClickTooltip(pharmacyContainer, buildPharmacyText());
        } else {
            pharmacyContainer.setOnLongClickListener(null);
            if (!isPharmacyAllowed()) {
                pharmacyContainer.setVisibility(View.GONE);
            } else {
                pharmacyNameView.setText(getString(OrderStrings.no_pharmacy_selected));
                if (!isServerVersion84OrLater) {
                    pharmacyNameView.setTextColor(ContextCompat.getColor(getHaikuActivity(), OrdersColorIds.pharmacy_missing_text));
                } else {
                    pharmacyNameView.setTextColor(ContextCompat.getColor(getHaikuActivity(), OrdersColorIds.pharmacy_text));
                }
                pharmacyAddressView.setText("");
                pharmacyPhoneView.setText("");
            }
            emptyStateView.setVisibility(isServerVersion84OrLater ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Handles only request code 92 from openDxAssociation; every other code goes to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 92) {
            if (resultCode == Activity.RESULT_OK) {
                // A set, so a node named by several association orders is refreshed once; for
                // example, orders for nodes A, A and B give two refreshes.
                Set<String> nodeIDs = new HashSet<>();
                List<AssociationOrder> associationOrders = (List<AssociationOrder>) data.getSerializableExtra("AssociationOrders");
                List<EncounterDiagnosis> encounterDiagnoses = (List<EncounterDiagnosis>) data.getSerializableExtra("EncounterDiagnoses");

                for (AssociationOrder associationOrder : associationOrders) {
                    String nodeID = associationOrder.getInfoNode();
                    nodeIDs.add(nodeID);
                    IOrderNodeSummary summary = getOrderSession().getNodeItem(nodeID).getOrderSummary();
                    // A node with no loaded summary is still refreshed below but gets no names
                    // written.
                    if (summary == null) {
                        continue;
                    }
                    // Editing diagnoses needs the mutable summary type; any other summary aborts
                    // with a ClassCastException naming its class.
                    if (!(summary instanceof IEditableOrderNodeSummary)) {
                        throw new ClassCastException(summary.getClass().getCanonicalName() + " must implement " + IEditableOrderNodeSummary.class.getSimpleName() + " to edit diagnoses");
                    }

                    // The association count only sizes the list. The names come from the
                    // associations matched against the returned encounter diagnoses.
                    ArrayList<String> dxNames = new ArrayList<>(associationOrder.getAssociations().length);
                    for (EncounterDiagnosis dx : associationOrder.getDxAssociations(new HashSet<>(encounterDiagnoses))) {
                        dxNames.add(dx.getName());
                    }

                    ((IEditableOrderNodeSummary) summary).setAssociatedDxNames(dxNames);
                }

                for (String nodeID : nodeIDs) {
                    requestOrderItemRefresh(nodeID, false);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel without this extra defaults to true and reloads every summary. With
                // false, only the node that opened the editor is refreshed.
                boolean fromError = data == null || data.getBooleanExtra("DxAssocFromError", true);
                if (!fromError) {
                    String requestorNode = data.getStringExtra("RequestorNode");
                    requestOrderItemRefresh(requestorNode, false);
                } else {
                    getOrderHost().loadAllOrderSummaries();
                }
            }
            // Runs after both OK and cancel so the options menu reflects the new state.
            getHaikuActivity().invalidateOptionsMenu();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the screen in an order that later calls rely on: error dialog if needed, encounter
     * header, pharmacy views, the server-version flag, and the cards last, because binding reads
     * that flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isErrorDialogNeeded()) {
            // The dialog is only created here. Its button routes to onErrorDialogDismissed, which
            // subclasses that need the dialog must override.
            errorDialog = DialogFactory.createErrorDialog(getHaikuActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onErrorDialogDismissed();
                }
            }, null, OrderStrings.orders_error_message);
        }

        View rootView = inflater.inflate(OrderLayouts.orders_fragment, container, false);

        Date encounterDate = EpochDateUtils.parseSerialDateTime(getOrderSession().getEncounterDAT());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");

        String encounterType = getOrderSession().getEncounterType();
        // A null or empty encounter type falls back to the literal "Encounter" in the header.
        if (encounterType == null || encounterType.isEmpty()) {
            encounterType = "Encounter";
        }

        // The date text comes from the application's locale settings, given the MM/dd/yyyy pattern
        // and a matching formatter.
        String encDate = ((HaikuApplication) getHaikuActivity().getApplication())
                .getLocaleSettings().formatDate(encounterDate, "MM/dd/yyyy", simpleDateFormat);

        TextView encounterDateTimeView = rootView.findViewById(OrderViewIds.encounter_header);
        encounterDateTimeView.setText(getString(OrderStrings.encounter_header_format, encounterType, encDate));

        pharmacyContainer = rootView.findViewById(OrderViewIds.pharmacy_container);
        pharmacySectionView = rootView.findViewById(OrderViewIds.pharmacy_section);
        // The header click handler is attached only when pharmacy is allowed, so
        // onPharmacyHeaderClicked is reached only in that case.
        if (isPharmacyAllowed()) {
            pharmacyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPharmacyHeaderClicked();
                }
            });
        } else {
            pharmacySectionView.setVisibility(View.GONE);
        }
        scrollView = rootView.findViewById(OrderViewIds.orders_scroll_view);

        emptyStateView = pharmacyContainer.findViewById(OrderViewIds.pharmacy_missing_indicator);

        pharmacyNameView = pharmacyContainer.findViewById(OrderViewIds.pharmacy_name);
        pharmacyAddressView = pharmacyContainer.findViewById(OrderViewIds.pharmacy_address);
        pharmacyPhoneView = pharmacyContainer.findViewById(OrderViewIds.pharmacy_phone);
        pharmacyContainer.findViewById(OrderViewIds.pharmacy_directions);
        ProgressBar pharmacyProgressBar = pharmacyContainer.findViewById(OrderViewIds.pharmacy_progress);

        // Bind orders
        orderItemContainer = rootView.findViewById(OrderViewIds.order_items_container);

        // Must be set before the loop below, because bindOrderItemView reads it for every card.
        isServerVersion84OrLater = getEpicConnection().getServerInfo().versionIsAtLeast("8.4");

        for (String nodeID : getOrderSession().getNodeIDs()) {
            addOrderItemView(nodeID);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Empties the card map so the view-guarded methods and getOrderItemView find no stale
        // cards.
        super.onDestroyView();
        orderItemViews.clear();
        pharmacySectionView = null;
        pharmacyAddressView = null;
    }

    /**
     * Hides the soft keyboard on every resume, both through the window's input mode and directly
     * for the current view.
     */
    @Override
    public void onResume() {
        super.onResume();
        // keep the keyboard hidden
        getHaikuActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        KeyboardUtils.hideKeyboard(getHaikuActivity(), getView());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, because the child fragment is placed into a container in this
        // layout.
        ensureChildFragment();
    }

    /**
     * The default throws. It is reached only through the pharmacy click listener, so subclasses
     * that allow pharmacy must override it.
     */
    protected void onPharmacyHeaderClicked() {
        throw new UnsupportedOperationException();
    }

    /**
     * The default throws. It is reached only from the error dialog's button, so subclasses that
     * need that dialog must override it.
     */
    protected void onErrorDialogDismissed() {
        throw new UnsupportedOperationException();
    }

    protected abstract Patient getPatient();

    protected abstract Encounter getEncounter();

    protected abstract boolean isErrorDialogNeeded();

    /**
     * isUserInitiated is true from reloadOrderItem and false for refreshes after diagnosis edits.
     */
    protected abstract void requestOrderItemRefresh(String nodeID, boolean isUserInitiated);

    protected abstract boolean isPharmacyAllowed();

    protected abstract OrderSessionCallbacks getOrderHost();

    protected Set<String> getErrorNodeIds() {
        return getOrderHost().getFailedNodeIDs();
    }

    protected abstract OpenPatientSource getOpenPatientSource();

    protected IOrderSession getOrderSession() {
        return getOrderHost().getOrderSession();
    }

    /**
     * Left and Right share one dimension and differ only in sign. For example, a 48 px distance
     * gives -48 for Left and 48 for Right from getAmount, and 48 for both from getAmountAbsolute.
     */
    protected enum SwipeDirection {
        Left(OrdersDimenIds.swipe_distance, -1),
        Right(OrdersDimenIds.swipe_distance, 1);

        final int dimen;
        final int multiplier;

        SwipeDirection(int dimen, int multiplier) {
            this.dimen = dimen;
            this.multiplier = multiplier;
        }

        private int getAmountAbsolute(Context context) {
            return context.getResources().getDimensionPixelSize(dimen);
        }

        private int getAmount(Context context) {
            return multiplier * getAmountAbsolute(context);
        }
    }

    /**
     * Called at the start and end of a SlideAnimation, with the card it moves.
     */
    protected interface SlideListener {
        void onSwipeStart(OrderItemView orderItemView);

        void onSwipeEnd(OrderItemView orderItemView);
    }

    /**
     * Moves a card horizontally by amount over 250 ms, then makes the move permanent through the
     * card's margins.
     */
    protected class SlideAnimation extends TranslateAnimation {
        SlideAnimation(final OrderItemView itemView, final float amount, final SlideListener listener) {
            super(0, amount, 0, 0);
            setDuration(250);
            super.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // A second slide starting on a card that is already animating throws, so
                    // slides on one card cannot overlap.
                    if (itemView.isAnimating()) {
                        throw new IllegalStateException();
                    }
                    itemView.setAnimating(true);
                    if (listener != null) {
                        listener.onSwipeStart(itemView);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears the animation before changing the margins. For example, margins of 16
                    // and 16 with an amount of -48 become left -32 and right 64, keeping the
                    // card's width while it stays shifted.
                    itemView.clearAnimation();

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    layoutParams.leftMargin += amount;
                    layoutParams.rightMargin -= amount;
                    itemView.setLayoutParams(layoutParams);
                    itemView.setAnimating(false);
                    if (listener != null) {
                        listener.onSwipeEnd(itemView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Blocks replacing the internal listener, which the constructor installs through super;
         * callers pass a SlideListener instead.
         */
        @Override
        public void setAnimationListener(AnimationListener listener) {
            throw new UnsupportedOperationException();
        }
    }
}
