/*
 * Feeds a ListView with diagnosis rows and, when enabled, one extra load-more footer row after
 * them. The list is held by reference, so the owner appends to it and calls notifyDataSetChanged
 * instead of building a new adapter. The footer exists only when a click listener is given, and
 * setShowLoadMore and setLoadingMore depend on it.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivitra.clinical.orders.OrderLayouts;
import com.brivitra.model.clinical.diagnosis.Diagnosis;

import java.util.List;

public class DiagnosisListAdapter extends BaseAdapter {

    private final List<Diagnosis> diagnoses;
    private final Context context;
    private final View loadMoreFooter;

    private boolean showLoadMore;

    public DiagnosisListAdapter(Context context,
                                List<Diagnosis> diagnoses) {
        this(context, diagnoses, null);
    }

    public DiagnosisListAdapter(Context context,
                                List<Diagnosis> diagnoses,
                                View.OnClickListener loadMoreClickListener) {
        this.context = context;
        this.diagnoses = diagnoses;
        this.showLoadMore = false;

        if (loadMoreClickListener != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            this.loadMoreFooter = createLoadMoreView(inflater, loadMoreClickListener);
        } else {
            this.loadMoreFooter = null;
        }
    }

    /**
     * Inflated without a parent, so the adapter can return the same footer view object at its
     * position every time.
     */
    protected static View createLoadMoreView(LayoutInflater diagnosisLayoutInflater, View.OnClickListener clickListener) {
        View result = diagnosisLayoutInflater.inflate(OrderLayouts.load_more_item, null, false);
        result.setOnClickListener(clickListener);
        return result;
    }

    @Override
    public int getCount() {
        // The footer adds one row: three diagnoses with the footer shown give a count of 4, and
        // position 3 is the footer.
        return diagnoses.size() + (showLoadMore ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Diagnosis getItem(int position) {
        // Null marks the footer row, so item click handlers must expect it.
        if (showLoadMore && position == getCount() - 1) {
            return null;
        }

        return diagnoses.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showLoadMore && position == diagnoses.size()) {
            return loadMoreFooter;
        } else {
            DiagnosisItemView itemView;
            // Only DiagnosisItemView rows are reused, so the footer view is never rebound as a
            // diagnosis.
            if (convertView != null && convertView instanceof DiagnosisItemView) {
                itemView = (DiagnosisItemView) convertView;
            } else {
                itemView = new DiagnosisItemView(context);
            }

            itemView.setDiagnosis(getItem(position));
            return itemView;
        }
    }

    public void setShowLoadMore(boolean showLoadMore) {
        // Showing a footer that was never created would break getView, so this fails early
        // instead.
        if (loadMoreFooter == null) {
            throw new IllegalStateException("Load more behavior is undefined");
        }

        this.showLoadMore = showLoadMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        // The footer is disabled while a page loads so taps are ignored, and the spinner and label
        // swap visibility; like setShowLoadMore, this needs the footer to exist.
        loadMoreFooter.setEnabled(!loadingMore);
        if (loadingMore) {
            loadMoreFooter.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            loadMoreFooter.findViewById(android.R.id.text1).setVisibility(View.INVISIBLE);
        } else {
            loadMoreFooter.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
            loadMoreFooter.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
        }
    }
}
