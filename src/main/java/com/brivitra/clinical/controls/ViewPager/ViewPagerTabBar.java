/*
 * Shows a horizontally scrolling strip of tabs, one per ViewPager page, with an indicator bar
 * under the current tab. setViewPager requires an adapter, installs InternalPageChangeListener,
 * and then populateTabs builds the tabs from the adapter, which must also be a PageStateProvider
 * for the icon (primary state) and badge (secondary state) flags. As the pager scrolls, the listener updates selectedTab and
 * positionOffset, scrolls the strip, recolours the labels and redraws. onDraw then slides the
 * indicator between the current tab and the next one. Tapping a tab sets the pager's current item,
 * and the selected tab survives recreation through TabBarSavedState. An outside listener set with
 * setOnPageChangeListener receives every pager event forwarded.
 */
package com.brivitra.clinical.controls.ViewPager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.controls.AttrIds;
import com.brivitra.clinical.controls.ColorIds2;
import com.brivitra.clinical.controls.ResourceIds;
import com.brivitra.clinical.controls.LayoutIds;
import com.brivitra.clinical.controls.StyleableIds;
import com.brivitra.haiku.android.text.ViewUtils;

import androidx.appcompat.widget.ThemeUtils;

import java.util.Locale;

/**
 * Displays a {@link ViewPager} in the form of a list of tabs.
 * Is responsible for responding to change events in the {@link ViewPager} and displaying the tabs.
 */
public class ViewPagerTabBar extends HorizontalScrollView {

    /**
     * Read by index, so textSize must stay at index 0 for the lookup in the constructor.
     */
    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private LinearLayout tabsContainer;

    /**
     * Set by populateTabs; while it is 0, scrollToTab and onDraw do nothing.
     */
    private int tabCount;

    /**
     * Index of the tab the indicator starts from; during a swipe this is the left-hand page that
     * onPageScrolled reports.
     */
    private int selectedTab;

    /**
     * Fraction, from 0 to 1, of the way the indicator has moved toward the next tab.
     */
    private float positionOffset = 0f;

    private Paint rectPaint;

    private Locale locale;

    /**
     * Defaults below are in dp (sp for textSize) until the constructor converts them to pixels;
     * the colors are ARGB values.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int tabHorizontalPadding = 50;
    private int textSize = 24;
    private int indicatorColor = 0xFF00AAFF;
    private int underlineColor = 0xFFAADDFF;

    /**
     * Set once XML or a setter gives the tab padding or the text size; until then the tabs keep
     * the tab layout's own.
     */
    private boolean tabPaddingSet, textSizeSet;

    /**
     * When true, tabs get a layout weight of 1, so they share the leftover width equally.
     */
    private boolean shouldExpand = true;

    /**
     * Last scroll position requested, so repeated scroll events with the same target skip
     * scrollTo.
     */
    private int lastScrollX = 0;

    private LinearLayout.LayoutParams defaultTabParams;
    private LinearLayout.LayoutParams expandedTabParams;

