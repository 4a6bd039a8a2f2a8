/*
 * Shows the contents of one tab of the medication list, either as a list of items or as an
 * empty-state label. Each resume reads whether the tab at tabIndex is a timeline tab. A timeline
 * tab with no timeline list in the session first sends a LoadTimeline request, merges the response
 * into the session and only then builds its views; other tabs build at once. Item clicks go to the
 * parent fragment along with the tab index, and the list's scroll state is kept in listViewState
 * across rebuilds and saved instance state. The tab at index 0 can add a blood release header
 * whose look and click action depend on counts read from the parent MedListFragment.
 */
package com.brivitra.clinical.mar.medlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.components.views.LabeledImageView;
import com.brivitra.clinical.mar.AdminIconIds;
import com.brivitra.clinical.mar.AdminReferenceFragments;
import com.brivitra.clinical.mar.MarColorIds;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.ListItem;
import com.brivitra.clinical.model.mar.LoadTimeline;
import com.brivitra.clinical.model.mar.MedList;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.Tab;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import app.core.graphics.ColorUtils;
import app.common.bpa.Decoration;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Contents of a single medication list tab. Builds either the list of items of the tab or an
 * empty-state view; timeline tabs load their entries from the server when none are loaded yet.
 * The first tab also shows the blood release header when the parent enables it.
 */
public class MedListTabFragment extends BaseFragment<Object, IMarHost> {
    /**
     * Bundle key for the tab index; onCreateSecure requires it and throws IllegalStateException
     * when it is missing.
     */
    protected static final String TAB_NUMBER = "MedListTabFragment.tab_number";
    /**
     * Bundle key under which the list's saved Parcelable scroll state survives recreation.
     */
    private static final String LIST_VIEW_STATE = "MedListTabFragment.list_view_state";
    private static final String TAG = "MedListTabFragment";
    /**
     * Request to load timeline entries.
     */
    private LegacyServerCommand<LoadTimeline.LoadRequest, LoadTimeline.LoadResponse> timelineRequest;

    /**
     * Position of this tab in the MAR view's lists; read in onCreateSecure and used by
     * getCurrentList, onResume and the header logic.
     */
    private int tabIndex;

    /**
     * Read from the session again on every onResume; decides whether getCurrentList uses the
     * session's timeline list or the indexed list.
     */
    private boolean isTimelineTab;

    private ListView listView;
    /**
     * Pending scroll state for the next buildContent, taken on item click or from the saved bundle
     * and cleared once it is applied.
     */
    private Parcelable listViewState;

    /**
     * Date formatter passed to the item adapter; assigned in onActivityCreated.
     */
    protected DateFormatter haikuCore;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter item is cast to ListItem, so the adapter must hold ListItem objects.
            ListItem item = (ListItem) parent.getAdapter().getItem(position);
            // The scroll position is captured before the parent acts, so a later buildContent can
            // restore it.
            listViewState = listView.onSaveInstanceState();

