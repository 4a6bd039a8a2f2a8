/*
 * The state of one advisory as the user works through it: whether it still asks for an action
 * (it offers follow-up actions) and whether its card has been shown, which follow-up actions are
 * chosen, and who is told of a change (the AlertAggregator that combines the advisories of one list).
 */
package bpa.alerts;

import com.brivitra.clinical.bpa.services.AcknowledgementReason;
import com.brivitra.clinical.bpa.services.AcknowledgementReasonModel;
import com.brivitra.clinical.bpa.services.BestPracticeAdvisory;
import com.brivitra.clinical.bpa.services.FollowUpAction;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.clinical.diagnosis.Problem;

import kotlin.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AlertManager {

  public interface AlertActionListener {
    void onFollowUpAction(FollowUpAction action, AlertManager manager);
  }

  public interface AlertManagerListener {
    void onManagerChanged(AlertManager manager);
  }

  private final BestPracticeAdvisory advisory;
  private final List<Object> listeners = new ArrayList<>();
  private WeakReference<AlertAggregator> aggregatorRef = new WeakReference<>(null);
  private boolean visible;

  public AlertManager(BestPracticeAdvisory advisory) {
    this.advisory = advisory;
  }

  public void setAggregatorRef(WeakReference<AlertAggregator> aggregatorRef) {
    this.aggregatorRef = aggregatorRef;
  }

  public void addListener(Object listener) {
    listeners.add(listener);
  }

  /**
   * An advisory is active while it offers follow-up actions and the user has neither taken one nor
   * given an acknowledgement reason.
   */
  public boolean hasActiveAlert() {
    FollowUpAction[] actions = advisory.getFollowUpActions();
    if (actions == null) {
      return false;
    }
    for (FollowUpAction action : actions) {
      if (action.getSelected()) {
        return false;
      }
    }
    AcknowledgementReasonModel reasons = advisory.getAcknowledgementReasonModel();
    if (reasons != null) {
      for (AcknowledgementReason reason : reasons.getAllReasons()) {
        if (reason.getSelected()) {
          return false;
        }
      }
    }
    return actions.length > 0;
  }

  /**
   * Active, and whether its card has been shown to the user.
   */
  public Pair<Boolean, Boolean> getAlertFlags() {
    return new Pair<>(hasActiveAlert(), visible);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    notifyChanged();
  }

  /**
   * The user chose or cleared a follow-up action on this advisory: the other advisories do the same
   * with their equivalent actions.
   */
  public void onFollowUpActionChanged(FollowUpAction action) {
    for (Object listener : new ArrayList<>(listeners)) {
      if (listener instanceof AlertActionListener) {
        ((AlertActionListener) listener).onFollowUpAction(action, this);
      }
    }
    notifyChanged();
  }

  /**
   * Applies another advisory's choice to this advisory's functionally equivalent actions.
   */
  public void performFollowUpAction(FollowUpAction action) {
    FollowUpAction[] actions = advisory.getFollowUpActions();
    if (actions == null) {
      return;
    }
    for (FollowUpAction own : actions) {
      if (own.isFunctionallyEquivalentToAction(action)) {
        own.setSelected(action.getSelected());
      }
    }
    notifyChanged();
  }

  /**
   * Diagnoses the chosen follow-up actions add; the advisory's actions carry none as records.
   */
  public List<EncounterDiagnosis> getDiagnoses() {
    return new ArrayList<>();
  }

  public List<Problem> getProblems() {
    return new ArrayList<>();
  }

  /**
   * Tells the listeners that the advisory's state changed, as when the user gives a reason.
   */
  public void notifyChanged() {
    for (Object listener : new ArrayList<>(listeners)) {
      if (listener instanceof AlertManagerListener) {
        ((AlertManagerListener) listener).onManagerChanged(this);
      }
    }
  }
}
