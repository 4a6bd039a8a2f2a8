/*
 * Drives cascading row additions for a flowsheet host as a fragment with no view. A
 * CascadingController queues requests. When one is ready, onRequestReady either resolves it
 * silently into unmet rows, or shows loading and then a CascadingDialog, sometimes after asking a
 * timeout worker whether the prompt can be skipped. Every path ends in applyResult, which may
 * schedule a new cascade timeout and hands selections back to the controller. The controller's
 * onSelectionsComplete then starts an AddRowsWorkerFragment that delivers rows to the host, and
 * loadPending keeps the host's loading indicator from being shown twice.
 */
package com.brivitra.clinical.flowsheets.cascade;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.flowsheets.addrows.AddRowsWorkerFragment;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.AddRowsEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.CascadingLoadTimeoutEntity;
import com.brivitra.rover.ResourceFragment;
import com.brivitra.switchboard.resources.ResourceError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment that controls cascading flowsheets rows
 */
public class CascadingFlowsheetFragment extends BaseFragment<Object, CascadingFlowsheetFragment.CascadingFragmentHost> implements CascadingController.CascadingListener, CascadingHost, AddRowsWorkerFragment.AddRowsCallbacks, CascadingLoadTimeoutWorkerFragment.CascadingLoadTimeoutCallbacks
{
    /**
     * Tag under which a single instance is kept in a host's child fragment manager.
     */
    public static final String FRAGMENT_TAG = CascadingFlowsheetFragment.class.getName();
    private CascadingController presenter;

    /**
     * Set once the host has been told to show loading, and cleared by onResultCleared,
     * resetCascade and onSelectionsComplete.
     */
    private boolean loadPending;

    /**
     * Contract the parent fragment must implement: it supplies the session, patient and encounter,
     * and receives added rows or the add-rows error.
     */
    public interface CascadingFragmentHost extends PatientContext
    {
        FlowsheetsSession getFsSession();

        void addRows(AddRowsEntity addedRows);

        void showLoading();

        void showAddRowsError();
    }

    /**
     * Finds the instance attached to the provided fragment's child fragment manager, adding one if there is none
     */
    public static <T extends Fragment & CascadingFragmentHost>
    CascadingFlowsheetFragment attachTo(T fragment)
    {
        // Looking up by tag first means repeated calls, including after the parent is recreated
        // with its restored children, reuse the existing instance instead of adding copies.
        CascadingFlowsheetFragment f = (CascadingFlowsheetFragment) fragment.getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if(f == null)
        {
            f = new CascadingFlowsheetFragment();
            FragmentTransaction ft = fragment.getChildFragmentManager().beginTransaction();
            ft.add(f, FRAGMENT_TAG);
            ft.commitNowAllowingStateLoss();
        }

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The session comes from the host, so it is set here. The presenter already exists because
        // onCreate runs before onActivityCreated.
        presenter.setSession(getFragmentHost().getFsSession());
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created per instance in onCreate, so every other method relies on it being non-null and
        // must not run before onCreate.
        presenter = new CascadingController();
        presenter.setListener(this);
    }

    private int getCascadeSeconds()
    {
        FlowsheetsSession session = getSession();
        if(session != null && session.getTemplate() != null)
        {
            // When there is no session or template this returns 0, which turns off both the
            // timeout lookup in handleGroups and scheduling in scheduleTimeout.
            return session.getTemplate().secondsToHideCascade;
        }
        return 0;
    }

    private void applyResult(List<String> ids, List<String> names, CascadingRowSet cascadeRows)
    {
        // Only cancelCascade and applySelections pass a row set here, so silent resolutions and
        // timeout-based completions never schedule a new timeout.
        scheduleTimeout(cascadeRows);
        presenter.addSelections(ids, names);
    }

    private void markLoading()
    {
        // The guard makes showLoading run once until loadPending is reset.
        if(!loadPending)
        {
            loadPending = true;
            getFragmentHost().showLoading();
        }
    }

    private void handleGroups(CascadingRowSet rowSet)
    {
        // With a positive timeout and no bypass, the dialog is deferred. The worker answers
        // through onTimeoutLoaded or onTimeoutError, and those callbacks decide whether the dialog
        // is shown.
        if(!rowSet.isBypassed() && getCascadeSeconds() > 0)
        {
            CascadingLoadTimeoutWorkerFragment.show(
                    getFragmentHost().getPatient().getID(),
                    getFragmentHost().getEncounter().getDAT(),
                    rowSet.getFlowsheetId(),
                    this
            );
        }
        else
        {
            CascadingDialog.show(getChildFragmentManager(), rowSet, getCurrentRowIds());
        }
    }

    private List<String> getCurrentRowIds()
    {
        // Combines template rows with rows already picked in this run, so a row chosen by an
        // earlier request counts as present. Duplicates are harmless because callers only use
        // contains.
        List<String> existing = new ArrayList<>();
        if(getSession() != null)
        {
            existing.addAll(getSession().getRowIDs());
        }
        if(presenter.getSelectedRowIds() != null)
        {
            existing.addAll(presenter.getSelectedRowIds());
        }
        return existing;
    }

    private void scheduleTimeout(CascadingRowSet rowSet)
    {
        int seconds = getCascadeSeconds();
        // Only non-bypassed sets with a positive timeout and at least one group are scheduled.
        if(rowSet != null && !rowSet.isBypassed() && seconds > 0 && rowSet.getGroups() != null && !rowSet.getGroups().isEmpty())
        {
            List<Integer> groupIndices = new ArrayList<>();
            for(CascadingGroupEntity group : rowSet.getGroups())
            {
                groupIndices.add(group.groupIndex);
            }

            // The deadline is now plus the configured seconds; for example, 300 seconds from
            // 10:00:00 gives 10:05:00.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, seconds);

            CascadeTimeoutWorker.startUpdate(
                    getFragmentHost().getPatient().getID(),
                    getFragmentHost().getEncounter().getDAT(),
                    rowSet.getFlowsheetId(),
                    calendar.getTime(),
                    groupIndices,
                    this
            );
        }
    }

