/*
 * Combines several AlertManager instances into one view for a delegate. The constructor subscribes
 * to each manager and counts the ones active, as each manager change does again before it is
 * forwarded to the weakly held delegate; a follow-up action from one manager is replayed on all
 * the others.
 * diagnoses and problems concatenate per-manager data, and hasPendingAlert decides from each
 * manager's flags whether the aggregate should show.
 */
package bpa.alerts;

import com.brivitra.clinical.bpa.services.FollowUpAction;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public final class AlertAggregator implements AlertManager.AlertActionListener, AlertManager.AlertManagerListener {

  public interface AlertDelegate {
    void onAlertsChanged(AlertAggregator aggregator);
  }

  private final List<AlertManager> alertManagers;
  private final WeakReference<AlertDelegate> delegateRef;
  private final boolean showWhenEmpty;
  /**
   * Counted in the constructor and again on every manager change.
   */
  private int activeCount;

  public AlertAggregator(List<AlertManager> alertManagers, WeakReference<AlertDelegate> delegate, boolean showWhenEmpty) {
    this.alertManagers = alertManagers;
    this.delegateRef = delegate;
    this.showWhenEmpty = showWhenEmpty;

    // subscribe to all alerts
    for(AlertManager manager: alertManagers) {
      // Managers get a weak back-reference, so they do not keep the aggregator alive.
      manager.setAggregatorRef(new WeakReference<>(this));
      manager.addListener(this);

      // determine how many alerts are active
      if(manager.hasActiveAlert()) {
        activeCount++;
      }
    }
  }



  @Override
  public void onFollowUpAction(FollowUpAction action, AlertManager manager) {
    // loop through alerts, and if the alert was not the one that was acted on, perform followup action
    for(AlertManager alertManager: alertManagers) {

      // Skips the source and any manager that equals it, so the action is not applied twice to the
      // one that raised it.
      if(Objects.equals(alertManager, manager)) {
        continue;
      }

      alertManager.performFollowUpAction(action);
    }
  }



  /**
   * Returns a list of all the diagnoses from the alert managers.
   *
   * @return a list of <see cref="EncounterDiagnosis"/>
   */
  public List<EncounterDiagnosis> diagnoses() {
    // The list is sized to the number of managers, and flatten concatenates their results in
    // manager order; no managers gives an empty list.
    Collection<Iterable<EncounterDiagnosis>> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alertManagers, 10));
    for(AlertManager manager: alertManagers) {
      collection.add(manager.getDiagnoses());
    }
    return CollectionsKt.flatten(collection);
  }



  /**
   * Returns a list of all the problems from the alert managers.
   *
   * @return a list of <see cref="Problem"/>
   */
  public List<Problem> problems() {
    Collection<Iterable<Problem>> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(alertManagers, 10));
    for(AlertManager manager: alertManagers) {
      collection.add(manager.getProblems());
    }
    return CollectionsKt.flatten(collection);
  }



  /**
   * Indicates whether the aggregator should be shown.
   *
   * @return true, if an active alert is not visible, or if all alerts are visible and showWhenEmpty is set
   */
  public boolean hasPendingAlert() {

    // if there are no active alerts, nothing is pending
    if(activeCount == 0) {
      // With no alert active this is false, even when showWhenEmpty is set.
      return false;
    }


    boolean anyHidden = false;
    boolean hasModalAlert = false;

    // loop through all the alerts to see which are visible
    for(AlertManager manager: alertManagers) {
      Pair<Boolean, Boolean> alertFlags = manager.getAlertFlags();

      boolean isActive = alertFlags.getFirst();
      boolean isVisible = alertFlags.getSecond();

      // The first active but invisible alert decides the result, so the loop stops there. For
      // example, A active and visible then B active and hidden returns true at B.
      if(isActive && !isVisible) {
        hasModalAlert = true;
        break;
      }

      if(!anyHidden && !isVisible) {
        anyHidden = true;
      }
    }


    if(hasModalAlert) {
      return true;
    }


    // Reached only with no active hidden alert; if every manager is visible, showWhenEmpty alone
    // decides the result.
    if(!anyHidden && showWhenEmpty) {
      return true;
    }

    return false;
  }

  @Override
  public void onManagerChanged(AlertManager manager) {
    // a follow-up taken or a reason given may have ended an alert
    activeCount = 0;
    for (AlertManager each : alertManagers) {
      if (each.hasActiveAlert()) {
        activeCount++;
      }
    }
    AlertDelegate delegate = delegateRef.get();
    // If the delegate has been garbage collected the change is dropped silently.
    if(delegate != null) {
      delegate.onAlertsChanged(this);
    }
  }
}
