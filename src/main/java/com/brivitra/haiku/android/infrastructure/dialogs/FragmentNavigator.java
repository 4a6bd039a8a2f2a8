/*
 * Shows fragments in one container through a single FragmentManager, reusing any fragment already
 * registered under the requested tag instead of creating another. All push variants funnel into
 * showFragment, which checks that the manager is alive, looks up the tag, lets the subclass
 * configure the transaction, then either builds a new instance with its arguments, target and
 * creation callback or reuses the one found. Either way it reports the fragment through
 * onFragmentShown. Default tags are the fragment class name, which is also what hasFragment
 * checks.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.environment.AppEnvironment;

public abstract class FragmentNavigator implements FragmentLauncher {
	private final FragmentManager fragmentManager;
	private final int containerId;

	public FragmentNavigator(FragmentManager fragmentManager, int containerId) {
		this.fragmentManager = fragmentManager;
		this.containerId = containerId;
	}

	protected abstract void onFragmentShown(Fragment fragment);

	protected abstract void configureTransaction(FragmentTransaction fragmentTransaction, String fragmentTag, boolean shouldReplace,
						     boolean shouldAddToBackStack);

	private <F extends Fragment> F showFragment(Class<F> fragmentClass, Bundle args, F targetFragment,
						    int requestCode, String tag, boolean shouldReplace, boolean shouldAddToBackStack,
						    FragmentNavigator.FragmentCallback<F> callback) {
		FragmentManager fm = fragmentManager;
		// A destroyed manager cannot run transactions, so nothing is shown and null is returned;
		// the warning is logged only when logging is enabled.
		if (fm.isDestroyed()) {
			if (AppEnvironment.getInstance().isLoggingEnabled()) {
				Log.w(getClass().getName(), "Attempted to push a fragment on a destroyed fragment manager");
			}
			return null;
		} else {
			Fragment fragment;
			try {
				// Any ClassCastException during the lookup is rethrown as IllegalStateException
				// naming the tag and the expected class.
				fragment = fm.findFragmentByTag(tag);
			} catch (ClassCastException ex) {
				throw new IllegalStateException(
						"Found a fragment with tag " + tag + " but it was not the expected type: " +
								fragmentClass.getName());
			}


			FragmentTransaction transaction = fm.beginTransaction();
			// Subclass setup is applied before any fragment is placed in the transaction.
			configureTransaction(transaction, tag, shouldReplace, shouldAddToBackStack);

			if (fragment == null) {
				try {
					// Needs a public no-arg constructor; reflection failures become
					// IllegalArgumentException carrying the class name.
					fragment = fragmentClass.newInstance();
					fragment.setArguments(args);
					if (targetFragment != null) {
						fragment.setTargetFragment(targetFragment, requestCode);
					}
					// Runs after the arguments and target are set, but before the transaction
					// calls below.
					if (callback != null) {
						((FragmentCallback) callback).onFragmentCreated(fragment);
					}

					// Both branches make the same u call with the container and tag; a back-stack
					// entry under the tag is added only when shouldReplace is false, and
					// shouldAddToBackStack itself reaches only configureTransaction.
					if (shouldReplace) {
						transaction.replace(containerId, fragment, tag);
						transaction.commit();
					} else {
						transaction.replace(containerId, fragment, tag);
						transaction.addToBackStack(tag);
						transaction.commit();
					}
				} catch (InstantiationException e) {
					throw new IllegalArgumentException(String.format(
							"%s could not be constructed. Is it abstract?",
							fragmentClass.getName())
					);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(String.format(
							"%s must have a public no-arg constructor",
							fragmentClass.getName())
					);
				}
			} else {
				// A fragment found by tag is reused and given the new arguments instead of a fresh
				// instance being built.
				fragment.setArguments(args);
				transaction.attach(fragment);
				transaction.show(fragment);
				transaction.commit();
			}


			// Called for both new and reused fragments, after the transaction calls.
			onFragmentShown(fragment);

			return (F) fragment;
		}
	}

	public <F extends Fragment> boolean hasFragment(Class<F> cls) {
		// Matches the default tag that pushFragment uses, so it finds fragments pushed without an
		// explicit tag.
		return this.hasFragmentTag(cls.getName());
	}

	public boolean hasFragmentTag(String tag) {
		return fragmentManager.findFragmentByTag(tag) != null;
	}

	public int getContainerId() {
		return containerId;
	}

	public <F extends Fragment> F pushFragment(Class<F> fragmentClass, Bundle args) {
		return pushFragmentInternal(fragmentClass, args, fragmentClass.getName(), false, true);
	}

	public <F extends Fragment> F pushFragmentWithTag(Class<F> fragmentClass, Bundle args, String tag, boolean replaceExisting) {
		// With replaceExisting true the back-stack flag is false; with replaceExisting false it is
		// true, and showFragment also adds a back-stack entry.
		return pushFragmentInternal(fragmentClass, args, tag, replaceExisting, !replaceExisting);
	}

	public <F extends Fragment> F pushFragmentWithCallback(Class<F> fragmentClass, Bundle args, String tag, boolean replaceExtisting, FragmentNavigator.FragmentCallback<F> callback) {
		return showFragment(fragmentClass, args, null, 0, tag, replaceExtisting, !replaceExtisting, callback);
	}

	/**
	 * popMatchingFragmentsOnStack is forwarded unchanged as shouldAddToBackStack.
	 */
	public <F extends Fragment> F pushFragmentInternal(Class<F> fragmentClass, Bundle args, String tag, boolean replaceExisting, boolean popMatchingFragmentsOnStack) {
		return pushFragmentAsTarget(fragmentClass, args, null, 0, tag, replaceExisting, popMatchingFragmentsOnStack);
	}

	public <F extends Fragment> F pushFragmentAsTarget(Class<F> fragmentClass, Bundle args, F targetFragment, int requestCode, String tag, boolean replaceExisting, boolean popMatchingFragmentsOnStack) {
		return showFragment(fragmentClass, args, targetFragment, requestCode, tag, replaceExisting, popMatchingFragmentsOnStack, null);
	}

	@Override
	public <F extends Fragment> F launchFragment(Class<F> fragmentClass, Bundle args, String tag) {
		// Same as pushFragment, except that the caller chooses the tag.
		return pushFragmentInternal(fragmentClass, args, tag, false, true);
	}

	public interface FragmentCallback<F extends Fragment> {
		void onFragmentCreated(F fragment);
	}
}
