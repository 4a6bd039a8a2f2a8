/*
 * Warns about missing recommended fields and lets the user either continue anyway or go back. When
 * the list is empty, startCheck completes at once. Otherwise it builds a message that lists each
 * field on its own line and queues one important continue-anyway alert in a session given to this
 * fragment. The answer arrives in notifyAlertResult. Only GoBack cancels; Continue, any other
 * result and null all complete the check.
 */
package alerts;

import app.lab.specimen.collection.R;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.dialogs.ContinueAnywayAlert;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

import java.util.List;

public final class MissingRecommendedFieldsFragment<Host> extends ValidationFragment<Host> {

    /**
     * Must be non-null, because startCheck calls isEmpty on it.
     */
    private final List<String> recommendedFields;

    public MissingRecommendedFieldsFragment(List<String> missingRecommendedFields) {
        super();
        recommendedFields = missingRecommendedFields;
    }

    /**
     * Message layout: intro text, a blank line, the field names joined by newlines, a blank line,
     * then the question. For example, ["Height", "Weight"] puts "Height" and "Weight" on separate
     * lines between the intro and the question.
     */
    private void showMissingRecommendedFields(List<String> fieldsToChooseFrom) {
        String message = new StringBuilder()
                .append(getString(R.string.missing_recommended_fields_message))
                .append("\n\n")
                .append(String.join("\n", fieldsToChooseFrom))
                .append("\n\n")
                .append(getString(R.string.missing_recommended_fields_question))
                .toString();

        AlertManager session = new AlertManager(getHaikuActivity(), this);
        session.enqueueAlert(new ContinueAnywayAlert(getHaikuActivity(), message, getString(R.string.missing_recommended_fields_title), AlertSeverity.Important));

        // Stores the session on the fragment so the alert stays tied to this check.
        setAlertSession(session);
    }

    //region Workflow overrides

    @Override
    public void startCheck() {
        // show missing fields, if any
        if (recommendedFields.isEmpty()) {
            complete();
        } else {
            showMissingRecommendedFields(recommendedFields);
        }
    }

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel triggeringAlert,
                                  List<AlertModel> alertModels) {
        // A null result skips the switch and reaches the final complete.
        if (alertResult != null) {
            switch (alertResult) {
                case Continue:
                    complete();
                    return;
                case GoBack:
                    cancel();
                    return;
                default:
                    break;
            }
        }
        // Any other result completes the check
        complete();
    }
    //endregion

    //region cleanup

    @Override
    public void clearCache() { }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }


}
