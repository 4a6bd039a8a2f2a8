/*
 * Shows a selectable list of groupers and mirrors a ShiftDetailsViewModel, shared through the
 * parent fragment, into the screen. onCreate gets the view model, then observeViewModel builds the
 * adapter and subscribes to its LiveData. onStart wires the list and sign-in button, because views
 * exist only after onCreateView. Each observer pushes counts, selection, loading state, errors and
 * reassign events into the adapter, the subtitle, the button or the parent listener. Patient
 * photos come from a shared expiring cache; a headless PatientPhotoFragment fetches missing ones
 * and reports back through cachePatientPhoto. View lookups go through a per-view cache that is
 * cleared in onDestroyView.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.AttrIds;
import com.brivitra.clinical.ipsigninorout.BaseSignInFragment;
import com.brivitra.clinical.ipsigninorout.ColorIds;
import com.brivitra.clinical.ipsigninorout.LayoutIds;
import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.SignInViewModelFactory;
import com.brivitra.clinical.ipsigninorout.StringIds;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.clinical.ipsigninorout.communication.FailedAssignmentsData;
import com.brivitra.clinical.ipsigninorout.host.DefaultGroupersListView;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListView;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListener;
import com.brivitra.clinical.ipsigninorout.reassign.model.ReassignType;
import com.brivitra.core.Record;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.DownloadPatientPhotoFragment;
import com.brivitra.haiku.android.infrastructure.ExpiringPatientPhotoCache;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.search.GoalViewHolder;
import com.brivitra.haiku.android.infrastructure.search.ProblemRequest;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import app.core.graphics.ColorUtils;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;

import java.util.Arrays;
import java.util.HashMap;

public final class GroupersFragment extends BaseSignInFragment implements GroupersListView,
BitmapLoader, DownloadPatientPhotoFragment.Listener, RefreshListener, ViewModelFactory, GroupersAdapter.GroupersState {

	/**
	 * Created in observeViewModel during onCreate, so it exists before configureViews attaches it
	 * in onStart; every observer writes into it directly.
	 */
	private GroupersAdapter adapter;
	// Kept so configureViews can re-apply the current counts to a recreated view.
	private MediatorLiveData counts;
	private Observer countsObserver;
	private Observer<Integer> secondCountObserver;
	/**
	 * Obtained from a ViewModelProvider scoped to the parent fragment, so other fragments using
	 * that parent and factory get the same instance and state.
	 */
	private ShiftDetailsViewModel viewModel;
	/**
	 * Shared object taken from settings; it may be null, and both photo paths check it before use.
	 */
	private ExpiringPatientPhotoCache patientPhotoCache;

	/**
	 * Sole source for getStateValue; the fragment keeps no state value of its own.
	 */
	private final DefaultGroupersListView stateHolder = DefaultGroupersListView.DEFAULT;

	/**
	 * May return null, so every caller skips the callback rather than failing.
	 */
	@Nullable
	private GroupersListener getParentListener() {
		return ActivityServiceLocator.find(this, GroupersListener.class, true);
	}

	/**
	 * Must run after viewModel is assigned. The adapter is built first because every observer
	 * below writes into it. Observers are bound to the fragment's lifecycle, not the view's, so
	 * they are registered once per onCreate and survive view recreation.
	 */
	private void observeViewModel() {
		Context context = getContext();
		// Throws instead of continuing, since the adapter cannot be built without a context.
		if (context == null) {
			throw new NullPointerException();
		}
		// The fragment itself fills three of the adapter's collaborator slots.
		adapter = new GroupersAdapter(context, viewModel, this, this, this);
		viewModel.getSelectedIndexLiveData().observe(this, new Observer<Integer>() {
			@Override
			public final void onChanged(Integer index) {
				adapter.selectIndex(index);
			}
		});
		// Here and in the observers below, a ReassignResult whose content is null is ignored; only
		// non-null content triggers the action.
		viewModel.getClearSelectionLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<Unit> it) {
				if (it.getContent() != null) {
					adapter.clearSelection();
				}
			}
		});
		viewModel.getGroupCountLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<Integer> it) {
				Integer content = it.getContent();
				if (content != null) {
					int count = content.intValue();
					adapter.setGroupCount(count);
				}
			}
		});
		viewModel.getSelectedCountLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<Integer> it) {
				Integer content = it.getContent();
				if (content != null) {
					int count = content.intValue();
					adapter.setSelectedCount(count);
				}
			}
		});
		// Both counts are unboxed and handed to the adapter together, so it never sees one updated
		// without the other.
		viewModel.getCountPairLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<Pair<Integer, Integer>> it) {
				Pair<Integer, Integer> pair = it.getContent();
				if (pair != null) {
					int first = pair.getFirst();
					int second = pair.getSecond();
					adapter.setCounts(first, second);
				}
			}
		});
		// Keeps at most one BusyIndicator, tagged by its Kotlin simple class name. It checks
		// whether the existing dialog is showing, so a repeated true does not stack a second
		// indicator and a false only dismisses one that is visible.
		Observer<Boolean> observer = new Observer<Boolean>() {
			@Override
			public final void onChanged(Boolean signInLoading) {
				String tag = Reflection.getOrCreateKotlinClass(BusyIndicator.class).getSimpleName();
				DialogFragment fragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(tag);
				Dialog dialog;
				if (fragment != null) {
					dialog = fragment.getDialog();
				} else {
					dialog = null;
				}
				boolean isVisible = dialog != null && dialog.isShowing();

				// showNow commits synchronously, so the next lookup by tag finds the indicator at
				// once.
				if (signInLoading && !isVisible) {
					(new BusyIndicator()).showNow(getChildFragmentManager(), tag);
				} else if (!signInLoading && isVisible && fragment != null) {
					fragment.dismiss();
				}
			}
		};
		// Repeated equal loading values are dropped; for example, true, true, false delivers only
		// true, then false.
		Transformations.distinctUntilChanged(viewModel.getLoadingLiveData()).observe(this, observer);
		viewModel.getNoProviderEventLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<Unit> it) {
				if (it.getContent() != null) {
					GroupersFragment.showNoProviderError(GroupersFragment.this);
				}
			}
		});
		viewModel.getReassignEventLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<FailedAssignmentsData> it) {
				FailedAssignmentsData data = it.getContent();
				if (data != null) {
					GroupersFragment.openReassignDialog(GroupersFragment.this, data);
				}
			}
		});
		viewModel.getErrorMessageLiveData().observe(this, new Observer() {
			@Override
			public void onChanged(Object t) {
				handleResult((ReassignResult) t);
			}

			public final void handleResult(ReassignResult<String> it) {
				String message = it.getContent();
				if (message != null) {
					GroupersFragment.showMessageText(GroupersFragment.this, message);
				}
			}
		});

		// Combines both counts into one pair; a category change re-emits the current pair
		counts = new MediatorLiveData();
		// Each source observer rebuilds the pair from the mediator's current value, and the
		// missing side defaults to 0 before any pair exists. For example, a first count of 3
		// arriving first gives (3, 0).
		counts.addSource(viewModel.getFirstCountLiveData(), new FirstValueObserver(counts));
		counts.addSource(viewModel.getSecondCountLiveData(), new SecondValueObserver(counts));
		counts.addSource(viewModel.getCategoryLiveData(), new CategoryObserver(counts));
		counts.observe(this, countsObserver = new Observer() {
			@Override
			public void onChanged(Object t) {
				updateCounts((Pair) t);
			}

			// The format is chosen by view: department-only wins over team mode, and otherwise
			// team or department wording is used. Both counts fill its two placeholders. Sign-in
			// is enabled unless both counts are zero, so (0, 2) enables it and (0, 0) disables it.
			public final void updateCounts(Pair counts) {
				int first = (Integer) counts.getFirst();
				int second = (Integer) counts.getSecond();
				boolean teamMode = GroupersFragment.getViewModel(GroupersFragment.this).isTeamMode();
				String format = GroupersFragment.this.getString((GroupersFragment.getViewModel(GroupersFragment.this).isDeptOnlyView() ? StringIds.sign_in_dept_only_counts : (teamMode ? StringIds.sign_in_team_counts : StringIds.sign_in_department_counts)));
				String subtitle = String.format(format, Arrays.copyOf(new Object[]{first, second}, 2));
				GroupersFragment.setSubtitleText(GroupersFragment.this, (CharSequence) subtitle);
				GroupersFragment.setSignInEnabled(GroupersFragment.this, first != 0 || second != 0);
			}
		});
		// Only the second count drives the button label. Department-only views show a fixed label,
		// with or without patients. Other views embed the count, so 5 fills the chosen format's
		// single placeholder.
		viewModel.getSecondCountLiveData().observe(this, secondCountObserver = new Observer<Integer>() {
			@Override
			public final void onChanged(Integer count) {
				boolean isDeptOnlyView = GroupersFragment.getViewModel(GroupersFragment.this).isDeptOnlyView();
				boolean isWithPatients = GroupersFragment.getViewModel(GroupersFragment.this).isSignInWithPatients();
				TextView buttonText = (TextView) GroupersFragment.this.findCachedView(ViewIds.signInButtonTextView);
				String it;
				if (isWithPatients && isDeptOnlyView) {
					it = GroupersFragment.this.getString(StringIds.sign_in_all_with_patients);
				} else if (!isWithPatients && isDeptOnlyView) {
					it = GroupersFragment.this.getString(StringIds.sign_in_all);
				} else if (isWithPatients) {
					String string = GroupersFragment.this.getString(StringIds.sign_in_with_patients_count);
					it = String.format(string, Arrays.copyOf(new Object[]{count}, 1));
				} else {
					String string = GroupersFragment.this.getString(StringIds.sign_in_count);
					it = String.format(string, Arrays.copyOf(new Object[]{count}, 1));
				}

				buttonText.setText(it);
			}
		});
	}

	/**
	 * Runs on every onStart, so it must be repeatable. The layout manager, adapter and click
	 * listener are simply replaced, while the divider is added only when none exists, so dividers
	 * do not stack after a restart.
	 */
	private void configureViews() {
		setTitle(viewModel.isSignInWithPatients() ? StringIds.title_sign_in_with_patients : StringIds.title_sign_in);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		RecyclerView recyclerView = (RecyclerView) findCachedView(ViewIds.groupersRecyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView = (RecyclerView) findCachedView(ViewIds.groupersRecyclerView);
		if (recyclerView.getItemDecorationCount() == 0) {
			((RecyclerView) findCachedView(ViewIds.groupersRecyclerView)).addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
		}

		recyclerView = (RecyclerView) findCachedView(ViewIds.groupersRecyclerView);
		recyclerView.setAdapter(adapter);
		((ConstraintLayout) findCachedView(ViewIds.signInButton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				getViewModel(GroupersFragment.this).onSignInClicked();
			}
		});
		if (counts.getValue() != null) {
			countsObserver.onChanged(counts.getValue());
		}
		Object secondCount = viewModel.getSecondCountLiveData().getValue();
		if (secondCount != null) {
			secondCountObserver.onChanged((Integer) secondCount);
		}
	}

	private void showToast(@NonNull String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Besides the toast, the parent listener is told, when one is found, so the host can react to
	 * the empty selection.
	 */
	private void notifyNoSelection() {
		Toast.makeText(getContext(), StringIds.no_provider_selected, Toast.LENGTH_LONG).show();
		GroupersListener parentListener = getParentListener();
		if (parentListener != null) {
			parentListener.onNoSelection();
		}
	}

	/**
	 * Packs the failed assignments with the sign-in reassign type under fixed key strings, which
	 * the receiver must read back unchanged. If no parent listener is found, the bundle is built
	 * and dropped.
	 */
	private void sendReassignBundle(FailedAssignmentsData data) {
		Bundle bundle = new Bundle();
		bundle.putInt("REASSIGN_TYPE_BUNDLE_KEY", ReassignType.SIGN_IN.getValue());
		bundle.putSerializable("REASSIGN_DATA_BUNDLE_KEY", data);
		GroupersListener parentListener = getParentListener();
		if (parentListener != null) {
			parentListener.openReassign(bundle);
		}
	}

	/**
	 * Does nothing when the button already has the requested state, so repeated count updates do
	 * not repaint it. Colors are applied only when a context exists. The enabled background comes
	 * from a theme attribute and the disabled one from a color resource; the icon tint always
	 * matches the text color.
	 */
	private void updateSignInButton(boolean isSignInEnabled) {
		ConstraintLayout signInButton = (ConstraintLayout) findCachedView(ViewIds.signInButton);
		if (isSignInEnabled != signInButton.isEnabled()) {
			signInButton = (ConstraintLayout) findCachedView(ViewIds.signInButton);
			signInButton.setEnabled(isSignInEnabled);
			Context context = getContext();
			if (context != null) {
				if (isSignInEnabled) {
					int textColor = ContextCompat.getColor(context, ColorIds.colorThree);
					((ConstraintLayout) findCachedView(ViewIds.signInButton)).setBackgroundColor(ColorUtils.resolveColor(context, AttrIds.attrTwo));
					((TextView) findCachedView(ViewIds.signInButtonTextView)).setTextColor(textColor);
					ImageView signInButtonIcon = (ImageView) findCachedView(ViewIds.signInButtonIcon);
					signInButtonIcon.setImageTintList(ColorStateList.valueOf(textColor));
				} else {
					int textColor = ContextCompat.getColor(context, ColorIds.colorTwo);
					((ConstraintLayout) findCachedView(ViewIds.signInButton)).setBackgroundColor(ContextCompat.getColor(context, ColorIds.colorOne));
					((TextView) findCachedView(ViewIds.signInButtonTextView)).setTextColor(textColor);
					ImageView signInButtonIcon = (ImageView) findCachedView(ViewIds.signInButtonIcon);
					signInButtonIcon.setImageTintList(ColorStateList.valueOf(textColor));
				}
			}
		}

	}

	/**
	 * The text is set only when showing, chosen by team mode. The values 0 and 8 are View.VISIBLE
	 * and View.GONE, so the hidden text takes no layout space.
	 */
	@Override
	public void setEmptyStateVisible(boolean isVisible) {
		TextView emptyStateTextView = (TextView) this.findCachedView(ViewIds.emptyStateTextView);
		int visibility;
		if (isVisible) {
			int textId;
			if (this.viewModel.isTeamMode()) {
				textId = StringIds.empty_state_teams;
			} else {
				textId = StringIds.empty_state_departments;
			}

			((TextView) this.findCachedView(ViewIds.emptyStateTextView)).setText(textId);
			visibility = 0;
		} else {
			visibility = 8;
		}

		emptyStateTextView.setVisibility(visibility);
	}

	/**
	 * Drops null or zero-sized bitmaps, so that patient keeps its placeholder and loadBitmap does
	 * not fetch it again. After caching, the adapter is told to refresh that patient's photo.
	 */
	@Override
	public void onPatientPhotoLoaded(@NonNull String patientId, @Nullable Bitmap bitmap) {
		if (bitmap != null && bitmap.getHeight() >= 1 && bitmap.getWidth() >= 1) {
			ExpiringPatientPhotoCache cache = this.patientPhotoCache;
			if (cache != null) {
				cache.addPatientPhoto(patientId, bitmap);
				this.adapter.refreshPatientPhoto(patientId);
			}

		}
	}

	/**
	 * Returns the cached photo, or null while none is available. The first miss records a
	 * placeholder and starts a fetch; later misses see the placeholder and start no second fetch.
	 * Nothing is loaded while the fragment is not resumed, and without a cache the result is
	 * always null.
	 */
	@Override
	public Bitmap loadBitmap(@NonNull String patientId) {
		if (!this.isResumed()) {
			return null;
		} else {
			ExpiringPatientPhotoCache cache = this.patientPhotoCache;
			if (cache != null) {
				if (cache.hasPatientPhoto(patientId)) {
					return cache.getPatientPhoto(patientId);
				}

				if (!cache.hasPatientPhotoPlaceholder(patientId)) {
					cache.addPatientPhotoPlaceholder(patientId);
					Bundle bundle = DownloadPatientPhotoFragment.Companion.createArguments(patientId, 48, 48);
					Fragment photoFragment = new DownloadPatientPhotoFragment();
					photoFragment.setArguments(bundle);
					FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
					// Added with a tag only and no container view, so the fragment runs without
					// showing any UI.
					transaction.add(photoFragment, DownloadPatientPhotoFragment.class.getName());
					transaction.commit();
				}
			}
			return null;
		}
	}

	@Override
	public void showDeptOrTeamPicker() {
		// Team mode makes the picker request teams; otherwise it requests departments.
		ProblemRequest requestType = viewModel.isTeamMode() ? ProblemRequest.IPSignInProviderTeam : ProblemRequest.IPSignInDepartment;
		DeptTeamDialog dialog = new DeptTeamDialog();
		dialog.setArguments(GoalViewHolder.buildArguments(requestType, true, null, false));
		dialog.show(getChildFragmentManager(), Reflection.getOrCreateKotlinClass(DeptTeamDialog.class).getSimpleName());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null) {
			HaikuApplication application = getHaikuApplication();
			SignInViewModelFactory factory = new SignInViewModelFactory(application);
			viewModel = new ViewModelProvider(parentFragment, factory).get(ShiftDetailsViewModel.class);
		}

		patientPhotoCache = this.getEpicSettings().sharedObject(ExpiringPatientPhotoCache.class);
		observeViewModel();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View superView = super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(LayoutIds.fragment_groupers, container, false);
		this.setContentView(root);
		return superView;
	}

	@Override
	public boolean onNavigationChangeRequested(@Nullable NavigationEvent event) {
		NavigationEntry item;
		MenuEntry.MenuEntryKind kind;
		if (event != null && (item = event.getEntry()) != null) {
			kind = item.getKind();
		} else {
			kind = null;
		}
		if (kind == MenuEntry.MenuEntryKind.DeepLink) {
			event.cancel(getHostActivity());
			Toast.makeText(this.getContext(), StringIds.deep_link_not_supported, Toast.LENGTH_LONG).show();
			return true;
		} else {
			return super.onNavigationChangeRequested(event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showContent();
	}

	@Override
	public void onStart() {
		super.onStart();
		configureViews();
	}

	@Override
	public void onGrouperSelected(@NonNull Record grouper) {
		String recordId = grouper.getRecordID();
		viewModel.selectGrouper(recordId);
	}

	/**
	 * Maps view ids to views. It is created lazily and emptied in onDestroyView, so views from a
	 * destroyed layout are not returned.
	 */
	private HashMap viewCache;

	@Override
	public void clearViewCache() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}

	// Looks a view up once and caches it by id
	public View findCachedView(int id) {
		// Returns null without caching when the fragment has no view yet. A lookup that finds no
		// view stores null, which reads as a miss, so that id is searched again on the next call.
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(id);

		if (view == null) {
			View root = this.getView();
			if (root == null) {
				return null;
			}

			view = root.findViewById(id);
			this.viewCache.put(id, view);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViewCache();
	}

	/**
	 * These static helpers give the anonymous observers access to private members through the
	 * outer instance.
	 */
	public static final GroupersAdapter getAdapter(GroupersFragment fragment) {
		return fragment.adapter;
	}

	public static final ShiftDetailsViewModel getViewModel(GroupersFragment fragment) {
		return fragment.viewModel;
	}

	public static final void setSubtitleText(GroupersFragment fragment, CharSequence it) {
		fragment.setSubtitle(it);
	}

	public static final void showMessageText(GroupersFragment fragment, String message) {
		fragment.showToast(message);
	}

	public static final void showNoProviderError(GroupersFragment fragment) {
		fragment.notifyNoSelection();
	}

	public static final void openReassignDialog(GroupersFragment fragment, FailedAssignmentsData data) {
		fragment.sendReassignBundle(data);
	}

	public static final void setSignInEnabled(GroupersFragment fragment, boolean enabled) {
		fragment.updateSignInButton(enabled);
	}

	@Override
	public int getStateValue() {
		return this.stateHolder.getStateValue();
	}

}
