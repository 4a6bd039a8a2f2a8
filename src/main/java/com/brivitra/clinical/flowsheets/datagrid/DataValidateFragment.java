/*
 * Shows device-gathered flowsheet readings for review in a paged grid and lets the user confirm or
 * change them. A presenter drives the screen by calling back into the display methods here:
 * showTimeWindow, showAssociations, showGrid, scrollTo, clearSelection and the alert methods.
 * onAttach builds that presenter and its client, and onCreateView binds the views. onPageShown
 * then finds or creates the session stored in the host activity and starts loading it. The page
 * container's children are switched by index: 0 is the grid, 1 is the fault message and 2 is an
 * image. A bottom panel slides in once the last grid page is reached, unless the data is
 * read-only.
 */
package com.brivitra.clinical.flowsheets.datagrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.views.ActivityNotAvailableView;
import com.brivitra.clinical.components.views.LabeledImageView;
import com.brivitra.clinical.flowsheets.FlowsheetsStrings;
import com.brivitra.clinical.flowsheets.LayoutIds;
import com.brivitra.clinical.flowsheets.DimenRes;
import com.brivitra.clinical.flowsheets.ViewIds;
import com.brivitra.clinical.flowsheets.datavalidate.callbacks.DateValueListener;
import com.brivitra.clinical.flowsheets.datavalidate.helpers.FlowsheetGridBuilder;
import com.brivitra.clinical.flowsheets.datavalidate.communication.FlowsheetValidationClient;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidateEntry;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidatePageIndicator;
import com.brivitra.clinical.flowsheets.dataentry.HeightAnimation;
import com.brivitra.clinical.flowsheets.formulas.SaveDataAlertFactory;
import com.brivitra.clinical.flowsheets.gateway.FlowsheetsPageFragment;
import com.brivitra.clinical.model.RoverSessionOwner;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DataValidateSession;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.clinical.model.flowsheets.datavalidate.TimeIntervals;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.SaveDataMessageEntity;
import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;
import app.bpa.BpaCallbacks;
import app.bpa.BpaDataLoaderFragment;
import app.bpa.BpaIdentifierFactory;
import app.bpa.BpaFragment;
import app.common.theme.ColorScheme;
import app.core.graphics.ColorUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment that implements DataValidate so the user can review data that was gathered by a device.
 */
