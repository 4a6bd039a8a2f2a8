/*
 * Base for one step in a validation sequence: a fragment with no view whose check starts by itself
 * the first time it resumes and reports one result. The state moves only from NotStarted to
 * Running to Finished. onResume calls startCheck only from NotStarted, and cancel or complete act
 * only while Running, reporting false or true to the listener. Each then drops the alert session
 * and runs a transaction on this fragment. The listener, for example a ValidationQueue, must be
 * set before a result arrives, or that result reaches no one.
 */
package alerts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.HashMap;

public abstract class ValidationFragment<Host> extends BaseFragment<Object, Host> implements AlertResultCallback {
   private AlertManager alertSession;
   private HashMap cache;
   private BooleanResultListener validationListener;
   private ValidationFragment.ValidationState state;

   @Override
   public void onResume() {
      super.onResume();
      // Guarding on NotStarted means that later resumes, such as coming back from another screen,
      // never start the check a second time.
      if(this.state == ValidationFragment.ValidationState.NotStarted) {
         this.state = ValidationFragment.ValidationState.Running;
         this.startCheck();
      }

   }

   /**
    * Subclasses begin their check here and must end it by calling complete or cancel, or the
    * listener never hears a result.
    */
   public abstract void startCheck();

   @Override
   public void onPause() {
      super.onPause();
      AlertManager session = this.alertSession;
      if(session != null) {
         // While paused, the alert session's dismissAll is called; nothing else changes, so the
         // check is still Running when the fragment resumes.
         session.dismissAll();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearCache();
   }

   public void clearCache() {
      HashMap cache = this.cache;
      if(cache != null) {
         cache.clear();
      }

   }

   public void cancel() {
      // Only a Running check can finish, so a second cancel, or a cancel after complete, does
      // nothing and the listener gets at most one result.
      if(this.state == ValidationFragment.ValidationState.Running) {
         this.state = ValidationFragment.ValidationState.Finished;
         BooleanResultListener listener = this.validationListener;
         if(listener != null) {
            listener.onResult(false);
         }

         // The session is dropped once finished, so later getAlertSession calls return null and
         // the alerts are skipped.
         this.alertSession = null;
         FragmentManager fragmentManager = this.getFragmentManager();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.remove(this);
         transaction.detach(this);
         transaction.commit();
      }

   }

   public void complete() {
      if(this.state == ValidationFragment.ValidationState.Running) {
         this.state = ValidationFragment.ValidationState.Finished;
         BooleanResultListener listener = this.validationListener;
         if(listener != null) {
            listener.onResult(true);
         }

         this.alertSession = null;
         FragmentManager fragmentManager = this.getFragmentManager();
         FragmentTransaction transaction = fragmentManager.beginTransaction();
         transaction.remove(this);
         transaction.detach(this);
         transaction.commit();
      }

   }

   public final AlertManager getAlertSession() {
      return this.alertSession;
   }

   public final void setAlertSession(AlertManager alertSession) {
      this.alertSession = alertSession;
   }

   public final void setValidationListener(BooleanResultListener validationListener) {
      this.validationListener = validationListener;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Returning null gives this fragment no layout of its own; subclasses do their work through
      // dialogs and other fragments.
      return null;
   }

   public ValidationFragment() {
      // Every step starts as NotStarted so that the first onResume starts it.
      this.state = ValidationFragment.ValidationState.NotStarted;
   }

   public enum ValidationState {
      NotStarted,
      Running,
      Finished
   }
}
