/*
 * Base fragment for one authentication step among several, owning the shared layout, submit and
 * fallback buttons, progress indicators, snackbars and attempt counting, while subclasses supply
 * the content layout, title, input handling and submission. createArguments supplies the device ID
 * and optional fallback device; onAttach locates the host, which receives complete, fail, cancel
 * and fallback events, and the settings controller, which names the active device. A step is
 * active when its fragment tag equals the controller's active device ID. Once deviceDone is set by
 * completion, failure, cancellation or fallback, the step stops accepting input; that flag, the
 * attempt count, the authenticating flag and accept-bar support survive recreation through saved
 * state.
 */
package com.brivitra.authentication.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.AuthenticationSettingsHost;
import com.brivitra.authentication.devices.AuthenticationDevice;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.KeyboardUtils;
import com.brivitra.haiku.android.text.ViewUtils;
import com.brivitra.haiku.android.utils.anim.ResizeAnimation;
import com.brivitra.haiku.android.utils.anim.ViewAnimations;
import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Describes the basic behavior of an authentication device.
 */
public abstract class AuthenticationDeviceFragment extends BaseFragment
{
   /**
    * Inflated into the shared content container by onCreateView.
    */
   @LayoutRes
   protected abstract int getContentLayoutRes();

   @StringRes
   protected abstract int getTitleRes();

   /**
    * Receives the failure message when an attempt fails but the attempt limit has not yet been
    * reached.
    */
   protected abstract void handleInput(String inputText);

   /**
    * Called with false from onResume when restoring a step that was mid-authentication.
    */
   protected abstract void setAuthenticating(boolean value);

   /**
    * Reached from the submit button and the editor action, in both cases only after canSubmit
    * passes.
    */
   protected abstract void submitDevice();

   /**
    * Milliseconds for the height animation in animateContainer; the fades before and after use
    * FADE_ANIM_MILLIS.
    */
   private static final int EXPAND_ANIM_MILLIS = 200;
   private static final int FADE_ANIM_MILLIS = 170;


   @NotNull
   public static Bundle createArguments(@NotNull String deviceId, @Nullable AuthenticationDevice fallbackDevice) {
      Bundle args = new Bundle();
      args.putString("AuthenticationDevice", deviceId);
      args.putSerializable("AuthenticationFallbackDevice", fallbackDevice);
      return args;
   }

   private DeviceFragmentHost host;
   private AuthenticationSettingsHost controller;
   private String deviceId;
   private AuthenticationDevice fallbackDevice;
   /**
    * Once true the step is finished: canSubmit fails, onResume shows the done icon and
    * autoStartIfIdle does nothing.
    */
   private boolean deviceDone;
   /**
    * Failed attempts counted by handleFailedAttempt.
    */
   private int attemptCount;
   /**
    * True from startAuthenticating until refreshFallbackState; submit and fallback clicks are
    * ignored meanwhile.
    */
   private boolean authenticating;

   @NotNull
   protected final TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(@Nullable Editable s) {
      }