public class DataValidateFragment extends FlowsheetsPageFragment
        implements DataValidateView, DateValueListener, BpaDataLoaderFragment.Listener, BpaCallbacks {
    private Spinner associationSpinner;
    private ActivityNotAvailableView notAvailableView;
    private View loadingView;
    private DataValidatePageIndicator pageIndicator;
    private DataValidatePresenter presenter;
    /**
     * Intervals that arrived while the page was not visible; onPageShown shows them once in a
     * dialog and then clears this field.
     */
    private List<TimeIntervalEntity> pendingIntervals;
    private TimeIntervalSpinnerAdapter timeIntervalAdapter;
    private FlowsheetGridBuilder dataModel;
    private View slidePanel;
    private Button saveButton;
    /**
     * Starts as the dimension resource value from onCreateView, then is replaced by the panel's
     * measured height after the first layout pass.
     */
    private int panelHeight;
    /**
     * Set as soon as an animation starts, not when it ends, so slideInPanelIfLast skips a panel
     * that is still growing.
     */
    private boolean panelShown;
    private Spinner timeIntervalSpinner;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TextView singleAssociationText;
    private ArrayAdapter<Association> associationAdapter;
    private ViewGroup pageContainer;

    /**
     * Reads the session from the host activity rather than from this fragment, so it survives as
     * long as the host does. Throws IllegalStateException before attach or when the host is not a
     * RoverSessionOwner. It may return null when nothing is stored yet, and onPageShown handles
     * that case.
     */
    private DataValidateSession getDataValidateSession() {
        if (getHaikuActivity() == null) {
            throw new IllegalStateException("Session can only be accessed after attaching to activity");
        }

        try {
            return (DataValidateSession) ((RoverSessionOwner) getHaikuActivity()).getSession(RoverSessionType.DataValidate);
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    DataValidateFragment.class.getSimpleName() +
                            " must be hosted in a HaikuActivity that implements " +
                            RoverSessionOwner.class.getSimpleName());
        }
    }

    /**
     * onRefresh runs the base refresh and then presenter.onClose.
     */
    private void refreshSession() {
        // calling onRefresh directly
        onRefresh();
    }

    /**
     * Called when the last pager page is selected; it does nothing if the panel is already shown
     * or the data is read-only.
     */
    private void slideInPanelIfLast() {
        if (!panelShown && !isDataReadOnly()) {
            animatePanel(true, true);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden children keep their layout space and the
     * container does not resize when switching.
     */
    private void showChildOnly(int index) {
        for (int x = 0; x < pageContainer.getChildCount(); x++) {
            pageContainer.getChildAt(x).setVisibility(x == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Mirror of getDataValidateSession, with the same attach and host-type preconditions.
     */
    private void setDataValidateSession(DataValidateSession session) {
        if (getHaikuActivity() == null) {
            throw new IllegalStateException("Session can only be set after attaching to activity");
        }

        try {
            ((RoverSessionOwner) getHaikuActivity()).setSession(RoverSessionType.DataValidate, session);
        } catch (ClassCastException e) {
            throw new IllegalStateException(
                    DataValidateFragment.class.getSimpleName() +
                            " must be hosted in a HaikuActivity that implements " +
                            RoverSessionOwner.class.getSimpleName());
        }
    }

    /**
     * Builds one grid of entries per date from the dates, row ids and device readings, and labels
     * the pages with the row abbreviations. The adapter gets the child fragment manager because
     * its pages belong to this fragment.
     */
    private void populatePager(List<String> floIds, List<Date> dates,
                               Map<Date, Map<String, DeviceData>> deviceData, boolean isReadOnly) {
        List<List<DataValidateEntry>> gridData = dataModel.buildGrid(dates, floIds, deviceData);
        List<String> names = dataModel.abbreviations(floIds);
        FragmentManager fm = getChildFragmentManager();
        GridPagerAdapter adapter = new GridPagerAdapter(names, dates, gridData, isReadOnly, fm);
        viewPager.setAdapter(adapter);
        setupPager(adapter);
    }

    /**
     * Three cases, with panelHeight 120: a forced show grows from 0 to 120; an unforced show runs
     * from 120 to 120, so the panel simply appears at full height; a hide runs from 0 to 0 and
     * collapses the panel.
     */
    private void animatePanel(boolean shouldBeShown, boolean force) {
        float startHeight = 0.0f;
        float endHeight = 0.0f;

        if (shouldBeShown) {
            startHeight = force ? 0.0f : panelHeight;
            endHeight = panelHeight;
        }

        HeightAnimation animation = new HeightAnimation(slidePanel, startHeight, endHeight);

        slidePanel.startAnimation(animation);
        panelShown = shouldBeShown;
    }

    /**
     * Returns early on a null or empty list, so callers may pass either. Cancel only dismisses the
     * dialog. An item click hands the interval at that position to the presenter.
     */
    private void showTimeIntervalDialog(List<TimeIntervalEntity> intervals) {
        if (intervals == null || intervals.isEmpty()) {
            return;
        }

        View titleView = LayoutInflater.from(getContext()).inflate(LayoutIds.interval_dialog_title, null);
        TextView message = titleView.findViewById(ViewIds.dialog_message);
        message.setText(FlowsheetsStrings.interval_dialog_message);
        TextView title = titleView.findViewById(ViewIds.dialog_title);
        title.setText(FlowsheetsStrings.interval_dialog_title);

        TimeIntervalSpinnerAdapter adapter = TimeIntervalSpinnerAdapter.create(getContext(), intervals);

        DialogInterface.OnClickListener cancelClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        DialogInterface.OnClickListener intervalClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.onIntervalSelected(adapter.getItem(which));
            }
        };

        new AlertDialog.Builder(getContext())
                .setCustomTitle(titleView)
                .setNegativeButton(FlowsheetsStrings.cancel, cancelClicked)
                .setAdapter(adapter, intervalClicked)
                .create()
                .show();
    }

    /**
     * With one page, that page is already the last, so the panel appears at once unless the data
     * is read-only and the indicator is hidden. With several pages, the indicator is reset to the
     * new count at position 0 and the panel stays hidden until the user reaches the end.
     */
    private void setupPager(PagerAdapter adapter) {
        // Show the page indicator only when there is more than one page
        int pageCount = adapter.getCount();
        if (pageCount == 1) {
            pageIndicator.setVisibility(View.GONE);
            animatePanel(!isDataReadOnly(), false);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.resetPages();
            pageIndicator.setItemCount(pageCount);
            pageIndicator.setSelectedPosition(0);

            animatePanel(false, false);
        }

        // Set page change listener
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // With 3 pages, selecting index 2 equals count − 1 and slides the panel in;
                // indexes 0 and 1 only move the indicator.
                if (i == viewPager.getAdapter().getCount() - 1) {
                    slideInPanelIfLast();
                }

                pageIndicator.setSelectedPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Defaults to read-only when the patient context or settings are missing, or when the server
     * reports read-only. Only when all three checks pass does the encounter decide.
     */
    private boolean isDataReadOnly() {
        if (getActivity() != null && getEpicSettings() != null &&
                !getEpicSettings().getServerInfo().isReadOnly()) {
            return Encounter.isEncounterReadOnly(((PatientContext) getActivity()).getEncounter());
        }

        return true;
    }

    @Override
    public void onDateValueSet(Date date, String newValue) {
        presenter.onDateValueSet(date, newValue);
    }

    /**
     * When no session is stored, a new one is created with the current read-only state and saved
     * in the host before being handed to the presenter. A session that exists but has not finished
     * loading is passed on again and reloaded. A finished session is left alone here, because
     * onActivityCreated already delivered it.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();

        DataValidateSession session = getDataValidateSession();
        if (session == null || !session.finishedLoading()) {
            if (session == null) {
                session = new DataValidateSession(isDataReadOnly());
                setDataValidateSession(session);
            }

            presenter.onSessionSaved(session);

            if (!session.finishedLoading()) {
                refreshSession();
            }
        }

        // Intervals deferred by showIntervals are shown exactly once, here, because the field is
        // cleared right after the dialog opens.
        if (pendingIntervals != null) {
            showTimeIntervalDialog(pendingIntervals);
            pendingIntervals = null;
        }

        getHaikuActivity().setCurrentActivityName("DataValidate");
    }

    @Override
    public void showInterval(TimeIntervalEntity interval) {
        timeIntervalSpinner.setSelection(timeIntervalAdapter.getPosition(interval));
    }

    /**
     * Empty list: the spinner becomes INVISIBLE so it keeps its space, and the label is removed.
     * One entry: only the label shows, with that entry's text. Two or more: a new adapter and
     * selection listener are set, so each selection reaches the presenter.
     */
    @Override
    public void showAssociations(List<Association> associations) {
        // want to hide spinner if there are no options or they are a single auto selected option
        if (associations.isEmpty()) {
            associationSpinner.setVisibility(View.INVISIBLE);
            singleAssociationText.setVisibility(View.GONE);
        } else if (associations.size() == 1) {
            associationSpinner.setVisibility(View.GONE);
            singleAssociationText.setVisibility(View.VISIBLE);
            singleAssociationText.setText(associations.get(0).toString());
        } else {
            associationSpinner.setVisibility(View.VISIBLE);
            singleAssociationText.setVisibility(View.GONE);
            associationAdapter = new ArrayAdapter<>(getContext(), LayoutIds.spinner_item, associations);
            associationSpinner.setAdapter(associationAdapter);
            associationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    presenter.onAssociationSelected(associationAdapter.getItem(i));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * Clears the name that onPageShown set.
     */
    @Override
    public void onPageHidden() {
        super.onPageHidden();
        getHaikuActivity().setCurrentActivityName(null);
    }

    @Override
    public void onBpasLoaded(BpasEntity bpa) {
        getGateway().showBpaFragment(bpa, this);
    }

    /**
     * associationAdapter exists only after showAssociations received two or more entries, so the
     * null check skips selection in the label-only or empty cases.
     */
    @Override
    public void showAssociation(Association association) {
        if (associationAdapter != null) {
            associationSpinner.setSelection(associationAdapter.getPosition(association));
        }
    }

    /**
     * When the page is not visible to the user, the dialog is deferred to onPageShown rather than
     * dropped.
     */
    @Override
    public void showIntervals(List<TimeIntervalEntity> intervals) {
        if (getUserVisibleHint()) {
            showTimeIntervalDialog(intervals);
        } else {
            // shown once the page is displayed
            pendingIntervals = intervals;
        }
    }

    @Override
    public void showCommError(CommandError error) {
        showError(getString(FlowsheetsStrings.data_validate_error), error);
    }

    @Override
    public void onManualAction(BpaFragment.ManualAction action) {
        presenter.onRefresh();
    }

    /**
     * A count of 0 shows the plain save label; a count of 3, for example, formats the
     * save_count_format string with "3".
     */
    @Override
    public void showMessage(int messageCount) {
        String message = messageCount == 0 ?
                getString(FlowsheetsStrings.save) :
                getString(FlowsheetsStrings.save_count_format, String.format("%s", messageCount));

        saveButton.setText(message);
    }

    /**
     * The callback is acknowledged whatever result the alert returns, so the presenter continues
     * after any dismissal.
     */
    @Override
    public void showSaveResult(final SaveDataMessageEntity message, final DataValidatePresenter.SaveCompleteCallback callback) {
        new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel,
                                          List<AlertModel> collection) {
                callback.onComplete();
            }
        }).enqueueAlert(SaveDataAlertFactory.createAlert(getContext(), message));
    }

    /**
     * Adds the BPA loader child fragment, tagged with its class name, only when it is not already
     * added. Repeated calls therefore do not stack loaders.
     */
    @Override
    public void hideLoading() {
        BpaIdentifierFactory.createIdentifier(BPAAction.FileDocFlowsheets, (PatientContext) getActivity(), null)
                .showIfNotAdded(getChildFragmentManager(), BpaDataLoaderFragment.class.getName());
    }

    /**
     * Replaces the interval adapter on every call. showInterval looks positions up in this
     * adapter, so it needs this method to have run first.
     */
    @Override
    public void showTimeWindow(TimeIntervals times) {
        timeIntervalAdapter = TimeIntervalSpinnerAdapter.createDropDown(getContext(), times.getIntervals());
        timeIntervalSpinner.setAdapter(timeIntervalAdapter);
        timeIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                presenter.onIntervalSelected(timeIntervalAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides the loading view and shows child 2, which is cast to LabeledImageView and given the
     * positive decoration in the user's colour scheme.
     */
    @Override
    public void clearSelection() {
        loadingView.setVisibility(View.GONE);
        showChildOnly(2);
        LabeledImageView view = (LabeledImageView) pageContainer.getChildAt(2);
        ColorScheme colorScheme = ColorUtils.getColorScheme(getEpicSettings());
        view.setImage(ColorScheme.getPositiveDecoration(getContext(), colorScheme, true));
    }

    /**
     * A session that already finished loading in the host is handed straight to the presenter, so
     * recreating the view does not trigger a reload.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DataValidateSession session = getDataValidateSession();
        if (session != null && session.finishedLoading()) {
            presenter.onSessionLoaded(session);
        }
    }

    /**
     * The presenter is built only when settings are available; otherwise it stays null. The cast
     * to RoverPatientActivity throws ClassCastException for any other host. A host without a
     * patient fails at once with IllegalStateException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getEpicSettings() != null) {
            // Set up presenter and view
            String deptId = getEpicSettings().getDepartment().getID();
            String userId = getEpicSettings().getUserID();
            PatientHolderActivity patientActivity = (RoverPatientActivity) activity;
            if (patientActivity.getPatient() == null) {
                throw new IllegalStateException(
                    DataValidateFragment.class.getSimpleName() + " needs a patient with an encounter to work.");
            }
            String patientID = patientActivity.getPatient().getID();
            String patientFAT = patientActivity.getEncounter().getDAT();

            FlowsheetValidationClient client = new FlowsheetValidationClient<>(getEpicConnection(),
                    this, deptId, userId, patientID, patientFAT);
            this.presenter = new DataValidatePresenter(client, this);
        }
    }

    /**
     * Binds every view field before the presenter can call into them. panelHeight gets its
     * resource default here, in case the measured value is not ready yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.data_validate_fragment, container, false);
        associationSpinner = (Spinner) view.findViewById(ViewIds.association_spinner);
        singleAssociationText = (TextView) view.findViewById(ViewIds.association_text);
        notAvailableView = (ActivityNotAvailableView) view.findViewById(ViewIds.not_available_view);
        pageContainer = (ViewGroup) view.findViewById(ViewIds.page_container);
        loadingView = view.findViewById(ViewIds.loading_view);
        pageIndicator = (DataValidatePageIndicator) view.findViewById(ViewIds.page_indicator);
        saveButton = (Button) view.findViewById(ViewIds.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCancel();
            }
        });
        slidePanel = view.findViewById(ViewIds.slide_panel);
        viewPager = (ViewPager) view.findViewById(ViewIds.view_pager);
        timeIntervalSpinner = (Spinner) view.findViewById(ViewIds.time_interval_spinner);
        panelHeight = getResources().getDimensionPixelOffset(DimenRes.panel_height);

        // The inflated layout is handed to the base class, which returns the view actually used.
        setContentView(view);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Pending commands are cancelled before the presenter reference is released.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        getCommandCollection().cancelAll();
        presenter = null;
    }

    /**
     * Keeps the current activity name in step with visibility, just as onPageShown and
     * onPageHidden do.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            getHaikuActivity().setCurrentActivityName(null);
        } else {
            getHaikuActivity().setCurrentActivityName("DataValidate");
        }
    }

    /**
     * Cancels outstanding commands and leaves the loading state on content, so a paused page is
     * not left showing a progress bar.
     */
    @Override
    public void onPause() {
        super.onPause();

        getCommandCollection().cancelAll();
        setLoading(false);
    }

    /**
     * Runs the base refresh and then tells the presenter through onClose. refreshSession reaches
     * this method when a session has not finished loading.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();

        presenter.onClose();
    }

    /**
     * The panel's true height is known only after layout, so it is measured on the first global
     * layout and replaces the resource default.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewTreeObserver obs = slidePanel.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // measure(0, 0) passes UNSPECIFIED specs of size 0, so the panel reports the
                // height it wants regardless of its parent's limits.
                slidePanel.measure(0, 0);
                panelHeight = slidePanel.getMeasuredHeight();

                // The listener removes itself after the first run, so later layouts do not measure
                // the panel again.
                slidePanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onBpasLoadFailed() {
        presenter.onRefresh();
    }

    /**
     * Hides the loading view, shows child 1 and fills the not-available view with the fault texts.
     * A resource id of 0 yields an empty string, so a fault with only a title leaves the message
     * blank.
     */
    @Override
    public void scrollTo(int faultTitleID, int faultTextID) {
        loadingView.setVisibility(View.GONE);
        showChildOnly(1);
        String title = faultTitleID == 0 ? "" : getString(faultTitleID);
        String message = faultTextID == 0 ? "" : getString(faultTextID);
        notAvailableView.setTitleAndMessage(title, message);
    }

    /**
     * A new grid builder is made on every call from the given settings and rows. The pager is
     * rebuilt and then the grid child is shown.
     */
    @Override
    public void showGrid(List<String> floIds, List<Date> dateList,
                         Map<Date, Map<String, DeviceData>> deviceDataMap, boolean canFlush,
                         Map<String, RowEntity> rowMap, FlowsheetsSettingsEntity settings) {
        loadingView.setVisibility(View.GONE);
        dataModel = new FlowsheetGridBuilder(settings, rowMap, getContext());
        populatePager(floIds, dateList, deviceDataMap, canFlush);
        showChildOnly(0);
    }

    /**
     * Asks a yes/no question with the measurement as its text. Only AlertResult.Yes confirms; any
     * other result passes false to the callback.
     */
    @Override
    public void showValidation(String measurement, final DataValidatePresenter.ConfirmListener callback) {
        new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel,
                                          List<AlertModel> collection) {
                callback.onConfirm(alertResult == AlertResult.Yes);
            }
        }).enqueueAlert(new YesNoAlert(getContext(), measurement, getString(FlowsheetsStrings.validation_confirm_text)));
    }

    /**
     * Loading runs the base refresh and shows the progress bar; not loading shows the content
     * again.
     */
    @Override
    public void setLoading(boolean shouldLoad) {
        if (shouldLoad) {
            super.onRefresh();
            showProgressBar();
        } else {
            showContent();
        }
    }

    @Override
    public void openWebLink(String title, String url) {
        // Do nothing for data validate
    }
}
