/*
 * Queues cascading requests for rows and hands them one at a time to a listener, gathering the
 * rows chosen across all of them. enqueueRow decides whether a row needs a request, and
 * advanceIfIdle starts the queue when nothing is current. Each addSelections call merges one
 * request's result and moves on. When the queue is empty, the listener gets copies of the gathered
 * ids and names and the accumulators are cleared. setSession and setListener must be called first.
 */
package com.brivitra.clinical.flowsheets.cascade;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.resources.flowsheets.CascadingGroupEntity;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class CascadingController
{
    private FlowsheetsSession session;

    private CascadingListener listener;

    private ArrayDeque<CascadingRowSet> pendingRequests;

    private ArrayList<String> selectedRowIds;
    private ArrayList<String> selectedRowNames;

    private CascadingRowSet currentRequest = null;

    public CascadingController()
    {
        this.pendingRequests = new ArrayDeque<>();

        this.selectedRowIds = new ArrayList<>();
        this.selectedRowNames = new ArrayList<>();
    }

    private CascadingRowSet nextPending()
    {
        return pendingRequests.poll();
    }

    /**
     * Skips a request equal to one already waiting. The current request has already left the
     * queue, so it is not compared.
     */
    private void enqueueRequest(CascadingRowSet requestedRow)
    {
        if (!pendingRequests.contains(requestedRow))
            pendingRequests.add(requestedRow);
    }

    private ArrayList<CascadingGroupEntity> findCascadingGroups(String rowId, String columnId)
    {
        RowEntity row = session.getRowDef(rowId, columnId);

        // Only rows that can cascade and have a cell in this column are evaluated, against the
        // cell's current value; otherwise the list is empty.
        if (row != null && row.canCascade)
        {
            // Get the current value of the row
            ItemEntity cell = ColumnEntity.itemWithRowID(session.getColumn(columnId), rowId);
            if (cell != null)
            {
                CascadingEvaluator cascading = new CascadingEvaluator();

                return new ArrayList<>(cascading.findMatchingGroups(row, cell.value));
            }
        }
        return new ArrayList<>();
    }

    private void advance()
    {
        currentRequest = nextPending();

        if (currentRequest != null)
            listener.onRequestReady(currentRequest);
        else
        {
            // The listener gets copies, so clearing the lists right after does not empty them.
            // currentRequest is now null, which lets the next advanceIfIdle start a new round.
            listener.onSelectionsComplete(new ArrayList<>(selectedRowIds), new ArrayList<>(selectedRowNames));

            selectedRowIds.clear();
            selectedRowNames.clear();
        }
    }

    public void enqueueRow(String rowId, String columnId, boolean forced)
    {
        ArrayList<CascadingGroupEntity> groups = new ArrayList<>();

        // A forced request takes all of the row's groups whatever its value, and is queued even
        // with none. An unforced request is queued only when some group matches.
        if (forced)
        {
            RowEntity row = session.getRowDef(rowId, columnId);
            if (row != null && row.cascadingGroups != null)
                groups.addAll(row.cascadingGroups);
        }
        else
            groups = findCascadingGroups(rowId, columnId);

        if (!groups.isEmpty() || forced)
            enqueueRequest(new CascadingRowSet(rowId, columnId, forced, groups));
    }

    public void advanceIfIdle()
    {
        if (currentRequest == null)
            advance();
    }

    /**
     * Clears the queue and selections without notifying the listener.
     */
    public void reset()
    {
        currentRequest = null;

        selectedRowIds.clear();
        selectedRowNames.clear();

        pendingRequests.clear();
    }

    public List<String> getSelectedRowIds()
    {
        return selectedRowIds;
    }

    public CascadingRowSet getCurrentRequest()
    {
        return currentRequest;
    }

    public boolean hasPending()
    {
        return !pendingRequests.isEmpty();
    }

    /**
     * Ids already gathered are skipped, and names are taken by the same index, so names must be at
     * least as long as rowIds. For example, gathered [r1] plus ([r1, r2], [n1, n2]) gives [r1, r2]
     * with names [earlier name, n2]. It advances even when either list is null.
     */
    public void addSelections(List<String> rowIds, List<String> names)
    {
        if (rowIds != null && names != null)
        {
            for (int i = 0; i < rowIds.size(); i++)
            {
                if (!selectedRowIds.contains(rowIds.get(i)))
                {
                    selectedRowIds.add(rowIds.get(i));
                    selectedRowNames.add(names.get(i));
                }
            }
        }

        advance();
    }

    public void setListener(CascadingListener listener)
    {
        this.listener = listener;
    }

    public void setSession(FlowsheetsSession session)
    {
        this.session = session;
    }

    public interface CascadingListener
    {
        void onRequestReady(CascadingRowSet current);

        void onSelectionsComplete(List<String> rowIds, List<String> rowNames);
    }
}
