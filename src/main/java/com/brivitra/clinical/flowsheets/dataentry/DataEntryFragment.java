/*
 * Shows one flowsheet row for one column so the user can enter or change its value, and moves
 * through the host's selected rows. refreshEntry and navigateToRow load the column, item list,
 * item and row definition from the host's session into shared fields, then createPresenter builds
 * an entry presenter that fits the row's value type. Leaving a row goes requestNavigation, then an
 * optional suspect height/weight check through a child worker fragment and a confirmation dialog,
 * then completePendingSave, which writes the item into the column's item list, then
 * applyPendingNavigation. pendingNavigation locks out overlapping requests until it is reset.
 * onPause saves the presenter state and drops the presenter, and refreshEntry later restores it.
 */
package com.brivitra.clinical.flowsheets.dataentry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.scheduling.events.DelayedEvent;
import com.brivitra.clinical.components.dialogs.DialogResultListener;
import com.brivitra.clinical.components.dialogs.MessageDialog;
import com.brivitra.clinical.flowsheets.ColumnVisibilityListener;
import com.brivitra.clinical.flowsheets.ColumnResourceIds;
import com.brivitra.clinical.flowsheets.ColorHighlightRes;
import com.brivitra.clinical.flowsheets.ColorRes;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.FlowsheetResourceIds2;
import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.FlowsheetsBaseFragment;
import com.brivitra.clinical.flowsheets.LayoutIds2;
import com.brivitra.clinical.flowsheets.SendHtWtIbMessageFragment;
import com.brivitra.clinical.flowsheets.SuspectHtWtCheckFragment;
import com.brivitra.clinical.flowsheets.SuspectHtWtCheckFragment.SuspectCheckListener;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.Item;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.infrastructure.view.RoverToolTipViewGroup;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.haiku.resources.flowsheets.AbnormalStatus;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.CosignRequirement;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.PatientReportedSource;
import com.brivitra.haiku.resources.flowsheets.PatientReportedStatus;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.RowType;
import com.brivitra.haiku.resources.flowsheets.SuspectHtWtEntity;
import com.brivitra.haiku.resources.flowsheets.UnitFormat;
import com.brivitra.haiku.resources.flowsheets.ValueType;
import com.brivitra.util.ValueHolder;
import com.google.android.material.snackbar.Snackbar;

import app.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for displaying the data entry user interface.
 * Handles row navigation and refreshes after column changes; the presenters handle the entry itself.
 */
