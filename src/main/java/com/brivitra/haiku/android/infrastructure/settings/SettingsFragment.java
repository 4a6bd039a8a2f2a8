/*
 * Builds the settings screen from a phone or tablet preference resource, then prunes and
 * configures it. Options are removed or disabled according to the build environment, demo vendor
 * support, biometric availability and whether the device can dial, and a group left empty is
 * dropped from the main screen. While the fragment is started, a shared-preferences listener keeps
 * summaries in step with edits and pushes the server host, path and HTTPS choice into the
 * application configuration after every change. It also applies side effects for a few specific
 * keys. The BlockEnvironmentSelection argument disables editing of the server fields, and clicks
 * handle the install ID actions, the legal dialog and the server screen.
 */
package com.brivitra.haiku.android.infrastructure.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import androidx.biometric.BiometricManager;

import app.config.ConfigNode;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.barcoding.TargetPlatform;
import com.brivitra.haiku.android.ArrayIds;
import com.brivitra.haiku.android.PreferenceResources;
import com.brivitra.haiku.android.StringIds;
import com.brivitra.haiku.android.configuration.ConfigurationActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.settings.debug.DebugSettings;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.android.text.IntentFactory;
import com.brivitra.haiku.android.text.LegalDialogs;
import com.brivitra.login.biometric.FingerprintTokenStore;
import com.brivitra.login.biometric.ProfilePhotoCache;

import app.core.environment.AppEnvironment;

import java.net.MalformedURLException;

public class SettingsFragment extends PreferenceFragment
{
	/**
	 * Read once in onCreate from the fragment arguments. When true, the server, path and
	 * server-screen preferences are disabled.
	 */
	private boolean blockEnvironmentSelection;

	/**
	 * Kept in a field so the same instance is registered in onStart and unregistered in onStop;
	 * SharedPreferences holds listeners weakly, so this reference also keeps it alive.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (sharedPreferences, key) -> {
		onPreferenceChanged(sharedPreferences, key);
	};

	private void setupDemoVendor(PreferenceGroup group, SharedPreferences prefs){
		final ListPreference demoVendor = (ListPreference)findPreference("prefCameraScanningDemoVendor");

		//Remove the demo vendor option if it isn't enabled
		if(!AppEnvironment.getInstance().isDemoVendorEnabled()){
			// When demo vendor support is on, the preference must exist in the loaded resource,
			// because the code below uses it without a null check.
			if(demoVendor != null){
				group.removePreference(demoVendor);
			}
			return;
		}

		//Add a listener to the value being changed
		demoVendor.setOnPreferenceChangeListener((preference, newValue) -> {
			// List values are stored as strings and parsed to int: selecting "2" passes vendor 2,
			// and a non-numeric value would throw NumberFormatException.
			BarcodeReader.setDemoVendor(Integer.parseInt((String)newValue));
			return true;
		});

		//Set the current preference value
		BarcodeReader.setDemoVendor(Integer.parseInt(prefs.getString(demoVendor.getKey(), "0")));
	}

	private void setupCameraScanning(PreferenceGroup group, SharedPreferences prefs){
		setupOverrideCameraScanning(group, prefs);
		setupDemoVendor(group, prefs);

		// Runs last because both setup steps may remove preferences from the group.
		removeGroupIfEmpty(group);
	}

	private void setupOverrideCameraScanning(PreferenceGroup group, SharedPreferences prefs){
		//Select the override checkbox
		Preference overrideCameraScanning = group.findPreference("prefOverrideCameraScanning");

		//Remove the option from the group if we don't show it
		if(AppEnvironment.getInstance().isInternal()
				&& (!TargetPlatform.isOnRoverIntegratedScanningTargetPlatform()
				|| Build.FINGERPRINT.contains("generic"))) {
			TargetPlatform.InternalOverrideByUser = prefs.getBoolean(overrideCameraScanning.getKey(), false);
		} else {
			group.removePreference(overrideCameraScanning);
		}
	}

	private void setupDoximity(SharedPreferences prefs) {
		//The doximity checkbox
		final CheckBoxPreference doximity = (CheckBoxPreference)findPreference("prefUseDoximity");
		//figure out if phone numbers can be dialed
		final PackageManager packageManager = getActivity().getPackageManager();
		final Intent intent = IntentFactory.createIntent(getActivity(), "tel:");
		// A null result means no activity on the device can handle a "tel:" intent.
		final ComponentName componentInfo = intent.resolveActivity(packageManager);

		//If the phone can be dialed configure the value appropriately
		if(componentInfo != null) {
			// Defaults to true, so a device that can dial has this option on unless the user
			// turned it off.
			doximity.setChecked(prefs.getBoolean("prefUseDoximity", true));
		} else {
			//Disable doximity if this device has no activity for "tel:"
			doximity.setChecked(false);
			doximity.setEnabled(false);
		}
	}

	private void setupInternalTesting(PreferenceGroup group, SharedPreferences prefs){
		if(AppEnvironment.getInstance().isInternal()) {
			// DebugSettings fills the group first; the emptiness check after it drops the group
			// only if nothing was left in it.
			DebugSettings.setup(group, prefs);
			removeGroupIfEmpty(group);
		} else {
			getMainScreen().removePreference(group);
		}
	}

	/**
	 * Sets up the fingerprintLogin option from BiometricManager.canAuthenticate, and runs again
	 * whenever prefUsername changes. Usable biometrics enable the option only when prefUsername is
	 * on (default true) and tie prefShowProfilePhoto to prefFingerprintLoginEnabled. No enrolled
	 * fingerprint disables the option with an explanatory summary, and missing or unavailable
	 * hardware removes it.
	 */
	private void setupLoginSettings(PreferenceGroup group, SharedPreferences preferences)
	{
		final boolean usernameEnabled = preferences.getBoolean("prefUsername", true);
		final BiometricManager manager = BiometricManager.from(getActivity());

		try {
			final int canAuthenticateResult = manager.canAuthenticate();

			// Result codes not listed below leave the login preferences untouched.
			switch (canAuthenticateResult) {
				case BiometricManager.BIOMETRIC_SUCCESS:
					final Preference fingerprintLogin = group.findPreference("fingerprintLogin");
					if (fingerprintLogin != null) {
						fingerprintLogin.setSummary(getString(StringIds.fingerprintLoginSummary));
						fingerprintLogin.setEnabled(usernameEnabled);
					}

					/** Enable or disable the show profile photo setting. It should only
					 *  be enabled if fingerprint login is enabled.*/
					final boolean isFingerprintLoginEnabled = preferences.getBoolean("prefFingerprintLoginEnabled", true);
					final Preference showProfilePhoto = findPreference("prefShowProfilePhoto");
					showProfilePhoto.setEnabled(isFingerprintLoginEnabled);
					break;

				/** If no fingerprint is enrolled, the setting for fingerprint login is disabled. */
				case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
					disableFingerprintLogin(group, getString(StringIds.fingerprintNotEnrolledSummary));
					break;

				/** Without usable biometric hardware the fingerprint login option is removed. */
				case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
				case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
					removeFingerprintLogin(group);
					break;
			}
		} catch (SecurityException e) {
			/** Some devices throw a SecurityException here. In that case the option
			 * is disabled and its summary explains why. */
			disableFingerprintLogin(group, getString(StringIds.fingerprintErrorSummary));
		}
	}

