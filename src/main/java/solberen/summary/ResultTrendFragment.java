/*
 * The trend of one result (createArgs: its order ID and DAT, its name as the title, the patient),
 * loaded from the server and shown as TrendChartFragment's rows; a failed load shows its error.
 */
package solberen.summary;

import android.os.Bundle;

import com.brivitra.clinical.solberen.command.GetResultTrend;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.Patient;

/**
 * Loads the trend the arguments name and hands its points to TrendChartFragment; the arguments
 * must come from createArgs, since each read below expects them.
 */
public class ResultTrendFragment extends TrendChartFragment {
    private static final String RESULT_ID_KEY = "ResultTrend.resultID";
    private static final String RESULT_DAT_KEY = "ResultTrend.resultDAT";
    private static final String RESULT_NAME_KEY = "ResultTrend.resultName";
    private static final String PATIENT_KEY = "ResultTrend.patient";

    /**
     * The patient is stored serialized in the bundle, and only its ID is read back for the
     * request.
     */
    public static Bundle createArgs(String resultID, String resultDAT, String resultName, Patient patient) {
        Bundle args = new Bundle();
        args.putString(RESULT_ID_KEY, resultID);
        args.putString(RESULT_DAT_KEY, resultDAT);
        args.putString(RESULT_NAME_KEY, resultName);
        args.putSerializable(PATIENT_KEY, patient);
        return args;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result's name, not a fixed string, titles the screen.
        setTitle(getArguments().getString(RESULT_NAME_KEY));
        load();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A pull to refresh repeats the same request, and a successful reply replaces every row.
        load();
    }

    private void load() {
        Patient patient = (Patient) getArguments().getSerializable(PATIENT_KEY);
        // The request names the patient together with the order ID and DAT that identify the
        // result.
        GetResultTrend.Request request = new GetResultTrend.Request(patient.getID(), getArguments().getString(RESULT_ID_KEY), getArguments().getString(RESULT_DAT_KEY));
        showProgressBar();
        getEpicConnection().createCommand("Epic.Mobile.SolbeRen.GetResultTrend", request, GetResultTrend.Response.class)
                .beginExecute(this, new TrendCallback());
    }

    private static class TrendCallback extends ServiceCallback<GetResultTrend.Request, GetResultTrend.Response, ResultTrendFragment> {
        @Override
        public void didFinish(ResultTrendFragment fragment, Command<GetResultTrend.Request, GetResultTrend.Response> cmd) {
            if (cmd.getError() != null) {
                // On failure the error shows and setPoints is not called, so rows from an earlier
                // load stay as they were.
                fragment.showError(cmd.getError());
                return;
            }
            fragment.setPoints(cmd.getResponse().Points);
            fragment.showContent();
        }
    }
}
