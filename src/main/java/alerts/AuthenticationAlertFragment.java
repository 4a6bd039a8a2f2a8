/*
 * Runs an authentication prompt as one validation check and finishes the check from the prompt's
 * callbacks. startCheck asks the host's own host to start the authentication, with this
 * fragment as the workflow listener. Success completes the check, and failure or error cancels it.
 * Those callbacks can arrive while the fragment is not resumed. In that case the outcome is stored
 * in resumeState and acted on later from onResume.
 */
package alerts;

import app.lab.specimen.collection.R;
import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates an alert that prompts user to authenticate.
 */
public final class AuthenticationAlertFragment<Host extends BaseFragment<Object, AuthenticatedHost>>
        extends ValidationFragment<Host>
        implements
        AuthenticationWorkflowFragment.WorkflowListener, AlertHost {

    /**
     * Holds an outcome that arrived while the fragment was not resumed. It starts as None, so a
     * resume with nothing pending takes no action.
     */
    private ResumeState resumeState;

    public AuthenticationAlertFragment() {
        super();
        resumeState = ResumeState.None;
    }

    /**
     * Shared by onCancelled and onBackRequested. It cancels at once when resumed; otherwise it
     * records the failure so that onResume can cancel.
     */
    private void onAuthFailure() {
        if (isResumed())
            cancel();
        else
            resumeState = ResumeState.FailedBeforeResume;
    }

    //region Workflow overrides

    @Override
    public void startCheck() {

        // show the user auth dialog
        getFragmentHost().getFragmentHost().startAuthentication(this, getString(R.string.authentication_prompt), false, AuthenticationRequirement.RoverWorkListAuthentication);
    }

    @Override
    public void onCancelled() {
        // Upon failed authentication, cancel the workflow
        onAuthFailure();
    }

    /**
     * Mirrors onAuthFailure for the success (submitted) path. The user id, user details and workflow sections
     * are not used.
     */
    @Override
    public void onSubmit(AuthenticatedUserId authenticatedUserId, AuthenticationUserDetails authenticationUserDetails, ArrayList<String> workflowInfoSections) {
        if (isResumed())
            complete();
        else {
            resumeState = ResumeState.SucceededBeforeResume;
        }
    }

    @Override
    public void onBackRequested() {
        // Going back from the authentication cancels the workflow
        onAuthFailure();
    }

    //endregion

    //region Lifecycle

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume, so isResumed is already true when a deferred cancel or
        // complete happens here.
        switch (resumeState) {
            case FailedBeforeResume:
                resumeState = ResumeState.None;
                cancel();
                break;
            case SucceededBeforeResume:
                resumeState = ResumeState.None;
                complete();
                break;
            default:
                break;
        }
    }

    //endregion

    //region Internal Definitions

    enum ResumeState {
        None,
        FailedBeforeResume,
        SucceededBeforeResume
    }

    //endregion

    //region cleanup

    @Override
    public void clearCache() {
    }

    @Override
    public void notifyAlertResult(AlertResult alertResult, AlertModel triggeringAlert,
                                  List<AlertModel> alertModels) {
    }
    //endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }
}