	private void setupMdmTesting(PreferenceGroup group, SharedPreferences prefs) {
		if(AppEnvironment.getInstance().isInternal()) {
			final CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("prefMDMNotificationsManaged");
			if(checkbox != null){
				// Shows the stored value, defaulting to false.
				checkbox.setChecked(prefs.getBoolean("prefMDMNotificationsManaged", false));
			}
			removeGroupIfEmpty(group);
		} else {
			getMainScreen().removePreference(group);
		}
	}

	private void setupPreferences()
	{
		// Runs once from onCreate after the resource is loaded. Every key looked up here without a
		// null check must exist in both the phone and the tablet resource.
		final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

		findPreference("infoVersion").setSummary(AppEnvironment.getInstance().getVersion());


		// Rows of the install-ID dialog map by position: 0 shares and 1 copies, as
		// onInstallIdItemClick decides.
		android.widget.AdapterView.OnItemClickListener listener = new android.widget.AdapterView.OnItemClickListener()
		{
			public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id)
			{
				onInstallIdItemClick(parent, view, position, id);
			}
		};
		ListDialogPreference ldp = (ListDialogPreference)findPreference("infoInstallId");
		ldp.setDescription(AppEnvironment.getInstance().getInstallId());
		ldp.setItemClickListener(listener);
		// Listener, description and values are all set here, before the dialog can open, as
		// ListDialogPreference requires.
		ldp.setValuesResource(ArrayIds.installIdActions);

		/**
		 * Grab the preference
		 */
		final EditTextPreference prePref = ((EditTextPreference)findPreference("prefServer"));

		prePref.setEnabled(!this.blockEnvironmentSelection);

		/**
		 * Grab the last value stored via shared preferences
		 */
		final String serverValue = prePref.getText();

