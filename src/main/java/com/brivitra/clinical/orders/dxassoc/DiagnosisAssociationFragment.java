/*
 * Runs a diagnosis-association screen that switches between a static content view and a ViewPager
 * of per-diagnosis pages, both stacked in one FrameLayout built in onCreateView. When loading
 * finishes, selectStartPage rebuilds the pager adapter, moves it to the start diagnosis and brings
 * the pager in. Where supportsAnimations is false this happens at once; otherwise it happens no
 * earlier than 650 ms after onStart. Model changes arrive through the onXxx hooks and are passed
 * to getListeners only once the pager has an adapter. The start index is kept across recreation in
 * the saved-instance bundle, and one shared Handler carries the delayed start so
 * cancelHandlerCallbacks can drop it.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.orders.OrderStrings;
import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.clinical.orders.OrderViewIds;
import com.brivitra.clinical.orders.OrdersAnimIds;
import com.brivitra.clinical.orders.OrdersDimenIds;
import com.brivitra.clinical.orders.view.DialogFactory;
import com.brivitra.clinical.orders.dxassoc.pager.DiagnosisPagerAdapter;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.view.PageIndicatorView;
import com.brivitra.model.clinical.diagnosis.AssociableDiagnosisItem;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;
import com.brivitra.model.orderentry.ErrorMessage;

import java.util.ArrayList;
import java.util.List;

public class DiagnosisAssociationFragment extends DiagnosisAssociationBaseFragment {
    private FrameLayout pagerContainer;
    private ViewGroup rootLayout;
    private View contentView;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private AlertDialog pickerDialog;
    /**
     * Pager position of the start diagnosis, or -1 until selectStartPage resolves it. It is saved
     * and restored under StartNodeIndex and compared against the current page by isDirty.
     */
    private int startIndex = -1;
    /**
     * Elapsed-realtime timestamp of the latest onStart, or -1 before any start. onLoaded measures
     * the 650 ms window from it and throws while it is still -1.
     */
    private long startTime = -1;
    /**
     * Evaluated once when the class is loaded. supportsAnimations returns it, so a subclass can
     * override animation support without touching this flag.
     */
    private static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /**
     * Shared by the delayed start and cancelHandlerCallbacks. It is set to null in onDestroy,
     * after which cancelling becomes a no-op.
     */
    private Handler handler = new Handler();

    /**
     * Linear scan by item ID that returns the first match or -1. For example, with items [A, B, C]
     * and ID C it returns 2. Page positions equal item indices because the adapter is built from
     * the items in this order.
     */
    private int indexOfDiagnosis(String uniqueID) {
        for (int i = 0; i < this.getDiagnosisItems().size(); i++) {
            if (getDiagnosisItems().get(i).getID().equals(uniqueID))
                return i;
        }

        return -1;
    }

    @Override
    public boolean isDbcLoad() {
        return false;
    }

    @Override
    public boolean hasPendingChanges() {
        // Decided purely by item count: a single diagnosis item gives false, and two or more give
        // true.
        return this.getDiagnosisItems().size() > 1;
    }

    @Override
    public void removeDiagnosis(EncounterDiagnosis serviceDiagnosis) {
        // The position found by indexOf, which uses EncounterDiagnosis equality, is the index
        // listeners receive as removed. An unknown diagnosis is rejected before any item is
        // touched.
        int index = this.getEncounterDiagnoses().indexOf(serviceDiagnosis);

        if (index < 0) {
            throw new IllegalArgumentException("Encounter diagnosis could not be found");
        }

        // Each item associated with the diagnosis loses that association. Items without one are
        // skipped.
        for (final AssociableDiagnosisItem item : this.getDiagnosisItems()) {
            if (item.isDxAssociated(serviceDiagnosis)) {
                ((AssociationOrder) item).removeDxAssociation(serviceDiagnosis);
            }
        }

        // Unlike the other notification paths, this one notifies listeners even when the pager has
        // no adapter.
        this.notifyItemRemoved(index);
    }

    @Override
    public boolean hasAssociatedOrders() {
        return false;
    }

    @Override
    protected void onAssociationChanged(int oldIndex, int newIndex) {
        // Events are dropped until rebuildPagerAdapter has installed an adapter.
        if (viewPager.getAdapter() == null)
            return;

        for (DxListener listener : this.getListeners()) {
            // A negative oldIndex means the diagnosis had no earlier position, so it is reported
            // as a change rather than a move. For example, (-1, 2) calls onDiagnosisChanged(2),
            // while (1, 2) calls onItemMoved(1, 2).
            if (oldIndex >= 0) {
                listener.onItemMoved(oldIndex, newIndex);
            } else {
                listener.onDiagnosisChanged(newIndex);
            }
        }
    }

    @Override
    protected void onItemInserted(int position) {
        if (viewPager.getAdapter() == null)
            return;

        for (DxListener listener : this.getListeners()) {
            listener.onItemInserted(position);
        }
    }

    @Override
    protected void onItemSelected(int position) {
        if (viewPager.getAdapter() == null)
            return;

        for (DxListener listener : this.getListeners()) {
            listener.onDxListChanged(position);
        }
    }

    @Override
    protected void onLoaded() {
        // Sets the screen title through the base class before deciding when to reveal the pager.
        super.onLoaded();

        // Show the start view immediately if animations aren't supported
        if (!supportsAnimations()) {
            selectStartPage();
            return;
        }

        // If the load finished before the fragment started, blow up
        if (startTime < 0)
            throw new IllegalStateException("Cannot show diagnoses before started");

        // Wait until 650ms after the fragment started to show the content
        int remainingShowTime = 650 - (int)(SystemClock.elapsedRealtime() - this.startTime);
        // Worked example: if the fragment started 200 ms ago, remainingShowTime is 450 and
        // selectStartPage is posted 450 ms later. If it started 800 ms ago, the value is -150 and
        // selectStartPage runs at once.
        if (remainingShowTime > 0) {
            // Posting on the shared handler lets cancelHandlerCallbacks drop this pending start
            // when showContent, reload or onDestroyView runs first.
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    selectStartPage();
                }
            }, remainingShowTime);
        } else {
            selectStartPage();
        }
    }

    @Override
    protected void onLoadFailed() {
        // Only the toast text depends on DBC mode; either way the screen exits with
        // DiscardMode.FromLoad.
        if (isDbcMode()) {
            Toast.makeText(getHostActivity(), this.getString(OrderStrings.dbcLoadError), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getHostActivity(), this.getString(OrderStrings.loadError), Toast.LENGTH_LONG).show();
        }
        this.exitWithMode(DiscardMode.FromLoad);
    }

    @Override
    protected void showLoadError(CommandError error) {
        // The CommandError details are not shown; the error takes the same path as any failed
        // load.
        this.onLoadFailed();
    }

    @Override
    protected void showErrors(ErrorMessage[] messages) {
        // Shares the toast path with warnings, but errors then close the screen as a load failure.
        showErrorMessages(getHostActivity(), messages);

        this.exitWithMode(DiscardMode.FromLoad);
    }

    @Override
    public void clearSelection() {
        // Clears associations on every item without notifying listeners or rebuilding the pager.
        for (AssociableDiagnosisItem item : this.getDiagnosisItems()) {
            item.clearAssociations();
        }
    }

    @Override
    protected void showOrderSession(String payload) {
        // Content is revealed, or the busy indicator shown, before the base class handles the
        // session payload.
        this.showContentIfLoaded();

        super.showOrderSession(payload);
    }

    @Override
    protected void markLoadError() {
        super.markLoadError();
        // Hides any busy indicator that showContentIfLoaded may have shown while the pager was in
        // front.
        BusyIndicator.hideBusyIndicator(this);
    }

    @Override
    protected void showDiscardDialog() {
        // pickerDialog is the confirmation built in onCreateView; its positive button runs
        // discardChanges.
        this.pickerDialog.show();
    }

    protected boolean supportsAnimations() {
        return isLollipopOrLater;
    }

    @Override
    public void associateOrderDx(String uniqueId, EncounterDiagnosis dx) {
        // A diagnosis checked on a page is associated through associateDiagnosis instead
    }

    @Override
    public void dissociateOrderDx(String uniqueId, EncounterDiagnosis item) {
        // The page's item is the order; it no longer has the diagnosis.
        getOrderById(uniqueId).removeDxAssociation(item);
    }

    @Override
    public String getOrderSessionKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final boolean isDirty() {
        // True only when animations are supported and either the pager is hidden or it still sits
        // on the start page. For example, with the pager visible, current item 3 and startIndex 1,
        // it returns false. Without animation support it is always false.
        return supportsAnimations() && (pagerContainer.getVisibility() != View.VISIBLE || viewPager.getCurrentItem() == this.startIndex);
    }

    @Override
    protected void onDiagnosisInserted(int position) {
        if (viewPager.getAdapter() == null)
            return;

        for(DxListener listener : this.getListeners()) {
            listener.onDiagnosisAdded(position);
        }
    }

    protected final void setPage(int newIndex) {
        viewPager.setCurrentItem(newIndex);
    }

    private void selectStartPage() {
        // The host activity could have been finished, in which case, this shouldn't run
        if (getHostActivity() == null || getHostActivity().isFinishing() || getView() == null)
            return;

        // Runs only after loading completes. rebuildAdapter also brings the pager in when it is
        // hidden, so this both positions and reveals the pages.
        if (this.getLoadState() == LoadState.Loaded) {
            // Synchronously update the adapter so that the correct index is set
            this.rebuildAdapter();
            // startIndex is assigned inline from the start node's position and passed straight to
            // the indicator. A start node absent from the items gives -1, which bindPageIndicator
            // rejects when there are two or more items.
            this.updatePageIndicator(startIndex = indexOfDiagnosis(this.getStartNode()));
            this.viewPager.setCurrentItem(startIndex);
        }
    }

    private void showContentIfLoaded() {
        // We need to have finished loading the data first
        if (this.getLoadState() != LoadState.Loaded)
            return;

        // When isDirty is false, a busy indicator is shown and the pager stays in front. When it
        // is true, the content view replaces the pager.
        if (!isDirty()) {
            BusyIndicator.show(getHostActivity());
        } else {
            showContent();
        }
    }

    protected void showContent() {
        // Drops any pending delayed selectStartPage so the pager is not brought back after content
        // has been shown.
        this.cancelHandlerCallbacks();

        if (pagerContainer.getVisibility() == View.VISIBLE) {
            // Always sample which height we should use when we switch over
            int[] sizes = this.getCurrentPageOffsets();

            int pageHeight = sizes[0];
            int heightOffset = sizes[1];

            // A height of -1 (no page fragment) or 0 leaves the body untouched. Otherwise the body
            // takes the page height and its top margin is increased by the page offset on each
            // call; for example, 480 and 24 give height 480 and margin +24.
            if (pageHeight > 0) {
                View textView = contentView.findViewById(OrderViewIds.contentBody);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                params.height = pageHeight;
                params.topMargin += heightOffset;
                textView.setLayoutParams(params);
            }
        }

        // Both visibilities are switched directly, with no animation, unlike showPager.
        contentView.setVisibility(View.VISIBLE);
        pagerContainer.setVisibility(View.GONE);
    }

    /**
     * Counts child fragments that are DiagnosisPageFragment instances and passes each to s on tx.
     * It calls j and U only when at least one was found, so with no such pages nothing further
     * happens.
     */
    private void removeChildFragments() {
        int count = 0;
        androidx.fragment.app.FragmentTransaction tx = getChildFragmentManager().beginTransaction();

        List<Fragment> oldFragments = getChildFragmentManager().getFragments();
        if (oldFragments != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof DiagnosisPageFragment) {
                    count++;
                    tx.remove(fragment);
                }
            }
        }

        if (count > 0) {
            tx.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }

    private void rebuildAdapter() {
        // rebuildAdapter and rebuildAdapterAnimated both reach rebuildPagerAdapter with
        // showContent true, so every rebuild also reveals a hidden pager.
        this.rebuildAdapterAnimated(true);
    }

    private void rebuildAdapterAnimated(boolean animate) {
        this.rebuildPagerAdapter(animate, true);
    }

    private void rebuildPagerAdapter(boolean animated, boolean showContent) {
        if (this.getLoadState() != LoadState.Loaded)
            throw new IllegalStateException("Cannot set the viewpager adapter when the Dx Activity is not loaded");

        // The adapter receives only item IDs, in item order, so page positions line up with
        // getDiagnosisItems and indexOfDiagnosis.
        List<String> uniqueIds = new ArrayList<>();
        for (AssociableDiagnosisItem item : this.getDiagnosisItems()) {
            uniqueIds.add(item.getID());
        }

        // A new adapter replaces the previous one on every rebuild. Its callbacks read the load
        // state live instead of capturing it, and isAttachedAndLoaded additionally requires a host
        // activity.
        viewPager.setAdapter(
            new DiagnosisPagerAdapter(this.getChildFragmentManager(), uniqueIds, this.getIndicatorHeight(), new DiagnosisPagerAdapter.PagerAdapterCallbacks() {
                @Override
                public boolean isAttachedAndLoaded() {
                    return getHostActivity() != null && getLoadState() == LoadState.Loaded;
                }
                @Override
                public boolean isLoaded() {
                    return getLoadState() == LoadState.Loaded;
                }
            })
        );

        if (showContent && pagerContainer.getVisibility() != View.VISIBLE) {
            this.showPager(animated);
        }
    }

    private void updateDividerVisibility() {
        // Uses a fresh Handler rather than the shared one, so cancelHandlerCallbacks never removes
        // this measurement. The posted check quits if the fragment is no longer resumed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Don't complete this if we are no longer resumed
                if (!isResumed())
                    return;

                int[] pageOffsets = getCurrentPageOffsets();
                // The top divider shows when the page content is taller than the pager height
                // minus the indicator height. For example, with a pager of 1000, indicator 96 and
                // content 950 it shows; with content 900 it hides. A missing page yields -1 and
                // hides it.
                if (pageOffsets[0] > (viewPager.getHeight() - getIndicatorHeight())) {
                    pageIndicator.setTopDividerVisible(true);
                } else {
                    pageIndicator.setTopDividerVisible(false);
                }
            }
        });
    }

    private void showPager(boolean animate) {
        if (viewPager.getAdapter() == null) {
            // Passing showContent false keeps rebuildPagerAdapter from calling back into
            // showPager.
            this.rebuildPagerAdapter(false, false);
        }

        // Clearing both views first stops any running transition before new animations start or
        // the visibility switches.
        contentView.clearAnimation();
        pagerContainer.clearAnimation();

        if (animate) {
            contentView.startAnimation(AnimationUtils.loadAnimation(this.getHostActivity(), OrdersAnimIds.contentExit));
            pagerContainer.startAnimation(AnimationUtils.loadAnimation(this.getHostActivity(), OrdersAnimIds.pagerEnter));
        }

        // The visibility switch happens whether or not animations were started.
        contentView.setVisibility(View.GONE);
        pagerContainer.setVisibility(View.VISIBLE);
    }

    private void notifyItemRemoved(int index) {
        for (DxListener listener : getListeners()) {
            listener.onItemRemoved(index);
        }
    }

    private void discardChanges() {
        // Discarding while a save is running is treated as a programming error.
        if(isSaving()) {
            throw new IllegalStateException();
        }

        this.showContent();
        // Content is shown before exiting. The discard mode depends on whether an error was
        // recorded.
        confirmExit(true, hasError() ? DiscardMode.DiscardChangesFromError : DiscardMode.DiscardChangesNoError);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restores the start position; a bundle without the key leaves it at -1.
            this.startIndex = savedInstanceState.getInt("StartNodeIndex", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Before data arrives, existing DiagnosisPageFragment children go through
        // removeChildFragments ahead of the new views.
        if (this.getLoadState() != LoadState.Loaded) {
            removeChildFragments();
        }

        // The root stacks the content view and pager container. Only one is visible at a time,
        // starting with the content view because the container is set to GONE.
        rootLayout = new FrameLayout(this.getHostActivity());

        // Create the content view
        contentView = inflater.inflate(OrderLayouts.diagnosisAssociationContent, container, false);
        ((TextView)contentView.findViewById(OrderViewIds.titleHint)).setText(this.getOrderTitleHint());

        rootLayout.addView(contentView);

        pagerContainer = new FrameLayout(this.getHostActivity());
        // createViewPager is overridable; the fixed ID is set on whatever pager it returns.
        viewPager = this.createViewPager();
        viewPager.setId(OrderViewIds.diagnosisPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Don't change the indicator if it's invisible to begin with
                if (pageIndicator.getVisibility() != View.GONE)
                    pageIndicator.setSelectedPosition(position);

                // Subclasses observe page changes here after the indicator has been updated.
                onPageChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerContainer.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The indicator is pinned to the bottom at a fixed height and overlays the pager inside
        // the same container.
        FrameLayout.LayoutParams paramsIndicator = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(OrdersDimenIds.pageIndicatorHeight));
        paramsIndicator.gravity = Gravity.BOTTOM;
        pageIndicator = new PageIndicatorView(getHostActivity());
        pagerContainer.addView(pageIndicator, paramsIndicator);
        pagerContainer.setVisibility(View.GONE);
        rootLayout.addView(pagerContainer);

        // Only the positive action has a listener; it runs discardChanges. The negative button
        // gets null.
        pickerDialog = DialogFactory.createConfirmDialog(
            getHostActivity(),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    discardChanges();
                }
            },
            null,
            OrderStrings.discardChangesPrompt);

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, cancelHandlerCallbacks returns early.
        this.handler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootLayout = null;
        contentView = null;
        pagerContainer = null;
        pageIndicator = null;
        pagerContainer = null;
        viewPager.setAdapter(null);
        viewPager = null;
        pickerDialog.dismiss();
        pickerDialog = null;

        // Cancels a pending delayed start after teardown. selectStartPage also checks getView as a
        // second guard.
        this.cancelHandlerCallbacks();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("StartNodeIndex", this.startIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the 650 ms reveal window used by onLoaded.
        this.startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Don't show the adapter if we aren't loaded
        if (this.getLoadState() != LoadState.Loaded)
            return;

        // When data is already loaded as the view is recreated, pages are rebuilt and the
        // indicator follows the pager's current item.
        this.rebuildAdapter();
        this.updatePageIndicator(viewPager.getCurrentItem());
    }

    public void reload() {
        // Any pending delayed start is dropped first. A reload requested while saving does nothing
        // further.
        this.cancelHandlerCallbacks();

        if (isSaving())
            return;

        if (this.getLoadState() == LoadState.Loaded) {
            this.saveAndRefresh();
        } else {
            // This branch is reached only when not loaded, so showContentIfLoaded returns at once,
            // and the screen then exits as a load failure.
            this.showContentIfLoaded();
            exitWithMode(DiscardMode.FromLoad);
        }
    }

    protected final void cancelHandlerCallbacks() {
        if (handler == null)
            return;

        handler.removeCallbacksAndMessages(null);
    }

    protected final void updatePageIndicator(int position) {
        bindPageIndicator(pageIndicator, position);
    }

    protected void bindPageIndicator(PageIndicatorView indicator, int position) {
        // The indicator appears only with two or more items, and then the position must be
        // non-negative. Its arrows step the pager one page back or forward from the current item.
        if (this.getDiagnosisItems().size() > 1) {
            if (position < 0)
                throw new IllegalArgumentException("Cannot set position to non-value");

            indicator.setVisibility(View.VISIBLE);
            indicator.setItemCount(getDiagnosisItems().size());
            indicator.setSelectedPosition(position);
            indicator.setNavigationListeners(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });

            this.updateDividerVisibility();
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    protected int getIndicatorHeight() {
        // Zero with fewer than two items, matching the hidden indicator, so pages can use the full
        // height.
        return (this.getDiagnosisItems().size() < 2) ? 0 : this.getResources().getDimensionPixelSize(OrdersDimenIds.pageIndicatorHeight);
    }

    protected ViewPager createViewPager() {
        return new ViewPager(this.getHostActivity());
    }

    /**
     * Throws unless a pager with an adapter exists and has a current item.
     */
    private int[] getCurrentPageOffsets() {
        // Don't measure if not laid out
        if (viewPager == null || viewPager.getAdapter() == null)
            throw new IllegalStateException("Viewpager not initialized");
        else if (viewPager.getCurrentItem() < 0)
            throw new IllegalStateException("Viewpager does not have a current item");

        int[] result = new int[2];
        DiagnosisPageFragment fragment = ((DiagnosisPagerAdapter)viewPager.getAdapter()).getFragmentAt(viewPager.getCurrentItem());

        // Returns height -1 and offset 0 when the adapter holds no fragment at the current
        // position; callers treat -1 as nothing to apply.
        result[0] = (fragment == null) ? -1 : fragment.getContentHeight();
        result[1] = (fragment == null) ? 0 : fragment.getTopOffset();

        return result;
    }

    protected final int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Hook for subclasses; the default ignores page changes.
     */
    protected void onPageChanged(int position) {
        // Do Nothing
    }
}
