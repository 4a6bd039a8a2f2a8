/*
 * Holds the shared editing logic for a visit's administrative record: driving and visit start/end
 * times, mileage, pre/post time and comments, plus location-based trip tracking. Button listeners
 * bound in bindClickListeners check the connection first. They then either open a
 * TimePickerFragment, whose result comes back through onActivityResult to the subclass's setTime,
 * or stamp the current time directly. Driving start runs checkPreconditions, which may raise a
 * confirm or warning dialog whose listener finishes the work; it may then start the shared
 * LocationTracker, and recordTrackedMileage later stops it and writes the distance into adminInfo.
 * Edits go into adminInfo and are persisted field by field through saveField, with isSaveRequired
 * deciding when dirty is set. onCreateView must run first, since it sets context, the location
 * flags and trackerInstance that everything else reads.
 */
package com.brivitra.clinical.admininfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.dialogs.TimePickerFragment;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.admininfo.AdminInfoSharedEntity;
import com.brivitra.haiku.resources.admininfo.SettingsEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.location.LocationTracker;
import com.brivitra.model.CategoryValue;
import com.brivitra.nfc.NfcScanReporter;
import com.brivitra.nfc.NfcStrings;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.util.DateUtils2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base fragment implementation for editing AdminInfo information.
 * Provides basic base functionality and framework for time entries and tracking.
 */
public abstract class AdminInfoBaseFragment extends BaseFragment implements ResourceErrorResponder, AdminInfoCallbacks {
	/**
	 * Request codes tell which time a picker result or validation applies to. The code here only
	 * compares them with ==, so each must stay distinct from the others. mileageRequest is passed
	 * to recalculateMileage rather than to a picker.
	 */
	protected static final int driveStartRequest = -886280665;
	protected static final int driveEndRequest = -1247411826;
	protected static final int visitStartRequest = 1683673320;
	protected static final int visitEndRequest = 887103631;
	protected static final int mileageRequest = 1780542634;
	protected static final int unusedRequest = -331631397;
	protected static final int unusedRequestTwo = -874711338;

	public static final String TAG = AdminInfoBaseFragment.class.getName();
	/**
	 * Elapsed realtime of the last accepted click. Only isClickAllowed updates it, so rejected
	 * taps do not extend the 500 ms window.
	 */
	private long lastClickTime;

	protected boolean initialized;
	protected boolean resourceOk;
	/**
	 * Accumulated with |= from recalculateMileage results, so once true it stays true until
	 * something outside these methods clears it.
	 */
	protected boolean needsRecalc;
	/**
	 * When true, bindClickListeners detaches every button listener and requestLocationPermission
	 * returns early.
	 */
	protected boolean trackingDisabled;
	protected boolean mileageEnabled;
	protected boolean readOnly;
	protected boolean trackingActive;

	protected AdminInfoSharedEntity adminInfo;
	protected SettingsEntity settings;
	protected NfcScanReporter resourceManager;
	/**
	 * Set when an edit leaves isSaveRequired true; the comments save listener sets it too, and
	 * nothing here clears it.
	 */
	protected boolean dirty;
	protected boolean stateSaved;
	/**
	 * The dialog view currently open, kept so onStop can hide the soft keyboard from its window;
	 * each dialog's OK and Cancel handlers reset it to null.
	 */
	protected View dialogView;
	/**
	 * Set to null in onDestroyView, so the dialog helpers it provides are reachable only while the
	 * view exists.
	 */
	protected MessageDisplay dialogs;

	/**
	 * Built once by loadCategories and stays null until a non-null list arrives.
	 */
	protected ArrayList<CategoryValue> categoryValues;

	protected boolean featureEnabled;
	protected boolean supportsPrePostTime;
	protected Context context;
	protected View rootView;

	/**
	 * Shared tracker obtained in onCreateView; trackerId marks this fragment's own session in its
	 * isActive and stop calls.
	 */
	protected LocationTracker trackerInstance;
	/**
	 * locationDialogShown keeps checkLocationSettings from stacking its settings prompt.
	 * permissionRequested, saved in onSaveInstanceState, stops setTrackingFlags from asking again.
	 * locationAvailable and canTrackLocation both start from canUseLocation, while locationEnabled
	 * is set only by the checkLocationSettings callbacks.
	 */
	protected boolean locationDialogShown = false;
	protected boolean canTrackLocation = false;
	protected boolean permissionRequested = false;
	protected boolean playServicesDialogShown = false;
	protected boolean locationAvailable = false;
	protected boolean locationEnabled = false;

	/**
	 * setTrackingFlags only ever sets these three to true. requestLocationPermission and
	 * needsPermissionPrompt consult only the mileage and CCVisitTrackingAllowed flags, not
	 * extraTrackingAllowed.
	 */
	protected boolean mileageTrackingAllowed = false;
	protected boolean CCVisitTrackingAllowed = false;
	protected boolean extraTrackingAllowed = false;
	/**
	 * Set by recordTrackedMileage when the rounded distance is zero, and reset by
	 * showLocationAlert.
	 */
	protected boolean insufficientMileage = false;
	protected Identifier trackerId;

    /**
     * Debounces taps: a click passes only if at least 500 ms of elapsed realtime has gone by since
     * the last accepted one. For taps at 1000, 1300 and 1600 ms the results are true, false, true,
     * because 1600 − 1000 = 600.
     */
    private boolean isClickAllowed() {
        final long currentClickTime = SystemClock.elapsedRealtime();
        final boolean isAllowed = (currentClickTime - lastClickTime) >= 500;
        if (isAllowed) {
            lastClickTime = currentClickTime;
        }
        return isAllowed;
    }

