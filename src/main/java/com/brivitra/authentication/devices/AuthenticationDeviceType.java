/*
 * Lists each sign-in method the login flow can offer, pairing its server device ID with
 * fallback-button text, a set of flags and a factory for the fragment that shows it. A device is
 * usable only if two independent checks pass: isClientSupported asks whether this app and device
 * can use it (environmentFilter, the dual-sign requirement and the fixed client set), while
 * isServerSupported asks whether the server's capabilities allow it through getCapability.
 * getWorkflowSupportedDevices runs only the client check across every constant via the companion;
 * the server check is separate.
 */
package com.brivitra.authentication.devices;

import android.content.Context;
import android.os.Build;

import androidx.annotation.StringRes;

import app.config.Environment;

import com.brivitra.authentication.AuthStrings;
import com.brivitra.authentication.fragment.AuthenticationDeviceFragment;
import com.brivitra.authentication.fragment.BiometricAuthenticationFragment;
import com.brivitra.authentication.fragment.CredentialsFragment;
import com.brivitra.authentication.fragment.Native2FAHostFragment;
import com.brivitra.authentication.fragment.QuestionsFragment;
import com.brivitra.authentication.fragment.UserIdFragment;
import com.brivitra.authentication.fragment.WebFormDeviceFragment;
import com.brivitra.haiku.android.authentication.SharedLoginPreferences;
import com.brivitra.haiku.android.text.DeviceTypes;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.login.biometric.BiometricSupport;
import com.brivitra.login.biometric.FingerprintTokenStore;
import com.brivitra.util.Capability;
import com.brivitra.util.CapabilityProvider;
import com.brivitra.util.ValueHolder;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Describes an authentication device and the fragment that supports it.
 */