    public ViewPagerTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The main constructor that initialises the {@link ViewPagerTabBar}.
     */
    public ViewPagerTabBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches the container to the visible width when the tabs are narrower,
        // letting expanded tabs fill it. As a ViewGroup, this view would otherwise skip onDraw,
        // where the indicator is painted.
        setFillViewport(true);
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tabsContainer);

        // Convert units in pixels
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts dp to pixels and truncates the result, so at density 2.0 the 52dp default
        // becomes 104px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        tabHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabHorizontalPadding, dm);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        // Read tab bar attributes
        TypedArray textAttributes = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // An android:textSize set in XML overrides the converted default.
        textSizeSet = textAttributes.hasValue(0);
        textSize = textAttributes.getDimensionPixelSize(0, textSize);
        textAttributes.recycle();

        // Each styled attribute, looked up by its StyleableIds index, falls back to the pixel
        // default computed above when it is absent.
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.maxHeightAttrs);
        indicatorColor = attributes.getColor(StyleableIds.sizeSmall, indicatorColor);
        underlineColor = attributes.getColor(StyleableIds.sizeMax, underlineColor);
        indicatorHeight = attributes.getDimensionPixelSize(StyleableIds.sizeMedium, indicatorHeight);
        underlineHeight = attributes.getDimensionPixelSize(StyleableIds.sizeFull, underlineHeight);
        tabPaddingSet = attributes.hasValue(StyleableIds.sizeHuge);
        tabHorizontalPadding = attributes.getDimensionPixelSize(StyleableIds.sizeHuge, tabHorizontalPadding);
        shouldExpand = attributes.getBoolean(StyleableIds.sizeExtraLarge, shouldExpand);
        scrollOffset = attributes.getDimensionPixelSize(StyleableIds.sizeLarge, scrollOffset);
        attributes.recycle();

        // Set up the painting attributes for the tabs
        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        // Initialise the default tab layout parameters
        defaultTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The bottom margin equal to indicatorHeight reserves the strip where onDraw paints the
        // indicator, so the bar does not cover tab content.
        defaultTabParams.setMargins(0, 0, 0, indicatorHeight);

        // Initialise the expanded tab layout parameters
        expandedTabParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        expandedTabParams.setMargins(0, 0, 0, indicatorHeight);

        // Get the current locale
        if (locale == null)
            locale = getResources().getConfiguration().locale;
    }

    /**
     * Add a tab to the {@link ViewPagerTabBar}.
     *
     * @param position  The associated position
     * @param text      The title text
     * @param hasIcon   Whether the tab has an icon to display
     * @param hasBadge  Whether the tab should display a badge
     */
    private void addTab(final int position, CharSequence text, boolean hasIcon, boolean hasBadge) {
        final ViewGroup tab = (ViewGroup) LayoutInflater.from(getContext()).inflate(LayoutIds.viewPagerTab, tabsContainer, false);

        // All tabs share one of the two LayoutParams instances rather than getting their own.
        tab.setLayoutParams(shouldExpand ? expandedTabParams : defaultTabParams);

        TextView textView = (TextView) tab.findViewById(ResourceIds.tabTitle);
        textView.setText(text);

        if (hasIcon)
            tab.findViewById(ResourceIds.tabIcon).setVisibility(View.VISIBLE);
        else
            tab.findViewById(ResourceIds.tabIcon).setVisibility(View.GONE);

        ImageView badge = (ImageView) tab.findViewById(ResourceIds.tabBadge);
        if (hasBadge) {
            // The badge background must be a GradientDrawable, or this cast throws; it gets a 1dp
            // white stroke.
            GradientDrawable drawable = (GradientDrawable) badge.getBackground();
            drawable.setColor(ThemeUtils.getThemeAttrColor(getContext(), AttrIds.cliniciansWorkSurface1));
            drawable.setStroke(ViewUtils.dpToPx(getContext(), 1), Color.WHITE);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        // Captures this tab's page index, so a tap moves the pager, and the pager's listener then
        // updates the strip.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });

        // Inserted at its page index; populateTabs adds the tabs in order, so child index and page
        // index match.
        tabsContainer.addView(tab, position);
    }

    /**
     * Scrolls to the particular tab in the collection.
     *
     * @param position        The tab position
     * @param offsetPixels    The relative offset in pixels
     */
    private void scrollToTab(int position, int offsetPixels) {
        // Guards against a strip with no tabs, where getChildAt would return null.
        if (tabCount == 0) {
            return;
        }

        // Tab left 300 with offset 40 gives 340, and subtracting a 104px scrollOffset gives 236,
        // so the active tab sits scrollOffset from the left edge. The first tab with no offset is
        // not shifted, so the strip stays at its start.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offsetPixels;

        if (position > 0 || offsetPixels > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Updates the text colours according to the selected tab.
     */
    private void updateTabTextColors() {
        // Assumes the container holds exactly tabCount tab views, as built by populateTabs.
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tab = (ViewGroup) tabsContainer.getChildAt(i);

            TextView label = (TextView) tab.findViewById(ResourceIds.tabTitle);
            ImageView icon = (ImageView) tab.findViewById(ResourceIds.tabIcon);

            // Skips tab views that lack a title or icon view.
            if (label == null || icon == null)
                continue;

            int labelColor;
            if (i == selectedTab) {
                labelColor = getResources().getColor(ColorIds2.selectedTabText);
                // The selected tab's icon is fully opaque, and the others are drawn at half alpha.
                icon.setAlpha(1F);
            } else {
                labelColor = getResources().getColor(ColorIds2.unselectedTabText);
                icon.setAlpha(0.5F);
            }

            label.setTextColor(labelColor);
        }
    }

    /**
     * Retrieves the current indicator color.
     */
    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    /**
     * Retrieves the current indicator height.
     */
    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    /**
     * Retrieves the current scroll offset.
     */
    public int getScrollOffset() {
        return scrollOffset;
    }

    // Whether to expand the tabs or not
    public boolean getShouldExpand() {
        return shouldExpand;
    }

    // The horizontal padding for each tab
    public int getTabHorizontalPadding() {
        return tabHorizontalPadding;
    }

    /**
     * Retrieves the current text size.
     */
    public int getTextSize() {
        return textSize;
    }

    // The current underline color
    public int getUnderlineColor() {
        return underlineColor;
    }

    // The current underline height
    public int getUnderlineHeight() {
        return underlineHeight;
    }

    /**
     * Populates the tabs from the {@link ViewPager}.
     */
    public void populateTabs() {
        // Clearing first lets repeated calls rebuild the tabs instead of appending duplicates.
        tabsContainer.removeAllViews();

        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // The adapter is cast to PageStateProvider here, so any other adapter throws
            // ClassCastException.
            addTab(i, viewPager.getAdapter().getPageTitle(i), ((PageStateProvider) viewPager.getAdapter()).hasPrimaryState(i), ((PageStateProvider) viewPager.getAdapter()).hasSecondaryState(i));
        }

        updateTabStyles();
        updateTabTextColors();

        // Once we have populated the tabs, add a ViewTreeObserver to scroll to the current tab
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Before Jelly Bean only the older, deprecated removal method exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Syncs the selection with the pager's current page, which may not be 0.
                selectedTab = viewPager.getCurrentItem();
                scrollToTab(selectedTab, 0);
            }
        });
    }

    /**
     * Draws the tabs for the specified {@link Canvas}.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Don't draw the indicator in the Android designer preview
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // Draw the indicator line for the tabs
        final View selectedTab = tabsContainer.getChildAt(this.selectedTab);
        float leftX = selectedTab.getLeft();
        float rightX = selectedTab.getRight();

        // The indicator's edges are blended toward the next tab. For a current tab spanning 0 to
        // 200, a next tab spanning 200 to 350 and an offset of 0.25, left is 50 and right is
        // 237.5. The last tab has no next tab, so nothing is blended there.
        if (positionOffset > 0f && this.selectedTab < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(this.selectedTab + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            leftX = (positionOffset * nextTabLeft + (1f - positionOffset) * leftX);
            rightX = (positionOffset * nextTabRight + (1f - positionOffset) * rightX);
        }

        rectPaint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        rectPaint.setColor(indicatorColor);
        // Drawn in the bottom indicatorHeight pixels of the view, inside the space reserved by the
        // tab margins.
        canvas.drawRect(leftX, height - indicatorHeight, rightX, height, rectPaint);
    }

    /**
     * Restores the state of the {@link ViewPagerTabBar}.
     * Restores which tab was previously selected.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState; any other Parcelable throws
        // ClassCastException here.
        TabBarSavedState savedState = (TabBarSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        selectedTab = savedState.selectedTab;
        requestLayout();
    }

    /**
     * Saves the current state of the {@link ViewPagerTabBar}.
     * This will save the currently selected tab.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        TabBarSavedState savedState = new TabBarSavedState(superState);
        // Only the selected index is saved; the tabs themselves are rebuilt by populateTabs.
        savedState.selectedTab = selectedTab;
        return savedState;
    }

    // Sets the current indicator color
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    // Sets the current indicator color using a resource value
    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    // Sets the current indicator height
    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    // Sets the {@link OnPageChangeListener} for the {@link ViewPagerTabBar}
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Receives events forwarded by InternalPageChangeListener; it does not replace the
        // internal listener.
        this.pageChangeListener = listener;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
        requestLayout();
    }

    public void setTabHorizontalPadding(int tabPaddingPx) {
        this.tabHorizontalPadding = tabPaddingPx;
        tabPaddingSet = true;
        updateTabStyles();
        updateTabTextColors();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        textSizeSet = true;
        updateTabStyles();
        updateTabTextColors();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand ? expandedTabParams : defaultTabParams);
            if (tabPaddingSet)
                tab.setPadding(tabHorizontalPadding, tab.getPaddingTop(), tabHorizontalPadding, tab.getPaddingBottom());
            TextView label = (TextView) tab.findViewById(ResourceIds.tabTitle);
            if (label != null && textSizeSet)
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * Sets the {@link ViewPager} and {@link ViewPagerTabBar} item change listener.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        // An adapter is required because populateTabs reads its count and titles right away.
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager must have an adapter before being set.");
        }

        // This replaces the pager's single page-change listener, so other code should register
        // through setOnPageChangeListener on this class instead.
        viewPager.setOnPageChangeListener(new InternalPageChangeListener());

        populateTabs();
    }

    /**
     * Writes selectedTab after the superclass state, and the Parcel constructor must read it back
     * in that same order.
     */
    static class TabBarSavedState extends BaseSavedState {
        public static final Creator<TabBarSavedState> CREATOR = new Creator<TabBarSavedState>() {
            @Override
            public TabBarSavedState createFromParcel(Parcel in) {
                return new TabBarSavedState(in);
            }

            @Override
            public TabBarSavedState[] newArray(int size) {
                return new TabBarSavedState[size];
            }
        };

        int selectedTab;

        public TabBarSavedState(Parcelable superState) {
            super(superState);
        }

        private TabBarSavedState(Parcel in) {
            super(in);
            selectedTab = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedTab);
        }
    }

    /**
     * Handles {@link ViewPager} updates and updates the {@link ViewPagerTabBar} UI accordingly.
     *
     * @see ViewPager.OnPageChangeListener
     */
    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, the strip snaps to the current page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // position is the left-hand page of the swipe; the strip scrolls by the same fraction
            // of that tab's width, so an offset of 0.5 on a 200px tab scrolls 100px further.
            selectedTab = position;
            positionOffset = offset;
            scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, offset, offsetPixels);
            }

            // Labels are recoloured on every scroll frame, so the highlight moves as soon as
            // position changes.
            updateTabTextColors();
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwards the event; the indicator and highlight are driven by onPageScrolled.
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
