/*
 * Shows and edits the details of a sign-in or sign-out shift: start and end time, role, contact
 * type and number, and service. All state lives in a view model shared with the parent fragment.
 * onCreate loads that view model from the arguments and subscribes to it, and onViewCreated binds the
 * time and list observers and wires the views. User input flows back through text watchers,
 * spinner callbacks and a time picker whose result returns through onActivityResult. Submitting
 * validates through the view model, then either shows a toast or tells the GroupersListener found
 * through the service locator that the details are done.
 */
package com.brivitra.clinical.ipsigninorout.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.ipsigninorout.BaseSignInFragment;
import com.brivitra.clinical.ipsigninorout.DimenRes;
import com.brivitra.clinical.ipsigninorout.LayoutIds;
import com.brivitra.clinical.ipsigninorout.MenuIds;
import com.brivitra.clinical.ipsigninorout.ReassignResult;
import com.brivitra.clinical.ipsigninorout.SignInViewModelFactory;
import com.brivitra.clinical.ipsigninorout.StringIds;
import com.brivitra.clinical.ipsigninorout.ViewIds;
import com.brivitra.clinical.ipsigninorout.communication.Load;
import com.brivitra.clinical.ipsigninorout.datetime.DateUtils2;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListView;
import com.brivitra.clinical.ipsigninorout.groupers.GroupersListener;
import com.brivitra.clinical.ipsigninorout.groupers.ReassignDefaults;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.TimePickerListener;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.view.CategorySpinnerAdapter;
import com.brivitra.haiku.android.infrastructure.view.HaikuEditText;
import com.brivitra.haiku.android.infrastructure.view.HaikuTextInputEditText;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;

public final class ShiftDetailsFragment extends BaseSignInFragment implements GroupersListView, AdapterView.OnItemSelectedListener, TimePickerListener {

	/**
	 * Looks up the listener through the host's service locator. The result can be null, so every
	 * caller checks it before notifying.
	 */
	@Nullable
	private GroupersListener getNavigator() {
		return ActivityServiceLocator.findService(this, GroupersListener.class);
	}

	/**
	 * The header resource comes from the shared ReassignDefaults singleton held in navigator, not
	 * from this fragment's state.
	 */
	@Override
	public int getHeaderResId() {
		return this.navigator.getHeaderResId();
	}

	private final ReassignDefaults navigator = ReassignDefaults.INSTANCE;

	private ShiftDetailsViewModel viewModel;

	/**
	 * Maps a view id to the View found in the current hierarchy. findViewCached fills it lazily
	 * and onDestroyView empties it.
	 */
	private HashMap viewCache;

	/**
	 * One button in the horizontal row of quick shift lengths. Tapping a bound button applies its
	 * length, in minutes, to the view model.
	 */
	private static final class ShiftLengthViewHolder extends RecyclerView.ViewHolder {

		private final View rootView;

		private final ShiftDetailsViewModel viewModel;

		public ShiftLengthViewHolder(@NonNull View itemView, @NonNull ShiftDetailsViewModel viewModel) {
			super(itemView);
			this.rootView = itemView;
			this.viewModel = viewModel;
		}

