/*
 * Base of the patient summary's list screens: a sectioned list of the list types its arguments
 * name (createArgs), titled with the given title. Once the activity is there it asks loadResults
 * for each list type; the subclass's callbacks hand the loaded items to setItems (passed through
 * its filter; appendSectionItems adds a further page) and end with finishLoading, which shows the empty message when nothing is listed.
 * A failed load shows the error with a retry button (showRetryableError); pulling down loads again.
 */
package solberen.summary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.solberen.view.adapter.BaseSectionAdapter;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.activities.ListFilterSet;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.rover.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListFragmentBase<K extends Serializable, T> extends BaseFragment<Object, Object> {
    private static final String TITLE_KEY = "ListFragmentBase.title";
    private static final String LIST_TYPES_KEY = "ListFragmentBase.listTypes";
    private static final String EXTRAS_KEY = "ListFragmentBase.extras";
    private static final String FILTERS_KEY = "ListFragmentBase.filters";

    /**
     * Filters the loaded items before they are listed; onItemsChanged sees every load first.
     */
    public interface ListFilter<T> {
        void onItemsChanged(HaikuActivity activity, Iterable<? extends T> items);

        List<T> filter(List<T> items, HaikuActivity activity);
    }

    private BaseSectionAdapter<K, T> adapter;
    private ListFilter<T> filter;
    private TextView messageView;
    private Button retryButton;

    public static <K extends Serializable> Bundle createArgs(String title, K[] listTypes, Bundle extras) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putSerializable(LIST_TYPES_KEY, listTypes);
        args.putBundle(EXTRAS_KEY, extras);
        return args;
    }

    /**
     * Arguments of a list whose items the user can filter by the given filter set's fields.
     */
    public static <K extends Serializable> Bundle createArguments(String title, K[] listTypes, ListFilterSet filters) {
        Bundle args = createArgs(title, listTypes, null);
        args.putSerializable(FILTERS_KEY, filters);
        return args;
    }

    protected ListFilterSet getFilterSet() {
        return getArguments() == null ? null : (ListFilterSet) getArguments().getSerializable(FILTERS_KEY);
    }

    protected abstract BaseSectionAdapter<K, T> createAdapter();

    protected abstract void loadResults(K listType);

    protected abstract CharSequence getEmptyMessage();

    protected abstract ListFilter<T> createFilter();

    @SuppressWarnings("unchecked")
    public List<K> getListTypes() {
        K[] types = getArguments() == null ? null : (K[]) getArguments().getSerializable(LIST_TYPES_KEY);
        return types == null ? Collections.<K>emptyList() : Arrays.asList(types);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adapter = createAdapter();
        filter = createFilter();
        FrameLayout content = new FrameLayout(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.sectionList);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout message = new LinearLayout(inflater.getContext());
        message.setOrientation(LinearLayout.VERTICAL);
        message.setGravity(Gravity.CENTER);
        messageView = new TextView(inflater.getContext());
        messageView.setGravity(Gravity.CENTER);
        message.addView(messageView);
        retryButton = new Button(inflater.getContext());
        retryButton.setText(R.string.retry);
        retryButton.setVisibility(View.GONE);
        message.addView(retryButton);
        content.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().getString(TITLE_KEY) != null) {
            setTitle(getArguments().getString(TITLE_KEY));
        }
        loadAll();
    }

    private void loadAll() {
        showProgressBar();
        showMessage(null, null);
        for (K listType : getListTypes()) {
            loadResults(listType);
        }
    }

    /** Empties every list type and loads it again from its start. */
    public void reload() {
        for (K listType : getListTypes()) {
            setItems(listType, new ArrayList<T>(), true);
        }
        loadAll();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadAll();
    }

    /**
     * Lists the items of one list type, through the filter; hasMore tells whether the server holds
     * more of them.
     */
    protected void setItems(K listType, List<T> items, boolean hasMore) {
        filter.onItemsChanged(getHaikuActivity(), items);
        adapter.setItems(listType, filter.filter(items, getHaikuActivity()));
    }

    /**
     * Adds items after those the list type already holds, through the filter; tells whether any
     * were added.
     */
    protected boolean appendSectionItems(K listType, List<T> items, boolean hasMore) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        List<T> all = new ArrayList<>(getSectionItems(listType));
        all.addAll(items);
        setItems(listType, all, hasMore);
        return true;
    }

    /**
     * The items the list type holds (as the filter let them through); empty before any load.
     */
    @SuppressWarnings("unchecked")
    protected List<T> getSectionItems(K listType) {
        List<? extends T> items = adapter == null ? null : adapter.getItems(listType);
        return items == null ? Collections.<T>emptyList() : (List<T>) items;
    }

    protected void finishLoading() {
        showContent();
        showMessage(adapter.getItemCount() == 0 ? getEmptyMessage() : null, null);
    }

    protected void showRetryableError(CommandError error, View.OnClickListener retry) {
        showContent();
        showMessage(error.getMessage(), retry);
    }

    private void showMessage(CharSequence message, View.OnClickListener retry) {
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        retryButton.setOnClickListener(retry);
        retryButton.setVisibility(retry == null ? View.GONE : View.VISIBLE);
    }
}
