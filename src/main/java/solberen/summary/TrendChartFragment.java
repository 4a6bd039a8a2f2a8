/*
 * Shows a result's trend: one row per resulting, oldest first, with its date, value and flag.
 * Tapping a row asks the Listener (the parent fragment, else the activity) to open that
 * resulting's report.
 */
package solberen.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.clinical.solberen.command.GetResultTrend;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.rover.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trend as two lists kept in step: points keeps each point and rows its text, so a
 * tapped row's position indexes its point.
 */
public class TrendChartFragment extends BaseFragment<Object, Object> {

    public interface Listener {
        void onOpenResult(String selectedResultID, String selectedResultDAT);
    }

    private ArrayAdapter<String> rows;
    private final List<GetResultTrend.Point> points = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.trendList);
        rows = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetResultTrend.Point point = points.get(position);
                // The parent fragment is asked first when it implements Listener; otherwise the
                // host activity is cast to Listener and asked.
                Listener listener = getParentFragment() instanceof Listener ? (Listener) getParentFragment() : (Listener) getActivity();
                // Opens the resulting by the tapped point's own order ID and DAT.
                listener.onOpenResult(point.OrderID, point.OrderDAT);
            }
        });
        setContentView(list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Needs the view created first, since rows is made in onCreateView; a null trend leaves both
     * lists empty.
     */
    protected void setPoints(GetResultTrend.Point[] trend) {
        points.clear();
        rows.clear();
        if (trend != null) {
            for (GetResultTrend.Point point : trend) {
                points.add(point);
                // For a point with date D, value 5.4 and flag H the row reads "D  5.4  H"; with a
                // null or empty flag it reads "D  5.4".
                rows.add(point.Date + "  " + point.Value + (point.Flag == null || point.Flag.isEmpty() ? "" : "  " + point.Flag));
            }
        }
    }
}
