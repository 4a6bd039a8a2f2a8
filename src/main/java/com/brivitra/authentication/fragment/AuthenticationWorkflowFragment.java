/*
 * Runs a multi-step authentication as a fragment that hosts one child fragment per required
 * device, plus a user ID child while a login ID still has to be entered. onCreate reads the
 * AuthenticatedUserId from the arguments and sets up or restores progress: the login ID, the
 * completed device indexes and the used device values. initDevices then derives the remaining
 * devices and their child tags, and onStart adds the children. Each child reports through
 * onDeviceComplete or onFallbackRequested, which update that shared state and then either start
 * the next device or submit the result to the WorkflowListener. getNextDeviceIndex and
 * getCurrentFragmentTag read the same state to decide which child is active.
 */
package com.brivitra.authentication.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.android.CommonStrings;
import com.brivitra.authentication.AuthIds;
import com.brivitra.authentication.AuthLayouts;
import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationSettingsHost;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.devices.AuthenticationDevice;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.ActivityServiceLocator;
import com.brivitra.haiku.android.text.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AuthenticationWorkflowFragment extends BaseFragment
                                            implements AuthenticationDeviceFragment.DeviceFragmentHost,
                                                       AuthenticationSettingsHost,
                                                       BackPressHandler,
                                                       AuthenticationSetupDialog.SetupDialogListener {

    /**
     * Receives the outcome of the workflow. The instance is resolved in onAttach, and
     * AuthenticationHostFragment implements it to pass results on to the fragment that started
     * authentication.
     */
    public interface WorkflowListener {

        void onCancelled();

        void onSubmit(AuthenticatedUserId authDetails, AuthenticationUserDetails userDetails, ArrayList<String> completedDevices);

        void onBackRequested();
    }

    /**
     * Bundle keys. Progress saved in onSaveInstanceState uses them, and
     * AUTHENTICATION_DETAILS_KEY, SUBTITLE_KEY and SHOW_HEADER_KEY also name the arguments that
     * createArguments builds.
     */
    private static final String AUTHENTICATION_LOGIN_ID_KEY = "AuthenticationLoginID";
    private static final String AUTHENTICATION_USER_ID_KEY = "AuthenticationUserID";
    private static final String COMPLETED_DEVICE_INDEX_KEY = "CompletedDevicesList";
    static final String AUTHENTICATION_DETAILS_KEY = "AuthenticationDetails";
    static final String SUBTITLE_KEY = "Subtitle";
    static final String SHOW_HEADER_KEY = "ShowHeader";
    private static final String USED_DEVICE_VALUES_KEY = "UsedDeviceValues";
    private static final String USER_ID_DEVICE_INDEX_KEY = "UserIDDeviceIndex";

    /**
     * Prefix for per-device child tags, while the user ID child always uses the fixed
     * USER_ID_FRAGMENT_TAG.
     */
    private static final String CURRENT_FRAGMENT_TAG = "AuthenticationDeviceFragment";
    private static final String USER_ID_FRAGMENT_TAG = "UserIDFragment";

    private WorkflowListener callbacks;

    private AuthenticatedUserId authDetails;
    /**
     * Devices still to be shown, as returned by getRemainingDevices. Positions in this list are
     * what completedDeviceIndexes, userIdDeviceIndex and deviceFragmentTags refer to, and the list
     * is rebuilt on every fallback.
     */
    private ArrayList<AuthenticationDevice> devices;
    private String loginId;
    private String userId;
    private ArrayList<String> deviceFragmentTags;
    /**
     * Positions in devices already finished. onDeviceComplete throws rather than add a position
     * twice, so each value appears at most once.
     */
    private ArrayList<Integer> completedDeviceIndexes;
    /**
     * Device IDs handed to the AuthenticatedUserId helpers, so devices already tried or finished
     * are taken into account when remaining and fallback devices are chosen.
     */
    private HashSet<String> usedDeviceValues;
    /**
     * Position in devices where the user ID step comes first. It is set to -1 on a fresh start and
     * replaced by initDevices whenever that succeeds.
     */
    private int userIdDeviceIndex;
    /**
     * True once a non-empty login ID is known. It is recomputed from loginId in onCreate and after
     * each completed step, and it decides whether getCurrentFragmentTag returns the user ID tag.
     */
    private boolean userIdDeviceCompleted;
    private boolean showHeader;
    private String subtitle;

    /**
     * Builds the arguments that onCreate requires. onCreate throws if the bundle is missing, or if
     * the AuthenticatedUserId is null or fails AuthenticatedUserId.isValid.
     */
    public static Bundle createArguments(AuthenticatedUserId authModes,
                                         String subtitle,
                                         boolean showHeader) {
        Bundle args = new Bundle();
        args.putSerializable(AUTHENTICATION_DETAILS_KEY, authModes);
        args.putString(SUBTITLE_KEY, subtitle);
        args.putBoolean(SHOW_HEADER_KEY, showHeader);

        return args;
    }

    /**
     * Collects the device IDs that submitAuthentication reports as completedDevices, one entry for
     * each completed index.
     */
    private List<String> getDeviceIds() {

        List<String> deviceIds = new ArrayList<>();

        for (int i = 0; i < completedDeviceIndexes.size(); i++) {
            deviceIds.add(devices.get(i).getDeviceID());
        }

        return deviceIds;
    }

    /**
     * Returns the next (available) device that needs completion. Specifically, it finds the smallest number device index
     * that has not been completed.
     *
     * @return The next device index for the workflow or -1 if all devices have been completed
     */
    private int getNextDeviceIndex() {

        // contains autoboxes i, so the lookup compares Integer values. For example, four devices
        // with completedDeviceIndexes [0, 2] return 1, and [0, 1, 2, 3] falls through to -1.
        for(int i = 0; i < devices.size(); i++) {
            if(!completedDeviceIndexes.contains(i)) {
                return i;
            }
        }

        return -1;
    }

    private boolean allDevicesCompleted() {
        return getNextDeviceIndex() == -1;
    }

    /**
     * Creates the child for authDevice only when no fragment with this tag is already in the child
     * manager, so a later onStart does not add a second copy.
     */
    private void addDeviceFragment(FragmentManager fragmentManager,
                                   FragmentTransaction fragmentTransaction,
                                   AuthenticationDevice authDevice,
                                   AuthenticationDevice fallbackDevice,
                                   String tag) {

        AuthenticationDeviceFragment currentFragment = (AuthenticationDeviceFragment)fragmentManager.findFragmentByTag(tag);

        if(currentFragment == null) {

            // The fragment class comes from the device type. Its arguments carry the device ID and
            // the fallback device, which is null for the user ID step.
            final Fragment analyticsFragment = authDevice.getDeviceType().createDeviceFragment();
            Bundle analyticsArgs = AuthenticationDeviceFragment.createArguments(authDevice.getDeviceID(), fallbackDevice);
            analyticsFragment.setArguments(analyticsArgs);
            fragmentTransaction.add(AuthIds.device_fragment_container, analyticsFragment, tag);
        }
    }

    /**
     * Adds all device children in one transaction. It returns early when initDevices has built no
     * tags, which happens when the workflow was not completable and the setup dialog was shown
     * instead.
     */
    private void addDeviceFragments() {

        if(deviceFragmentTags == null || deviceFragmentTags.size() == 0) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for(int i = 0; i < deviceFragmentTags.size(); i++) {

            // The user ID child shares position userIdDeviceIndex with a device: it is added just
            // before that device's child, and getCurrentFragmentTag activates it first until a
            // login ID is set.
            if(i == userIdDeviceIndex) {
                AuthenticationDevice uidDevice = new AuthenticationDevice();
                uidDevice.setDeviceType(authDetails.getUserIdDeviceType());
                uidDevice.setDeviceID(authDetails.getUserIdDeviceType().getValue());
                addDeviceFragment(fragmentManager, fragmentTransaction, uidDevice, null, USER_ID_FRAGMENT_TAG);
            }

            // Each device gets the fallback that AuthenticatedUserId.getFallbackDevice picks for
            // position i from the used values and the completed indexes.
            addDeviceFragment(fragmentManager, fragmentTransaction, this.devices.get(i),
                    AuthenticatedUserId.getFallbackDevice(authDetails, usedDeviceValues, completedDeviceIndexes, i), deviceFragmentTags.get(i));
        }

        fragmentTransaction.commit(); //IMPORTANT, THIS HAS TO BE CALLED OR ALL THE ADDS TO THE TRANSACTION WILL BE IGNORED
    }

    /**
     * Passes every fragment listed by h0 on the child manager to s on one transaction. It runs
     * only from onFallbackRequested, before initDevices rebuilds the tag list.
     */
    private void removeDeviceFragments() {

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for(Fragment currentFragment : fragmentManager.getFragments()) {
            fragmentTransaction.remove(currentFragment);
        }

        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    // populate devices field based on completed devices and other input data
    // return true if completable
    private boolean initDevices() {
        // When the workflow cannot be completed, devices, userIdDeviceIndex and deviceFragmentTags
        // keep their previous values (null on a fresh start), and onCreate shows the setup dialog.
        if (!AuthenticatedUserId.isCompletable(authDetails, usedDeviceValues, completedDeviceIndexes)) {
            return false;
        } else {
            this.devices = AuthenticatedUserId.getRemainingDevices(authDetails, usedDeviceValues, completedDeviceIndexes);
        }

        // Recomputed on every call, because the remaining-device list, and with it the user ID
        // position, changes after a fallback.
        userIdDeviceIndex = AuthenticatedUserId.getUserIdDeviceIndex(this.devices, authDetails.isLoginIdRequired());

        deviceFragmentTags = new ArrayList<>();//NOTE: there should always be a valid set of devices when this is called

        for(int i = 0; i < this.devices.size(); i++) {
            // Tags depend only on position: three devices give AuthenticationDeviceFragment_0, _1
            // and _2, and a list rebuilt after a fallback reuses the same names.
            deviceFragmentTags.add(String.format("%s_%s", CURRENT_FRAGMENT_TAG, Integer.toString(i)));
        }

        return true;
    }

    /**
     * Asks the child selected by getCurrentFragmentTag to start on its own if it is idle, which
     * moves the workflow to its next step.
     */
    private void submitCurrentFragment() {
        getCurrentFragment().autoStartIfIdle();
    }

    /**
     * Called after each completed step. When getNextDeviceIndex reports -1, the keyboard is hidden
     * and the result is submitted; otherwise the next child is started.
     */
    private void advanceWorkflow() {

        if(allDevicesCompleted()) {

            // The keyboard is hidden only while the fragment still has a context.
            if (getContext() != null) {
                KeyboardUtils.hideKeyboard(getContext(), getView());
            }

            submitAuthentication();
        }
        else {
            submitCurrentFragment();
        }
    }

    /**
     * Protected so BarcodeAuthenticationFragment can stop barcode reading first. A login ID must
     * be set by now, while the user ID falls back to it: a login ID with an empty user ID yields
     * AuthenticationUserDetails holding the login ID twice.
     */
    protected void submitAuthentication() {

        if(TextUtils.isEmpty(loginId)) {
            throw new IllegalStateException("Cannot complete authentication without a login ID.");
        }

        if(TextUtils.isEmpty(userId)) {
            userId = loginId;
        }

        AuthenticationUserDetails authUserDetails = new AuthenticationUserDetails(loginId, userId);
        ArrayList<String> completedDevices = new ArrayList<>(getDeviceIds());

        this.callbacks.onSubmit(this.authDetails, authUserDetails, completedDevices);
    }

    /**
     * Does nothing here; BarcodeAuthenticationFragment overrides it to show or hide the camera
     * scan button.
     */
    @Override
    public void setBarcodeScanButtonVisible(boolean visible) {

    }

    /**
     * Looks up the active child by the tag from getCurrentFragmentTag. It is package-private so
     * BarcodeAuthenticationFragment can hand barcode results to it.
     */
    AuthenticationDeviceFragment getCurrentFragment() {
        return (AuthenticationDeviceFragment) getChildFragmentManager().findFragmentByTag(getCurrentFragmentTag());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved once on attach; the submit, cancel, back and failure paths all report through
        // it.
        this.callbacks = ActivityServiceLocator.getService(this, WorkflowListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must come from createArguments. A missing bundle or an invalid
        // AuthenticatedUserId stops creation with an exception.
        if(getArguments() == null) {
            throw new IllegalStateException("Bundle args cannot be null.");
        }

        this.subtitle = getArguments().getString(SUBTITLE_KEY);
        this.showHeader = getArguments().getBoolean(SHOW_HEADER_KEY, false);

        this.authDetails = (AuthenticatedUserId)getArguments().getSerializable(AUTHENTICATION_DETAILS_KEY);

        if(this.authDetails == null || !AuthenticatedUserId.isValid(this.authDetails)) {
            throw new IllegalArgumentException("AuthenticationDetails cannot be null");
        }

        // A fresh start takes the login ID from settings when none is required, so the user ID
        // step starts out complete. A recreated fragment restores its progress from the saved
        // bundle instead.
        if(savedInstanceState == null) {
            this.loginId = this.isLoginIdRequired() ? null : this.getEpicSettings().getLoginID();
            this.completedDeviceIndexes = new ArrayList<>();
            this.usedDeviceValues = new HashSet<>();
            this.userIdDeviceIndex = -1;
        }
        else {
            this.loginId = savedInstanceState.getString(AuthenticationWorkflowFragment.AUTHENTICATION_LOGIN_ID_KEY);
            this.userId = savedInstanceState.getString(AuthenticationWorkflowFragment.AUTHENTICATION_USER_ID_KEY);

            this.completedDeviceIndexes = (ArrayList<Integer>)savedInstanceState.getSerializable(AuthenticationWorkflowFragment.COMPLETED_DEVICE_INDEX_KEY);
            this.usedDeviceValues = (HashSet<String>)savedInstanceState.getSerializable(AuthenticationWorkflowFragment.USED_DEVICE_VALUES_KEY);
            // This restored index is replaced by initDevices whenever the workflow is still
            // completable.
            this.userIdDeviceIndex = savedInstanceState.getInt(AuthenticationWorkflowFragment.USER_ID_DEVICE_INDEX_KEY);
        }

        this.userIdDeviceCompleted = !TextUtils.isEmpty(loginId);

        // When no completable set of devices remains, the setup dialog is shown in the child
        // manager. Its positive button leads to onSetupCancelled, which cancels the workflow.
        if(!initDevices()) {
            AuthenticationSetupDialog.FACTORY.show(this);
        }

        this.setHasOptionsMenu(true);
        this.setTitle(AuthStrings.authentication_title);
        this.setSubtitle(CommonStrings.default_subtitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AuthLayouts.authentication_workflow_fragment, container, false);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears the menu each time it is prepared, so the workflow shows no items even though
        // setHasOptionsMenu is true.
        menu.clear();
    }

    /**
     * Saves the progress fields that onCreate reads back in its restore branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(AuthenticationWorkflowFragment.AUTHENTICATION_DETAILS_KEY, this.authDetails);
        outState.putSerializable(AuthenticationWorkflowFragment.COMPLETED_DEVICE_INDEX_KEY, this.completedDeviceIndexes);
        outState.putSerializable(AuthenticationWorkflowFragment.AUTHENTICATION_LOGIN_ID_KEY, this.loginId);
        outState.putSerializable(AuthenticationWorkflowFragment.AUTHENTICATION_USER_ID_KEY, this.userId);
        outState.putSerializable(AuthenticationWorkflowFragment.USED_DEVICE_VALUES_KEY, this.usedDeviceValues);
        outState.putInt(AuthenticationWorkflowFragment.USER_ID_DEVICE_INDEX_KEY, this.userIdDeviceIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Children are added on every start; addDeviceFragment skips tags it already finds, so a
        // restart keeps the existing children.
        addDeviceFragments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup header = (ViewGroup) view.findViewById(AuthIds.header_container);
        ViewGroup userInfoContainer = (ViewGroup) view.findViewById(AuthIds.user_info_container);
        // With the header hidden the method returns early and leaves the subtitle and user name
        // views untouched. With the header shown, the user info row is hidden when a login ID is
        // required.
        if(!this.showHeader) {
            header.setVisibility(View.GONE);
            return;
        } else {
            header.setVisibility(View.VISIBLE);
            userInfoContainer.setVisibility(this.authDetails.isLoginIdRequired() ? View.GONE : View.VISIBLE);
        }

        TextView subtitleView = (TextView)view.findViewById(AuthIds.subtitle_text);

        if(TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        }
        else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }

        TextView userNameView = (TextView)view.findViewById(AuthIds.user_name_text);

        userNameView.setText(this.getEpicSettings().getUserName());
    }

    /**
     * For a device tag, the index is the tag's position in deviceFragmentTags, and completing an
     * index twice throws. Before that index is marked complete, the ID of the lowest unfinished
     * device from getNextDeviceIndex is added to usedDeviceValues. Completing the user ID step
     * twice also throws.
     */
    @Override
    public void onDeviceComplete(String fragmentTag) {

        AuthenticationDevice nextDevice;

        if (!fragmentTag.equals(AuthenticationWorkflowFragment.USER_ID_FRAGMENT_TAG)) {

            int currentFragmentIndex = deviceFragmentTags.indexOf(fragmentTag);

            if (completedDeviceIndexes.contains(currentFragmentIndex)) {
                throw new IllegalStateException("Cannot complete a device that is already complete!");
            }

            nextDevice = devices.get(getNextDeviceIndex());
            usedDeviceValues.add(nextDevice.getDeviceID());

            completedDeviceIndexes.add(currentFragmentIndex);
        } else {
            if(userIdDeviceCompleted) {
                throw new IllegalStateException("Cannot complete the UID device twice!");
            }
        }

        // The user ID step counts as done only if the child set a non-empty login ID through
        // setLoginId before calling back; otherwise getCurrentFragmentTag keeps returning the user
        // ID tag.
        this.userIdDeviceCompleted = !TextUtils.isEmpty(getLoginId());

        advanceWorkflow();
    }

    /**
     * Marks the lowest unfinished device as used so the helpers choose another device, checks that
     * the workflow can still finish, and then rebuilds the children.
     */
    @Override
    public void onFallbackRequested() {

        usedDeviceValues.add(devices.get(getNextDeviceIndex()).getDeviceID());

        if(!AuthenticatedUserId.isCompletable(authDetails, usedDeviceValues, completedDeviceIndexes)) {
            throw new IllegalStateException("Cannot try to use fallback device if workflow cannot be completed.");
        }

        // Removal comes before re-adding because the rebuilt tags reuse the same position-based
        // names, and addDeviceFragment skips any tag it still finds.
        removeDeviceFragments();
        this.initDevices();
        addDeviceFragments();
    }

    @Override
    public void onDeviceCancelled() {
        callbacks.onBackRequested();
    }

    /**
     * A non-empty message is shown as a long toast before the listener is told the workflow was
     * cancelled.
     */
    @Override
    public void onDeviceFailed(String message, boolean canForceAsUser) {

        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this.getHostContext(), message, Toast.LENGTH_LONG).show();
        }

        this.callbacks.onCancelled();
    }

    /**
     * Example: three devices, completedDeviceIndexes [0], userIdDeviceIndex 1 and no login ID give
     * next index 1, so UserIDFragment is returned. Once a login ID is set, the same state gives
     * AuthenticationDeviceFragment_1. With every index complete, an empty string is returned.
     */
    @Override
    public String getCurrentFragmentTag() {

        int dindex = getNextDeviceIndex();

        if(dindex < 0) {
            return "";
        } else
        if(dindex == userIdDeviceIndex && !userIdDeviceCompleted) {
            return AuthenticationWorkflowFragment.USER_ID_FRAGMENT_TAG;
        }

        return deviceFragmentTags.get(dindex);
    }

    @Override
    public boolean isLoginIdRequired() {
        return authDetails.isLoginIdRequired();
    }

    @Override
    public boolean isDifferentUserAllowed() {
        return authDetails.isLoginIdRequired();
    }

    @Override
    public String getLoginId() {
        return loginId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setLoginId(String loginID) {
        this.loginId = loginID;
    }


    @Override
    public int getUserIdRequired() {
        return authDetails.getUserIdRequirement();
    }

    /**
     * Reached from the setup dialog's positive button and reports the unfinishable workflow as
     * cancelled.
     */
    @Override
    public void onSetupCancelled() {
        this.callbacks.onCancelled();
    }

    /**
     * Always consumes the back press and leaves navigation to the listener's onBackRequested.
     */
    @Override
    public boolean onBackPressed() {

        if (getView() != null) {
            if (getContext() != null) {
                KeyboardUtils.hideKeyboard(getContext(), getView());
            }
        }

        this.callbacks.onBackRequested();

        return true;
    }
}