		public final void bindLength(final int length) {
			TextView textView = (TextView) this.rootView.findViewById(ViewIds.textView);
			String shiftLenghtText = this.rootView.getContext().getString(StringIds.shift_details_quick_time_button);
			// Integer division turns minutes into whole hours for the label, so 510 minutes shows
			// as 8, while the tap still applies the full 510.
			shiftLenghtText = String.format(shiftLenghtText, length / 60);
			textView.setText(shiftLenghtText);

			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShiftLengthViewHolder.this.viewModel.applyShiftLength(length);
				}
			});
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Its submit item is in the options menu.
		this.setHasOptionsMenu(true);

		// The view model is scoped to the parent fragment, so both share one instance. The factory
		// needs the application object to build it.
		Fragment parent = this.getParentFragment();
		if (parent != null) {
			SignInViewModelFactory factory = new SignInViewModelFactory(this.getHaikuApplication());
			this.viewModel = new ViewModelProvider(parent, factory).get(ShiftDetailsViewModel.class);
			Bundle args = this.getArguments();
			// A missing argument bundle or loaded-state entry throws at once, since the view model
			// cannot be loaded without it.
			Load.Response state = args == null ? null : (Load.Response) args.getSerializable("LOADED_SIGN_IN_BUNDLE_KEY");
			if (state == null) {
				throw new NullPointerException();
			}
			this.viewModel.load(state);
		}
		// Subscriptions are made after load, so the first values observed are the loaded ones.
		this.observeViewModel();
	}

	/**
	 * Tags each time picker so that its validation and result are routed to the start or end time.
	 * Only the two values being distinct matters for that routing.
	 */
	enum RequestCode {
		START_TIME(789),
		END_TIME(456);

		RequestCode(int value) {
			this.value = value;
		}

		private final int value;

		public final int getValue() {
			return this.value;
		}
	}

	private void observeViewModel() {
		// Combines the department count and patient count into one pair, with the subtitle
		// category as a third trigger. The subtitle is rebuilt whenever any of the three changes.
		MediatorLiveData<Pair<Integer, Integer>> shiftInfoMediatorLiveData = new MediatorLiveData<>();
		shiftInfoMediatorLiveData.addSource(this.viewModel.getDepartmentCount(), new StartTimeObserver(shiftInfoMediatorLiveData));
		shiftInfoMediatorLiveData.addSource(this.viewModel.getPatientCount(), new EndTimeObserver(shiftInfoMediatorLiveData));
		shiftInfoMediatorLiveData.addSource(this.viewModel.getSubtitleCategory(), new CategoryObserver(shiftInfoMediatorLiveData));
		shiftInfoMediatorLiveData.observe(this, new Observer<Pair<Integer, Integer>>() {
			@Override
			public void onChanged(Pair<Integer, Integer> shiftInfoPair) {
				// The first slot holds the latest department count and the second the patient
				// count. Each is 0 until its own source emits.
				int shiftStart = shiftInfoPair.getFirst();
				int shiftEnd = shiftInfoPair.getSecond();
				boolean isDeptOnlyView = ShiftDetailsFragment.this.viewModel.isDeptOnlyView();

				String shiftAssignDisplayString;
				// The patient-only check is tested before department-only, and anything else gets
				// the combined wording. Every wording is formatted with both numbers.
				if (ShiftDetailsFragment.this.viewModel.isPatientOnlyView()) {
					shiftAssignDisplayString = ShiftDetailsFragment.this.getString(StringIds.shift_subtitle_patients);
				} else if (isDeptOnlyView) {
					shiftAssignDisplayString = ShiftDetailsFragment.this.getString(StringIds.shift_subtitle_departments);
				} else {
					shiftAssignDisplayString = ShiftDetailsFragment.this.getString(StringIds.shift_subtitle_departments_patients);
				}
				shiftAssignDisplayString = String.format(shiftAssignDisplayString, shiftStart, shiftEnd);
				ShiftDetailsFragment.this.setSubtitle(shiftAssignDisplayString);
			}
		});

		// Pairs the two loading flags. Each slot counts as true until its source emits, so content
		// is shown only once both have reported false.
		MediatorLiveData<Pair<Boolean, Boolean>> contentMediator = new MediatorLiveData<>();
		contentMediator.addSource(this.viewModel.getShiftsLoading(), new FirstFlagObserver(contentMediator));
		contentMediator.addSource(this.viewModel.getRostersLoading(), new SecondFlagObserver(contentMediator));
		// distinctUntilChanged drops repeats of an equal pair, so showContent is not called again
		// each time (false, false) is re-emitted.
		Transformations
			.distinctUntilChanged(contentMediator)
			.observe(this, new Observer<Pair<Boolean, Boolean>>() {
				@Override
				public void onChanged(Pair<Boolean, Boolean> contentPair) {
					boolean shiftsLoading = contentPair.getFirst();
					boolean rostersLoading = contentPair.getSecond();
					if (!shiftsLoading && !rostersLoading) {
						ShiftDetailsFragment.this.showContent();
					}
				}
			});

		this.viewModel.getServiceViewsVisible().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean servicesAvailable) {
				ShiftDetailsFragment.this.updateServiceViewsVisibility(servicesAvailable);
			}
		});

		this.viewModel.getContactRequired().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean isContactRequired) {
				// The required flag goes onto the spinner's existing adapter. Before
				// populateSpinnerFrom has set one, there is nothing to update.
				AppCompatSpinner contactTypeSpinner = (AppCompatSpinner) ShiftDetailsFragment.this.findViewCached(ViewIds.contactTypeSpinner);
				CategorySpinnerAdapter adapter = (CategorySpinnerAdapter) contactTypeSpinner.getAdapter();
				if (adapter != null) {
					adapter.setRequired(isContactRequired);
				}
			}
		});

		Transformations
			.distinctUntilChanged(this.viewModel.getContactNumber())
			.observe(this, new Observer<String>() {
				@Override
				public void onChanged(String contactNumber) {
					HaikuEditText contactNumberEditText = (HaikuEditText) ShiftDetailsFragment.this.findViewCached(ViewIds.contactNumberEditText);
					// The model value is written into the field only while the field is unfocused,
					// so it never overwrites what the user is typing. The text watcher's equality
					// check then stops the write from echoing back into the model.
					if (!contactNumberEditText.hasFocus()) {
						((HaikuEditText) ShiftDetailsFragment.this.findViewCached(ViewIds.contactNumberEditText)).setText(contactNumber);
					}
				}
			});

		Transformations
			.distinctUntilChanged(this.viewModel.getContactNumberEmptyWhenRequired())
			.observe(this, new Observer<Boolean>() {
				@Override
				public void onChanged(Boolean contactNumberEmptyWhenRequired) {
					// When the number is required but empty, the required message is shown only if
					// the view model has no error text of its own. Every other case clears the
					// field's error.
					if (contactNumberEmptyWhenRequired) {
						String address = ShiftDetailsFragment.this.viewModel.getContactNumberError().getValue();
						if (address == null || address.length() == 0) {
							String errorMessage = ShiftDetailsFragment.this.getString(StringIds.contact_info_required_error);
							ShiftDetailsFragment.this.setContactNumberError(errorMessage);
							return;
						}
					}
					((HaikuEditText) ShiftDetailsFragment.this.findViewCached(ViewIds.contactNumberEditText)).setError(null);
				}
			});

		this.viewModel.getContactNumberError().observe(this, new Observer<String>() {
			@Override
			public void onChanged(String contactNumberError) {
				// A null error is ignored here. Clearing is left to the required-number observer
				// above.
				if (contactNumberError != null) {
					((HaikuEditText) ShiftDetailsFragment.this.findViewCached(ViewIds.contactNumberEditText)).setError(contactNumberError);
				}
			}
		});

		this.viewModel.getDismissEvent().observe(this, new Observer<ReassignResult<Unit>>() {
			@Override
			public void onChanged(ReassignResult<Unit> result) {
				// Finishing the screen happens only when getContentIfNotHandled yields non-null
				// content.
				Unit unused = result.getContentIfNotHandled();
				if (unused != null) {
					GroupersListener listener = ShiftDetailsFragment.this.getNavigator();
					if (listener != null) {
						listener.onShiftDetailsDone();
					}
				}
			}
		});

		this.viewModel.getSignInLoading().observe(this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean signInLoading) {
				// Once sign-in starts loading, the screen reports itself done, the same as for a
				// dismiss event.
				if (signInLoading) {
					GroupersListener listener = ShiftDetailsFragment.this.getNavigator();
					if (listener != null) {
						listener.onShiftDetailsDone();
					}
				}
			}
		});

		this.viewModel.getContactType().observe(this, new Observer<GenericCategory>() {
			@Override
			public void onChanged(GenericCategory contactTypeCategory) {
				@DrawableRes int drawable;

				Object contactTypeValue = contactTypeCategory == null ? null : contactTypeCategory.getValue();
				Object pagerValue = ShiftDetailsViewModel.ContactType.Pager.getValue();
				// A null-safe comparison with the Pager type's value picks the pager icon. Any
				// other contact type gets the generic contact icon.
				boolean isPager = contactTypeValue == null ? pagerValue == null : contactTypeValue.equals(pagerValue);
				if (isPager) {
					drawable = DimenRes.ic_pager;
				} else {
					drawable = DimenRes.ic_contact;
				}

				((ImageView) ShiftDetailsFragment.this.findViewCached(ViewIds.contactTypeIcon)).setImageResource(drawable);
			}
		});

	}

	/**
	 * Binds both times, the end-time validity and the three spinner lists. It is called from
	 * onViewCreated, after the view exists, because every one of these observers writes into views.
	 */
	private void observeTimeAndRoles() {
		this.viewModel.getShiftStart().observe(this.getViewLifecycleOwner(), new Observer<Date>() {
			@Override
			public void onChanged(Date startTime) {
				String formattedStartTime = DateUtils2.formatDateTime(startTime);
				TextView startTimeTextView = (TextView) ShiftDetailsFragment.this.findViewCached(ViewIds.startTimeTextView);
				startTimeTextView.setText(formattedStartTime);
			}
		});

		this.viewModel.getShiftEnd().observe(this.getViewLifecycleOwner(), new Observer<Date>() {
			@Override
			public void onChanged(Date endTime) {
				String formattedEndTime = DateUtils2.formatDateTime(endTime);
				TextView endTimeTextView = (TextView) ShiftDetailsFragment.this.findViewCached(ViewIds.endTimeTextView);
				endTimeTextView.setText(formattedEndTime);
			}
		});

		this.viewModel.getShiftEndInvalid().observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean shiftEndInvalid) {
				ImageView endTimeImageView = (ImageView) ShiftDetailsFragment.this.findViewCached(ViewIds.endTimeRequiredImageView);
				// A true flag shows the required marker beside the end time. False removes the
				// marker from the layout with GONE.
				endTimeImageView.setVisibility(shiftEndInvalid ? View.VISIBLE : View.GONE);
			}
		});

		this.viewModel.getAvailableRoles().observe(this.getViewLifecycleOwner(), new Observer<List<? extends GenericCategory>>() {
			@Override
			public void onChanged(List<? extends GenericCategory> availbleRoles) {
				AppCompatSpinner roleSpinner = (AppCompatSpinner) ShiftDetailsFragment.this.findViewCached(ViewIds.roleSpinner);
				final String roleText = ShiftDetailsFragment.this.getString(StringIds.shift_details_role_zero_state);
				// The role list is enabled, gets a zero-state row with the role prompt, and
				// preselects the current role.
				ShiftDetailsFragment.this.populateSpinnerFrom(
					roleSpinner,
					availbleRoles,
					true,
					true,
					roleText,
					ShiftDetailsFragment.this.viewModel.getSelectedRole().getValue()
				);
			}
		});

		this.viewModel.getAvailableContactTypes().observe(this.getViewLifecycleOwner(), new Observer<List<? extends GenericCategory>>() {
			@Override
			public void onChanged(List<? extends GenericCategory> availabileContactTypes) {
				AppCompatSpinner contactTypeSpinner = (AppCompatSpinner) ShiftDetailsFragment.this.findViewCached(ViewIds.contactTypeSpinner);
				// Contact types have no zero-state row, so the current contact type is looked up
				// only by its position in the list.
				ShiftDetailsFragment.this.populateSpinnerFrom(
					contactTypeSpinner,
					availabileContactTypes,
					true,
					false,
					"",
					ShiftDetailsFragment.this.viewModel.getContactType().getValue()
				);
			}
		});

		this.viewModel.getAvailableServices().observe(this.getViewLifecycleOwner(), new Observer<List<? extends GenericCategory>>() {
			@Override
			public void onChanged(List<? extends GenericCategory> availableServices) {
				// An empty or null list hides the service views instead of building an empty
				// spinner. Services otherwise get a zero-state row but are shown disabled.
				if (availableServices == null || availableServices.isEmpty()) {
					ShiftDetailsFragment.this.updateServiceViewsVisibility(false);
				} else {
					AppCompatSpinner serviceSpinner = (AppCompatSpinner) ShiftDetailsFragment.this.findViewCached(ViewIds.serviceSpinner);
					ShiftDetailsFragment.this.populateSpinnerFrom(
						serviceSpinner,
						availableServices,
						false,
						true,
						"",
						ShiftDetailsFragment.this.viewModel.getSelectedService().getValue()
					);
				}
			}
		});
	}

	/**
	 * Rebuilds the spinner's adapter from the list and selects the position matching the current
	 * selection. This fragment is set as the listener for every selection change.
	 */
	private void populateSpinnerFrom(
		@NonNull Spinner spinner,
		@NonNull List<? extends GenericCategory> contents,
		boolean isEnabled,
		boolean isZeroStateEnabled,
		@NonNull String zeroStateText,
		@Nullable GenericCategory selectedContent
	) {
		CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(
			this.getContext(),
			(List)contents,
			isEnabled,
			zeroStateText,
			isZeroStateEnabled
		);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		int index = 0;
		// With a zero state, no selection or a selection with an empty value maps to the index
		// equal to the list size, the position after the last real item. For example, three roles
		// and no chosen role selects index 3. Otherwise indexOf finds the selection by equals.
		if (isZeroStateEnabled) {
			if (selectedContent != null) {
				CharSequence selectedValue = selectedContent.getValue();
				if (selectedValue == null || selectedValue.length() == 0) {
					index = contents.size();
				} else {
					index = contents.indexOf(selectedContent);
				}
			} else {
				index = contents.size();
			}
		} else {
			index = contents.indexOf(selectedContent);
		}
		spinner.setSelection(index);
	}

	private void setupViews() {
		// The title follows the sign-out flag of the loaded state.
		@StringRes int titleId = this.viewModel.isSignOut() ? StringIds.sign_out_title : StringIds.sign_in_title;
		this.setTitle(titleId);

		// Only the start picker offers the extra "now" option. Both pickers open at the current
		// shift start, or at the present time when no start is set.
		this.findViewCached(ViewIds.startTimeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftDetailsFragment.this.openTimePicker(
					StringIds.start_time_picker_title,
					/** startTime = */ ShiftDetailsFragment.this.viewModel.getShiftStart().getValue(),
					RequestCode.START_TIME, /** cancelEnabled = */ true
				);
			}
		});

		this.findViewCached(ViewIds.endTimeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiftDetailsFragment.this.openTimePicker(
					StringIds.end_time_picker_title,
					/** startTime = */ ShiftDetailsFragment.this.viewModel.getShiftStart().getValue(),
					RequestCode.END_TIME, /** cancelEnabled = */ false
				);
			}
		});

		// The shift length buttons are laid out horizontally in a single row.
		LinearLayoutManager shiftLengthsSolidLayoutManager = new LinearLayoutManager(
			this.getContext(),
			RecyclerView.HORIZONTAL,
			/** reverseLayout = */ false
		);

		RecyclerView shiftLengthsRecyclerView = (RecyclerView) this.findViewCached(ViewIds.shiftLengthsButtonRecyclerView);
		shiftLengthsRecyclerView.setLayoutManager(shiftLengthsSolidLayoutManager);

		RecyclerView shiftLengthButtonsRecyclerView = (RecyclerView) this.findViewCached(ViewIds.shiftLengthsButtonRecyclerView);
		shiftLengthButtonsRecyclerView.setAdapter(
			new RecyclerView.Adapter<ShiftLengthViewHolder>() {

				@NonNull
				@Override
				public ShiftLengthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
					View itemView = LayoutInflater.from(parent.getContext()).inflate(
						LayoutIds.shift_length_cell, parent, /** attachToRoot = */ false
					);
					return new ShiftLengthViewHolder(
						itemView, ShiftDetailsFragment.this.viewModel
					);
				}

				@Override
				public void onBindViewHolder(@NonNull ShiftLengthViewHolder holder, int position) {
					// Lengths are read from the view model on each bind, so adapter positions
					// index its list directly. getItemCount caps the row, so seven lengths give
					// five buttons.
					int shiftLengthMinutes = ShiftDetailsFragment.this.viewModel.getShiftLengths().get(position);
					holder.bindLength(shiftLengthMinutes);
				}

				@Override
				public int getItemCount() {
					int shiftLengthCount = ShiftDetailsFragment.this.viewModel.getShiftLengths().size();
					if (shiftLengthCount > 5) {
						// Show at most 5 shift length buttons
						shiftLengthCount = 5;
					}
					return shiftLengthCount;
				}
			}
		);

		EditText contactNumberTextInputEditText = (HaikuTextInputEditText) this.findViewCached(ViewIds.contactInfoEditText);
		contactNumberTextInputEditText.setText(this.viewModel.getContactInfo().getValue());
		// Each edit is forwarded to the view model unless the model already holds the same text.
		// That check stops a programmatic setText from looping back through the watcher.
		contactNumberTextInputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				String currentInput = String.valueOf(s);
				String currentValue = ShiftDetailsFragment.this.viewModel.getContactInfo().getValue();
				if (currentInput.equals(currentValue)) {
					return;
				}
				ShiftDetailsFragment.this.viewModel.setContactInfo(currentInput);
			}
		});

		// The contact type spinner is announced as labelled by the contact type label. The contact
		// number label is announced as labelled by the spinner.
		ViewCompat.setAccessibilityDelegate(this.findViewCached(ViewIds.contactTypeSpinner), new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				if (info != null) {
					info.setLabeledBy(ShiftDetailsFragment.this.findViewCached(ViewIds.contactTypeLabel));
				}
			}
		});

		ViewCompat.setAccessibilityDelegate(this.findViewCached(ViewIds.contactNumberLabel), new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				if (info != null) {
					info.setLabeledBy(ShiftDetailsFragment.this.findViewCached(ViewIds.contactTypeSpinner));
				}
			}
		});

		HaikuEditText contactNumberEditText = (HaikuEditText) this.findViewCached(ViewIds.contactNumberEditText);
		contactNumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			@Override
			public void afterTextChanged(Editable s) {
				String currentInput = String.valueOf(s);
				String currentValue = ShiftDetailsFragment.this.viewModel.getContactNumber().getValue();
				if (currentInput.equals(currentValue)) {
					return;
				}
				ShiftDetailsFragment.this.viewModel.setContactNumber(currentInput);
			}
		});

		// Leaving the field with some text in it asks the view model to validate the number. An
		// empty field is left to the required-number check instead.
		contactNumberEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Editable contentsEditable = ((HaikuEditText) ShiftDetailsFragment.this
					.findViewCached(ViewIds.contactNumberEditText)).getText();
				boolean notEmpty = (contentsEditable != null) && (contentsEditable.length() != 0);
				if (!hasFocus && notEmpty) {
					ShiftDetailsFragment.this.viewModel.validateContactNumber();
				}
			}
		});
	}

	/**
	 * Service views become visible only when the flag is true and the current service list is
	 * non-empty. Otherwise they are made INVISIBLE, which keeps their space in the layout.
	 */
	private void updateServiceViewsVisibility(boolean servicesAvailable) {
		int viewVisibility = View.INVISIBLE;
		if (servicesAvailable) {
			Collection<? extends GenericCategory> availableServices = this.viewModel.getAvailableServices().getValue();
			if (!(availableServices == null || availableServices.isEmpty())) {
				viewVisibility = View.VISIBLE;
			}
		}

		Spinner serviceSpinner = (AppCompatSpinner) this.findViewCached(ViewIds.serviceSpinner);
		serviceSpinner.setVisibility(viewVisibility);

		View serviceIcon = this.findViewCached(ViewIds.serviceIcon);
		serviceIcon.setVisibility(viewVisibility);

		TextView serviceLabel = (TextView) this.findViewCached(ViewIds.serviceLabel);
		serviceLabel.setVisibility(viewVisibility);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(MenuIds.shift_details_options_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {

		// Submit runs the shift-details check, and the item is then still passed on to the base
		// class.
		if (item.getItemId() == ViewIds.submitMenuItem) {
			this.submitShiftDetails();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// The details layout is inflated without attaching it and handed to setContentView. The
		// root built by the base class is what gets returned.
		View bottomLayoutView = inflater.inflate(LayoutIds.shift_details_fragment, container, /* attachToRoot= */ false);
		this.setContentView(bottomLayoutView);
		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both calls run after onCreateView because they find views through findViewCached.
		this.observeTimeAndRoles();
		this.setupViews();
	}

	/**
	 * Dropping focus from the current view fires the contact number's focus listener, so a typed
	 * number is validated before submit reads the validation state.
	 */
	private void clearInputFocus() {
		@Nullable Activity parent = this.getHostActivity();
		if (parent != null) {
			@Nullable View focussedView = parent.getCurrentFocus();
			if (focussedView != null) {
				focussedView.clearFocus();
			}
		}
	}

	private void submitShiftDetails() {
		this.clearInputFocus();

		String errorMessage;

		// Pick the message for the current validation state, a blank one means the details are valid
		switch (this.viewModel.validateShiftDetails()) {
			case StartTimeInvalid:
				errorMessage = this.getString(StringIds.shift_start_invalid_error);
				break;
			case EndTimeInvalid:
				errorMessage = this.getString(StringIds.shift_end_invalid_error);
				break;
			case ContactNumberMissing:
				errorMessage = this.getString(StringIds.contact_info_required_error);
				break;
			case ContactNumberInvalid:
				errorMessage = this.viewModel.getContactNumberError().getValue();
				break;
			case Valid:
				errorMessage = "";
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}

		// A submit already in progress is ignored after validation, before the keyboard is hidden
		// or anything is shown.
		if (this.viewModel.isSubmitInProgress()) {
			return;
		}

		KeyboardUtils.hideKeyboard(this.getContext(), this.getView());

		// A null or whitespace-only message counts as no error and leads to the done notification.
		// Any other message is shown as a short toast and the screen stays open.
		boolean showError = !(errorMessage == null || errorMessage.trim().isEmpty());
		if (showError) {
			Toast messageToast = Toast.makeText(this.getContext(), errorMessage, Toast.LENGTH_SHORT);
			messageToast.show();
		} else {
			GroupersListener listener = this.getNavigator();
			if (listener != null) {
				listener.onShiftDetailsDone();
			}
		}
	}

	/**
	 * Shows the error with the error icon when the icon can be loaded, and with the field's
	 * default error display when it cannot. When the fragment has no context, nothing is shown.
	 */
	private void setContactNumberError(@NonNull String errorMessage) {
		Context ctx = this.getContext();
		if (ctx != null) {
			Drawable errorIcon = ContextCompat.getDrawable(ctx, DimenRes.ic_error);
			if (errorIcon == null) {
				HaikuEditText contactNumberEditText = (HaikuEditText) this.findViewCached(ViewIds.contactNumberEditText);
				contactNumberEditText.setError(errorMessage);
			} else {
				// TextView.setError with a drawable needs the icon's bounds set first, here to its
				// intrinsic size.
				errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
				HaikuEditText contactNumberEditText = (HaikuEditText) this.findViewCached(ViewIds.contactNumberEditText);
				contactNumberEditText.setError(errorMessage, errorIcon);
			}
		}
	}

	/**
	 * Deep-link navigation is refused while this screen is open: the event is cancelled, a long
	 * toast explains why, and true reports it as handled. Every other event, including a null one,
	 * goes to the base class.
	 */
	@Override
	public boolean onNavigationChangeRequested(@Nullable NavigationEvent navigationEvent) {
		MenuEntry.MenuEntryKind entryKind = null;
		if (navigationEvent != null) {
			NavigationEntry navigationItem = navigationEvent.getEntry();
			if (navigationItem != null) {
				entryKind = navigationItem.getKind();
			}
		}
		if (entryKind == MenuEntry.MenuEntryKind.DeepLink) {
			navigationEvent.cancel(this.getHostActivity());
			Toast.makeText(
				this.getContext(), StringIds.navigation_blocked_message, Toast.LENGTH_LONG
			).show();
			return true;
		}

		return super.onNavigationChangeRequested(navigationEvent);
	}

	/**
	 * Gives the spinner a spoken description saying nothing is chosen. It then clears the matching
	 * selection in the view model, found by comparing the spinner with the cached views.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (parent != null) {
			final String contentDescription = this.getString(StringIds.nothing_selected_description);
			parent.setContentDescription(contentDescription);
		}

		if (parent == this.findViewCached(ViewIds.roleSpinner)) {
			this.viewModel.clearRole();
		} else if (parent == this.findViewCached(ViewIds.contactTypeSpinner)) {
			this.viewModel.clearContactType();
		} else if (parent == this.findViewCached(ViewIds.serviceSpinner)) {
			this.viewModel.clearService();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// A missing item ends here. Choosing the zero-state row, whose category value is empty, is
		// handled as nothing selected.
		GenericCategory category = (GenericCategory) (parent == null ? null : parent.getItemAtPosition(position));
		if (category == null) { return; }

		if (category.getValue() == null || category.getValue().length() == 0) {
			// Zero state meant nothing really got 'selected' or changed
			this.onNothingSelected(parent);
			return;
		}

		if (parent != null) {
			// Reset the content description, we've chosen an item now so anything being read out
			// is 'selected'
			parent.setContentDescription(null);
		}

		if (parent == this.findViewCached(ViewIds.roleSpinner)) {
			this.viewModel.selectRole(category);
		} else if (parent == this.findViewCached(ViewIds.contactTypeSpinner)) {
			this.viewModel.selectContactType(category);
		} else if (parent == this.findViewCached(ViewIds.serviceSpinner)) {
			this.viewModel.selectService(category);
		}
	}

	/**
	 * Any start-time result other than Valid rejects the time without adding a message.
	 */
	private boolean validateStartTime(@NonNull Date date, @NonNull StringBuilder unused) {
		ShiftDetailsViewModel.TimeValidationResult error = this.viewModel.validateShiftStart(date);
		switch (error) {
			case Valid:
				return true;
			default:
				return false;
		}
	}

	/**
	 * An end time before the start adds a message for the picker to show. Any other non-valid
	 * result throws.
	 */
	private boolean validateEndTime(@NonNull Date date, @NonNull StringBuilder errorMessage) {
		ShiftDetailsViewModel.TimeValidationResult error = this.viewModel.validateShiftEnd(date);
		switch (error) {
			case Valid:
				return true;
			case EndTimeBeforeStartTime:
				errorMessage.append(this.getString(StringIds.end_before_start_error));
				return false;
			default:
				throw new NoWhenBranchMatchedException();
		}
	}

	/**
	 * Checks a picked time for the dialog, using the picker's target request code to decide
	 * between start and end time. A null date, a missing picker or an unknown code rejects the
	 * time.
	 */
	@Override
	public boolean validateDate(@Nullable DateTimePickerDialog timePicker, @Nullable Calendar calendar, @NonNull StringBuilder errorMessage) {
		@Nullable Date date = DateUtils2.toDate(calendar);
		if (date != null) {

			boolean result = false;

			@Nullable Integer requestCode = timePicker == null ? null : timePicker.getTargetRequestCode();
			if (requestCode != null && requestCode == RequestCode.START_TIME.getValue()) {
				result = this.validateStartTime(date, errorMessage);
			} else if (requestCode != null && requestCode == RequestCode.END_TIME.getValue()) {
				result = this.validateEndTime(date, errorMessage);
			}

			return result;
		}
		return false;
	}

	/**
	 * Shows a time-only picker that targets this fragment with the given request code, so its
	 * result comes back through onActivityResult. cancelEnabled adds a single extra option with
	 * user code 0.
	 */
	private void openTimePicker(
		@StringRes int titleId, @Nullable Date startTime, @NonNull RequestCode targetRequestCode, boolean cancelEnabled
	) {
		DateTimePickerDialog.TimePickerBuilder builder = new DateTimePickerDialog.TimePickerBuilder();
		builder.setTitle(this.getString(titleId));
		builder.setDeviceType(DeviceTypes.getCurrent());
		builder.setShowDate(false);
		builder.setShowTime(true);
		if (startTime != null) {
			builder.setInitialTime(DateUtils2.toCalendar(startTime));
		} else {
			builder.setInitialTime(Calendar.getInstance());
		}

		if (cancelEnabled) {
			builder.setOptions(
				new DateTimePickerDialog.TimeOption[] {
					new DateTimePickerDialog.TimeOption(
						ShiftDetailsFragment.this.getString(StringIds.now_option),
						/* userDefinedCode= */ 0
					)
				}
			);
		}

		Bundle timePickerBuilder = builder.build();

		DateTimePickerDialog timePicker = new DateTimePickerDialog();
		timePicker.setArguments(timePickerBuilder);
		timePicker.setTargetFragment(this, targetRequestCode.getValue());

		timePicker.show(
			this.getParentFragmentManager(), DateTimePickerDialog.class.getName()
		);
	}

	/**
	 * Only RESULT_OK is acted on, so a cancelled picker leaves the times unchanged. The chosen
	 * date goes to the start or end time by request code, and a null date is ignored.
	 */
	private void handleTimePickerResult(@NonNull RequestCode targetRequestCode, int resultCode, @Nullable Intent data) {

		switch (resultCode) {
			case Activity.RESULT_OK:
				@NonNull DateTimePickerDialog.TimePickerResult timePickerResult = new DateTimePickerDialog.TimePickerResult(data);
				@Nullable DateTimePickerDialog.TimeOption timeOption = timePickerResult.getSelectedOption();
				// The extra option (code 0) stands for the current time
				@Nullable Date date = timeOption != null && timeOption.getCode() == 0 ? new Date() : timePickerResult.getDate();
				if (date != null) {
					switch (targetRequestCode) {
						case START_TIME:
							this.viewModel.setShiftStart(date);
							break;
						case END_TIME:
							this.viewModel.setShiftEnd(date);
							break;
					}
				}
				break;
		}
	}

	/**
	 * Picker results are recognised by their request code. Any other code goes to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode.START_TIME.getValue()) {
			this.handleTimePickerResult(RequestCode.START_TIME, resultCode, data);
		} else if (requestCode == RequestCode.END_TIME.getValue()) {
			this.handleTimePickerResult(RequestCode.END_TIME, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Returns the view with the given id and caches each lookup. With no view hierarchy it returns
	 * null without caching. A lookup that found null is stored, but that entry reads as a miss, so
	 * the id is looked up again next time.
	 */
	public View findViewCached(int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(Integer.valueOf(i));
		if (view != null) {
			return view;
		}
		View root = getView();
		if (root == null) {
			return null;
		}
		View findViewById = root.findViewById(i);
		this.viewCache.put(Integer.valueOf(i), findViewById);
		return findViewById;
	}
	@Override
	public void clearViewCache() {
		HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
		}
	}
	/**
	 * Clearing the cache once the view is destroyed keeps findViewCached from returning views of
	 * the old hierarchy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViewCache();
	}
}