public enum AuthenticationDeviceType implements ValueHolder<String>, Serializable
{
	/**
	 * Fallback text is 0, so it never appears as a fallback, and CLIENT_SUPPORTED_DEVICES excludes
	 * it, so the client filter never returns it.
	 */
	LoginID("-1", 0, false, true)
	{
		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new UserIdFragment();
		}
	},
	Password("9", AuthStrings.passwordFallbackButton, true, true)
	{
		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new CredentialsFragment();
		}
	},
	MobileQBA("10", AuthStrings.questionsFallbackButton)
	{
		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new QuestionsFragment();
		}
	},
	/**
	 * Opts out of dual sign, so isClientSupported drops it whenever dual sign is required; it also
	 * cannot supply a user ID.
	 */
	Biometric("14", AuthStrings.biometricFallbackButton, true, false, false, true)
	{
		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new BiometricAuthenticationFragment();
		}


		@Override
		public boolean environmentFilter(@Nullable Context context, @Nullable Environment environment)
		{
			// Tablets and devices below API 23 are rejected first, then a non-null context and
			// environment address are required, because the preference and token-store lookups
			// below need both.
			if(DeviceTypes.isTablet())
				return false;

			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M)
				return false;

			String address = environment !=null? environment.getAddress(): null;
			if(context==null || address==null)
				return false;

			SharedLoginPreferences preferences = new SharedLoginPreferences(context, environment);
			boolean fingerprintEnabled = preferences.isFingerprintEnabled();
			boolean biometricSupported = BiometricSupport.isSupported(context);
			FingerprintTokenStore tokenStore = FingerprintTokenStore.create(context);
			boolean isKnownEnvironment = tokenStore.isValidFor(address);

			// All three must hold: biometrics enabled in this environment's login preferences,
			// platform support, and a stored token valid for the address; enabled and supported
			// with a token saved for another address still yields false.
			return fingerprintEnabled && biometricSupported && isKnownEnvironment;
		}
	},
	EpicNative2FA("15", AuthStrings.native2faFallbackButton, true, false, true, true)
	{
		@Nullable
		@Override
		protected HaikuCapability getCapability()
		{
			return HaikuCapability.EPIC_NATIVE_2FA_REAUTHENTICATION;
		}


		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new Native2FAHostFragment();
		}
	},
	/**
	 * Fallback text is 0, so getSupportedAsFallback is false and it is never offered as a fallback
	 * button; the server must report MOBILE_WEB_FORM_AUTH for isServerSupported to allow it.
	 */
	WebFormAuth("35", 0,true,false,true, false)
	{
		@Nullable
		@Override
		protected HaikuCapability getCapability()
		{
			return HaikuCapability.MOBILE_WEB_FORM_AUTH;
		}

		@NotNull
		@Override
		public AuthenticationDeviceFragment createDeviceFragment()
		{
			return new WebFormDeviceFragment();
		}

	};

	/** Gets a set of all authentication devices that are supported by the client. */
	@NotNull
	public static Set<AuthenticationDeviceType> getWorkflowSupportedDevices(@Nullable Context context, @Nullable Environment environment, boolean supportDualSign)
	{
		// supportDualSign is passed through as the requirement flag, so true removes every device
		// whose supportsDualSign is false (Biometric among the current constants).
		return Companion.filterClientSupported(context, environment, supportDualSign);
	}


	public static final AuthenticationDeviceCompanion Companion = new AuthenticationDeviceCompanion();

	public static final class AuthenticationDeviceCompanion
	{
		private AuthenticationDeviceCompanion()
		{}


		@NotNull
		public final Set<AuthenticationDeviceType> filterClientSupported(@Nullable Context context, @Nullable Environment environment, boolean supportDualSign)
		{

			AuthenticationDeviceType[] devices = values();
			List<AuthenticationDeviceType> supported = new ArrayList<>();
			for(AuthenticationDeviceType device: devices)
			{
				// Every constant is tested with the same context, environment and flag, so LoginID
				// is always dropped and Biometric runs its own environment checks here.
				if(device.isClientSupported(context, environment, supportDualSign))
					supported.add(device);
			}
			return CollectionsKt.toSet(supported);
		}
	}

	/** Passed at construction, this holds the server-specific ID for the device. */
	public final String deviceID;

	/** Passed at construction, this binds a specific "handoff" button text to the device. */
	@StringRes
	public final int fallbackButtonText;
	/**
	 * Defaults to true in both shorter constructors.
	 */
	public final boolean requiresUserID;
	public final boolean canSupplyUserID;    //This device (if supported) will result in a user id that can be submitted to the server.
	public final boolean supportsDualSign;    //This device supports whatever is needed for dual-sign.
	public final boolean supportsFallback;    //This device can be used as the primary device for fallback device presentation.
	/**
	 * Derived rather than passed: true exactly when fallbackButtonText is non-zero.
	 */
	private final boolean supportedAsFallback;

	/**
	 * Nothing in the enum assigns this, so the base getCapability returns null and constants that
	 * don't override it always pass isServerSupported.
	 */
	private Capability capability;

	/**
	 * Short form used by MobileQBA: requires a user ID, cannot supply one, and supports dual sign
	 * and fallback.
	 */
	AuthenticationDeviceType(String deviceID, @StringRes int fallbackButtonText)
	{
		this(deviceID, fallbackButtonText, true, false, true, true);
	}


	/**
	 * Four-argument form; dual sign and fallback support default to true.
	 */
	AuthenticationDeviceType(String deviceID, @StringRes int fallbackButtonText, boolean requiresUserID, boolean canSupplyUserID)
	{
		this(deviceID, fallbackButtonText, requiresUserID, canSupplyUserID, true, true);
	}


	AuthenticationDeviceType(String deviceID, @StringRes int fallbackButtonText,
							 boolean requiresUserID, boolean canSupplyUserID, boolean supportsDualSign, boolean supportsFallback)
	{
		this.deviceID = deviceID;
		this.fallbackButtonText = fallbackButtonText;
		this.requiresUserID = requiresUserID;
		this.canSupplyUserID = canSupplyUserID;
		this.supportsDualSign = supportsDualSign;
		this.supportsFallback = supportsFallback;

		this.supportedAsFallback = this.fallbackButtonText != 0;
	}


	/**
	 * Declared after the constants, so it is built once they all exist; every device except
	 * LoginID counts as client-supported.
	 */
	private static final EnumSet<AuthenticationDeviceType> CLIENT_SUPPORTED_DEVICES =
		EnumSet.complementOf(EnumSet.of(LoginID));

	/**
	 * If specified, returns the capability required to use this device.  If null is returned, this device
	 * does not have any specified capability and can be used whenever supported by the client.
	 */
	@Nullable
	protected Capability getCapability()
	{
		return capability;
	}

	/**
	 * Create a fragment to represent this authentication device in the overall authentication flow.
	 *
	 * @return A new {@link AuthenticationDeviceFragment}.
	 */
	@NotNull
	public abstract AuthenticationDeviceFragment createDeviceFragment();

	public final boolean getSupportedAsFallback()
	{
		return supportedAsFallback;
	}

	/** Answers whether or not this device is supported in the underlying environment regardless of server support. */
	public boolean environmentFilter(@Nullable Context context, @Nullable Environment environment)
	{
		return true;
	}

	/**
	 * Determines whether or not this device is supported by the client.
	 *
	 * @param requireDualSign Whether or not to treat a lack of dual sign support as unsupported.
	 */
	public final boolean isClientSupported(@Nullable Context context, @Nullable Environment environment, boolean requireDualSign)
	{
		// environmentFilter runs first, so Biometric's preference and token-store checks run even
		// when dual sign would rule it out; e.g. Password with requireDualSign true gives true &&
		// (false || true) && true.
		return environmentFilter(context, environment)
			&& (!requireDualSign || supportsDualSign)
			&& CLIENT_SUPPORTED_DEVICES.contains(this);
	}

	/**
	 * Determines whether or not the supported capabilities of the server allow for this device.
	 *
	 * @return {@code true} if the device is explicitly supported or if it does not require any capabilities of
	 * the server; {@code false} if the device is explicitly not supported.
	 */
	public final boolean isServerSupported(CapabilityProvider capabilities)
	{
		Capability capability = getCapability();
		// The provider is consulted only when a capability is set; e.g. WebFormAuth against a
		// server lacking MOBILE_WEB_FORM_AUTH returns false, while Password returns true
		// regardless.
		return capability == null || capabilities.hasCapability(capability);
	}

	/** Creates a new instance of the UI created to handle this authentication device. */
	@NotNull
	public final AuthenticationDeviceFragment newInstance()
	{
		// Each call yields a new fragment from the constant's own createDeviceFragment.
		return createDeviceFragment();
	}

	@NotNull
	@Override
	public String getValue()
	{
		// The server device ID is the held value, e.g. "9" for Password.
		return deviceID;
	}
}