            // With no parent fragment the click is dropped.
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null) {
                try {
                    ((MarScreenHost) parentFragment).onItemAction(item, tabIndex);
                } catch (ClassCastException e) {
                    throw new ClassCastException("Parent fragment of must implement " + MarScreenHost.class.getSimpleName());
                }
            }

        }
    };


    /**
     * Builds an argument bundle that holds only the tab number; newInstance passes it as secure
     * arguments.
     */
    protected static Bundle createTabArgs(int tabNumber) {
        Bundle args = new Bundle();
        args.putInt(TAB_NUMBER, tabNumber);
        return args;
    }


    /**
     * True when any non-null, non-cart list has sections and a nonzero item total; buildContent
     * uses it to decide on the "other tabs have items" subtitle.
     */
    private boolean hasPopulatedLists() {
        for (MedList list : getFragmentHost().getSession().getMarView().getLists()) {
            if (list != null && !list.isCart() && list.getSections() != null && list.getTotalItems() != 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Handles touches on the blood release header: highlights it while pressed and performs a click
     * when the touch is released inside the view.
     *
     * @param releaseCount             of blood units to release
     * @param inactiveBloodOrdersCount number of inactive blood order(s)
     * @param v                        the touched view
     * @param event                    the touch event
     * @return always true, the touch is consumed
     */
    private boolean handleHeaderTouch(int releaseCount, int inactiveBloodOrdersCount, View v, MotionEvent event) {
        // Highlighting needs releaseCount + inactiveBloodOrdersCount > 0; with 0 + 0 a down event
        // changes nothing, yet it is still consumed.
        int eventAction = event.getAction();
        boolean isInView = isPointInView(event.getX(), event.getY(), v);

        if (eventAction == MotionEvent.ACTION_DOWN && releaseCount + inactiveBloodOrdersCount > 0) {
            //applies only when our header has something to act on
            v.setBackgroundColor(ColorUtils.getColor(v.getContext(), MarColorIds.header_pressed));
            // An alpha of 20 out of 255 gives only a faint tint of the pressed color.
            v.getBackground().setAlpha(20);
            return true;
        } else if (eventAction == MotionEvent.ACTION_UP && isInView) {
            // A release inside the view fires the click listener set in bindHeaderView, then
            // restores the resting color: white when there is something to act on, light gray
            // otherwise.
            v.performClick();
            if (releaseCount + inactiveBloodOrdersCount > 0) {
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                v.setBackgroundColor(Color.LTGRAY);
            }
            return true;
        }
        // Any event outside the view drops the highlight back to the resting color without a
        // click.
        if (!isInView) {
            if (releaseCount + inactiveBloodOrdersCount > 0) {
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
            } else {
                v.setBackgroundColor(Color.LTGRAY);
            }
            return true;
        }
        // Other events inside the view keep the current background; every touch is consumed.
        return true;
    }


    /**
     * Asks the server to return the next set of timeline entries.  When we get a response we will handle
     * merging the responses.
     */
    private void loadTimeline() {
        // When the session has no meds, no request is sent; an empty timeline list is stored and
        // the view is built from it.
        LoadTimeline.LoadRequest loadRequest = new LoadTimeline.LoadRequest();
        if (getFragmentHost().getSession().getMeds() == null) {
            useTimelineEmptyList();
            return;
        }
        // All medications that have been loaded.
        ArrayList<String> orderIDs = new ArrayList<>();
        // The request carries the order ID of every medication in the session, plus the current
        // MAR state.
        for (Medication med : getFragmentHost().getSession().getMeds().values()) {
            orderIDs.add(med.getOrderID());
        }

        loadRequest.setLoadedOrderIDs(orderIDs);
        loadRequest.setState(getFragmentHost().getSession().getMarState());
        // The command is kept in timelineRequest so that onPause can cancel it.
        timelineRequest = new LegacyServerCommand<>();
        timelineRequest.setConnection(getEpicConnection());
        timelineRequest.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.LoadTimeline");
        timelineRequest.setRequest(loadRequest);
        timelineRequest.setResponseClass(LoadTimeline.LoadResponse.class);
        timelineRequest.setOptions(ConnectionOption.SuppressConnectionErrors);
        ServiceRequestTracker
                .track(timelineRequest)
                .setTag("LoadTimelineRequest");

        Log.i(TAG, "Sending Load Timeline Request");
        // The progress bar is shown until buildContent calls showContent after a successful load.
        showProgressBar();

        // The callback works through the fragment it is given as parent, and it clears
        // timelineRequest first so that a later onPause has nothing to cancel.
        timelineRequest.beginExecute(this, new ServiceCallback<LoadTimeline.LoadRequest, LoadTimeline.LoadResponse, MedListTabFragment>() {
            @Override
            public void didFinish(MedListTabFragment parent, Command<LoadTimeline.LoadRequest, LoadTimeline.LoadResponse> task) {
                // Clear out the request
                parent.timelineRequest = null;

                // Deal with errors first
                if (task.hasError()) {
                    parent.showError(parent.getString(MarStrings.timeline_load_error), task.getError());
                } else {
                    // The response is merged into the session before buildContent, which reads the
                    // timeline list from there.
                    parent.applyLoadResponse(task.getResponse());
                    parent.buildContent();
                }
                Log.i(TAG, "Load Timeline Request complete");
            }
        });

    }

    /**
     * Creates a tab fragment whose secure arguments carry the tab number that onCreateSecure
     * reads.
     */
    public static MedListTabFragment newInstance(int tabNumber) {
        MedListTabFragment medlist = new MedListTabFragment();
        medlist.setSecureArguments(createTabArgs(tabNumber));
        return medlist;
    }

    /**
     * Stores an empty MedList whose tab carries the current timeline flag, so getCurrentList
     * returns a non-null list and buildContent shows the timeline empty message.
     */
    private void useTimelineEmptyList() {
        MedList list = new MedList();
        Tab timelineTab = new Tab();
        timelineTab.setTimeline(isTimelineTab);
        list.setTab(timelineTab);
        getFragmentHost().getSession().setTimelineList(list);
        buildContent();
    }

    /**
     * Rebuilds the whole content view as a vertical LinearLayout: an optional blood release
     * header, then either the list or an empty-state label.
     */
    private void buildContent() {
        ViewGroup parentContainer = new RelativeLayout(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        parentContainer.setBackgroundColor(getResources().getColor(AdminReferenceFragments.list_background));
        MedListFragment containingPager = (MedListFragment) getParentFragment();
        // The header appears only on the first tab, and only when the parent MedListFragment
        // enables blood releasing.
        if (tabIndex == 0 && containingPager != null && containingPager.isBloodReleasingEnabled()) {
            View releaseBloodButton = LayoutInflater.from(getActivity()).inflate(MarLayouts.blood_release_header, parentContainer, false);
            bindHeaderView(releaseBloodButton);
            linearLayout.addView(releaseBloodButton);
        }
        ListAdapter adapter = createListAdapter();
        // For an empty list, tabs that show due times in MAR or Feedings sessions use the tab's
        // own message or the due-items text with a neutral decoration icon. Otherwise timeline
        // tabs use the timeline text and the rest use the tab's message or the default text.
        if (adapter.isEmpty()) {
            Tab tab = getCurrentList().getTab();
            LabeledImageView emptyLabelView = (LabeledImageView) LayoutInflater.from(getActivity()).inflate(MarLayouts.empty_list_view, parentContainer, false);

            if (tab.getShowDueTimes() && (getFragmentHost().getSession().getSessionType() == RoverSessionType.MAR || getFragmentHost().getSession().getSessionType() == RoverSessionType.Feedings)) {

                emptyLabelView.setTitle(tab.getEmptyMessage() != null ? tab.getEmptyMessage() : getString(getDueEmptyTitleRes()));
                Decoration alertIcons = ColorUtils.getDecoration(getEpicSettings());
                Drawable drawable = Decoration.getNeutralDecoration(getContext(), alertIcons, true);
                emptyLabelView.setImage(drawable);
            } else {
                if (isTimelineTab) {
                    emptyLabelView.setTitle(getString(getTimelineEmptyRes()));
                } else {
                    emptyLabelView.setTitle(tab.getEmptyMessage() != null ? tab.getEmptyMessage() : getString(getEmptyMessageRes()));
                }

                // The subtitle appears only when there are several lists and at least one non-cart
                // list has items.
                if (getFragmentHost().getSession().getMarView().getLists().size() > 1 && hasPopulatedLists()) {
                    emptyLabelView.setSubtitle(getString(getEmptySubtitleRes()));
                }

                // The cast selects the Drawable overload of setImage, which clears the image here.
                emptyLabelView.setImage((Drawable) null);
            }

            // The label goes into parentContainer, which is appended after the header.
            parentContainer.addView(emptyLabelView);
        } else {
            listView = new ListView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(params);
            listView.setPadding(0, 0, 0, 0);
            listView.setAdapter(adapter);
            //--disable the default divider
            listView.setDivider(null);
            listView.setDividerHeight(0);
            listView.setOnItemClickListener(itemClickListener);

            // Saved scroll state is applied once and then dropped, so later rebuilds don't jump
            // back to it.
            if (listViewState != null) {
                listView.onRestoreInstanceState(listViewState);
            }
            listViewState = null;

            linearLayout.addView(listView);
        }

        // The container with the list background color is appended in both cases: below the list,
        // or holding the empty label.
        linearLayout.addView(parentContainer);
        setContentView(linearLayout);
        showContent();
    }

    /**
     * Applies the LoadTimeline.LoadResponse returned from the server.
     *
     * @param response to apply
     */
    private void applyLoadResponse(LoadTimeline.LoadResponse response) {
        // update our state bag
        if (response.getState() != null) {
            // Parts of the response that are null leave the matching session data unchanged; meds
            // are added before admins are added to them.
            getFragmentHost().getSession().setMarState(response.getState());
        }

        // Set the timeline list
        if (response.getList() != null) {
            getFragmentHost().getSession().setTimelineList(response.getList());
        }

        // Add any meds
        if (response.getMeds() != null) {
            getFragmentHost().getSession().addMeds(response.getMeds());
        }

        // Add any admins
        if (response.getAdmins() != null) {
            getFragmentHost().getSession().addAdminsToMeds(response.getAdmins());
        }

    }

    /**
     * Shows the badge as a plain zero in the badge text color on a transparent background;
     * requireNonNull throws when the fragment has no context.
     */
    private void resetZeroBadge(Button button) {
        button.setText("0");
        Context context = getContext();
        Objects.requireNonNull(context);
        button.setTextColor(ColorUtils.getColor(context, MarColorIds.badge_text));
        button.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sets up the header from the parent's counts; nothing is bound when there is no parent
     * fragment.
     */
    private void bindHeaderView(View v) {
        final MedListFragment containingPager = (MedListFragment) this.getParentFragment();
        if (containingPager != null) {
            // The counts are read once here and captured by the touch and click listeners, so they
            // change only when buildContent runs again.
            final int releaseCount = containingPager.getUnitsRemainingToRelease();
            final int inactiveBloodOrdersCount = containingPager.getInactiveBloodOrderCount();
            setHeaderTouchListener(v, releaseCount, inactiveBloodOrdersCount);
            Button btn = v.findViewById(MarIds.release_count_button);
            //--Show the release count badge when there is anything to act on
            if (releaseCount + inactiveBloodOrdersCount > 0) {
                // With something to act on, the badge shows releaseCount and a click opens blood
                // release. For example, 0 units with 2 inactive orders still enters this branch,
                // and resetZeroBadge then shows a plain zero.
                btn.setText(Integer.toString(releaseCount));
                btn.setTextColor(Color.WHITE);
                btn.setBackgroundResource(AdminIconIds.release_count_badge);
                if (releaseCount == 0) {
                    resetZeroBadge(btn);
                }
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
                v.setOnClickListener(v1 -> {
                    containingPager.onBloodReleaseClicked();
                });
                //--Counts of ten or more show a shortened label
                if (releaseCount >= 10) {
                    // For example, 12 units shows the overflow string instead of "12".
                    btn.setText(getString(MarStrings.release_count_overflow) );
                }
            } else {
                // With nothing to act on, the header is gray and a click opens the unfinished
                // admins dialog instead.
                resetZeroBadge(btn);
                v.setBackgroundColor(Color.LTGRAY);
                v.setOnClickListener(v1 -> {
                    containingPager.showUnfinishedAdminsDialog();
                });
            }
        }

    }

    /**
     * Sets our OnTouchListener for this view; used in bindHeaderView()
     *
     * @param view in view that need the touchListener set
     */
    private void setHeaderTouchListener(View view, final int releaseCount, final int inactiveBloodOrdersCount) {
        // The counts are bound here once and passed to handleHeaderTouch on every event.
        view.setOnTouchListener((v, event) -> handleHeaderTouch(releaseCount, inactiveBloodOrdersCount, v, event));
    }


    /**
     * Inclusive check of the event point against the view's left, right, top and bottom.
     */
    private boolean isPointInView(float x, float y, View view) {
        return view.getLeft() <= x && x <= view.getRight() &&
                view.getTop() <= y && y <= view.getBottom();
    }

    /**
     * These protected getters let a subclass change the empty-state texts.
     */
    @StringRes
    protected int getDueEmptyTitleRes() {
        return MarStrings.no_due_items;
    }

    @StringRes
    protected int getEmptySubtitleRes() {
        return MarStrings.other_tabs_have_items;
    }

    /**
     * buildContent calls isEmpty on this adapter to choose between the list and the empty label.
     */
    protected ListAdapter createListAdapter() {
        return new MarItemAdapter(getCurrentList(), getFragmentHost().getSession(), haikuCore, getHaikuActivity());
    }

    /**
     * Timeline tabs read the session's timeline list, which stays null until it is loaded or set
     * empty; other tabs index the MAR view's lists by tabIndex.
     */
    protected MedList getCurrentList() {
        if (isTimelineTab) {
            return getFragmentHost().getSession().getTimelineList();
        } else {
            return getFragmentHost().getSession().getMarView().getLists().get(tabIndex);
        }
    }

    @StringRes
    protected int getEmptyMessageRes() {
        return MarStrings.no_items_in_list;
    }

    @StringRes
    protected int getTimelineEmptyRes() {
        return MarStrings.no_timeline_items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        haikuCore = getHaikuApplication().getDateFormatter();
    }

    @Override
    public void onCreateSecure(Bundle savedInstanceState) {
        super.onCreateSecure(savedInstanceState);
        // Saved state takes precedence over the original arguments, so a recreated fragment keeps
        // its tab and scroll state.
        Bundle args = savedInstanceState != null ? savedInstanceState : getSecureArguments();

        // If we have nothing we have an invalid state
        if (args == null || !args.containsKey(TAB_NUMBER)) {
            throw new IllegalStateException(MedListTabFragment.class.getSimpleName() + " at least needs TAB_NUMBER in bundle.");
        }

        tabIndex = args.getInt(TAB_NUMBER);
        // Null when no scroll state was saved.
        listViewState = (Parcelable) args.getParcelable(LIST_VIEW_STATE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancel any requests that were in progress
        if (timelineRequest != null) {
            // An in-flight timeline request is cancelled and forgotten when the fragment pauses.
            timelineRequest.cancel();
            timelineRequest = null;
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A refresh requests timeline entries from the server and rebuilds the content on success.
        loadTimeline();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timeline flag is set here, before loadTimeline or buildContent use it through
        // getCurrentList.
        isTimelineTab = getFragmentHost().getSession().getMarView().getLists().get(tabIndex).getTab().isTimeline();
        if (listView != null) {
            listView.invalidateViews();
        }

        // The load happens only when no timeline list is in the session; otherwise the content is
        // rebuilt from session data.
        if (isTimelineTab && getFragmentHost().getSession().getTimelineList() == null) {
            loadTimeline(); //performs auto-load
        } else {
            buildContent();
        }
    }

    @Override
    protected void onSaveInstanceStateSecure(Bundle outState) {
        super.onSaveInstanceStateSecure(outState);
        outState.putInt(TAB_NUMBER, tabIndex);
        // State captured by an item click takes precedence over the live list's current position.
        if (listViewState != null) {
            outState.putParcelable(LIST_VIEW_STATE, listViewState);
        } else if (listView != null) {
            outState.putParcelable(LIST_VIEW_STATE, listView.onSaveInstanceState());
        }
    }
}
