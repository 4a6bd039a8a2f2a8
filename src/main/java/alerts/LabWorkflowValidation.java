/*
 * Runs a lab workflow check by showing the take/put-back flow for the patient given by eptId and
 * eptDat, then turning its outcome into the base class's finish calls. The base class calls
 * startCheck once, on first resume, to open the flow with both flags set. The
 * TakePutBackFragment.Host callback onTakeResult then dismisses the flow and calls complete on
 * success, or goes through onDeferred, which dismisses it and calls cancel. Alert results and
 * responsibility updates are accepted and ignored.
 */
package alerts;

import app.alerts.core.TakePutBackFragment;
import app.alerts.core.TakePutBackLauncher;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.patientmanagement.patientlist.model.LabProperties;

import java.util.HashMap;
import java.util.List;

public final class LabWorkflowValidation<Host> extends ValidationFragment<Host> implements TakePutBackFragment.Host {
   private HashMap _$_findViewCache;
   private final WorkflowActivity workflowActivity;
   private final String eptDat;
   private final String eptId;

   public LabWorkflowValidation(String eptID, String eptDAT, WorkflowActivity workflowActivity) {
      this.workflowActivity = workflowActivity;
      this.eptId = eptID;
      this.eptDat = eptDAT;
   }

   @Override
   public void onDeferred() {
      TakePutBackLauncher.dismissTakePutBack(this);
      this.cancel();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public void clearCache() {
      HashMap cache = this._$_findViewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   @Override
   public void notifyAlertResult(AlertResult alertResult, AlertModel currentAlert, List<AlertModel> newAlerts) {
   }

   @Override
   public void onTakeResult(boolean takeSuccessful) {
      if(takeSuccessful) {
         TakePutBackLauncher.dismissTakePutBack(this);
         this.complete();
      } else {
         // A failed take is handled exactly like a deferral, so the flow is dismissed and the
         // listener hears false rather than the check staying open.
         this.onDeferred();
      }

   }

   @Override
   public void setResponsibility(LabProperties.Responsibility responsibility) {
   }

   @Override
   public void startCheck() {
      TakePutBackLauncher.showTakePutBackFor(this, true, true, this.eptId, this.eptDat);
   }

   @Override
   public WorkflowActivity getWorkflowActivity() {
      return this.workflowActivity;
   }
}
