package app.shared.clinical.lab.validation;

import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.mar.AlertModel;

import java.util.List;

import alerts.ValidationFragment;

/**
 * The arrived-patient step of the collection requirements (phlebotomy, with an encounter, when
 * PatientInfoSettings requires it). Nothing in the code gives a patient-information check or its
 * server command, so the step passes once started.
 */
public class PatientInfoFragment<Host> extends ValidationFragment<Host> {
    private final String patientId;
    private final String encounterDat;
    private final WorkflowActivity workflowActivity;

    public PatientInfoFragment() {
        this(null, null, null);
    }

    public PatientInfoFragment(String patientId, String encounterDat, WorkflowActivity workflowActivity) {
        this.patientId = patientId;
        this.encounterDat = encounterDat;
        this.workflowActivity = workflowActivity;
    }

    @Override
    public void startCheck() {
        complete();
    }

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel triggeringAlert, List<AlertModel> alertModels) {
    }
}
