/*
 * Shows a selectable medication list with an action button and a footer button, and leaves the
 * adapter, the empty text, the footer and what an item tap does to subclasses. onCreateView
 * inflates the layout and builds a ListView in code. onResume then creates the adapter once,
 * reapplies any restored selection and calls refreshViews, which places either the list or an
 * empty message in the list container. The list's scroll position is captured when an item is
 * tapped or state is saved, and it is restored once, the next time the list is shown.
 */
package com.brivitra.clinical.mar;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.controls.SemanticButton;
import com.brivitra.clinical.mar.hostcallbacks.PendingAdminsListener;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingAdmin;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCartFragment<Host> extends BaseFragment<Object, Host>
        implements BackPressHandler, IMarHost, PendingAdminsListener {

    protected ListView listView;
    private SelectableMedListAdapter adapter;
    private ArrayList<String> selectedIds;
    protected SemanticButton actionButton;
    private Button marHomeButton;
    private Parcelable listViewState;
    protected View rootView;
    protected TextView messageText;
    /**
     * Field initializers run while the base class is being constructed, so an override of these
     * factory methods runs before the subclass's own fields are set.
     */
    private View.OnClickListener headerClickListener = createHeaderClickListener();
    private View.OnClickListener actionClickListener = createActionClickListener();
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected(position);
        }
    };
    /**
     * Set in onActivityCreated, so getInfrastructure returns null before that point.
     */
    private DateFormatter infrastructure;

    protected abstract int getEmptyMessageResId();

    protected abstract void updateFooter();

    protected void setActionEnabled(boolean enabled) {
         actionButton.setEnabled(enabled);
    }

    protected abstract SelectableMedListAdapter createAdapter();

    protected SelectableMedListAdapter getAdapter() {
        return adapter;
    }

    protected boolean isReadOnly() {
        return false;
    }

    protected View.OnClickListener createHeaderClickListener() {
        return null;
    }

    protected View.OnClickListener createActionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClicked();
            }
        };
    }

    @Override
    public void onAdminsSelected(List<? extends PendingAdmin> selection) {
        // An empty selection leaves the list, the footer and the buttons untouched.
        if (!selection.isEmpty()) {
            getAdapter().selectForPendingAdmins(selection);
            refreshViews();
            // Scrolling comes after refreshViews, once the adapter has been set on the list again.
            getAdapter().scrollToFirstSelected();
        }
    }

    protected void refreshViews() {
        // The adapter is notified before the list content is rebuilt, and the footer and buttons
        // are updated last so that they read the new selection count.
        getAdapter().notifyDataSetChanged();
        invalidateListViews();
        updateListContent();
        updateFooter();
        updateButtons();
    }

    /**
     * By default the action behaves like the back button; subclasses override this to do their own
     * work.
     */
    protected void onActionClicked() {
        onBackPressed();
    }

    public void onItemSelected(int i) {
        // Saved before the subclass acts, so the next updateListContent puts the list back at the
        // same scroll position.
        listViewState = listView.onSaveInstanceState();
        onItemAction(i);
    }

    protected abstract void onItemAction(int i);

    protected void invalidateListViews() {
        listView.invalidateViews();
    }

    protected void updateListContent() {
        View listContainer;
        if (getAdapter().isEmpty()) {
            // A fresh empty-message view is inflated on every call while the adapter is empty, and
            // the local messageText is that view's text, not the field.
            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            View emptyMessage = inflater.inflate(MarLayouts.EMPTY_LIST_MESSAGE, null, false);
            TextView messageText = (TextView)(emptyMessage.findViewById(MarIds.EMPTY_MESSAGE_TEXT));
            messageText.setText(getEmptyMessageResId());
            getHostActivity().invalidateOptionsMenu();
            listContainer = emptyMessage;
        } else {
            listView.setAdapter(getAdapter());

            // The saved state is applied once and then cleared, so later refreshes keep the live
            // scroll position.
            if (listViewState != null) {
                listView.onRestoreInstanceState(listViewState);
            }
            listViewState = null;
            listContainer = listView;
        }

        ((ViewGroup)rootView.findViewById(MarIds.LIST_CONTAINER)).removeAllViews();
        ((ViewGroup)rootView.findViewById(MarIds.LIST_CONTAINER)).addView(listContainer);
    }

    protected void refreshState() {
        updateFooter();
        updateButtons();
    }

    protected void updateButtons() {
        // An empty list disables the action and hides the home button. Otherwise, when not
        // read-only, the action needs at least one selected item (0 selected disables it, 2
        // enables it). In read-only mode the action is always enabled and the home button is
        // hidden.
        if (getAdapter().isEmpty()) {
            setActionEnabled(false);
            marHomeButton.setVisibility(View.GONE);
        } else {
            actionButton.setPositive(isPositiveEnabled());
            if (!isReadOnly()) {
                setActionEnabled(getAdapter().countSelected() != 0);
                marHomeButton.setVisibility(View.VISIBLE);
            } else {
                setActionEnabled(true);
                marHomeButton.setVisibility(View.GONE);
            }
        }
    }
    protected boolean isPositiveEnabled() {
        return true;
    }

    @Override
    public MARSession getSession() {
        // Assumes the parent fragment implements IMarHost; any other parent fails the cast with a
        // ClassCastException.
        return ((IMarHost)getParentFragment()).getSession();
    }

    protected DateFormatter getInfrastructure() {
        return infrastructure;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        infrastructure = getHaikuApplication().getDateFormatter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only present when the fragment is recreated; on a first launch both fields stay null.
        if (savedInstanceState != null) {
            listViewState = savedInstanceState.getParcelable(CARTFRAGMENT_LIST_VIEW_STATE);
            selectedIds = (ArrayList<String>)savedInstanceState.getSerializable(CARTFRAGMENT_SELECTED_IDS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(MarLayouts.CART_FRAGMENT, container, false);
        rootView.setFocusableInTouchMode(true);

        actionButton = (SemanticButton)(rootView.findViewById(MarIds.ACTION_BUTTON));
        // The top action button gets the header listener, which is null unless a subclass
        // overrides createHeaderClickListener, while the footer button gets the listener that
        // calls onActionClicked.
        actionButton.setOnClickListener(headerClickListener);

        marHomeButton = ((Button)rootView.findViewById(MarIds.FOOTER_BUTTON));
        marHomeButton.setOnClickListener(actionClickListener);

        // The list is created in code rather than inflated, and only updateListContent attaches it
        // to the layout.
        listView = new ListView(getHostActivity());
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setLongClickable(false);
        messageText = (TextView) (rootView.findViewById(MarIds.MESSAGE_TEXT));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter and listViewState are kept here, so the list and its selection come back
        // when the view is recreated.
        rootView = null;
        actionButton = null;
        marHomeButton = null;
        listView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is made once per fragment instance and is reused across view recreation.
        if (adapter == null) {
            adapter = createAdapter();
        }

        if (selectedIds != null) {
            // Selection ids restored in onCreate are applied once and then dropped.
            adapter.selectByOrderIds(selectedIds);
        }
        selectedIds = null;

        refreshViews();

        showContent();
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle savedInstanceState) {
        // A state captured on a tap but not yet restored takes priority over the live list. After
        // onDestroyView the list is null, so only that pending state, if any, is saved.
        if (listViewState != null) {
            savedInstanceState.putParcelable(CARTFRAGMENT_LIST_VIEW_STATE,  listViewState);
        } else if (listView != null) {
            savedInstanceState.putParcelable(CARTFRAGMENT_LIST_VIEW_STATE, listView.onSaveInstanceState());
        }
        super.onSaveInstanceStateSecure(savedInstanceState);
    }

    private static final String CARTFRAGMENT_SELECTED_IDS = "CartFragment.selected_ids";
    private static final String CARTFRAGMENT_LIST_VIEW_STATE = "CartFragment.list_view_state";
}