		/**
		 * If it is set, set the summary
		 */
		if(serverValue != null){
			// The initial summary is set here because the change listener fires only on later
			// edits.
			prePref.setSummary(serverValue);
		}

		/**
		 * Grab the preference
		 */
		final EditTextPreference preferencePath = ((EditTextPreference)findPreference("prefPath"));

		preferencePath.setEnabled(!this.blockEnvironmentSelection);

		/**
		 * Grab the last value stored via shared preferences
		 */
		final String path = preferencePath.getText();

		/**
		 * If it is set, set the summary
		 */
		if(path != null){
			preferencePath.setSummary(path);
		}

		/**
		 * The https option is only kept in internal builds
		 */
		Preference httpsPref = findPreference("prefUseHTTPS");
		// Non-internal builds remove the HTTPS option. onPreferenceChanged then reads prefUseHTTPS
		// with default true, so HTTPS is used unless false was stored earlier.
		if(!AppEnvironment.getInstance().isInternal()){
			PreferenceGroup customConnection = (PreferenceGroup)findPreference("catCustomConnection");
			customConnection.removePreference(httpsPref);
		}

		final PreferenceGroup loginPrefs = (PreferenceGroup)findPreference("catLoginSettings");
		// Each optional group is null-checked, so a resource without that group just skips its
		// setup.
		if(loginPrefs != null) {
			setupLoginSettings(loginPrefs, prefs);
		}

		final PreferenceGroup cameraScanningPreferences = (PreferenceGroup)findPreference("catCameraScanning");
		if(cameraScanningPreferences != null) {
			setupCameraScanning(cameraScanningPreferences, prefs);
		}

		// prefUseDoximity is used without a null check, so it must be present in the loaded
		// resource.
		setupDoximity(prefs);

		final PreferenceGroup internalTesting = (PreferenceGroup)findPreference("catInternalTesting");
		if(internalTesting != null){
			setupInternalTesting(internalTesting, prefs);
		}

