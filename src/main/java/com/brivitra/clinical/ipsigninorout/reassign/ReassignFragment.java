/*
 * Shows the reassign screen, where the user picks patients, assigns them to a provider and
 * confirms, all through a ReassignViewModel shared at parent-fragment scope. onCreate gets that
 * ViewModel, feeds it the bundle arguments and subscribes to its LiveData. onStart then builds the
 * list, the title and the buttons, and opens the patient dialog once. Dialog callbacks write the
 * chosen provider and dialog state back into the ViewModel. The ViewModel's success, failure and
 * loading signals come back as toasts, a busy indicator and a listener dismissal.
 */
package com.brivitra.clinical.ipsigninorout.reassign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.BaseSignInFragment;
import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.IdResources;
import com.brivitra.clinical.ipsigninorout.LayoutResources;
import com.brivitra.clinical.ipsigninorout.SignInViewModelFactory;
import com.brivitra.clinical.ipsigninorout.StringResources;
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListView;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListener;
import com.brivitra.clinical.ipsigninorout.groupers.ReassignDefaults;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class ReassignFragment extends BaseSignInFragment implements GroupersListView,
        ReassignPatientsDialog.PrefListAdapterListener {

    /**
     * Fixed defaults; getLayoutResId reads the layout id from here rather than from
     * LayoutResources.fragment_reassign used in onCreateView.
     */
    private final ReassignDefaults defaults = ReassignDefaults.DEFAULT;

    public int getLayoutResId() {
        return defaults.getLayoutResId();
    }

    private ReassignViewModel _viewModel;
    private ReassignAdapter _adapter;
    // Views looked up by id, kept until the view is destroyed
    private HashMap<Integer, View> findViewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment activity = getParentFragment();

        HaikuApplication haikuApplication = getHaikuApplication();
        // The ViewModel is scoped to the parent fragment, so it and its initialized and dialog
        // flags outlive this fragment's view and instance.
        _viewModel = new ViewModelProvider(activity, new SignInViewModelFactory(haikuApplication))
                .get(ReassignViewModel.class);

        Bundle arguments = getArguments();
        // With no arguments bundle both values become null; with a bundle but no type key, getInt
        // yields 0.
        FailedAssignmentsData groupersData = (FailedAssignmentsData) (arguments != null
                ? arguments.getSerializable("REASSIGN_DATA_BUNDLE_KEY") : null);
        Bundle typeArguments = getArguments();
        Integer reassignType = typeArguments != null ? typeArguments.getInt("REASSIGN_TYPE_BUNDLE_KEY") : null;
        _viewModel.initialize(reassignType, groupersData);

        observeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle argBundle) {
        // The base class builds the outer view; the reassign layout is inflated without attaching
        // and passed to setContentView, and the outer view is what the fragment returns.
        View outerContentView = super.onCreateView(inflater, container, argBundle);
        View fragView = inflater.inflate(LayoutResources.fragment_reassign, container, false);
        setContentView(fragView);
        return outerContentView;
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent args) {
        NavigationEntry target;
        MenuEntry.MenuEntryKind kind;
        // Kind stays null when the event or its target is null, so only a real deep-link target is
        // blocked below.
        if (args != null && (target = args.getEntry()) != null) {
            kind = target.getKind();
        } else {
            kind = null;
        }
        if (kind == MenuEntry.MenuEntryKind.DeepLink) {
            // Deep links are redirected to the base deep-link target with a long toast, and true
            // is returned without asking the superclass.
            args.cancel(getHostActivity());
            Toast.makeText(getContext(), StringResources.deep_link_blocked, Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onNavigationChangeRequested(args);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs here rather than in onCreate because it looks up views through findCachedViewById,
        // which needs getView() to be non-null.
        setupRecyclerView();
        updateFinishButton();
        showContent();

        // The initialized flag lives in the shared ViewModel, so the selection dialog opens
        // automatically only on the first start, not after the view is rebuilt.
        if (!_viewModel.isInitialized()) {
            showPatientSelectionDialog();
            _viewModel.setInitialized(true);
        }
    }

    private void observeViewModel() {
        _viewModel.getProviderLiveData().observe(this, new Observer<Record>() {
            @Override
            public void onChanged(Record provider) {
                // Only a null provider triggers a full list refresh; non-null values are ignored
                // here.
                if (provider == null) {
                    _adapter.notifyDataSetChanged();
                }
            }
        });

        _viewModel.getSuccessEvent().observe(this, new Observer<ReassignResult<Unit>>() {
            @Override
            public void onChanged(ReassignResult<Unit> event) {
                // Acts only when getContentIfNotHandled returns content; it then shows the
                // finished toast and asks the GroupersListener to dismiss.
                if (event.getContentIfNotHandled() != null) {
                    notifyFailure();
                }
            }
        });

        _viewModel.getFailureEvent().observe(this, new Observer<ReassignResult<Unit>>() {
            @Override
            public void onChanged(ReassignResult<Unit> event) {
                if (event.getContentIfNotHandled() != null) {
                    showToastMessage();
                }
            }
        });

        // distinctUntilChanged drops repeated equal loading values, so the indicator is toggled
        // only on real changes.
        Transformations.distinctUntilChanged(_viewModel.getLoadingLiveData()).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean reassignLoading) {
                String tag = BusyIndicator.class.getSimpleName();
                // The indicator is looked up by its class-name tag in the child fragment manager,
                // so an existing one is reused instead of a second being stacked.
                DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);
                boolean isShowing = dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
                if (reassignLoading && !isShowing) {
                    // showNow commits at once, so a later lookup by the same tag finds this
                    // indicator.
                    new BusyIndicator().showNow(getChildFragmentManager(), tag);
                } else if (!reassignLoading && isShowing && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void updateFinishButton() {
        _viewModel.getSelectedCountLiveData().removeObservers(this);
        _viewModel.getSelectedCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer selectedCount) {
                TextView reassignFinishButtonTextView =
                        (TextView) findCachedViewById(IdResources.reassignFinishButtonTextView);
                // The selected count fills the format placeholder of reassign_patients_button; for
                // example a count of 3 is formatted into that string.
                reassignFinishButtonTextView.setText(
                        String.format(getString(StringResources.reassign_patients_button), selectedCount));
            }
        });
    }

    private void setupRecyclerView() {
        // Any type other than SIGN_IN or SIGN_OUT leaves the title unchanged.
        switch (_viewModel.getType()) {
            case SIGN_IN:
                setTitle(StringResources.sign_in_title);
                break;
            case SIGN_OUT:
                setTitle(StringResources.sign_out_title);
                break;
            default:
                break;
        }

        setSubtitle("");

        // A new adapter is built on every start and shares the ViewModel for its data.
        _adapter = new ReassignAdapter(_viewModel, false);

        RecyclerView patientReassignRecyclerView =
                (RecyclerView) findCachedViewById(IdResources.patientReassignRecyclerView);
        patientReassignRecyclerView.setAdapter(_adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        patientReassignRecyclerView.setLayoutManager(layoutManager);
        if (patientReassignRecyclerView.getItemDecorationCount() == 0) {
            patientReassignRecyclerView.addItemDecoration(
                    new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        }

        ((ConstraintLayout) findCachedViewById(IdResources.finishButtonConstraint))
                .setOnClickListener(view -> _viewModel.onReassignClicked());
        ((AppCompatButton) findCachedViewById(IdResources.buttonReassignedPatientsClose))
                .setOnClickListener(view -> showPatientSelectionDialog());
    }

    /**
     * Takes the selected patient ids from the ViewModel, copies them into a list for the dialog's
     * arguments and shows it under its class-name tag.
     */
    private void showPatientSelectionDialog() {
        // The flag stops a second dialog from opening; onProviderSelected and
        // onPatientsDialogDismissed are the two paths that clear it.
        if (_viewModel.isPatientDialogShowing()) {
            return;
        }
        ReassignPatientsDialog reassignPatientsDialog = new ReassignPatientsDialog();
        Set<String> args = _viewModel.getSelectedPatients();
        reassignPatientsDialog.setArguments(ReassignPatientsDialog.Companion.create(new ArrayList<>(args)));
        reassignPatientsDialog.show(getChildFragmentManager(), ReassignPatientsDialog.class.getSimpleName());

        _viewModel.setDialogShowing(true);
    }

    @Override
    public void onProviderSelected(Record provider) {
        // Clears the dialog flag before storing the provider so the close button can reopen the
        // dialog later.
        _viewModel.setDialogShowing(false);
        _viewModel.setProvider(provider);
        GroupersListener listener = getListener();
        if (listener != null) {
            listener.onProviderAssigned();
        }
    }

    /**
     * Looked up each time rather than cached; callers skip the notification when no listener is
     * found.
     */
    private GroupersListener getListener() {
        return ActivityServiceLocator.find(this, GroupersListener.class, true);
    }

    @Override
    public void onPatientsDialogDismissed() {
        _viewModel.setDialogShowing(false);
    }

    private void notifyFailure() {
        Toast.makeText(getContext(), StringResources.reassign_finished_message, Toast.LENGTH_LONG).show();
        GroupersListener listener = getListener();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void showToastMessage() {
        Toast.makeText(getContext(), StringResources.reassign_error_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void clearViewCache() {
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    /**
     * Lookups are memoized by id in findViewCache; with no fragment view it returns null and
     * caches nothing.
     */
    public View findCachedViewById(int viewId) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            findViewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is gone keeps views of the destroyed hierarchy from being
        // returned once a new view is created.
        clearViewCache();
    }
}