    /**
     * All three must hold: CCVisitTrackingAllowed from setTrackingFlags, a granted fine-location
     * permission, and locationEnabled from the last successful checkLocationSettings. Starting
     * tracking on driving start also depends on this check.
     */
    protected boolean isLocationReadyForCCVisits() {
		return CCVisitTrackingAllowed && hasLocationPermission() && locationEnabled;
	}

	/**
	 * Requires Play Services, settings with server info, and either the visit-verification or the
	 * mileage-tracking capability. The Play Services error dialog is offered only while
	 * playServicesDialogShown is still false.
	 */
	protected boolean canUseLocation() {
		if (!checkPlayServices(!playServicesDialogShown) || getEpicSettings() == null || getEpicSettings().getServerInfo() == null) {
			return false;
		}

        return getEpicSettings().hasCapability(HaikuCapability.CAN_LOG_VISIT_VERIFICATION_EVENTS) || getEpicSettings().hasCapability(HaikuCapability.CAN_TRACK_MILEAGE);
	}

	/**
	 * True when location could be used but fine-location permission is missing, a tracking kind
	 * that needs it is allowed, and tracking is not disabled.
	 */
	protected boolean needsPermissionPrompt() {
		return locationAvailable && !hasLocationPermission() && (mileageTrackingAllowed || CCVisitTrackingAllowed) && !trackingDisabled;
	}

	/**
	 * True when the shared tracker reports itself available yet is not active for this fragment's
	 * trackerId.
	 */
	protected boolean isTrackingElsewhere() {
		return trackerInstance.isAvailable() && !trackerInstance.isActive(trackerId);
	}

	protected boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Subclasses report whether a trip is in progress; clearDrivingTimes and clearVisitTimes do
	 * nothing while it is true.
	 */
	protected abstract boolean isTripActive();

	/**
	 * Used by the revert button. It writes the original time back into the matching adminInfo
	 * field and reopens the picker on it, so the user can choose again. Request codes other than
	 * the four time codes do nothing.
	 */
	private void applyTimeForRequest(int requestCode, String origTime) {
		if (requestCode == driveStartRequest) {
			adminInfo.drivingStartTime = origTime;
			showTimePicker(getString(AdminInfoStrings.driving_start_time), origTime, "DRIVESTARTKEY", driveStartRequest);
		} else if (requestCode == driveEndRequest) {
			adminInfo.drivingEndTime = origTime;
			showTimePicker(getString(AdminInfoStrings.driving_end_time), origTime, "DRIVEENDKEY", driveEndRequest);
		} else if (requestCode == visitStartRequest) {
			adminInfo.visitStartTime = origTime;
			showTimePicker(getVisitStartTime(), origTime, "VISITSTARTKEY", visitStartRequest);
		} else if (requestCode == visitEndRequest) {
			adminInfo.visitEndTime = origTime;
			showTimePicker(getVisitEndTime(), origTime, "VISITENDKEY", visitEndRequest);
		}
	}

	/**
	 * Compares the tracker's stored login ID with the current settings' login ID using equals.
	 */
	private boolean isDifferentUser() {
		return !trackerInstance.getLoginId().equals(getEpicSettings().getLoginID());
	}

