/*
 * The Rover workspace's page adapter: a page's fragment stays in the fragment manager, hidden and
 * paused, when another page is shown, so the sessions and listeners it registered with the activity
 * live on and it comes back as it was left, resumed. Extras given for a page already created are
 * handed to it as new arguments only when the fragment allows it.
 */
package com.brivitra.haiku.android.infrastructure.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.brivitra.haiku.android.infrastructure.PageEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentNavigator;

public class RoverFragmentAdapter extends FragmentAdapter {

    public RoverFragmentAdapter(FragmentManager fragmentManager, FragmentNavigator fragmentNavigator) {
        super(fragmentManager, fragmentNavigator);
    }

    @Override
    protected Fragment showFragment(PageEntry page, Class<? extends Fragment> fragmentClass, Bundle extras) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.isDestroyed()) {
            return null;
        }

        Fragment fragment = getFragment(page);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Every other page's fragment in the container is hidden and paused, not removed.
        for (Fragment other : fragmentManager.getFragments()) {
            if (other != fragment && other.getId() == getFragmentNavigator().getContainerId() && !other.isHidden()) {
                transaction.hide(other).setMaxLifecycle(other, Lifecycle.State.STARTED);
            }
        }

        if (fragment == null) {
            fragment = fragmentManager.getFragmentFactory().instantiate(fragmentClass.getClassLoader(), fragmentClass.getName());
            fragment.setArguments(extras);
            transaction.add(getFragmentNavigator().getContainerId(), fragment, getTag(page));
        } else {
            if (extras != null && !fragment.isStateSaved()) {
                fragment.setArguments(extras);
            }
            transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
        }
        // A page asked for after the state is saved (the activity stopped) is still shown, not saved.
        transaction.commitNowAllowingStateLoss();
        return fragment;
    }
}