public class DataEntryFragment
    extends BaseFragment<Object, DataEntryCallbacks>
    implements EntryActionListener, BackPressHandler, ColumnVisibilityListener,
    EntryCallback, SuspectCheckListener, SelectionListener, DialogResultListener
{
    /**
     * Direction the user is navigating through rows
     */
    private enum RowNavigation implements ValueHolder<Integer>
    {
        /**
         * Not navigating to the next row
         */
        None(0),
        /**
         * Going back to the List view, not navigating rows
         */
        Back(1),
        /**
         * User is navigating to the next row
         */
        Next(2),
        /**
         * User is navigating to the previous row
         */
        Previous(3);

        /**
         * Integer carried by each constant and returned through ValueHolder; the values 0 to 3
         * follow the declaration order.
         */
        private int value;

        /**
         * Each constant passes its number here once, when the enum class is initialised.
         */
        RowNavigation(int value)
        {
            this.value = value;
        }

        /**
         * Returns the stored int boxed as an Integer, as the ValueHolder interface requires.
         */
        @Override
        public Integer getValue()
        {
            return value;
        }
    }

    /**
     * The dialog tags below are built on this prefix, so they all start with MessageDialog.CLASS_NAME;
     * packageName reuses the same string as the tag for plain message dialogs.
     */
    private static final String className = MessageDialog.CLASS_NAME;
    /**
     * findDialogFragment looks the dialog up by this tag, and onConfirmed and onCancelled compare
     * against it to know the answer belongs to the significant change question.
     */
    private static final String significantChangeDialogTag = className + ".SIGNIFICANT_CHANGE_CHECK_DIALOG_TAG";
    /**
     * Only onCancelled has a branch for this tag; confirming the discard dialog runs no code in
     * this class.
     */
    private static final String discardChangesTag = className + ".DISCARD_CHANGES";
    /**
     * While a fragment is registered under this tag a suspect check is running, and
     * startSignificantChangeCheck will not start a second one.
     */
    private static final String significantChangeWorkerTag = "com.brivitra.clinical.flowsheets.SIGNIFICANT_CHANGE_WORKER_FRAGMENT";

    /**
     * Argument key for the column key; onCreate reads it only from the arguments, never from saved
     * state, so the column stays the same for the fragment's whole life.
     */
    private static final String start = "com.brivitra.clinical.flowsheets.DATA_ENTRY_CURRENT_COLUMN";
    /**
     * Used both as an argument key and as a saved-state key for the row id; on recreation the
     * saved value wins over the argument.
     */
    private static final String rowIDKey = "com.brivitra.clinical.flowsheets.ROW_ID";
    private static final String packageName = className;

    /**
     * Saved-state key under which isSpecialInput survives recreation.
     */
    private static final String isInfoKey = "com.brivitra.clinical.flowsheets.IS_SPECIAL_INPUT";

    /**
     * Saved-state key for the presenter's bundle; it is written only when a bundle exists, so
     * onCreate checks containsKey before reading it.
     */
    private static final String presenterStateKey = "com.brivitra.clinical.flowsheets.PRESENTER_STATE_BUNDLE";

    /**
     * SharedPreferences key for the keyboard height, so the value outlives the session and can
     * seed createPresenter after a restart.
     */
    private static final String keyboardHeightKey = "com.brivitra.clinical.flowsheets.KEYBOARD_HEIGHT";

    /**
     * Error text from a failed suspect check, kept while the confirmation dialog is shown and sent
     * with the height/weight message on confirm; both dialog answers set it back to null.
     */
    private String pendingMessage;
    private ActionButtons navigationBar;
    private ScrollView scrollView;

    /**
     * Survives presenter rebuilds: onPause fills it, onSaveInstanceState stores it, and
     * refreshEntry hands it to the new presenter's restoreState.
     */
    private Bundle presenterState;
    /**
     * Null until refreshEntry first runs and again after onPause; methods that call it without a
     * null check (hasUnsavedItemChanges, flushPresenter, the cascade menu item) need an entry view
     * to exist.
     */
    private FlowsheetEntryRow presenter;
    private TextView titleView;
    private LayoutInflater layoutInflater;
    private FrameLayout primaryContainer;
    private FrameLayout secondaryContainer;
    private ImageView requirementIcon;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar changeSnackbar;

    /**
     * The row fields below are cached from the host's session by loadColumnItems and
     * navigateToRow; item is null when the row has no value in this column yet.
     */
    private RowEntity row;
    private String rowId;
    private ItemEntity item;
    private List<ItemEntity> itemEntities;
    private ColumnEntity column;
    private String columnKey;

    /**
     * Works as a lock: requestNavigation does nothing unless this is None, and only
     * applyPendingNavigation or clearPendingNavigation set it back.
     */
    private RowNavigation pendingNavigation = RowNavigation.None;

    /**
     * Rows changed along with the current one; onSelectionChanged can replace it,
     * resolvePendingChanges shows it or hands it to the host, and navigation or snackbar dismissal
     * clears it.
     */
    private List<String> changedRowIds = new ArrayList<>();

    /**
     * Copied from the presenter's isLayoutSuppressed each time a presenter is built, and kept
     * across recreation.
     */
    private boolean isSpecialInput;
    /**
     * Pixel size from a dimension resource, the last fallback in createPresenter when neither the
     * session nor the preferences hold a height.
     */
    private int defaultKeyboardHeight;
    /**
     * Set in onActivityCreated; createPresenter and onEntryRemoved read it, so they must not run
     * before that callback.
     */
    private SharedPreferences preferences;

    /**
     * Create the default arguments needed to show this class
     *
     * @param rowId - The row id if known
     * @param columnKey    - The column key if known
     * @return a Bundle that contains the necessary data for construction
     */
    public static Bundle createArguments(String rowId, String columnKey)
    {
        // Either value may be null, and onCreate then reads null back with getString.
        Bundle args = new Bundle();
        args.putString(rowIDKey, rowId);
        // The column key goes under the key onCreate reads it from; the row id key is also read
        // from saved state.
        args.putString(start, columnKey);

        return args;
    }

    /**
     * @return The column information as a human readable string
     */
    private CharSequence getColumnDateText()
    {
        // Inside a template host no date is shown, so the title supplier gets null instead of
        // text.
        if (isHostedInTemplate())
        {
            return null;
        }

        // Gives the formatted column date, or an empty string when no column has been loaded.
        return column != null ? getHaikuApplication().getDateFormatter().formatDate(column.date) : "";
    }

    /**
     * @return index of the current row one-based
     */
    private int getDisplayPosition()
    {
        // indexOf gives -1 when the row is not among the selected values, so the displayed
        // position is then 0.
        return getCurrentRowIndex() + 1;
    }

    /**
     * @param navigation either next or previous
     * @return the abbreviation for the target row
     */
    private String getNeighborAbbreviation(RowNavigation navigation)
    {
        // An empty string means no navigable row lies that way; the navigation bar shows it as is,
        // and navigateAfterDelay uses it to choose between Next and Back.
        int index = findNavigableRowIndex(navigation);
        if(index == -1)
        {
            return "";
        }

        // Indexes count over the host's selected values, so the neighbour is looked up there and
        // then defined against the current column.
        String neighborRowId = getFragmentHost().getSelectedValues().get(index);
        RowEntity neighborRow = getFragmentHost().getFsSession().getRowDef(neighborRowId, columnKey);
        return neighborRow != null ? neighborRow.abbreviation : "";
    }

    /**
     * @return the number of rows displayed to the user
     */
    private int getRowCount()
    {
        // The count comes from the host's selected values; it is the upper bound for forward
        // searches in findNavigableRowIndex and the total shown on the navigation bar.
        return getFragmentHost().getSelectedValues().size();
    }

    /**
     * @return the current row index within the host fragment
     */
    private int getCurrentRowIndex()
    {
        // Gives -1 when rowId is null or no longer among the host's selected values.
        return getFragmentHost().getSelectedValues().indexOf(rowId);
    }

    /**
     * Determines if navigation is allowed to the specified row.
     *
     * @param index - Row's index
     * @return True, if row navigation is allowed, else false.
     */
    private boolean isNavigableRow(int index)
    {
        // Navigation skips rows whose edit is blocked for this column and image rows, so Next and
        // Previous can jump over several indexes.
        return !isRowHidden(index) && !isImageRow(index);
    }

    /**
     * Determines if the significant change worker fragment has been added.
     *
     * @return True if the worker fragment is present, else false.
     */
    private boolean isSignificantChangeWorkerShowing()
    {
        // Presence of the tagged child fragment is the only record that a suspect check is
        // running.
        return getChildFragmentManager().findFragmentByTag(significantChangeWorkerTag) != null;
    }

    /**
     * Replaces the title text.
     * The title will be the column date and the layout will have the row abbreviation as a header.
     */
    private void updateActionBarTitle()
    {
        // The title text is read first because the steps below swap the roles: after this the
        // action bar shows the column date and the in-layout header shows the row abbreviation,
        // the reverse of what onCreate sets.
        CharSequence text = getTitleText();

        setTitle(this::getColumnDateText);
        setSubtitle(() -> null);
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        // The header's accessible text is set to the same abbreviation shown on screen.
        AccessibilityUtils.setAccessibleText(titleView, text);
    }

    /**
     * @return the text that should be displayed for the title
     */
    private CharSequence getTitleText()
    {
        // Falls back to an empty string before a row definition has been loaded.
        CharSequence text;
        if(row != null)
        {
            text = row.abbreviation;
        }
        else
        {
            text = "";
        }
        return text;
    }

    /**
     * The row definition is dereferenced directly, so each selected row needs a definition for the
     * current column.
     */
    private boolean isImageRow(int index)
    {
        String rowId = getFragmentHost().getSelectedValues().get(index);
        return getFragmentHost().getFsSession().getRowDef(rowId, columnKey).rowType == RowType.Image;
    }

    private boolean isRowHidden(int index)
    {
        String rowId = getFragmentHost().getSelectedValues().get(index);
        // The item is null when no item list has been loaded or the row has no item, and the
        // blocking check gets null then.
        ItemEntity rowItem = itemEntities != null ? ItemEntity.itemWithRowID(itemEntities, rowId) : null;
        // A row counts as hidden when its column edit is blocked; the last argument is passed as
        // false for every row checked here.
        return FlowsheetUtils.isColumnEditBlocked(rowItem,
                getFragmentHost().getFsSession().getRowDef(rowId, columnKey),
                getActivity(),
                getFragmentHost().getFsSession(),
                columnKey,
                false);
    }

    /**
     * Determines whether this fragment is hosted in a FlowsheetsTemplateHostFragment for which
     * isLdaProperties is true.
     *
     * @return True if this fragment is hosted that way, else false.
     */
    private boolean isHostedInTemplate()
    {
        // Both conditions must hold; any other parent, or a template host whose isLdaProperties
        // is false, counts as not hosted.
        // The template host answers from its session (isLdaProperties), which every flowsheet
        // host exposes as getFsSession.
        return getParentFragment() instanceof FlowsheetsBaseFragment
                && ((FlowsheetsBaseFragment<?, ?>)getParentFragment()).getFsSession() != null
                && ((FlowsheetsBaseFragment<?, ?>)getParentFragment()).getFsSession().isLdaProperties();
    }

    @Override
    public boolean onBackPressed()
    {
        // Always consumes the back press, since tryExit always returns true.
        return tryExit(true);
    }

    /**
     * Attempts to cause the current row to validate and return to the list.
     *
     * @param showSnackbars - Passed on to {@link #confirmLeave(boolean, boolean)}
     * @return Always true.
     */
    public boolean tryExit(boolean showSnackbars)
    {
        // isFromNavigation is true here, so the changed-row list is cleared before leaving and is
        // not handed to the host.
        return confirmLeave(showSnackbars, true /* isFromNavigation */);
    }

    @Override
    public void onConfirm()
    {
        // The confirm action moves forward to the next navigable row, if there is one.
        requestRowNavigation(RowNavigation.Next);
    }

    @Override
    public void onDismiss()
    {
        // The dismiss action moves back to the previous navigable row, if there is one.
        requestRowNavigation(RowNavigation.Previous);
    }

    /**
     * Determines if the current item has changes that should be saved.
     *
     * @return True if the current item has pending changes, else false.
     */
    public boolean hasUnsavedItemChanges()
    {
        // Compares the presenter's value, comment and significance with the cached item, with no
        // DCS IDs, using the same rules as saving, so a true result means saveCurrentItem would
        // write something.
        return isItemChanged(presenter.getEnteredValue(), item, row, column, presenter.getComment(),
                presenter.isSignificant(), null/*dcsIDs*/, getFragmentHost().getFsSession(), getActivity(), getHaikuApplication().getDateFormatter());
    }

    /**
     * Goes back to the list, or asks the user to discard the host's pending changes.
     *
     * @return Always true.
     * @param showSnackbar - When true, goes back even if the presenter doesn't report isCollapsed
     * @param isFromNavigation - When true, the list of changed rows is cleared first
     */
    public boolean confirmLeave(boolean showSnackbar, boolean isFromNavigation)
    {
        // Navigation-driven exits drop earlier related changes, while the snackbar's action calls
        // with false so its list reaches the host on the way back.
        if(isFromNavigation)
        {
            changedRowIds.clear();
        }

        // Goes back when the presenter reports collapsed or the caller asked for snackbars;
        // otherwise it only asks about discarding when the host has pending changes, and if it has
        // none nothing happens.
        if(presenter != null && (presenter.isCollapsed() || showSnackbar))
        {
            requestNavigation(RowNavigation.Back);
        }
        else if(getFragmentHost().hasPendingChanges())
        {
            // Cancelling this dialog clears the pending navigation and makes the host refresh its
            // rows.
            showDialog(getString(FlowsheetsStrings.discardChangesTitle),
                    getString(FlowsheetsStrings.discardChangesMessage),
                    getString(FlowsheetsStrings.discardChangesConfirm),
                    getString(FlowsheetsStrings.discardChangesCancel),
                    discardChangesTag);
        }

        // Always true, so callers such as onBackPressed always treat the request as handled.
        return true;
    }

    /**
     * Requests that the fragment navigate to the next or previous row.
     *
     * @param navigation the direction to navigate.
     */
    private void requestRowNavigation(RowNavigation navigation)
    {
        // At the first or last navigable row the request is dropped with no feedback, but the
        // changed-row list is cleared either way.
        changedRowIds.clear();
        if(findNavigableRowIndex(navigation) != -1)
        {
            requestNavigation(navigation);
        }
    }

    /**
     * Requests that the fragment save the pending items and then navigate.
     *
     * @param navigation direction navigating
     */
    private void requestNavigation(RowNavigation navigation)
    {
        // A second request while a save or suspect check is still running is ignored here.
        if(pendingNavigation == RowNavigation.None)
        {
            pendingNavigation = navigation;

            // When validateRange returns false the presenter is collapsed and the save starts;
            // when there is no presenter or validateRange returns true, the request is dropped and
            // the lock released.
            if(presenter != null && !presenter.validateRange())
            {
                presenter.collapse();
                // The suspect check runs only when row info is enabled and the value itself
                // changed; it finishes later in onSuspectCheckUpdated or onSuspectCheckFailed, and
                // pendingNavigation stays set until then.
                if(presenter.isRowInfoEnabled() && hasUnsavedChanges())
                {
                    startSignificantChangeCheck(presenter.getEnteredValue(), presenter.getValueType());
                }
                else
                {
                    completePendingSave();
                }
            }
            else
            {
                clearPendingNavigation();
            }
        }
    }

    /**
     * Determines if the entered value differs from the current item's value.
     *
     * @return True if the value changed, else false.
     */
    private boolean hasUnsavedChanges()
    {
        // Checks only the value, not the comment or significance, so changing just a comment skips
        // the suspect check.
        return isItemValueChanged(presenter.getEnteredValue(), null/*dcsIDs*/, item, row, column,
                getFragmentHost().getFsSession(), getActivity(), getHaikuApplication().getDateFormatter());
    }

    /**
     * Clears the requested navigation.
     */
    private void clearPendingNavigation()
    {
        pendingNavigation = RowNavigation.None;
    }

    /**
     * Refreshes the view if there were conflicts.
     */
    @Override
    public void onLoadStateChanged(boolean isLoaded)
    {
        // A load that did not finish leaves the open entry as it is.
        if (isLoaded)
        {
            refreshEntry();
        }
    }

    /**
     * Resets the fragment and restores the state of the presenter.
     */
    private void refreshEntry()
    {
        // If the host hasn't fetched the data for this column don't try to update it.
        if (getFragmentHost().getFsSession().getColumn(columnKey) == null)
        {
            // The previous views stay on screen until the host has this column.
            return;
        }

        // Reloads the column, items and row definition first; this may also set rowId to null when
        // the row is no longer selected.
        loadColumnItems();
        // With no current row, or a row now blocked from editing, the host clears its rows instead
        // of a new presenter being built.
        if (rowId == null || FlowsheetUtils.isRowEditBlocked(item, row, getActivity(), getFragmentHost().getFsSession(), columnKey))
        {
            getFragmentHost().clearRows();
        }
        else
        {
            // Old views are removed before createPresenter inflates new ones into the same
            // containers.
            clearEntryViews();
            createPresenter();

            // True when the row has no item or its item was pended or is dirty; restoreState
            // receives this flag along with the saved state.
            boolean patientWasUpdated =
                item == null || Item.wasPended(item) || item.isDirty;

            if (presenter != null)
            {
                //Restore the presenter state to match the user's expectations.
                if (presenterState != null)
                {
                    // The bundle exists only if onPause ran earlier, so a first display starts
                    // from the item's values.
                    presenter.restoreState(presenterState, patientWasUpdated);
                }

                // Runs after restoreState so the row, sections, navigation bar and requirement
                // icon reflect the restored state.
                refreshPresenterState();

                // Focus is restored last, once every view has been rebuilt.
                presenter.restoreFocus();
            }
            refreshViews();
        }
    }

    /**
     * Provides a status whether a user can currently navigate.
     *
     * @param navigation the user's desired navigation.
     * @return an index of row the user can navigate to or -1 if they can't.
     */
    private int findNavigableRowIndex(RowNavigation navigation)
    {
        // Searches outward from the current index. Example: selected rows A, B, C, D with B
        // current and C hidden; Next returns 3 (D) and Previous returns 0 (A); with no current row
        // (-1) Next starts at 0 and Previous finds nothing.
        switch(navigation)
        {
            case Next:
                for(int index = getCurrentRowIndex() + 1; index < getRowCount(); index++)
                {
                    if(isNavigableRow(index))
                    {
                        return index;
                    }
                }
                break;
            case Previous:
                for(int index = getCurrentRowIndex() - 1; index >= 0; index--)
                {
                    if(isNavigableRow(index))
                    {
                        return index;
                    }
                }
                break;
            // Back and None never target a row, so they give -1.
            default:
                return -1;
        }

        return -1;
    }

    /*
     * Records a keyboard height that is larger than the one already known.
     */
    @Override
    public void onEntryRemoved(int keyboardHeight)
    {
        // Callbacks can arrive when no host or session is available; the height is then dropped.
        if(getFragmentHost() == null || getFragmentHost().getFsSession() == null)
        {
            return;
        }

        // Only a keyboard height larger than the one in the session is stored.
        if(keyboardHeight > getFragmentHost().getFsSession().getKeyboardHeight())
        {
            // Keeping only the largest height stops a smaller keyboard layout from shrinking later
            // entry views in this session.
            getFragmentHost().getFsSession().setKeyboardHeight(keyboardHeight);

            // The preference is rewritten only when it differs. Example: session 0, stored 500,
            // reported 620, so both become 620; a later report of 400 is below 620 and is ignored.
            if(keyboardHeight != preferences.getInt(keyboardHeightKey, 0))
            {
                //We have a new keyboard height that differs from the last recorded keyboard
                //height.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(keyboardHeightKey, keyboardHeight);
                // apply writes the preference in the background without blocking the UI thread.
                editor.apply();
            }
        }
    }

    @Override
    public void onEntryCancelled()
    {
        // Navigation waits 100 ms on the view's handler; getView must still return a view when
        // this callback arrives.
        this.getHaikuApplication().scheduleEvent(new DelayedEvent(this.getView().getHandler(), (DelayedEvent event) ->
        {
            navigateAfterDelay(event);
        }, 100));
    }

    /**
     * Navigates to the next row if there is one, otherwise goes back to the list.
     *
     * @param executingEvent the event that is requesting the execution of this request
     */
    private void navigateAfterDelay(DelayedEvent executingEvent)
    {
        // Moves on when a next row exists, otherwise leaves for the list; a next row with an empty
        // abbreviation also counts as none.
        if (!TextUtils.isEmpty(getNeighborAbbreviation(RowNavigation.Next)))
        {
            requestNavigation(RowNavigation.Next);
        }
        else
        {
            requestNavigation(RowNavigation.Back);
        }

        // The event removes itself once it has run.
        this.getHaikuApplication().removeEvent(executingEvent);
    }

    /**
     * Shows the presenter's default focus.
     */
    private void flushPresenter()
    {
        // Run via postDelayed after the significant change dialog is cancelled, so focus comes
        // back to the entry the user stays on.
        presenter.showDefaultFocus();
    }

    /**
     * Creates the snackbar that lists the rows that were changed along with the current one.
     *
     * @param changedRowIds              List of rows changed
     * @param rowKey                     Current row the user was in before leaving data entry
     * @param columnKey                  Current column the user was in
     * @param session2                   the flowsheets session
     * @param context                    The context for string resources
     * @param coordinatorLayout          Parent for the snackbar
     * @param undoNavigationClickListener on click for the snackbar action
     * @return a newly created snackbar, or null if there are no changed rows or the first row has no definition
     */
    public static Snackbar createChangeSnackbar(List<String> changedRowIds, String rowKey, String columnKey, FlowsheetsSession session2, Context context, View coordinatorLayout, View.OnClickListener undoNavigationClickListener)
    {
        // Decides between the current-row and other-row wordings; the other-row wording names the
        // first changed row's abbreviation.
        boolean containsCurrentRow = changedRowIds.contains(rowKey);

        // The first changed row must have a definition for this column, or no snackbar is built.
        RowEntity rowDef = changedRowIds.isEmpty() ? null : session2.getRowDef(changedRowIds.get(0), columnKey);

        Snackbar snackbar;
        // Returning null tells showChangeSnackbar there is nothing to show.
        if (rowDef == null || changedRowIds.isEmpty())
        {
            snackbar = null;
        }
        else
        {
            String message;
            // One, two and more rows use separate strings, so plurals come from the resources
            // rather than string assembly.
            if (changedRowIds.size() == 1)
            {
                message = containsCurrentRow ? context.getResources().getString(FlowsheetsStrings.relatedChangeCurrentRow) : context.getResources().getString(FlowsheetsStrings.relatedChangeOtherRow, rowDef.abbreviation);
            }
            else if (changedRowIds.size() == 2)
            {
                message = containsCurrentRow ? context.getResources().getString(FlowsheetsStrings.relatedChangesCurrentRowPlusOne) : context.getResources().getString(FlowsheetsStrings.relatedChangesOtherRowPlusOne, rowDef.abbreviation);
            }
            else
            {
                // Counts the other rows. Example: four changed rows give "3"; the current-row
                // string gets "3", or the other-row string gets the first row's abbreviation and
                // "3".
                String lessOne = Integer.toString(changedRowIds.size() - 1);
                message = containsCurrentRow ? context.getResources().getString(FlowsheetsStrings.relatedChangesCurrentRowPlusMany, lessOne) :
                    context.getResources().getString(FlowsheetsStrings.relatedChangesOtherRowPlusMany, rowDef.abbreviation, lessOne);
            }

            // A long-duration snackbar whose action runs the listener given by the caller.
            snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);

            // Background and action colours are resolved from the flowsheet colour resources for
            // the given context.
            snackbar.getView().setBackgroundColor(ColorUtils.getColor(context, ColorRes.snackbarBackground));
            snackbar.setActionTextColor(ColorUtils.getColor(context, ColorRes.snackbarActionText));
            snackbar.setAction(context.getResources().getString(FlowsheetsStrings.relatedChangeAction), undoNavigationClickListener);
        }

        return snackbar;
    }

    /**
     * Refreshes the view to match the row's column and re-initializes the presenter's static content
     * and views.
     */
    private void refreshPresenterState()
    {
        // The row is refreshed before its sections, then the navigation bar and requirement icon
        // are rebound for the current position.
        presenter.refreshRow();
        presenter.addSectionsRefresh();
        // The navigation bar gets the one-based position, the total and both neighbours'
        // abbreviations, where an empty one means that direction is closed.
        navigationBar.bind(getDisplayPosition(),
                getRowCount(),
                getNeighborAbbreviation(RowNavigation.Next),
                getNeighborAbbreviation(RowNavigation.Previous));
        updateRequirementIcon();
    }

    /**
     * Checks if the requirement icon should be visible.
     * If so, sets the correct image based off the requirement type.
     */
    private void updateRequirementIcon()
    {
        //If there are no requirements or if there are none set, do not show the icon next to the
        //label
        if (getFragmentHost().getRequirements() == null || getFragmentHost().getRequirements().isEmpty())
        {
            // GONE takes the icon out of the layout when the host has no requirements at all.
            requirementIcon.setVisibility(View.GONE);
        }
        else
        {
            //Find the column and row
            ColumnEntity column = getFragmentHost().getFsSession().getColumn(columnKey);
            // The column is read afresh from the session rather than from the cached field.
            boolean isRequirementUnmet = FlowsheetUtils.isDataRequirementUnmet(rowId, column, getFragmentHost().getRequirements());

            if (isRequirementUnmet)
            {
                // The requirement map is keyed by row id, and only the Required and Recommended
                // levels show an icon.
                switch (getFragmentHost().getRequirements().get(rowId))
                {
                    case Required:
                        requirementIcon.setVisibility(View.VISIBLE);
                        requirementIcon.setImageResource(FlowsheetResourceIds2.requiredIcon);
                        break;
                    case Recommended:
                        requirementIcon.setVisibility(View.VISIBLE);
                        requirementIcon.setImageResource(FlowsheetResourceIds2.recommendedIcon);
                        break;
                    case None:
                        // INVISIBLE, unlike GONE, keeps the icon's space so the label does not
                        // shift between rows.
                        requirementIcon.setVisibility(View.INVISIBLE);
                        break;
                }
            }
            else
            {
                // A met requirement also hides the icon but keeps its space.
                requirementIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes all the views for the current row.
     */
    private void refreshViews()
    {
        // The menu is invalidated first so onPrepareOptionsMenu sees the new row, then the tooltip
        // and title follow.
        invalidateActionBar();
        updateToolTip();
        updateActionBarTitle();
    }

    /**
     * Creates a brand new data entry view.
     */
    private void createPresenter()
    {
        // Picks the height from the session, then the preferences, then the resource default.
        // Example: session 0 and stored 0 give defaultKeyboardHeight; session 0 and stored 540
        // give 540.
        int keyboardHeight;
        FlowsheetsSession session = getFragmentHost().getFsSession();
        if(session.getKeyboardHeight() > 0)
        {
            keyboardHeight = session.getKeyboardHeight();
        }
        else
        {
            keyboardHeight = preferences.getInt(keyboardHeightKey, 0);
            keyboardHeight = keyboardHeight > 0 ? keyboardHeight : defaultKeyboardHeight;
        }

        // Reads the definition using the column entity, and row.valueType below is dereferenced at
        // once, so the row must be defined for this column.
        row = session.getRowDef(rowId, column);

        ValueType valueType = row.valueType;
        // The row's last item from the session is passed to every presenter, next to the current
        // column's item.
        ItemEntity previousItem = session.getLastItems().get(rowId);
        UnitFormat unitFormat = FlowsheetUtils.getUnitFormatForRow(rowId, session, columnKey);
        // Only the temperature, height and weight presenters also receive the simplified unit
        // format.
        UnitFormat simplifiedUnitFormat = FlowsheetUtils.simplifyUnitFormat(unitFormat);
        // Significance may be marked only with the session's permission and outside special
        // templates.
        boolean canHaveSignificantChange = session.getFsSecurity().canMarkSignificant && !FlowsheetUtils.isSpecialTemplate(session.getTemplate());

        // One presenter class per value type; custom lists split on multiSelect, and any type not
        // listed gets a text field.
        if (valueType == ValueType.Numeric)
        {
            presenter = new NumericDataEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.String)
        {
            presenter = new TextEntryField(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.BloodPressure)
        {
            presenter = new BloodPressureEntryView(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.Temperature)
        {
            presenter = new TemperatureEntryView(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange, simplifiedUnitFormat);
        }
        else if (valueType == ValueType.Date)
        {
            presenter = new DateDataEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.Category)
        {
            presenter = new CategoryDataEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.CustomList)
        {
            if (row.multiSelect)
            {
                presenter = new MultiSelectListDataEntry(this, row, item, unitFormat,
                        previousItem, keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
            }
            else
            {
                presenter = new SingleSelectListDataEntry(this, row, item, unitFormat,
                        previousItem, keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
            }
        }
        else if (valueType == ValueType.Height)
        {
            presenter = new HeightDataEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange, simplifiedUnitFormat);
        }
        else if (valueType == ValueType.PatientHeight)
        {
            presenter = new PatientHeightEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange, simplifiedUnitFormat);
        }
        else if (valueType == ValueType.Time)
        {
            presenter = new TimeDataEntry(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }
        else if (valueType == ValueType.Weight)
        {
            presenter = new WeightDataEntry(this, row, item, unitFormat, previousItem, keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(),
                    canHaveSignificantChange, simplifiedUnitFormat);
        }
        else if (valueType == ValueType.PatientWeight)
        {
            presenter = new PatientWeightEntry(this, row, item, unitFormat, previousItem, keyboardHeight,
                    getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange, simplifiedUnitFormat);
        }
        else
        {
            //default implementation is a text field
            presenter = new TextEntryField(this, row, item, unitFormat, previousItem,
                    keyboardHeight, getHaikuApplication().getDateFormatter(), getHaikuActivity(), canHaveSignificantChange);
        }

        View v = getView();
        if(v != null)
        {
            // Rows added during this session get a solid background colour; other rows use the
            // data-entry highlight resource.
            if(session.rowWasAdded(rowId))
            {
                //Showing a solid background if the row was just added
                v.setBackground(new ColorDrawable(ColorUtils.getColor(getContext(), ColorRes.addedRowBackground)));
            }
            else
            {
                v.setBackgroundResource(ColorHighlightRes.dataEntryBackground);
            }
        }

        // requirementIcon is looked up after inflation because it lives in the presenter's layout,
        // so updateRequirementIcon must run after each rebuild.
        presenter.inflateViews(layoutInflater, primaryContainer, secondaryContainer);
        requirementIcon = (ImageView) primaryContainer.findViewById(ViewIds.requirementIcon);
        // isSpecialInput follows the presenter and is saved across recreation.
        isSpecialInput = presenter.isLayoutSuppressed();

        // Each new row starts scrolled to the top.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Clears all the views from the presenter's view hierarchy.
     */
    private void clearEntryViews()
    {
        // Both containers are emptied, since presenters inflate into both.
        primaryContainer.removeAllViews();
        secondaryContainer.removeAllViews();
    }

    /**
     * Starts the significant change check for the entered value unless it is already running.
     *
     * @param currentEnteredValue is the value that was changed
     * @param currentValueType    is the type of the value that was changed
     */
    private void startSignificantChangeCheck(String currentEnteredValue, ValueType currentValueType)
    {
        // A second call while the worker fragment is present does nothing, so the check runs once
        // per save attempt.
        if(!isSignificantChangeWorkerShowing())
        {
            Patient patient = ((PatientContext) getActivity()).getPatient();
            Encounter encounter = ((PatientContext) getActivity()).getEncounter();

            // The check is sent the department, patient, encounter value, row, value type and
            // entered value.
            String departmentId = getEpicSettings().getDepartment().getID();
            String patientId = patient.getID();
            String encounterDat = encounter.getDAT();

            // The progress bar stays until onSuspectCheckUpdated or onSuspectCheckFailed calls
            // showContent.
            showProgressBar();
            // The worker is added to the child fragment manager under the worker tag, which is how
            // isSignificantChangeWorkerShowing and removeSignificantChangeWorker find it.
            SuspectHtWtCheckFragment.show(getChildFragmentManager(),
                    significantChangeWorkerTag,
                    currentValueType,
                    patientId,
                    encounterDat,
                    currentEnteredValue,
                    rowId,
                    departmentId);
        }
    }

    /**
     * Dismisses the significant change dialog if it is currently shown.
     */
    private void dismissSignificantChangeDialog()
    {
        // A dialog fragment can remain added without its dialog showing; only a showing one is
        // dismissed, and getDialog must not return null here.
        DialogFragment dialogFragment = findDialogFragment();
        if (dialogFragment != null && dialogFragment.getDialog().isShowing())
        {
            dialogFragment.dismiss();
        }
    }

    /**
     * Gets the significant change dialog if it was added.
     */
    private DialogFragment findDialogFragment()
    {
        // Returns null when no significant change dialog has been added.
        return (DialogFragment) getChildFragmentManager().findFragmentByTag(significantChangeDialogTag);
    }

    /**
     * Saves the current item and, if the save is valid, completes the pending navigation.
     */
    private void completePendingSave()
    {
        // When the save is not valid pendingNavigation stays set, so later requests are ignored
        // until onSelectionChanged, a cancelled dialog or onPause resets it.
        if(saveCurrentItem())
        {
            applyPendingNavigation();
        }
    }

    /**
     * Resets controller state based on the navigation direction requested by the user.
     * If applicable the user will be navigated to the requested row.
     */
    private void applyPendingNavigation()
    {
        // Chosen by the direction held since requestNavigation.
        switch(pendingNavigation)
        {
            case Next:
            case Previous:
                // Next and Previous rebuild the entry for the target row, then show any related
                // changes in a snackbar.
                navigateToRow(pendingNavigation);
                resolvePendingChanges(false /* shouldGoBack */);
                break;
            case Back:
                // Back makes the host refresh its rows, then hands the related changes to the
                // host.
                getFragmentHost().refreshRows();
                resolvePendingChanges(true /* shouldGoBack */);
                break;
            case None:
                // None stays on the row: the navigation bar is rebound and focus returns to the
                // entry.
                navigationBar.bind(getDisplayPosition(),
                        getRowCount(),
                        getNeighborAbbreviation(RowNavigation.Next),
                        getNeighborAbbreviation(RowNavigation.Previous));
                presenter.showDefaultFocus();
                resolvePendingChanges(false /* shouldGoBack */);
                break;
        }

        // The lock is released whatever the direction was.
        pendingNavigation = RowNavigation.None;
    }

    /**
     * Refreshes the view's static content based on the row that was navigated to.
     *
     * @param navigation the direction navigating
     */
    private void navigateToRow(RowNavigation navigation)
    {
        // The target is searched again from the current row; at -1 nothing changes.
        int index = findNavigableRowIndex(navigation);
        if(index != -1)
        {

            // The old presenter is expanded before its views are cleared and a new presenter
            // replaces it.
            presenter.expand();
            clearEntryViews();
            // rowId must change before createPresenter, which reads the row definition and
            // requirement state for it.
            rowId = getFragmentHost().getSelectedValues().get(index);

            if (itemEntities != null)
            {
                item = ItemEntity.itemWithRowID(itemEntities, rowId);
            }

            // The order matters: the new presenter provides the views and requirement icon that
            // refreshViews and refreshPresenterState then fill.
            createPresenter();
            refreshViews();
            refreshPresenterState();
            presenter.showDefaultFocus();
        }
    }

    /**
     * Shows the snackbar listing the rows that were changed along with the current one.
     * It clears the list of changed rows when it is dismissed.
     */
    private void showChangeSnackbar()
    {
        // Nothing is shown when no rows changed along with the current one.
        if (!changedRowIds.isEmpty())
        {
            if (changeSnackbar != null)
            {
                // Only one change snackbar is shown at a time; the previous one is dismissed
                // first.
                changeSnackbar.dismiss();
            }

            changeSnackbar = createChangeSnackbar(changedRowIds,
                    rowId,
                    columnKey,
                    getFragmentHost().getFsSession(),
                    getContext(),
                    coordinatorLayout,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The action is ignored while a navigation is in progress; otherwise
                            // it goes back without clearing the list, so Back hands these rows to
                            // the host.
                            if (pendingNavigation == RowNavigation.None)
                            {
                                confirmLeave(true /* showSnackbars */, false /* isFromNavigation */);
                            }
                        }
                    });

            // The snackbar is null if the first changed row has no definition
            if (changeSnackbar != null)
            {
                // The dismissal callback is registered before show so every way of dismissing
                // resets the state.
                changeSnackbar.addCallback(new Snackbar.Callback()
                {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event)
                    {
                        super.onDismissed(snackbar, event);
                        if (changeSnackbar == snackbar)
                        {
                            // Clearing the field lets resolvePendingChanges notify the host again on
                            // the next Back.
                            changeSnackbar = null;
                            // Once the snackbar is gone its list of related rows is dropped.
                            changedRowIds.clear();
                        }
                    }
                });

                // The snackbar is anchored to the coordinator layout passed at creation.
                changeSnackbar.show();
            }
        }
    }

    @Override
    public void onSelectionChanged(List<String> clearedRowIds)
    {
        // With hasErrors false the related-row list is cleared; with true the views are refreshed
        // and any pending navigation completes.
        boolean hasErrors = getFragmentHost().hasErrors();
        if(!hasErrors)
        {
            changedRowIds.clear();
        }
        else
        {
            refreshViews();
            if(clearedRowIds != null)
            {
                // The given list is used as the changed-row list itself, not a copy.
                changedRowIds = clearedRowIds;
            }
            // Completes a navigation left waiting because saveCurrentItem returned false.
            applyPendingNavigation();
        }
    }

    /**
     * If the changedRowIds is not empty this method either hands them to the host or shows them
     * in a snackbar.
     *
     * @param shouldGoBack - Represents the location the snackbar is being shown from:
     *                     <ul>
     *                          <li>true - The snackbar is being shown after navigating to the
     *                          list view</li>
     *                          <li>false - The snackbar is being shown while the user is still
     *                          navigating with data entry</li>
     *                     </ul>
     */
    private void resolvePendingChanges(boolean shouldGoBack)
    {
        // With no related changes neither the host nor a snackbar is involved.
        if(!changedRowIds.isEmpty())
        {
            if(shouldGoBack)
            {
                // The host is notified only when no change snackbar is showing at the moment.
                boolean shouldNotifyHost = changeSnackbar == null;
                // The host takes the related rows as its selected values.
                getFragmentHost().setSelectedValues(changedRowIds, shouldNotifyHost);
            }
            else
            {
                // While still in data entry the related rows are shown in a snackbar instead.
                showChangeSnackbar();
            }
        }
    }

    /**
     * Saves the current row's information to the current column. If needed it will also replace the
     * item in {@link #item}.
     *
     * @return true if the save succeeded.
     */
    private boolean saveCurrentItem()
    {
        // Attempt to create or update the item. It will be created if it wasn't already.
        ItemEntity tempItem = createOrUpdateItem(item, itemEntities, row, column, presenter.getEnteredValue(),
                presenter.getComment(),
                presenter.isSignificant(), presenter.isAbnormal(),
            getFragmentHost().getFsSession(), getActivity(), getHaikuApplication().getDateFormatter(), false, getEpicSettings(), true);

        // A null result means nothing changed, or an empty client-created item was removed, and
        // counts as a successful save; otherwise the cached item is replaced and the host
        // validates the value.
        if (tempItem != null)
        {
            item = tempItem;
        }
        else
        {
            return true;
        }

        // Validity is decided by the host for this column and row, so this method can return false
        // after writing the item.
        return getFragmentHost().isValueValid(columnKey, rowId);
    }

    /**
     * Creates or updates the specified item in an item entity list.
     *
     * @param selectedItem         the selectedItem to update.
     * @param itemEntities         the collection to create a new item in.
     * @param row                  the row definition of the item.
     * @param column               the column entity that is parent to the item.
     * @param value                the value to assign.
     * @param comment              the comment to assign.
     * @param isSignificantVal     true if the item is significant.
     * @param hasUserVerifiedValue true if the user has verified the value if it is abnormal.
     * @param dcsIDs               the DCS IDs to assign.
     * @param currentSession2      the flowsheets session
     * @param context              for string resources,
     * @param dateFormatter        for string resources,
     * @param updateColumn         true if the column should be marked dirty and given the item list
     * @return the changed item or null if nothing changed.
     */
    public static ItemEntity updateItemEntity(final ItemEntity selectedItem, List<ItemEntity> itemEntities, RowEntity row, ColumnEntity column,
                                              String value, String comment, boolean isSignificantVal, boolean hasUserVerifiedValue, List<String> dcsIDs,
                                              FlowsheetsSession currentSession2, Context context, DateFormatter dateFormatter, boolean isFromSpeech,
                                              EpicSettings epicSettings, boolean updateColumn)
    {
        // Works on the reference passed in; fields are changed in place on an existing item.
        ItemEntity tempItem = selectedItem;
        // Input counts as empty only when value, comment and DCS IDs are all empty. Example: value
        // "" and comment null with no IDs is empty; any comment makes it a real entry.
        boolean isSystemInitiated = TextUtils.isEmpty(comment) && TextUtils.isEmpty(value) && (dcsIDs == null || dcsIDs.isEmpty());
        if (tempItem == null)
        {
            // With no item and nothing entered, nothing is created or saved.
            if (isSystemInitiated)
            {
                // There's no item and there is no data.
                // Return null and don't save.
                return null;
            }

            // create a brand new item.
            tempItem = Item.createNewItemEntity(row, epicSettings);
        }
        else if (tempItem.isCreatedOnClient && isSystemInitiated)
        {
            // An item created on the client that no longer has any data is removed from itemEntities.
            ItemEntity tempItemInList = ItemEntity.itemWithRowID(itemEntities, tempItem.key);

            // Looked up by the item's key; when the item was never added to the list, nothing is
            // removed.
            if (tempItemInList != null)
            {
                // Removes the item from the caller's list, since no copy of that list is made.
                itemEntities.remove(tempItemInList);
            }
            // Also gives null, so callers cannot tell a removal from no change.
            return null;
        }

        // Compares value, comment and significance against the item; for a new item every field
        // counts from empty.
        boolean itemHasUpdated = isItemChanged(value,
                tempItem,
                row,
                column,
                comment,
                isSignificantVal,
                dcsIDs,
                currentSession2,
                context,
                dateFormatter);
        if(itemHasUpdated)
        {
             // Defaults come from the column's date, then value, comment and significance
             // overwrite them.
             Item.setDefaultValuesUsingInstantTaken(tempItem, column.date, epicSettings);
             Item.setValue(tempItem, value);
             Item.setComment(tempItem, comment);
             Item.setIsSignificant(tempItem, isSignificantVal);
             // Cosign info is cleared here and refilled below when pending is forced.
             tempItem.cosignInfo = "";
             tempItem.dcsIDs = dcsIDs;
             // Patient-reported fields are reset to not by patient and unspecified, and the user
             // ID, user name and proxy flag are cleared.
             tempItem.patientReportedStatus = PatientReportedStatus.NotByPatient;
             tempItem.patientReportedSource = PatientReportedSource.Unspecified;
             tempItem.myChartUserID = null;
             tempItem.myChartUserName = null;
             tempItem.isReportedByProxy = false;

             // When pending is forced, the item requires a cosign by the default cosigner.
             if (currentSession2.getFsSettings().forcePend)
             {
                 // Forced pending makes the cosign required and names the default cosigner from
                 // the session settings.
                 tempItem.cosignRequirement = CosignRequirement.Required;
                 tempItem.cosignInfo = currentSession2.getFsSettings().defaultCosignerID;
             }
             else
             {
                 // Without forced pending the cosign requirement is left as Unknown.
                 tempItem.cosignRequirement = CosignRequirement.Unknown;
             }

             // A verified value is marked Abnormal; anything else is marked Normal.
             tempItem.abnormalStatus = hasUserVerifiedValue ? AbnormalStatus.Abnormal : AbnormalStatus.Normal;

            // Create the list if there is none yet.
            if (itemEntities == null)
            {
                // A list made here reaches the caller only through column.itemEntities when
                // updateColumn is true.
                itemEntities = new ArrayList<>();
            }

            // The speech flag is set only on items whose data changed.
            tempItem.isFromSpeech = isFromSpeech;

            // add the item to the collection if it wasn't already.
            if (ItemEntity.itemWithRowID(itemEntities, tempItem.key) == null)
            {
                // Checked by key so an item already in the list is never added twice.
                itemEntities.add(tempItem);
            }

            // Marking the column dirty and giving it the list is what gets the change saved during
            // sync; otherwise only the item and list are changed.
            if (updateColumn)
            {
                //mark the column dirty so it can save during sync.
                column.isDirty = true;
                column.itemEntities = itemEntities instanceof ArrayList ? (ArrayList<ItemEntity>) itemEntities : new ArrayList<>(itemEntities);
            }
        }

        // An item with neither a comment nor a value can't be significant.
        if(TextUtils.isEmpty(tempItem.comment) && TextUtils.isEmpty(tempItem.value))
        {
            // Runs even when nothing changed, so an empty existing item can lose its significance
            // flag without being returned.
            Item.setIsSignificant(tempItem, false);
        }

        // Callers get the item only when its data changed.
        return itemHasUpdated ? tempItem : null;
    }

    /**
     * Creates or updates the specified item in an item entity list.
     *
     * @param selectedItem         the selectedItem to update.
     * @param itemEntities         the collection to create a new item in.
     * @param row                  the row definition of the item.
     * @param column               the column entity that is parent to the item.
     * @param value                the value to assign.
     * @param comment              the comment to assign.
     * @param isSignificantVal     true if the item is significant.
     * @param hasUserVerifiedValue true if the user has verified the value if it is abnormal.
     * @param currentSession2      the flowsheets session
     * @param context              for string resources,
     * @param dateFormatter        for string resources,
     * @param updateColumn         true if the column should be marked dirty and given the item list
     * @return the changed item or null if nothing changed.
     */
    public static ItemEntity createOrUpdateItem(final ItemEntity selectedItem, List<ItemEntity> itemEntities, RowEntity row, ColumnEntity column,
                                              String value, String comment, boolean isSignificantVal, boolean hasUserVerifiedValue,
                                              FlowsheetsSession currentSession2, Context context, DateFormatter dateFormatter, boolean isFromSpeech,
                                                EpicSettings epicSettings, boolean updateColumn)
    {
        // Calls updateItemEntity with no DCS IDs, so image rows are compared against an empty set.
        return updateItemEntity(selectedItem, itemEntities, row, column, value, comment,
                isSignificantVal, hasUserVerifiedValue, null/*dcsIDs*/, currentSession2, context, dateFormatter, isFromSpeech, epicSettings, updateColumn);
    }

    /**
     * Determines if the given value differs from the value of the selectedItem.
     * Time values are compared to the minute, image rows by their DCS IDs and other rows by their
     * displayed value.
     *
     * @param value            - The current value in the editor
     * @param dcsIDs           - The current DCS IDs
     * @param selectedItem     - The item to compare with
     * @param row              - The row definition of the row being edited
     * @param column           - The column entity that is parent to the selectedItem.
     * @param currentSession2  - the flowsheets session
     * @param context          - String resources,
     * @param dateFormatter    - String resources,
     * @return true if the value changed.
     */
    public static boolean isItemValueChanged(String value, List<String> dcsIDs, ItemEntity selectedItem, RowEntity row,
                                             ColumnEntity column, FlowsheetsSession currentSession2, Context context,
                                             DateFormatter dateFormatter)
    {
        // A missing item and an empty value both count as "".
        String oldValue = selectedItem != null && !TextUtils.isEmpty(selectedItem.value) ? selectedItem.value : "";
        // Time rows compare raw numbers, while other rows compare formatted display text.
        if (row.valueType == ValueType.Time)
        {
            // One side empty and the other not always counts as a change.
            if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(oldValue) || !TextUtils.isEmpty(oldValue) && TextUtils.isEmpty(value))
            {
                return true;
            }

            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(oldValue))
            {
                // Both values must be whole-number strings; parseLong throws NumberFormatException
                // for anything else.
                long oldSeconds = Long.parseLong(oldValue);
                // The old value is compared without its seconds
                if (oldSeconds - oldSeconds % 60L != Long.parseLong(value))
                {
                    return true;
                }
            }
        }
        else
        {
            if (row.rowType == RowType.Image)
            {
                // Image rows compare only their DCS IDs; the value is ignored.
                return !ItemEntity.areItemDCSIDsEqual(selectedItem, dcsIDs);
            }

            // Both values are formatted with the column date, so raw strings that give the same
            // display text count as unchanged.
            if (!FlowsheetUtils.formatValueForRow(currentSession2, row, oldValue, column.date, context, dateFormatter)
                    .equals(FlowsheetUtils.formatValueForRow(currentSession2, row, value, column.date, context, dateFormatter)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines if the given values would cause a change to the selectedItem.
     *
     * @param value            - The current value in the editor
     * @param selectedItem     the selectedItem to be updated.
     * @param row              - The row definition of the row being edited
     * @param column           - The column entity that is parent to the selectedItem.
     * @param comment          - The simple presenter comment
     * @param isSignificantVal - Simple presenter significance
     * @param currentSession2 -  the flowsheets session
     * @param context          - String resources,
     * @param dateFormatter    - String resources,
     * @return true if the value, the comment or the significance differs from the item.
     */
    public static boolean isItemChanged(String value, ItemEntity selectedItem, RowEntity row, ColumnEntity column,
                                        String comment, boolean isSignificantVal, List<String> dcsIDs,
                                        FlowsheetsSession currentSession2, Context context, DateFormatter dateFormatter)
    {
        // Checked in order: value, then comment, then significance; the first difference decides
        // the result.
        boolean isChanged = false;

        if(isItemValueChanged(value, dcsIDs, selectedItem, row, column, currentSession2, context, dateFormatter))
        {
            isChanged = true;
        }
        else
        {
            String oldComment;
            // A null and an empty comment both count as "".
            if(selectedItem == null || TextUtils.isEmpty(selectedItem.comment))
            {
                oldComment = "";
            }
            else
            {
                oldComment = selectedItem.comment;
            }

            // The new comment gets the same empty-string normalisation before comparison.
            if(!(TextUtils.isEmpty(comment) ? "" : comment).equals(oldComment))
            {
                isChanged = true;
            }
            else
            {
                // A missing item counts as not significant.
                boolean oldIsSignificant = selectedItem != null && selectedItem.isSignificant;
                isChanged = isSignificantVal != oldIsSignificant;
            }
        }

        return isChanged;
    }

    /**
     * Create the tooltip view.
     */
    private void updateToolTip()
    {
        // The bold span starts at this offset and covers the whole date text.
        final int datePosition = 0;

        View toolbar = getHaikuActivity().getSupportActionBar().getCustomView();
        CharSequence columnDateText = getColumnDateText();
        // No tooltip is attached when the date text is empty or null, such as inside a template
        // host.
        if (toolbar != null && !TextUtils.isEmpty(columnDateText))
        {
            //Constructs a tooltip with the date if possible, but if the view doesn't exist fail gracefully.
            final TooltipBuilder builder = new TooltipBuilder();
            // The builder holds only the date text, so the bold span runs from 0 to its length.
            builder.appendText(columnDateText);
            builder.setSpan(new StyleSpan(Typeface.BOLD), datePosition, columnDateText.length(), 0);
            RoverToolTipViewGroup.attachToolTip(toolbar, builder);
        }
    }

    @Override
    public void onEntrySaved(String message, String style, String createChartResource)
    {
        // The style argument is used as the confirm button text and createChartResource as the
        // cancel text; onConfirmed and onCancelled have no branch for this tag.
        showDialog(null/*title*/, message, style, createChartResource, packageName);
    }

    @Override
    public void onConfirmed(String tag)
    {
        // Confirming the significant change dialog sends the height/weight message and continues the save.
        if (significantChangeDialogTag.equals(tag))
        {
            // Patient and encounter identifiers are read from the patient context at the moment of
            // confirmation.
            String patientId = ((PatientContext) getActivity()).getPatient().getID();
            String patientDat = Encounter.getDAT(((PatientContext) getActivity()).getEncounter());

            // The flag tells the message fragment whether the row is a patient height row; every
            // other row is sent as false.
            SendHtWtIbMessageFragment.show(getFragmentManager(), row.valueType == ValueType.PatientHeight, pendingMessage, patientId, patientDat);
            // The save and pending navigation continue only after the message is sent.
            completePendingSave();
            // The message is used once and then dropped.
            pendingMessage = null;
        }
    }

    @Override
    public void onCancelled(String tag)
    {
        if (significantChangeDialogTag.equals(tag))
        {
            // Cancelling keeps the user on the row: navigation is cleared and focus returns after
            // 100 ms.
            clearPendingNavigation();
            primaryContainer.postDelayed(this::flushPresenter, 100);
            pendingMessage = null;
        }
        else if(discardChangesTag.equals(tag))
        {
            // Cancelling the discard question keeps the changes; navigation is cleared and the
            // host refreshes its rows.
            clearPendingNavigation();
            getFragmentHost().refreshRows();
        }
    }

    @Override
    public void onSuspectCheckUpdated(SuspectHtWtEntity checkCosignCheck)
    {
        // The content replaces the progress bar started in startSignificantChangeCheck before
        // either branch runs.
        showContent();
        if (checkCosignCheck.valid)
        {
            // A valid value saves at once and completes the waiting navigation.
            completePendingSave();
        }
        else
        {
            // An invalid value keeps the message for onConfirmed and asks the user to confirm.
            pendingMessage = checkCosignCheck.errorMessage;
            showErrorDialog(pendingMessage);
        }
    }

    @Override
    public void onSuspectCheckFailed()
    {
        // A failed check gives up the navigation and shows a message with only an OK button, since
        // the cancel text is null.
        clearPendingNavigation();
        showContent();
        onEntrySaved(getString(FlowsheetsStrings.suspectCheckFailedMessage), getString(FlowsheetsStrings.ok), null);
    }

    private void showErrorDialog(String details)
    {
        // A second error dialog is not stacked while one is showing.
        DialogFragment dialogFragment = findDialogFragment();
        if (dialogFragment == null || !dialogFragment.getDialog().isShowing())
        {
            showDialog(getString(FlowsheetsStrings.significantChangeTitle),
                    details,
                    getString(FlowsheetsStrings.significantChangeConfirm),
                    getString(FlowsheetsStrings.significantChangeCancel),
                    significantChangeDialogTag);
        }
    }

    /**
     * Shows a message dialog.
     *
     * @param title         to be shown on the dialog
     * @param message       to be shown on the dialog
     * @param okButtonText  to be shown on the ok button
     * @param cancelMessage to be shown on the cancel button
     * @param fragmentTag   for the dialog
     */
    public void showDialog(String title, String message, String okButtonText, String cancelMessage, String fragmentTag)
    {
        // Shown through the child fragment manager under the given tag, which findDialogFragment
        // and the tag checks in onConfirmed and onCancelled rely on.
        MessageDialog.newDialog(title,
                message,
                okButtonText,
                cancelMessage).show(getChildFragmentManager(), fragmentTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();

        // The activity must implement IRoverContext because onPause and onResume cast to it;
        // otherwise startup fails here with a clear message.
        if (!(activity instanceof IRoverContext))
        {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " +
                    IRoverContext.class.getSimpleName());
        }

        // Pan mode moves the window up for the keyboard instead of resizing the layout.
        getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Preferences must be set before any refresh, since createPresenter and onEntryRemoved
        // read them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The resource value is the last fallback for the keyboard height.
        defaultKeyboardHeight = activity.getResources().getDimensionPixelSize(DimenRes.defaultKeyboardHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The column comes only from the arguments, so it survives recreation without being saved.
        columnKey = getArguments().getString(start);

        // On recreation the saved row, flag and presenter bundle replace the arguments.
        if(savedInstanceState != null)
        {
            rowId = savedInstanceState.getString(rowIDKey);
            isSpecialInput = savedInstanceState.getBoolean(isInfoKey);
            if (savedInstanceState.containsKey(presenterStateKey))
            {
                presenterState = savedInstanceState.getBundle(presenterStateKey);
            }
        }
        else
        {
            rowId = getArguments().getString(rowIDKey);
            isSpecialInput = false;
        }

        // Starting titles put the row in the title and the date in the subtitle;
        // updateActionBarTitle swaps them once the entry is shown.
        setTitle(this::getTitleText);
        setSubtitle(this::getColumnDateText);
    }

    /**
     * Draws the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu holds the cascade item that onPrepareOptionsMenu shows or hides.
        inflater.inflate(ColumnResourceIds.layoutId, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The root view must be a DataEntryLayout; the cast below throws ClassCastException
        // otherwise.
        View view = inflater.inflate(LayoutIds2.dataEntryFragment, container, false);
        DataEntryLayout dataEntryView = (DataEntryLayout) view;
        // Back presses from the layout are routed to onBackPressed.
        dataEntryView.setBackPressHandler(this);

        titleView = view.findViewById(ViewIds.rowTitle);
        primaryContainer = view.findViewById(ViewIds.primaryContainer);
        secondaryContainer = view.findViewById(ViewIds.secondaryContainer);
        coordinatorLayout = view.findViewById(ViewIds.coordinatorLayout);
        scrollView = view.findViewById(ViewIds.scrollView);
        FrameLayout navigationPanel = (FrameLayout) view.findViewById(ViewIds.navigationPanel);

        // The inflater is kept because createPresenter inflates presenter views well after this
        // call.
        layoutInflater = inflater;
        // The navigation bar is built with this fragment as its listener, so it is ready before
        // refreshPresenterState binds it.
        navigationBar = new ActionButtons(this, inflater, navigationPanel, getString(FlowsheetsStrings.navigationBarLabel));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The cascade item collapses the entry and asks the host to set the value for this row and
        // column, and reports handled even when either id is missing.
        if (id == ViewIds.cascadeMenuItem)
        {
            if(rowId != null && columnKey != null)
            {
                presenter.collapse();
                getFragmentHost().setValue(rowId, columnKey);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        ((IRoverContext) getActivity()).setSideNavigationEnabled(true);
        // Teardown removes the worker, closes both dialogs and releases the navigation lock so
        // nothing completes after the fragment leaves the screen.
        removeSignificantChangeWorker();
        dismissSignificantChangeDialog();
        dismissDialogFragments();
        clearPendingNavigation();
        // Reverses onResume's registration, and the fragment becomes the host's listener again
        // while paused.
        getFragmentHost().removeValue(DataEntryFragment.class.getName());
        getFragmentHost().setListener(this);
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(true);

        if (presenter != null)
        {
            // The existing bundle is cleared and reused so no stale keys from an earlier row
            // remain.
            if (presenterState != null)
            {
                presenterState.clear();
            }
            else
            {
                presenterState = new Bundle();
            }

            // State is saved before onDetached, while the presenter's views still hold the entered
            // data.
            presenter.saveState(presenterState);
            presenter.onDetached();
        }

        // The keyboard is hidden only when a view exists to supply the window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getView() != null)
        {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        // The presenter is dropped here; refreshEntry builds a new one from presenterState.
        presenter = null;
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(ViewIds.cascadeMenuItem);
        // The cascade item shows only for a completed host with a row, column and session, and a
        // row defined as able to cascade.
        if (getFragmentHost().isCompleted() && rowId != null && columnKey != null && getFragmentHost().getFsSession() != null &&
                getFragmentHost().getFsSession().getRowDef(rowId, columnKey).canCascade)
        {
            menuItem.setVisible(true);

            // A separate icon shows when the row has a cascading timeout.
            if (getFragmentHost().getFsSession().rowHasCascadingTimeout(rowId))
            {
                menuItem.setIcon(getContext().getResources().getDrawable(FlowsheetResourceIds2.cascadeTimeoutIcon));
            }
            else
            {
                menuItem.setIcon(getContext().getResources().getDrawable(FlowsheetResourceIds2.cascadeIcon));
            }

            // The enabled state follows the host's hasErrors result.
            menuItem.setEnabled(getFragmentHost().hasErrors());
        }
        else
        {
            menuItem.setVisible(false);
        }
    }

    @Override
    public void onResume()
    {
        // Mirrors onPause: side navigation and the summary popup are turned off and the fragment
        // registers with the host.
        super.onResume();
        ((IRoverContext) getActivity()).setSideNavigationEnabled(false);
        getFragmentHost().addRow(this, DataEntryFragment.class.getName());
        getFragmentHost().removeListener(this);
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(false);

        if(getFragmentHost().hasErrors())
        {
            // The entry is rebuilt here only when the host's hasErrors returns true.
            refreshEntry();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The row, the flag and the presenter bundle from the last pause are saved so onCreate can
        // restore them.
        super.onSaveInstanceState(outState);
        outState.putString(rowIDKey, rowId);
        outState.putBoolean(isInfoKey, isSpecialInput);
        if (presenterState != null)
        {
            outState.putBundle(presenterStateKey, presenterState);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A presenter exists only if one survived since the last pause; onPause sets it to null.
        if (presenter != null)
        {
            presenter.onAttached();
        }
    }

    private void removeSignificantChangeWorker()
    {
        if(isSignificantChangeWorkerShowing())
        {
            Fragment frag = getChildFragmentManager().findFragmentByTag(significantChangeWorkerTag);
            // A detached worker is left as it is; an attached one is removed and the child
            // fragment manager's transaction is run at once.
            if (!frag.isDetached())
            {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(frag);
                transaction.detach(frag);
                transaction.commit();
                getChildFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Loads the current column, its items, and the item and row definition of the current row
     * from the session. The row id is cleared if the row is no longer among the selected rows.
     */
    private void loadColumnItems()
    {
        // The column can be null when the host has not fetched it yet.
        column = getFragmentHost().getFsSession().getColumn(columnKey);
        // Item and list are reset first so values from an earlier row or column never survive.
        itemEntities = null;
        item = null;

        // If we have a column, we should use the column list of items.
        if (column != null)
        {
            itemEntities = column.itemEntities;
        }

        // If there are no items to load, start with an empty list.
        if (itemEntities == null)
        {
            // From here on itemEntities is never null, so callers can add to it.
            itemEntities = new ArrayList<>();
        }

        List<String> rows = getFragmentHost().getSelectedValues();
        // With no selected rows, rowId and the cached row definition are left unchanged.
        if (rows != null && !rows.isEmpty())
        {
            if (getCurrentRowIndex() == -1)
            {
                // A row that is no longer selected clears rowId, and refreshEntry then clears the
                // host's rows.
                rowId = null;
                return;
            }

            if (itemEntities != null && !itemEntities.isEmpty())
            {
                // The item comes from the column, so it stays null when the column has no items.
                item = ColumnEntity.itemWithRowID(column, rowId);
            }

            // The row definition is read against the column entity, the same lookup
            // createPresenter uses.
            row = getFragmentHost().getFsSession().getRowDef(rowId, column);
        }
    }
}
