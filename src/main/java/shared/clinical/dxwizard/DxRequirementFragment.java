/*
 * A headless screen piece that meets a diagnosis requirement for an order session and tells its
 * DxRequirementListener (the parent fragment, else the activity) when it ends. Step values are
 * the wizard's steps as the server numbers them.
 */
package shared.clinical.dxwizard;

import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.util.ValueHolder;

public abstract class DxRequirementFragment extends BaseFragment {

    public enum Step implements ValueHolder<Integer> {
        Completed(0);
        final int _value;
        Step(int value) {
            this._value = value;
        }
        @Override
        public Integer getValue() { return _value; }
    }

    public abstract String getOrderSessionKey();

    protected void finishRequirement(boolean canceled) {
        Object listener = getParentFragment() instanceof DxRequirementListener ? getParentFragment() : getActivity();
        if (listener instanceof DxRequirementListener) {
            ((DxRequirementListener) listener).onRequirementResult(this, canceled);
        }
    }
}
