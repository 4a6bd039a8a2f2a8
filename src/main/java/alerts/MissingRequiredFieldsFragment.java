/*
 * Reports missing required fields and never lets the check pass while any field is missing. When
 * the list is empty, startCheck completes at once. Otherwise one critical OK alert lists the
 * fields, one per line under the intro text. notifyAlertResult cancels for OK, GoBack, any other
 * result and null alike.
 */
package alerts;

import app.lab.specimen.collection.R;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.dialogs.OkAlert;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

import java.util.List;

public final class MissingRequiredFieldsFragment<Host> extends ValidationFragment<Host> {

    /**
     * Must be non-null, because startCheck calls isEmpty on it.
     */
    private final List<String> requiredFields;

    public MissingRequiredFieldsFragment(List<String> missingRequiredFields) {
        super();
        requiredFields = missingRequiredFields;
    }

    /**
     * Same layout as the recommended-fields message but without a closing question, since the only
     * answer is OK.
     */
    private void showMissingRequiredFields(List<String> fieldsToChooseFrom) {
        String message = new StringBuilder()
                .append(getString(R.string.missing_required_fields_message))
                .append("\n\n")
                .append(String.join("\n", fieldsToChooseFrom))
                .toString();

        AlertManager session = new AlertManager(getHaikuActivity(), this);
        session.enqueueAlert(new OkAlert(getHaikuActivity(), message, getString(R.string.missing_required_fields_title), AlertSeverity.Critical));
        setAlertSession(session);
    }

    //region Workflow overrides

    @Override
    public void startCheck() {
        // show missing fields, if any
        if (requiredFields.isEmpty()) {
            complete();
        } else {
            showMissingRequiredFields(requiredFields);
        }
    }

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel triggeringAlert,
                                  List<AlertModel> alertModels) {
        // Every branch, including a null result, ends in cancel.
        if (alertResult != null) {
            switch (alertResult) {
                case OK:
                    cancel();
                    return;
                case GoBack:
                    cancel();
                    return;
                default:
                    break;
            }
        }
        // Any other result cancels as well
        cancel();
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