      @Override
      public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
         // Every edit re-runs canSubmit and enables or disables the submit button to match.
         AuthenticationDeviceFragment.this.updateSubmitState();
      }
   };
   @NotNull
   protected final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(@Nullable TextView exampleText, int actionId, @Nullable KeyEvent keyEvent) {
         boolean handled;
         // Only action code 6 is handled, and only when canSubmit passes; returning false leaves
         // any other action to default handling.
         if(6 == actionId && AuthenticationDeviceFragment.this.canSubmit()) {
            AuthenticationDeviceFragment.this.onEditorDone(exampleText);
            handled = true;
         } else {
            handled = false;
         }

         return handled;
      }
   };
   @NotNull
   protected final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View view, boolean hasFocus) {
         // Needs the controller found in onAttach.
         AuthenticationDeviceFragment.this.getController().setBarcodeScanButtonVisible(!hasFocus);
      }
   };


   @Override
   public void onAttach(@NotNull Activity activity) {
      super.onAttach(activity);
      // Both collaborators are located once at attach time; isActiveDevice and every host callback
      // depend on them, so the step cannot work before onAttach.
      host = ActivityServiceLocator.locate(this, DeviceFragmentHost.class);
      controller = ActivityServiceLocator.locate(this, AuthenticationSettingsHost.class);
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The device ID argument is mandatory; a fragment built without createArguments fails
      // immediately.
      if (getArguments() == null || !getArguments().containsKey("AuthenticationDevice")) {
         throw new IllegalArgumentException("AuthenticationDeviceFragments must receive an AuthenticationDevice as an argument.");
      }

      deviceId = getArguments().getString("AuthenticationDevice");
      fallbackDevice = (AuthenticationDevice) getArguments().getSerializable("AuthenticationFallbackDevice");

      // On recreation the saved values win; a fresh step starts with no attempts, not done, not
      // authenticating and the accept bar allowed, whereas a saved bundle lacking the key turns
      // the accept bar off.
      if (savedInstanceState != null) {
         deviceDone = savedInstanceState.getBoolean("IsDeviceDone", false);
         attemptCount = savedInstanceState.getInt("NumberOfAttempts", 0);
         authenticating = savedInstanceState.getBoolean("IsAuthenticating", false);
         supportsAcceptBar = savedInstanceState.getBoolean("SupportsAcceptBar", false);
      }
      else {
         deviceDone = false;
         attemptCount = 0;
         authenticating = false;
         supportsAcceptBar = true;
      }
   }

   @NotNull
   @Override
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      // The shared frame is inflated first and the subclass layout attached into its content
      // container, so every device gets the same title, buttons and progress views.
      View view = inflater.inflate(AuthLayouts.deviceFragment, container, false);

      ViewGroup contentContainer = (ViewGroup) view.findViewById(AuthIds.contentContainer);
      inflater.inflate(getContentLayoutRes(), contentContainer, true);

      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Also syncs the submit button with canSubmit before the visibility decisions below.
      boolean busy = refreshSubmitState();

      // Three cases, using Android visibility values (8 gone, 0 visible): an inactive step hides
      // the expandable area; a done step hides it and shows the done icon; otherwise in-progress
      // or active state is restored.
      if (isInactive()) {
         expandableContainer.setVisibility(View.GONE);
      }
      else if (deviceDone) {
         expandableContainer.setVisibility(View.GONE);
         doneIcon.setVisibility(View.VISIBLE);
      }
      else {
         // A step saved while authenticating shows its progress bar again before the subclass hook
         // is reset.
         if (authenticating) {
            showProgress();
            setAuthenticating(false);
         }

         if (busy) {
            showBusyIndicator();
            setAuthenticating(false);
         }
         else if (isActiveDevice()) {
            toggleContainer(false);
            collapseContainer();
         }
      }
   }

   @Override
   public void onSaveInstanceState(@NotNull Bundle outState) {
      super.onSaveInstanceState(outState);
      // These four keys mirror the ones onCreate reads back.
      outState.putInt("NumberOfAttempts", attemptCount);
      outState.putBoolean("IsDeviceDone", deviceDone);
      outState.putBoolean("IsAuthenticating", authenticating);
      outState.putBoolean("SupportsAcceptBar", supportsAcceptBar);
   }

   @Override
   public void onStop() {
      super.onStop();
      // An indefinite snackbar would otherwise remain after the step stops.
      dismissSnackbar();
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      this.titleView = (TextView) view.findViewById(AuthIds.title);
      this.titleView.setText(getTitleRes());

      TextView subtitleView = (TextView) view.findViewById(AuthIds.subtitle);
      // A null or empty subtitle, the default, removes the subtitle view rather than leaving a
      // blank line.
      String subtitle = getStepSubtitle();
      if (!TextUtils.isEmpty(subtitle)) {
         subtitleView.setVisibility(View.VISIBLE);
         subtitleView.setText(subtitle);
      }
      else {
         subtitleView.setVisibility(View.GONE);
      }

      submitButton = (Button) view.findViewById(AuthIds.submitButton);
      submitButton.setText(getSubmitLabelRes());
      submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Ignored while a request runs or when canSubmit fails, e.g. on an inactive or
            // finished step.
            if (!authenticating && canSubmit()) {
               // Attempts to dismiss previous error messages before getting further
               dismissSnackbar();
               submitDevice();
            }
         }
      });

      acceptBar = (ViewGroup) view.findViewById(AuthIds.acceptBar);
      // Uses the restored or default flag; setAcceptBarVisible later updates both the view and the
      // flag.
      if (!supportsAcceptBar) {
         acceptBar.setVisibility(View.GONE);
      }

      expandableContainer = (ViewGroup) view.findViewById(AuthIds.expandableContainer);
      progressBar = (ProgressBar) view.findViewById(AuthIds.progressBar);
      progressIndicator = (ProgressBar) view.findViewById(AuthIds.busyIndicator);
      doneIcon = (ImageView) view.findViewById(AuthIds.doneIcon);

      // onResume applies the same rule again.
      if (isInactive()) {
         expandableContainer.setVisibility(View.GONE);
      }

      fallbackButton = (Button) view.findViewById(AuthIds.fallbackButton);
      // Shown only when a fallback device was given and its type has non-zero fallback text; a
      // WebFormAuth fallback, with text 0, keeps the button hidden.
      if (fallbackDevice != null && fallbackDevice.getDeviceType().getSupportedAsFallback()) {
         fallbackButton.setText(fallbackDevice.getDeviceType().fallbackButtonText);
         fallbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (!authenticating) {
                  host.onFallbackRequested();
                  // Requesting fallback ends this step, so it can no longer be submitted or
                  // auto-started.
                  deviceDone = true;
               }
            }
         });
      }
      else {
         fallbackButton.setVisibility(View.GONE);
      }

      updateTitleVisibility();
   }

   /**
    * Expands the step with animation unless it is done or refreshSubmitState reports busy.
    */
   void autoStartIfIdle() {
      if (deviceDone) {
         return;
      }

      boolean busy = refreshSubmitState();

      if (!busy) {
         toggleContainer(true);
      }
   }

   protected String getStepSubtitle() {
      return null;
   }

   protected String getDeviceId() {
      return deviceId;
   }

   protected AuthenticationSettingsHost getController() {
      return controller;
   }

   /**
    * Default limit; subclasses may override it.
    */
   protected int getMaxAttempts() {
      return 3;
   }

   protected boolean canSubmit() {
      // All three must hold: this tag is the controller's active device, the step isn't done and
      // no request is running.
      return isActiveDevice() && !deviceDone && !authenticating;
   }

   private int getSubmitLabelRes() {
      @StringRes int submitLabelRes = AuthStrings.submitLabel;
      return submitLabelRes;
   }


   /**
    * With the default limit of 3, the first two failures pass the message to handleInput; the
    * third dismisses any snackbar, reports a fatal failure with the too-many-attempts text and
    * ends the step.
    */
   protected final void handleFailedAttempt(String message) {
      attemptCount++;

      if (attemptCount >= getMaxAttempts()) {
         dismissSnackbar();
         host.onDeviceFailed(getString(AuthStrings.tooManyAttempts), true);
         deviceDone = true;
      }
      else {
         handleInput(message);
      }
   }

   /**
    * Cancellation is reported as its own event, separate from failure, and also ends the step.
    */
   protected void cancelDevice() {
      host.onDeviceCancelled();
      deviceDone = true;
   }


   private void expandContainer() {
      animateContainer(true, ResizeAnimation.Direction.Expand);
   }

   protected void collapseContainer() {
   }

   /**
    * A visible container goes to collapseContainer; a hidden one is shown, animated or at once
    * depending on animate.
    */
   private void toggleContainer(boolean animate) {
      if (expandableContainer.getVisibility() == View.VISIBLE) {
         collapseContainer();
      }
      else if (animate) {
         expandContainer();
      }
      else {
         expandableContainer.setVisibility(View.VISIBLE);
      }
   }

   //region Snack bar methods
   private Snackbar snackbar;

   /**
    * The reference is cleared so a second call does nothing.
    */
   protected void dismissSnackbar() {
      if (snackbar != null) {
         snackbar.dismiss();
         snackbar = null;
      }
   }

   protected void showSnackbar(String message, String dismissButtonText) {
      // The action handler is empty, so tapping the button only dismisses the snackbar.
      showSnackbarWithAction(message, dismissButtonText, new View.OnClickListener() {

         @Override
         public void onClick(View view) {
            // empty snackbar dismiss button implementation
         }
      });
   }

   /**
    * Does nothing once the fragment has no hosting activity. With action text the snackbar stays
    * until dismissed; without it a long message is shown and the action is dropped. The snackbar
    * is remembered so dismissSnackbar can clear it.
    */
   protected void showSnackbarWithAction(String message, String actionText, View.OnClickListener action) {
      if (getHaikuActivity() == null) {
         return;
      }

      if (!TextUtils.isEmpty(actionText)) {
         snackbar = getHaikuActivity().getSnackbarHelper().showWithAction(message, Snackbar.LENGTH_INDEFINITE, actionText, action);
      }
      else {
         snackbar = getHaikuActivity().getSnackbarHelper().show(message, Snackbar.LENGTH_LONG);
      }
   }
   //endregion

   //region Authenticating/busy indicator management methods
   protected void startAuthenticating() {
      // Disables fallback and sets the flag before showing progress, which also disables submit;
      // refreshFallbackState reverses all three.
      fallbackButton.setEnabled(false);
      authenticating = true;

      showProgress();
   }

   protected void setAcceptBarVisible(boolean visible) {
      acceptBar.setVisibility(visible ? View.VISIBLE : View.GONE);
      // The flag is kept so the choice survives recreation through onSaveInstanceState.
      supportsAcceptBar = visible;
   }

   protected void showBusyIndicator() {
      // Both indicator helpers tolerate a null view, e.g. before onViewCreated.
      if (progressIndicator == null) {
         return;
      }
      progressIndicator.setVisibility(View.VISIBLE);
   }

   protected void hideBusyIndicator() {
      if (progressIndicator == null) {
         return;
      }
      // Invisible (4) rather than gone, so the indicator keeps its space in the layout.
      progressIndicator.setVisibility(View.INVISIBLE);
   }

   protected void completeDevice() {
      // An inactive step ignores completion; otherwise it is marked done, collapses through the
      // fade-out path of animateContainer and reports its tag to the host.
      if (isInactive()) {
         return;
      }

      deviceDone = true;

      animateContainer(false, ResizeAnimation.Direction.Collapse);
      host.onDeviceComplete(getTag());
   }


   protected void failDevice(String message) {
      // Reported as non-fatal, unlike the too-many-attempts path in handleFailedAttempt.
      host.onDeviceFailed(message, false);
      deviceDone = true;
   }

   boolean isInactive() {
      return !isActiveDevice() && !deviceDone;
   }

   protected boolean isActiveDevice() {
      // TextUtils.equals treats two nulls as equal, so an untagged fragment counts as active when
      // the controller has no active device.
      return TextUtils.equals(getTag(), controller.getCurrentFragmentTag());
   }

   protected void onDeviceSelected() {
      if (isActiveDevice()) {
         toggleContainer(true);
      }
   }

   /**
    * Requires an attached context for hiding the keyboard and throws without one.
    */
   protected void onEditorDone(TextView textView) {
      dismissSnackbar();
      submitDevice();

      Context context = getContext();
      Objects.requireNonNull(context);
      KeyboardUtils.hideKeyboard(context, textView);
   }

   private TextView titleView;
   private ViewGroup expandableContainer;
   private ViewGroup acceptBar;
   private Button submitButton;
   private Button fallbackButton;
   private ProgressBar progressBar;
   private ProgressBar progressIndicator;
   private ImageView doneIcon;
   private boolean supportsAcceptBar;


   protected boolean isDeviceDone() {
      return deviceDone;
   }


   private void updateSubmitState() {
      setSubmitEnabled(canSubmit());
   }


   protected void refreshFallbackState() {
      // Fallback is re-enabled only if the step isn't done; hiding progress then re-derives the
      // submit state.
      fallbackButton.setEnabled(!deviceDone);
      authenticating = false;

      hideProgress();
   }

   protected boolean refreshSubmitState() {
      setSubmitEnabled(canSubmit());
      boolean disableUi = false;
      return disableUi;
   }

   private void setSubmitEnabled(boolean enabled) {
      submitButton.setEnabled(enabled);
      // Keeps the enabled flag and the applied visual state in step.
      ViewUtils.applyState(submitButton, enabled);
   }

   private void showProgress() {
      if (progressBar == null) {
         return;
      }
      progressBar.setVisibility(View.VISIBLE);
      // Submit stays disabled while progress shows; hideProgress restores it from canSubmit.
      setSubmitEnabled(false);
   }

   private void hideProgress() {
      if (progressBar == null) {
         return;
      }
      progressBar.setVisibility(View.INVISIBLE);
      setSubmitEnabled(canSubmit());
   }


   /**
    * Measures the root view's current height, hides or fades the expandable container, re-measures
    * for the target height, then animates between them. true (expand) keeps the container
    * invisible during the resize and fades it in afterwards; false (collapse) fades it out and
    * fades the done icon in afterwards.
    */
   private void animateContainer(final boolean hideContainer, ResizeAnimation.Direction
      direction) {
      final View containerPane = getRootViewGroup();

      int beginningHeight = containerPane.getMeasuredHeight();

      if (hideContainer) {
         expandableContainer.setVisibility(View.INVISIBLE);
      }
      else {
         ViewAnimations.fadeOut(expandableContainer, FADE_ANIM_MILLIS);
      }

      containerPane.measure(View.MeasureSpec.makeMeasureSpec(containerPane.getWidth(), View.MeasureSpec.EXACTLY),
         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      int endingHeight = containerPane.getMeasuredHeight();

      // Pins the layout height to the starting value so the animation begins from the current size
      // rather than the re-measured one.
      containerPane.getLayoutParams().height = beginningHeight;
      ResizeAnimation.Target target = new ResizeAnimation.Target(endingHeight);
      Animation expandAnimation = new ResizeAnimation(containerPane, direction, target, EXPAND_ANIM_MILLIS);

      expandAnimation.setAnimationListener(new Animation.AnimationListener() {
         @Override
         public void onAnimationStart(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
            if (hideContainer) {
               ViewAnimations.fadeIn(expandableContainer, FADE_ANIM_MILLIS);
            }
            else {
               ViewAnimations.fadeIn(doneIcon, FADE_ANIM_MILLIS);
            }

            containerPane.clearAnimation();
            // Drops the pinned height by restoring wrap-content layout params so the pane sizes
            // normally again.
            containerPane.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            updateTitleVisibility();

            if (hideContainer) {
               collapseContainer();
            }
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

      });

      containerPane.startAnimation(expandAnimation);
   }

   private ViewGroup getRootViewGroup() {
      // Null before onCreateView or after the view is destroyed; animateContainer needs a live
      // view.
      return (ViewGroup) getView();
   }

   private void updateTitleVisibility() {
      // Title state follows whether this is the active step; re-applied after setup and after
      // every container animation.
      ViewUtils.applyState(titleView, isActiveDevice());
   }


   /**
    * Receives step outcomes; in this class fatal is true only when the attempt limit is reached,
    * and onDeviceComplete gets the fragment's tag.
    */
   public interface DeviceFragmentHost {
      void onDeviceComplete(String deviceTag);

      void onFallbackRequested();

      void onDeviceCancelled();

      void onDeviceFailed(String message, boolean fatal);
   }

}