		final PreferenceGroup mdmTesting = (PreferenceGroup)findPreference("catMDMTestingSettings");
		if(mdmTesting != null){
			setupMdmTesting(mdmTesting, prefs);
		}

	}

	/**
	 * Keeps the option visible but disabled so its summary can explain why. Does nothing if the
	 * option was already removed.
	 */
	private void disableFingerprintLogin(PreferenceGroup group, CharSequence summary) {
		/** Instead of removing this option, we disable it and set the message which explains
		 * why. */
		final Preference fingerprintLogin = group.findPreference("fingerprintLogin");
		if (fingerprintLogin != null) {
			fingerprintLogin.setEnabled(false);
			fingerprintLogin.setSummary(summary);
		}
	}

	/**
	 * removePreference only removes direct children, so groups removed through this screen must
	 * sit directly under screenMain.
	 */
	private PreferenceScreen getMainScreen() {
		return (PreferenceScreen)findPreference("screenMain");
	}

	private void onInstallIdItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id)
	{
		// Positions follow the order of the installIdActions array set on the dialog. Positions
		// other than 0 and 1 are ignored.
		switch (position)
		{
			case 0:
				shareInstallId();
				break;

			case 1:
				copyInstallIdToClipboard();
				break;

			default:
				break;
		}
	}

	/**
	 * For every changed key, refreshes the summary of a list or text preference, pushes the
	 * current server settings to the configuration, and then applies key-specific side effects.
	 */
	private void onPreferenceChanged(SharedPreferences prefs, String key)
	{
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference)pref;
			// getEntry gives the readable label for the stored value, not the value itself.
			listPref.setSummary(listPref.getEntry());
		}
		else if (pref instanceof EditTextPreference)
		{
			EditTextPreference editPref = (EditTextPreference)pref;
			editPref.setSummary(editPref.getText());
		}

		// The server update runs after every change, not only after server keys. For example,
		// toggling prefUsername while prefServer holds a malformed URL still shows the
		// invalidServerUrl toast.
		String urlString = prefs.getString("prefServer", null);
		// Path defaults to empty and is trimmed, so " /app " is sent as "/app".
		String path = prefs.getString("prefPath", "").trim();
		boolean useHTTPS = prefs.getBoolean("prefUseHTTPS", true);

		try
		{
			((HaikuApplication)getActivity().getApplication()).getConfiguration().updateServer(urlString, path, useHTTPS);
		}
		catch (MalformedURLException e)
		{
			Toast.makeText(getActivity(), StringIds.invalidServerUrl, android.widget.Toast.LENGTH_LONG).show();
		}

		switch (key)
		{
			case "prefOverrideCameraScanning":
				// Keeps the static override flag in step with the checkbox, as
				// setupOverrideCameraScanning does at startup.
				TargetPlatform.InternalOverrideByUser = prefs.getBoolean("prefOverrideCameraScanning", false);
				break;
			case "prefUsername":
				PreferenceGroup pg = (PreferenceGroup) findPreference("catLoginSettings");
				if (pg != null) {
					// Re-evaluates fingerprint login so its enabled state matches the new username
					// setting.
					setupLoginSettings(pg, prefs);
				}
				break;
			case "prefFingerprintLoginEnabled":
				boolean isFingerprintLoginEnabled = prefs.getBoolean("prefFingerprintLoginEnabled", true);
				// Turning fingerprint login off clears the cached profile photo and the
				// fingerprint token before prefShowProfilePhoto is disabled. Turning it on only
				// re-enables that option.
				if (!isFingerprintLoginEnabled) {
					ProfilePhotoCache profilePhotoCache = ProfilePhotoCache.getInstance(getActivity());
					profilePhotoCache.clear();
					FingerprintTokenStore fingerprintTokenStore = FingerprintTokenStore.create(getActivity());
					fingerprintTokenStore.clear();
				}
				findPreference("prefShowProfilePhoto").setEnabled(isFingerprintLoginEnabled);
				break;
			default:
				break;
		}
	}

	/**
	 * Called from onStart, so the summary shows the node selected in the configuration each time
	 * the screen is shown again. With no selected node, the entry keeps its previous summary and
	 * enabled state.
	 */
	private void updateServerSummary() {
		final ConfigNode selectedNode = ((HaikuApplication)getActivity().getApplication()).getConfiguration().getSelectedNode();
		if(selectedNode != null){
			final Preference screenServer = findPreference("screenServer");

			screenServer.setSummary(selectedNode.getName());
			screenServer.setEnabled(!this.blockEnvironmentSelection);
		}
	}

	private void removeFingerprintLogin(PreferenceGroup pg) {
		Preference fingerprintLogin = pg.findPreference("fingerprintLogin");
		if (fingerprintLogin != null) {
			pg.removePreference(fingerprintLogin);
		}
	}

	/**
	 * Checks the count at the moment of the call, so it must run after every removal from the
	 * group.
	 */
	private void removeGroupIfEmpty(PreferenceGroup group){
		if(group.getPreferenceCount() == 0){
			getMainScreen().removePreference(group);
		}
	}

	protected void copyInstallIdToClipboard()
	{
		android.content.ClipboardManager cm = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(android.content.ClipData.newPlainText(null, AppEnvironment.getInstance().getInstallId()));
		android.widget.Toast.makeText(getActivity(), getString(StringIds.installIdCopied), android.widget.Toast.LENGTH_SHORT).show();
	}

	protected void shareInstallId()
	{
		android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, getString(StringIds.installIdShareText, AppEnvironment.getInstance().getInstallId()));
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(StringIds.installIdShareSubject));
		// createChooser shows the app picker every time instead of using a remembered default.
		startActivity(android.content.Intent.createChooser(i, getString(StringIds.installIdShareTitle)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The resource must be loaded before setupPreferences, which looks up every key in it.
		addPreferencesFromResource(DeviceTypes.isTablet() ? PreferenceResources.TABLET : PreferenceResources.PHONE);
		// Read before setupPreferences, which uses it. getArguments must not be null;
		// HaikuPrefsActivity passes the extras built by createIntent.
		this.blockEnvironmentSelection = getArguments().getBoolean("BlockEnvironmentSelection", false);
		setupPreferences();
	}

	@Override
	public boolean onPreferenceTreeClick(android.preference.PreferenceScreen preferenceScreen, android.preference.Preference preference)
	{
		// infoLegal shows the legal dialog but still falls through to the default handling.
		// screenServer is always consumed, and opens ConfigurationActivity only when at least one
		// environment is configured.
		if (preference.getKey().equals("infoLegal"))
		{
			LegalDialogs.legalDialogBuilder(getActivity()).create().show();
		}
		else if (preference.getKey().equals("screenServer"))
		{
			if (((HaikuApplication)getActivity().getApplication()).getConfiguration().getEnvironments().isEmpty())
			{
				android.widget.Toast.makeText(getActivity(), StringIds.noEnvironments, android.widget.Toast.LENGTH_LONG).show();
				return true;
			}
			
			startActivity(new android.content.Intent(getActivity(), ConfigurationActivity.class));
			return true;
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		updateServerSummary();

		// Pairs with the unregister in onStop, so changes made while the fragment is stopped
		// trigger none of the side effects in onPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.preferenceListener);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
	}
}