	/**
	 * Wires every action button of the form, or removes all listeners when tracking is disabled.
	 * The pre/post time and comments buttons are bound only when supportsPrePostTime is true,
	 * because the method returns before reaching them.
	 */
	protected void bindClickListeners(final View view) {
		if (trackingDisabled) {
			view.findViewById(AdminInfoIds.DRIVINGSTARTBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.DRIVINGENDBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.DRIVINGCLEARBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.VISITSTARTBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.VISITENDBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.VISITCLEARBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.DRIVINGINFOBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.PREPOSTTIMEBTN).setOnClickListener(null);
			view.findViewById(AdminInfoIds.COMMENTSLAUNCHBTN).setOnClickListener(null);
			return;
		}

		view.findViewById(AdminInfoIds.DRIVINGSTARTBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing start time opens the picker directly. With none, checkPreconditions
				// must pass first; when it returns false, a dialog it raised takes over.
				if (isClickAllowed()) {
					if (ensureConnected(true)) {
                        if (!TextUtils.isEmpty(adminInfo.drivingStartTime) || checkPreconditions()) {
                            showTimePicker(getString(AdminInfoStrings.driving_start_time), adminInfo.drivingStartTime, "DRIVESTARTKEY", driveStartRequest);
                        }
                    }
				}
			}
		});

		view.findViewById(AdminInfoIds.DRIVINGENDBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed()) {
					if (ensureConnected(true)) {
						// An end time cannot be picked before a start exists; the toast says so
						// instead.
						if (!TextUtils.isEmpty(adminInfo.drivingStartTime)) {
							showTimePicker(getString(AdminInfoStrings.driving_end_time), adminInfo.drivingEndTime, "DRIVEENDKEY", driveEndRequest);
						} else {
							dialogs.showToast(getHostActivity(), getString(AdminInfoStrings.start_time_required), Toast.LENGTH_SHORT);
						}
					}
				}
			}
		});

		view.findViewById(AdminInfoIds.DRIVINGCLEARBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stamps the current time into the first empty driving slot. An empty start goes
				// through startDrivingAt, so the preconditions and tracking start apply. Otherwise
				// an empty end is set silently, and when both are filled nothing happens.
				if (isClickAllowed() && ensureConnected(true)) {
					Date currentDate = AdminInfoDates.now();
					if (TextUtils.isEmpty(adminInfo.drivingStartTime)) {
						startDrivingAt(currentDate);
					} else if (TextUtils.isEmpty(adminInfo.drivingEndTime)) {
						setTime(driveEndRequest, currentDate, true);
					}
				}
			}
		});

		view.findViewById(AdminInfoIds.VISITSTARTBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed()) {
					// runWithLocation decides when this runs. If this fragment's tracking session
					// is still active, recordTrackedMileage stops it and stores the distance
					// before the visit start picker opens.
					Runnable onStoragePermitted = new Runnable() {
						@Override
						public void run() {
							if (ensureConnected(true)) {
								if (trackerInstance.isActive(trackerId))
									recordTrackedMileage();
								showTimePicker(getVisitStartTime(), adminInfo.visitStartTime, "VISITSTARTKEY", visitStartRequest);
							}
						}
					};

					runWithLocation(onStoragePermitted, null);
				}
			}
		});

		view.findViewById(AdminInfoIds.VISITENDBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed()) {
					// Because of the &&, being offline skips the toast and falls into the else
					// branch, whose runnable checks the connection again before opening the
					// picker.
					if (ensureConnected(true) && TextUtils.isEmpty(adminInfo.visitStartTime)) {
                        dialogs.showToast(getHostActivity(), getString(AdminInfoStrings.start_time_required), Toast.LENGTH_SHORT);
					} else {
						Runnable onStoragePermitted = new Runnable() {
							@Override
							public void run() {
								if (ensureConnected(true)) {
									showTimePicker(getVisitEndTime(), adminInfo.visitEndTime, "VISITENDKEY", visitEndRequest);
								}
							}
						};

						runWithLocation(onStoragePermitted, null);
					}
				}
			}
		});

		view.findViewById(AdminInfoIds.VISITCLEARBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClickAllowed() && ensureConnected(true)) {
					// Like the driving button, this fills the first empty visit slot with the
					// current time. The runnable stays null and nothing runs when both times are
					// already set.
					Runnable onStoragePermitted = null;
					if (TextUtils.isEmpty(adminInfo.visitStartTime)) {
						onStoragePermitted = new Runnable() {
							@Override
							public void run() {
								Date currentDate = AdminInfoDates.now();
								setTime(visitStartRequest, currentDate, true);
							}
						};
					} else if (TextUtils.isEmpty(adminInfo.visitEndTime)) {
						onStoragePermitted = new Runnable() {
							@Override
							public void run() {
								Date currentDate = AdminInfoDates.now();
								setTime(visitEndRequest, currentDate, true);
							}
						};
					}

					if (onStoragePermitted != null) {
						runWithLocation(onStoragePermitted, null);
					}
				}
			}
		});

		// Without pre/post support, both the pre/post time and the comments listeners below are
		// skipped.
		if (!supportsPrePostTime)
			return;

		view.findViewById(AdminInfoIds.PREPOSTTIMEBTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ensureConnected(true)) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());

				final View dialogView = getHostActivity().getLayoutInflater().inflate(LayoutIds.dialog_prepost_time, null);
				builder.setView(dialogView);
				builder.setTitle(getString(AdminInfoStrings.pre_post_time));

				final EditText input = (EditText) dialogView.findViewById(AdminInfoIds.PREPOSTTIME);
				input.requestFocus();

				final TextView warning = (TextView) dialogView.findViewById(AdminInfoIds.PREPOSTTIMEALERT);

				// Registered on the fragment so onStop can hide the keyboard if this dialog is
				// still open.
				final View thisView = dialogView;
				AdminInfoBaseFragment.this.dialogView = thisView;

				Integer previousTime = adminInfo.prePostTime;
				if (previousTime != null) {
					input.setText(previousTime.toString());
					input.setSelection(previousTime.toString().length());
				}

				builder.setPositiveButton(getString(AdminInfoStrings.ok), null);
				builder.setNegativeButton(getString(AdminInfoStrings.cancel), null);

				// Only digits are accepted, and NumberPatternFilter with an empty separator caps
				// the text at four digits, so Integer.valueOf below cannot overflow.
				input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				input.setFilters(new InputFilter[] { new NumberPatternFilter("") });
				final AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);

				// The button handlers are replaced once the dialog shows, because builder buttons
				// always dismiss on click. Replacing them lets an out-of-range value keep the
				// dialog open.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialogInterface) {
						Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Empty input clears prePostTime to null. A value above 1440 only
								// reveals the warning and returns without saving or closing, while
								// 0 to 1440 is stored; for example, 90 is saved and 1500 is
								// refused.
								if (!TextUtils.isEmpty(input.getText().toString())) {
									Integer prePostTime = Integer.valueOf(input.getText().toString());
									if (prePostTime > 1440) {
										warning.setVisibility(View.VISIBLE);
										return;
									} else {
										warning.setVisibility(View.GONE);
										adminInfo.prePostTime = prePostTime;
									}
								} else {
									adminInfo.prePostTime = null;
								}

								// saveField runs before isSaveRequired is consulted, so the
								// subclass sees the new value when deciding whether a save is
								// pending.
								saveField("PREPOSTTIMEKEY", true);
								if (isSaveRequired()) {
									dirty = true;
								}

								// The keyboard is hidden and dialogView reset before dismissing,
								// so onStop no longer acts on the closed dialog.
								InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
								AdminInfoBaseFragment.this.dialogView = null;

								dialogInterface.dismiss();
							}
						});

						Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						negative.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
								AdminInfoBaseFragment.this.dialogView = null;

								dialogInterface.cancel();
							}
						});
					}
				});

				// Mirrors the OK check as the user types: above 1440 the OK button is disabled and
				// the warning shown, and empty or in-range input re-enables it. Any exception here
				// is swallowed.
				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}

					@Override
					public void afterTextChanged(Editable s) {
						try {
							if (!TextUtils.isEmpty(input.getText().toString())) {
								Integer prePostTime = Integer.valueOf(input.getText().toString());
								if (prePostTime > 1440) {
									dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
									warning.setVisibility(View.VISIBLE);
								} else {
									dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
									warning.setVisibility(View.GONE);
								}
							} else {
								dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
								warning.setVisibility(View.GONE);
							}
						} catch (Exception ex) { }
					}
				});

				dialog.show();
				showSoftKeyboard();
			}
		});

		view.findViewById(AdminInfoIds.COMMENTSLAUNCHBTN).setOnClickListener(new CommentsClickListener(this));
	}

	/**
	 * Positive button that only closes the dialog.
	 */
	protected void addDismissButton(AlertDialog dialog, String text) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
	}

	/**
	 * Positive button that calls setTime with a null date and a visible, non-silent update for the
	 * given request.
	 */
	protected void addConfirmButton(AlertDialog dialog, final int requestCode) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(AdminInfoStrings.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setTime(requestCode, null, false);
				}
			});
	}

	/**
	 * Negative button that cancels the dialog, then restores origTime through applyTimeForRequest,
	 * which also reopens the picker.
	 */
	protected void addRevertButton(AlertDialog dialog, final int requestCode, final String origTime) {
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(AdminInfoStrings.revert),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					applyTimeForRequest(requestCode, origTime);
				}
			});
	}

	/**
	 * Positive button that parses the seconds-of-day string back into a Date and applies it
	 * visibly through setTime.
	 */
	protected void addSaveButton(AlertDialog dialog, final int requestCode, final String time) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(AdminInfoStrings.save),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setTime(requestCode, DateUtils2.parseSecondsOfDay(time), false);
				}
			});
	}

	/**
	 * Refuses while a trip is active. Tracking is stopped before the times are cleared, then both
	 * fields are saved immediately.
	 */
	protected void clearDrivingTimes() {
		if (isTripActive()) {
			return;
		}

		stopTracking();

		adminInfo.drivingStartTime = null;
		adminInfo.drivingEndTime = null;

		saveField("DRIVESTARTKEY", true);
		saveField("DRIVEENDKEY", true);

		isSaveRequired();
	}

	/**
	 * checkPreconditions gates this; when it shows a dialog, the call ends and that dialog's
	 * listener may set the start itself. Tracking starts only if setTime accepts the time and
	 * canStartTracking holds, which runs checkPreconditions a second time.
	 */
	protected void startDrivingAt(Date consideredTime) {
		if (!checkPreconditions())
			return;

		if (setTime(driveStartRequest, consideredTime, true) && canStartTracking()) {
			startTracking();
		}
	}

	/**
	 * Same as clearDrivingTimes but for the visit pair, and without stopping any tracking.
	 */
	protected void clearVisitTimes() {
		if (isTripActive()) {
			return;
		}

		adminInfo.visitStartTime = null;
		adminInfo.visitEndTime = null;

		saveField("VISITSTARTKEY", true);
		saveField("VISITENDKEY", true);

		isSaveRequired();
	}

	/**
	 * Each requested kind is switched on, never off. If location can be used and no permission
	 * request is recorded yet, a permission request follows. When permission is already granted,
	 * permissionRequested stays false, so each enabled kind triggers checkLocationSettings again.
	 */
	protected void setTrackingFlags(boolean enableMileageTracking, boolean enableCCVisitTracking, boolean enableExtraTracking)
	{
		if (enableMileageTracking)
		{
			mileageTrackingAllowed = true;
			if (locationAvailable && !permissionRequested)
				requestLocationPermission(false);
		}

		if (enableCCVisitTracking)
		{
			CCVisitTrackingAllowed = true;
			if (locationAvailable && !permissionRequested)
				requestLocationPermission(false);
		}

		if (enableExtraTracking)
		{
			extraTrackingAllowed = true;
			if (locationAvailable && !permissionRequested)
				requestLocationPermission(false);
		}
	}

	/**
	 * Tracking may start only if location is ready, this fragment's session is not already active,
	 * preconditions pass, and the mileage is empty or equals the calculated value.
	 */
	private boolean canStartTracking()
	{
		return isLocationReadyForCCVisits() && !trackerInstance.isActive(trackerId) && checkPreconditions() && isMileageUnchanged();
	}

	/**
	 * Sends the subclass's tracking intent with action "start", then calls onTrackingStarted. It
	 * does not check canStartTracking itself, so callers must.
	 */
	protected void startTracking() {
		Intent intent = createTrackingIntent();
		intent.setAction("start");
		trackerInstance.start(intent, getContext());
		onTrackingStarted();
	}

	/**
	 * Does nothing unless this fragment's session is active; otherwise it clears trackingActive
	 * and sends the intent with action "stop" for trackerId.
	 */
	protected void stopTracking() {
		if (!trackerInstance.isActive(trackerId)) {
			return;
		}

		trackingActive = false;
		Intent intent = createTrackingIntent();
		intent.setAction("stop");
		trackerInstance.stop(trackerId, intent, getContext());
	}

	/**
	 * Returns true only when no dialog was needed; false means a dialog is showing and its buttons
	 * finish or abandon the driving start. With the tracker available, a different logged-in user
	 * gets a confirm dialog, and a session not owned by trackerId gets an alert. Next, when
	 * location is ready and AdminInfoDates.shouldWarnDriving agrees, a driving warning choice is
	 * shown.
	 */
	protected boolean checkPreconditions()
	{
		// Continuing from the different-user dialog stamps the driving start now, starts tracking
		// when location is ready, and binds the driving info button to an explanatory alert.
		DialogInterface.OnClickListener agreeLocationListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Date currentDate = AdminInfoDates.now();
				if (setTime(driveStartRequest, currentDate, true) && isLocationReadyForCCVisits()) {
					startTracking();
				}

				rootView.findViewById(AdminInfoIds.DRIVINGINFOBTN).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogs.showDialog(getHostActivity(), getString(AdminInfoStrings.driving_info_title), getString(AdminInfoStrings.driving_info_message));
					}
				});
			}
		};

		// Accepting the driving warning only sets the start time; it does not start tracking.
		DialogInterface.OnClickListener startTrackingListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Date currentDate = AdminInfoDates.now();
				setTime(driveStartRequest, currentDate, true);
			}
		};

		DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogs.dismiss();
			}
		};

		// If the tracker is available and already active for this trackerId, both checks pass and
		// control falls through to the warning check.
		if (trackerInstance.isAvailable())
		{
			if (isDifferentUser()) {
				dialogs.showConfirm(getHostActivity(), agreeLocationListener, dismissListener,
                        getString(AdminInfoStrings.different_user_title), getDrivingPrompt(),
						getString(AdminInfoStrings.continue_label), getString(AdminInfoStrings.cancel));
				return false;
			} else if (!trackerInstance.isActive(trackerId)) {
                dialogs.showDialog(getHostActivity(), getString(AdminInfoStrings.tracking_in_progress_title), getDrivingWarningMessage());
				return false;
			}
		}

		if (isLocationReadyForCCVisits() && AdminInfoDates.shouldWarnDriving(getHostActivity()))
		{
			dialogs.showConfirmation(getHostActivity(), startTrackingListener, dismissListener,
					getString(AdminInfoStrings.driving_warning_prompt), getString(AdminInfoStrings.driving_warning_title));
			return false;
		}

		return true;
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS. On a user-resolvable error with showPrompt,
	 * the library's error dialog is shown and playServicesDialogShown is set, which stops
	 * canUseLocation from prompting later.
	 */
	protected boolean checkPlayServices(boolean showPrompt) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		if (googleApiAvailability == null || context == null)
			return false;

		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (googleApiAvailability.isUserResolvableError(resultCode) && showPrompt) {
				playServicesDialogShown = true;
				googleApiAvailability.getErrorDialog(getHostActivity(), resultCode, 9001).show();
			}
			return false;
		}

		return true;
	}

	/**
	 * Exits unless location is trackable, mileage or CCVisitTrackingAllowed tracking is allowed,
	 * and tracking is enabled. Without the fine-location grant, it shows the rationale first when
	 * the system asks for one and this is not a callback request, otherwise it requests directly;
	 * either way permissionRequested is set. With the grant already held, it moves on to
	 * checkLocationSettings.
	 */
	protected void requestLocationPermission(boolean callbackRequest) {
		if (!canTrackLocation || !(mileageTrackingAllowed || CCVisitTrackingAllowed) || trackingDisabled)
			return;

		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && !callbackRequest) {
				DialogInterface.OnClickListener onPositiveButton = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        AdminInfoBaseFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                27080);
					}
				};

				dialogs.showPermissionRationale(getHostActivity(), onPositiveButton, getString(NfcStrings.permission_rationale_title), getString(NfcStrings.permission_rationale_message));
			} else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 27080);
			}
			permissionRequested = true;
		} else {
			checkLocationSettings();
		}
	}

	protected void checkLocationSettings() {
		// The settings request is built with no location requests added, and the outcome arrives
		// asynchronously through the listeners below.
		SettingsClient client = LocationServices.getSettingsClient(context);
		LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().build();

		Task<LocationSettingsResponse> request = client.checkLocationSettings(settingsRequest);
		request.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
			@Override
			public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
				LocationSettingsStates states = locationSettingsResponse.getLocationSettingsStates();
				// When isLocationPresent() is true and isLocationUsable() is false, location is treated as disabled and the
				// confirm dialog is shown once, until one of its buttons resets
				// locationDialogShown. Otherwise locationEnabled becomes true and the subclass's
				// updateTrackingState runs.
				if (states.isLocationPresent() && !states.isLocationUsable()) {
					locationEnabled = false;

					if (!locationDialogShown) {
                        DialogInterface.OnClickListener openSettings = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// startActivity returns at once, so onLocationSettingsReturned
								// runs as soon as the settings screen is launched, not after the
								// user leaves it.
								startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								locationDialogShown = false;
								onLocationSettingsReturned();
								permissionRequested = true;
							}
						};

                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                dialogs.showMessage(getHostActivity(), getPermissionMessage());
								locationDialogShown = false;
								permissionRequested = true;
							}
						};

                        dialogs.showConfirm(getHostActivity(), openSettings, cancelListener,
                                getString(NfcStrings.location_disabled_title), getLocationSettingsMessage(),
                                getString(NfcStrings.open_settings), getString(NfcStrings.cancel));

						locationDialogShown = true;
					}
				} else {
					locationEnabled = true;
					updateTrackingState();
				}
			}
		});

		// Any failure of the settings check marks location disabled and shows the Play Services
		// error text.
		request.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				locationEnabled = false;
                dialogs.showDialog(getHostActivity(), getString(AdminInfoStrings.location_error_title), getPlayServicesErrorMessage());
			}
		});
	}

	/**
	 * Opens a TimePickerFragment preset to origTime, or to now when parsing yields null; the last
	 * argument tells the picker that no original time existed. The result goes to
	 * getHostFragment with requestCode, and fragMsg is used as the fragment tag.
	 */
	protected void showTimePicker(String title, String origTime, String fragMsg, int requestCode) {
		Date origDate = DateUtils2.parseSecondsOfDay(origTime);
		TimePickerFragment frag = new TimePickerFragment();
		Calendar currentCal = Calendar.getInstance();
		if (origDate != null) {
			currentCal.setTime(origDate);
		}

		frag.setArguments(TimePickerFragment.newInstance(title, readOnly, currentCal, origDate != null ? false : true));
		frag.setTargetFragment(getHostFragment(), requestCode);
		frag.show(getFragmentManager(), fragMsg);
	}

	@Override
	public void clearDialogView() {
		dialogView = null;
	}

	/**
	 * Called when a dialog opens elsewhere, so onStop can hide the keyboard for it; the keyboard
	 * is raised at the same time.
	 */
	@Override
	public void onShowDialogView(View dialogView) {
		this.dialogView = dialogView;
		showSoftKeyboard();
	}

	/**
	 * featureEnabled picks the kilometers label over miles. The alert follows a zero tracked
	 * distance and clears insufficientMileage.
	 */
	protected void showLocationAlert() {
        String format = getString(featureEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles);
        String message = String.format(getString(AdminInfoStrings.mileage_not_tracked_format), format);

		dialogs.showDialog(getHostActivity(), getString(AdminInfoStrings.mileage_not_tracked_title), message);
		insufficientMileage = false;
	}

	/**
	 * fragment selects the layout: 1 fills the time_range_format resource, 2 lets the subclass
	 * arrange the same three strings, and any other value yields an empty string.
	 */
	protected String formatTimeRange(String fromTime, String toTime, int fragment) {
		if (fragment == 1) {
			return String.format(getString(AdminInfoStrings.time_range_format), formatDateTime(fromTime), formatDateTime(toTime), formatDuration(fromTime, toTime));
		} else if (fragment == 2) {
			return formatRangeText(formatDateTime(fromTime), formatDateTime(toTime), formatDuration(fromTime, toTime));
		}

        return "";
	}

	/**
	 * Returns an empty string unless both times are non-empty. The gap is end − start seconds, or
	 * 86400 − start + end when end is not later than start. It is shown in minutes only when under
	 * 3600, otherwise as whole hours plus leftover minutes. For start 82800 and end 1800:
	 * 86400 − 82800 + 1800 = 5400, which gives 1 hour with the singular suffix and 30 minutes. A
	 * zero part is left out.
	 */
	private String formatDuration(String origStartTime, String origEndTime) {
        String result = "";
		if (origStartTime != null && origEndTime != null && !origStartTime.isEmpty() && !origEndTime.isEmpty()) {
			long start = AdminInfoDates.secondsOfDay(origStartTime);
			long end = AdminInfoDates.secondsOfDay(origEndTime);

			long diff = end > start ? end - start : 86400 - start + end;
			long hours = 0;
			long minutes = 0;

			if (diff < 3600) {
				minutes = diff / 60;
			} else {
				hours = diff / 3600;
				minutes = (diff % 3600) / 60;
			}

			String text = "";
			if (hours > 0) {
				text = hours + getString(hours == 1 ? AdminInfoStrings.hour_suffix : AdminInfoStrings.hours_suffix);
			}

			if (minutes > 0) {
				text = text + (!TextUtils.isEmpty(text) ? " " : "") + minutes + getString(minutes == 1 ? AdminInfoStrings.minute_suffix : AdminInfoStrings.minutes_suffix);
			}

			return text;
		}

        return result;
	}

	/**
	 * Converts a seconds-of-day string back into a Date and formats only its time of day for the
	 * current locale.
	 */
	private String formatDateTime(String origTime) {
	    Date convertedTime = DateUtils2.parseSecondsOfDay(origTime);
		return android.text.format.DateUtils.formatDateTime(getContext(), convertedTime.getTime(), android.text.format.DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Stops this fragment's tracking session and converts its distance to miles rounded to one
	 * decimal. A distance that rounds to zero only sets insufficientMileage and leaves adminInfo
	 * untouched. Otherwise the value becomes both mileage and tracked mileage, any override reason
	 * and comment are cleared, and all four fields are saved.
	 */
	protected void recordTrackedMileage() {
		if (!trackerInstance.isActive(trackerId)) {
			return;
		}

		stopTracking();

		float meters = trackerInstance.getTrackedDistance();
		float miles = metersToMiles(meters);

		if (miles == 0.0) {
			insufficientMileage = true;
			return;
		}

		if (AdminInfoDates.shouldWarnDriving(getHostActivity())) {
			dialogs.showDialog(getHostActivity(), getString(AdminInfoStrings.driving_warning_title), getString(AdminInfoStrings.driving_warning_message));
		}

		// Going through Float.toString keeps the float's short decimal form, so 12.3f becomes 12.3
		// instead of the widened 12.300000190734863.
		adminInfo.mileage = Double.parseDouble(Float.toString(miles));
		adminInfo.trackedMileage = adminInfo.mileage;
		adminInfo.mileageOverrideReason = null;
		adminInfo.overrideComment = "";

		saveField("TRACKEDMILEAGEKEY", true);
		saveField("MILEAGE", true);
		saveField("MILEAGEOVERRIDEREASON", true);
		saveField("OVERRIDECOMMENTKEY", true);

		// |= keeps an earlier pending recalculation flagged even when this call returns false.
		needsRecalc |= recalculateMileage(mileageRequest, false);
	}

	/**
	 * True when no mileage is entered or it equals calculatedMileage by Double.equals, so a
	 * manually edited value blocks canStartTracking.
	 */
	protected boolean isMileageUnchanged() {
		return adminInfo.mileage == null || adminInfo.mileage.equals(adminInfo.calculatedMileage);
	}

	protected abstract boolean recalculateMileage(int requestCode, boolean save);
	protected abstract void reloadData();
	protected abstract boolean isSaveRequired();
	protected abstract void saveField(String fieldName, boolean immediate);
	protected abstract void showTimeError(int requestCode, String origTime);
	protected abstract void showRangeError(int requestCode, String earlierMessage, String laterMessage);

	protected abstract String getVisitStartTime();
	protected abstract String getVisitEndTime();
	protected abstract String getDrivingPrompt();
	protected abstract String getDrivingWarningMessage();
	protected abstract Fragment getHostFragment();
	protected abstract String formatRangeText(String start, String end, String duration);
	protected abstract int getCommentMaxLength();

	protected abstract Intent createTrackingIntent();
	protected abstract void onTrackingStarted();
	protected abstract void updateTrackingState();
	protected abstract void onLocationSettingsReturned();
	/**
	 * Receives the action to run once location access is settled; every caller here passes null
	 * for the denied case.
	 */
	protected abstract void runWithLocation(Runnable onStoragePermitted, Runnable onStorageDenied);
	protected abstract String getPermissionMessage();
	protected abstract String getPlayServicesErrorMessage();
	protected abstract String getLocationSettingsMessage();
    /**
     * The single path that writes a picked or stamped time and reports whether it was accepted.
     * Stamps and picker results pass silentUpdate true; dialog buttons pass false.
     */
    protected abstract boolean setTime(int requestCode, Date origDate, boolean silentUpdate);

	/**
	 * Returns false, optionally showing an error, when AdminInfoDates.isMissing flags any of the
	 * four times. It also fails when AdminInfoDates.isInOrder returns true for the pair matching
	 * the request: the current time and myStartTime for visit codes, the drive start and end for
	 * drive codes. Other codes pass once nothing is missing, and the missing-time error always
	 * receives driveEndTimeStr.
	 */
	protected boolean validateTimes(int requestCode, Long currentTime, Long myStartTime,
								  Long currentDriveStartTime, Long currentDriveEndTime, String driveStartTimeStr,
								  String driveEndTimeStr, boolean showMessage) {
		if (AdminInfoDates.isMissing(currentTime, myStartTime, currentDriveStartTime, currentDriveEndTime)) {
			if (showMessage) {
				showTimeError(requestCode, driveEndTimeStr);
			}
			return false;
		}

		if (requestCode == visitStartRequest || requestCode == visitEndRequest) {
			if (AdminInfoDates.isInOrder(currentTime, myStartTime)) {
				if (showMessage) {
					showRangeError(requestCode, driveStartTimeStr, driveEndTimeStr);
				}
				return false;
			}
		} else if (requestCode == driveStartRequest || requestCode == driveEndRequest) {
			if (AdminInfoDates.isInOrder(currentDriveStartTime, currentDriveEndTime)) {
				if (showMessage) {
					showRangeError(requestCode, driveStartTimeStr, driveEndTimeStr);
				}
				return false;
			}
		}

		return true;
	}

	/**
	 * False when the inherited connection accessor returns null, when there is no
	 * ConnectivityManager, or when there is no active network; otherwise it reports whether that
	 * network is connected or connecting.
	 */
	protected boolean isNetworkConnected() {
		if (getEpicConnection() == null) {
			return false;
		}

		ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = null;
		if (connMgr != null) {
			activeNetwork = connMgr.getActiveNetworkInfo();
		}
		if (activeNetwork == null) {
			return false;
		}

		return activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Offline mode counts as connected, so the network is consulted only outside it. Outside
	 * offline mode with no network, the result is false and, if requested, a long toast is shown.
	 */
	protected boolean ensureConnected(boolean alertUserIfOfflineMode) {
		boolean connected = true;
		if (!getHaikuApplication().isOffline() && !isNetworkConnected()) {
			connected = false;
			if (alertUserIfOfflineMode) {
                dialogs.showToast(getHostActivity(), getString(AdminInfoStrings.offline_message), Toast.LENGTH_LONG);
			}
		}

		return connected;
	}

	/**
	 * Converts category entities into CategoryValue entries only once: later calls are ignored
	 * while categoryValues is set, and a null list leaves it null for a later attempt.
	 */
	protected void loadCategories(List<GenericCategoryEntity> items) {
		if (categoryValues == null && items != null) {
			categoryValues = new ArrayList<>();
			for (GenericCategoryEntity entity : items) {
				CategoryValue value = new CategoryValue();
				value.setTitle(entity.Title);
				value.setValue(entity.Value);
				value.setAbbreviation(entity.Abbreviation);
				categoryValues.add(value);
			}
		}
	}

	/**
	 * On a load failure, flags the resource as bad, hides the busy indicator, informs the user and
	 * asks the subclass to reload.
	 */
	@Override
	public void resourceErrorUpdate(Identifier id, ResourceError error) {
		resourceOk = false;
		BusyIndicator.hide(this);
        dialogs.showMessage(getHostActivity(), getString(AdminInfoStrings.load_error));
        reloadData();
    }

	/**
	 * Only RESULT_OK results are used. A driving start picked while none is stored goes through
	 * startDrivingAt, so preconditions and tracking apply. Every other result, including a changed
	 * existing driving start, is applied silently by setTime.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Date consideredTime = (Date) data.getExtras().getSerializable("DATETIMEKEY");
		if (requestCode == driveStartRequest && TextUtils.isEmpty(adminInfo.drivingStartTime)) {
			startDrivingAt(consideredTime);
		} else {
			setTime(requestCode, consideredTime, true);
		}
	}

	/**
	 * Parses the typed mileage with the app's formatter, converts it when featureEnabled, and
	 * saves it only if it differs from the stored value.
	 */
	@Override
	public void onMileageEntered(String newValue, String savedMileage, String comments, GenericCategoryEntity reason) {
		try {
			Double mileage = getHaikuApplication().getDateFormatter().parse(newValue);
			if (featureEnabled) {
				mileage = AdminInfoDates.convertForSettings(mileage, true);
			}

			if (!mileage.equals(adminInfo.mileage)) {
				adminInfo.mileage = mileage;
				saveField("MILEAGE", true);
			}
		} catch (Exception ex) {
			// If parsing throws, mileage becomes null. The field is saved, before the reset, only
			// when an earlier value existed and the input is empty.
			if (adminInfo.mileage != null && newValue.equals("")) {
				saveField("MILEAGE", true);
			}
			adminInfo.mileage = null;
		}

		// Input equal to savedMileage means no override, so the override reason and comment are
		// cleared and saved.
		if (newValue != null && newValue.equals(savedMileage)) {
			adminInfo.mileageOverrideReason = null;
			adminInfo.overrideComment = null;

			saveField("OVERRIDECOMMENTKEY", true);
			saveField("MILEAGEOVERRIDEREASON", true);
		}

		// A differing value keeps the override; a comment or reason is stored and saved only when
		// non-null and changed.
		if (newValue != null && !newValue.equals(savedMileage)) {
			if (comments != null && !comments.equals(adminInfo.overrideComment)) {
				adminInfo.overrideComment = comments;
				saveField("OVERRIDECOMMENTKEY", true);
			}

			if (reason != null && !reason.equals(adminInfo.mileageOverrideReason)) {
				adminInfo.mileageOverrideReason = reason;
				saveField("MILEAGEOVERRIDEREASON", true);
			}
		}

		// When a save is pending, the form is marked dirty and a mileage recalculation is
		// accumulated into needsRecalc.
		if (isSaveRequired()) {
			dirty = true;
			needsRecalc |= recalculateMileage(mileageRequest, false);
		}

		dialogView = null;
	}

	/**
	 * Switches the window to resize for the keyboard, then asks the input method to toggle it with
	 * a forced show.
	 */
	final void showSoftKeyboard() {
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * context falls back to the host activity and must be set before canUseLocation, because
	 * checkPlayServices returns false on a null context. Both location flags start from that same
	 * result, and initialized is reset on every view creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initialized = false;

		context = getContext() != null ? getContext() : getHostActivity();
		locationAvailable = canTrackLocation = canUseLocation();
		trackerInstance = LocationTracker.getInstance();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * dialogs is released together with the view and stays null afterwards.
	 */
	@Override
	public void onDestroyView() {
		dialogs = null;

		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("DIDASKFORLOCATIONPERMISSIONS", permissionRequested);
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}

	/**
	 * Hides the keyboard of any dialog still registered in dialogView, then detaches
	 * resourceManager if one is set.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (dialogView != null) {
			InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
		}

		if (resourceManager != null) {
			resourceManager.detach();
		}
	}

	/**
	 * Rejects any edit whose result would not be up to four digits, optionally followed by the
	 * separator and up to two digits. An empty separator allows digits only; "." is escaped, and
	 * any other separator goes into the pattern as given.
	 */
	public static class NumberPatternFilter implements InputFilter {
		Pattern pattern;

		public NumberPatternFilter(String decimalSeparator) {
			String regex = "^[0-9]{0,4}$";
			if (!TextUtils.isEmpty(decimalSeparator)) {
				regex = decimalSeparator.equals(".") ? "^[0-9]{0,4}(\\.[0-9]{0,2})?$" : "^[0-9]{0,4}(" + decimalSeparator + "[0-9]{0,2})?$";
			}
			pattern = Pattern.compile(regex);
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The candidate is the existing text with the replaced range swapped for the new
			// characters. Returning "" drops the input and null accepts it; with an empty
			// separator, "144" plus "0" passes as 1440, while "1440" plus "0" fails.
			String futureString = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();
			Matcher matcher = pattern.matcher(futureString);
			if (!matcher.matches()) {
				return "";
			}

			return null;
		}
	}

	/**
	 * Scales meters by 0.00062 and rounds to one decimal. For 1609 m, 1609 × 0.00062 ≈ 0.9976,
	 * times 10 ≈ 9.98, which rounds to 10 and divides back to 1.0. Distances under about 81 m give
	 * 0.0.
	 */
	private float metersToMiles(float meters) {
		return Math.round(meters * 0.00062f * 10.0f) / 10.0f;
	}

}