    @Override
    public void onTimeoutLoaded(CascadingLoadTimeoutEntity response)
    {
        boolean showCascadeDialog = false;
        CascadingRowSet requestedRowSet = presenter.getCurrentRequest();
        if(requestedRowSet == null)
        {
            // no request is pending anymore, just complete
            applyResult(null, null, null);
        }
        else
        {
            // do NOT apply a timeout if it is in the past
            // do NOT apply a timeout if the number of conditions differs from the requested groups
            final Date now = new Date();
            // Example: with requested groups 2 and 5, a future timeout with conditions [2, 5]
            // passes this check. A past timeout, a null list, or conditions [2] all lead to the
            // dialog.
            if(response.timeout == null || response.timeout.before(now) || response.conditions == null || response.conditions.size() != requestedRowSet.getGroups().size())
            {
                showCascadeDialog = true;
            }

            // do NOT apply a timeout if any requested group is missing from the response conditions
            if(!showCascadeDialog)
            {
                for(CascadingGroupEntity group : requestedRowSet.getGroups())
                {
                    // Sizes already match here, so this catches a same-length list with a
                    // different index, such as [2, 7] against groups 2 and 5.
                    if(!response.conditions.contains(group.groupIndex))
                    {
                        showCascadeDialog = true;
                        break;
                    }
                }
            }


            if(!showCascadeDialog)
            {
                final FlowsheetsSession session = getSession();
                if(session != null)
                {
                    // Recording the timeout on the session lets this request finish without a
                    // prompt. applyResult gets a null set, so nothing new is scheduled.
                    session.addCascadingTimeout(requestedRowSet.getFlowsheetId(), response.timeout);
                }

                applyResult(null, null, null);
            }
            else
            {
                CascadingDialog.show(getChildFragmentManager(), requestedRowSet, getCurrentRowIds());
            }
        }
    }

    public void onRowChanged(String floID, String friendlyName, boolean isAdditional)
    {
        presenter.enqueueRow(floID, friendlyName, isAdditional);
    }

    public void onResultCleared()
    {
        loadPending = false;
        presenter.advanceIfIdle();
    }

    public void resetCascade()
    {
        loadPending = false;
        presenter.reset();
        CascadingDialog.dismissIfShowing(getChildFragmentManager());
        AddRowsWorkerFragment.dismissExisting(getChildFragmentManager());
    }

    public boolean isReady()
    {
        return presenter.hasPending();
    }

    @Override
    public void onRequestReady(CascadingRowSet request)
    {
        // The prompting path sets loading because a dialog or a timeout request follows.
        if(request.requiresPrompt(getCurrentRowIds()))
        {
            markLoading();
            handleGroups(request);
        }
        else
        {
            Pair<List<String>, List<String>> requestData = request.getUnmetRows(getCurrentRowIds());
            // Loading is shown only when there are rows to add. An empty result still goes through
            // applyResult so the controller receives the selections.
            if(!requestData.first.isEmpty())
            {
                markLoading();
            }

            applyResult(requestData.first, requestData.second, null);
        }
    }

    @Override
    public void onTimeoutError(ResourceError error)
    {
        CascadingRowSet requestedRowSet = presenter.getCurrentRequest();
        if(requestedRowSet != null)
        {
            CascadingDialog.show(getChildFragmentManager(), requestedRowSet, getCurrentRowIds());
        }
        else
        {
            applyResult(null, null, null);
        }
    }

    @Override
    public void cancelCascade(CascadingRowSet cascadeRows)
    {
        applyResult(null, null, cascadeRows);
    }

    @Override
    public void applySelections(List<String> flowsheetIDs, List<String> names, CascadingRowSet groups)
    {
        applyResult(flowsheetIDs, names, groups);
    }

    @Override
    public FlowsheetsSession getSession()
    {
        return getFragmentHost().getFsSession();
    }

    @Override
    public void onRowsAdded(AddRowsEntity addRowsEntity)
    {
        getFragmentHost().addRows(addRowsEntity);
    }

    @Override
    public void onRowsAddError(ResourceError error)
    {
        getFragmentHost().showAddRowsError();
    }

    @Override
    public void onSelectionsComplete(List<String> selectedIDs, List<String> friendlyNames)
    {
        loadPending = false;

        // An empty selection makes no request, but the host still gets an addRows call with an
        // empty entity.
        if(selectedIDs.isEmpty())
        {
            getFragmentHost().addRows(new AddRowsEntity());
            return;
        }

        Patient patient = getFragmentHost().getPatient();
        Encounter encounter = getFragmentHost().getEncounter();
        FlowsheetsSession session = getFragmentHost().getFsSession();

        if(session.getTemplate() != null)
        {
            // The worker is attached to this fragment, so its results come back through
            // onRowsAdded or onRowsAddError, which forward them to the host.
            ResourceFragment.getOrCreateWithArgs(
                    AddRowsWorkerFragment.class,
                    this,
                    AddRowsWorkerFragment.createArguments(
                            patient.getID(),
                            encounter.getDAT(),
                            session.getTemplate().relatedDATs,
                            session.getTemplate().fltID,
                            selectedIDs,
                            friendlyNames,
                            true,
                            false)
            );
        }
        else
        {
            // no template to add the rows to
            getFragmentHost().showAddRowsError();
        }
    }
}
