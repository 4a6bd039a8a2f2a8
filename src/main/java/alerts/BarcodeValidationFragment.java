/*
 * A validation step that waits for a scanned barcode, resolves it on the server and hands the
 * outcome to a subclass. The ScanHost built in the constructor is what the scanner talks to. On a
 * scan it stops further barcode delivery and calls onBarcodeReceived, which shows a blocking
 * progress dialog, asks the subclass to build a request and starts the ResolveBarcode command.
 * ResolveCallback passes the finished command to onResolved, which hides the dialog and then
 * either shows an error alert or calls handleResponse, where the subclass decides whether to
 * complete or cancel. The fragment must be attached before a barcode arrives, because the dialog
 * is created in onAttach.
 */
package alerts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.ResultCallback;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.lab.services.ResolveBarcode;
import com.brivitra.clinical.lab.services.WorkflowActivity;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.CategoryValue;
import app.resource.ids.AppStrings;

import java.util.HashMap;
import java.util.List;

/**
 * The alert (Fragment) to handle the barcode scanner values and attempting to resolve that barcode value
 */
public abstract class BarcodeValidationFragment<Owner extends BaseFragment<Object, Object> & ResultCallback> extends ValidationFragment<Owner> {
   private ProgressDialog progressDialog;
   private HashMap _$_findViewCache;
   private ScanHost barcodeValidation;
   private final WorkflowActivity workflowActivity;
   private final ScanRequirement scanRequirement;
   private final List<CategoryValue> overrideReasons;
   private final String eptId;
   private final String eptDat;
   private final String taskId;

   /**
    * Subclasses turn the raw scanned text into the request sent to the server, adding whatever
    * identifiers their check needs.
    */
   public abstract ResolveBarcode.Request buildRequest(String barcode);

   @Override
   public void clearCache() {
      HashMap cache = this._$_findViewCache;
      if(cache != null) {
         cache.clear();
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return null;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      // The dialog is created only here, so showProgress and dismissProgress rely on the fragment
      // having been attached first.
      this.progressDialog = new ProgressDialog(activity);
   }

   private final void showProgress() {
      ProgressDialog dialog = this.progressDialog;
      dialog.setMessage(this.getHaikuActivity().getString(ResourceIds.progressMessage));
      // The dialog cannot be cancelled, so the user cannot dismiss it while the command runs; only
      // onResolved closes it.
      dialog.setCancelable(false);
      dialog.show();
   }

   private final void dismissProgress() {
      ProgressDialog dialog = this.progressDialog;
      dialog.dismiss();
   }

   public final void onBarcodeReceived(String barcode) {
      this.showProgress();
      ResolveBarcode.Request request = this.buildRequest(barcode);
      // The command is started with this fragment as its owner, and the ResolveCallback gets that
      // same object back to find onResolved.
      this.getEpicConnection().createCommand("Epic.Mobile.Lab.ResolveBarcode", request, ResolveBarcode.Response.class)
            .beginExecute(this, new BarcodeValidationFragment.ResolveCallback());
   }

   public final void onResolved(Command<ResolveBarcode.Request, ResolveBarcode.Response> command) {
      this.dismissProgress();
      // On error the step neither completes nor cancels, so it stays Running. The alert is shown
      // only while an alert session is set and is skipped once one has been cleared.
      if(command.hasError()) {
         AlertManager alertSession = this.getAlertSession();
         if(alertSession != null) {
            HaikuActivity haikuActivity = this.getHaikuActivity();
            CommandError error = command.getError();
            String message = error.getMessage();
            String title = this.getString(AppStrings.errorTitle);
            alertSession.enqueueAlert(new TitledAlert(haikuActivity, message, title));
         }
      } else {
         // On success the original request goes to handleResponse along with the response, so the
         // subclass can compare what was scanned with what came back.
         ResolveBarcode.Request request = (ResolveBarcode.Request) command.getRequest();
         ResolveBarcode.Response response = (ResolveBarcode.Response) command.getResponse();
         this.handleResponse(request, response);
      }

   }

   /**
    * Subclasses examine the resolved response and end the step with complete or cancel.
    */
   public abstract void handleResponse(ResolveBarcode.Request request, ResolveBarcode.Response response);

   public final ScanHost getBarcodeValidation() {
      return this.barcodeValidation;
   }

   public final WorkflowActivity getWorkflowActivity() {
      return this.workflowActivity;
   }

   public final ScanRequirement getScanRequirement() {
      return this.scanRequirement;
   }

   public final List<CategoryValue> getOverrideReasons() {
      return this.overrideReasons;
   }

   public final String getEptId() {
      return this.eptId;
   }

   public final String getEptDat() {
      return this.eptDat;
   }

   public final String getTaskId() {
      return this.taskId;
   }

   public BarcodeValidationFragment(WorkflowActivity workflowActivity, ScanRequirement scanRequirement, List<? extends CategoryValue> overrideReasons, String eptID, String eptDAT, String taskID) {
      super();
      this.workflowActivity = workflowActivity;
      this.scanRequirement = scanRequirement;
      // This unchecked cast only retypes the list: the caller's list is stored as it is, not
      // copied.
      this.overrideReasons = (List<CategoryValue>) overrideReasons;
      this.eptId = eptID;
      this.eptDat = eptDAT;
      this.taskId = taskID;
      this.barcodeValidation = new ScanHost() {
         @Override
         public Fragment getHostFragment() {
            // The scanner is hosted by the owning fragment returned by getFragmentHost, which must
            // therefore be a Fragment.
            return (Fragment)BarcodeValidationFragment.this.getFragmentHost();
         }

         @Override
         public ButtonType getButtonType() {
            return ButtonType.Alert;
         }

         @Override
         public void barcodeReceived(String barcode) {
            // Barcode delivery stops before the resolve starts, so further scans do not start a
            // second request while one is running.
            BarcodeReader.stopReceivingBarcodes();
            BarcodeValidationFragment.this.onBarcodeReceived(barcode);
         }
      };
   }

   // Hands the finished resolve command back to its owning fragment.
   public static final class ResolveCallback extends ServiceCallback {
      ResolveCallback() {
      }

      public void didFinish(BarcodeValidationFragment owner, Command command) {
         owner.onResolved(command);
      }

      @Override
      public void didFinish(InvocableObject owner, Command command) {
         // The generic overload casts the owner, so this callback only works with commands started
         // by a BarcodeValidationFragment, as onBarcodeReceived does.
         didFinish((BarcodeValidationFragment) owner, command);
      }
   }
}
