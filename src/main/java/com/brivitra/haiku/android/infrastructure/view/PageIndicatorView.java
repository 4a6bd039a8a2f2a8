/*
 * A row of page dots kept in a horizontal RecyclerView: one dot a page, the current page's dot
 * selected, with optional previous/next arrows and a top divider. Subclasses may make the dot views
 * (createDotView) and set each dot's state (bindItem);
 * the selected position is kept across a configuration change in the view's saved state (a Bundle).
 */
package com.brivitra.haiku.android.infrastructure.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PageIndicatorView extends FrameLayout {
    private static final String SUPER_STATE = "PageIndicatorView.superState";
    private static final String SELECTED = "PageIndicatorView.selectedPosition";

    protected RecyclerView recyclerView;
    private int itemCount;
    private int selectedPosition;
    private View topDivider;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<DotViewHolder>() {
            @NonNull
            @Override
            public DotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View dot = createDotView();
                int size = Math.round(8 * getResources().getDisplayMetrics().density);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
                params.setMargins(size / 2, size / 2, size / 2, size / 2);
                dot.setLayoutParams(params);
                return new DotViewHolder(dot);
            }

            @Override
            public void onBindViewHolder(@NonNull DotViewHolder holder, int position) {
                bindItem(holder, position);
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    /** The dot layout a dot view is inflated from unless a subclass makes its own. */
    protected int getItemLayoutRes() {
        return com.brivitra.rover.R.layout.pageIndicatorDot;
    }

    /** A line along the top edge, shown when the page content runs under the indicator. */
    public void setTopDividerVisible(boolean visible) {
        if (topDivider == null) {
            topDivider = new View(getContext());
            topDivider.setBackgroundColor(0xFFBDBDBD);
            addView(topDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, Math.round(getResources().getDisplayMetrics().density)), android.view.Gravity.TOP));
        }
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Arrows at the ends that step to the previous and the next page. */
    public void setNavigationListeners(OnClickListener previous, OnClickListener next) {
        addArrow("<", android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL, previous);
        addArrow(">", android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL, next);
    }

    private void addArrow(String text, int gravity, OnClickListener listener) {
        View arrow = findViewWithTag(text);
        if (arrow == null) {
            android.widget.Button button = new android.widget.Button(getContext());
            button.setText(text);
            button.setTag(text);
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
            arrow = button;
        }
        arrow.setOnClickListener(listener);
    }

    protected View createDotView() {
        return LayoutInflater.from(getContext()).inflate(getItemLayoutRes(), recyclerView, false);
    }

    /** Sets the dot's state for the position; by default only the selected dot is selected. */
    protected void bindItem(DotViewHolder holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
    }

    public void setItemCount(int count) {
        itemCount = count;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        recyclerView.getAdapter().notifyDataSetChanged();
        if (position >= 0 && position < itemCount) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        state.putInt(SELECTED, selectedPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            selectedPosition = ((Bundle) state).getInt(SELECTED);
            super.onRestoreInstanceState(((Bundle) state).getParcelable(SUPER_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public static class DotViewHolder extends RecyclerView.ViewHolder {
        public DotViewHolder(View itemView) {
            super(itemView);
        }
    }
}
