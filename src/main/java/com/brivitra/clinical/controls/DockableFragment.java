/*
 * A base fragment for panels docked over a parent fragment's content, plus static helpers that
 * place them. Placement goes through the parent's child fragment manager under one shared tag, so
 * findDockable can look the panel up later by that same tag. Every transaction starts in
 * beginTransaction, which adds the enter and exit animations when asked. Once placed, a dockable
 * can hide or show itself through its own fragment manager. onViewCreated gives its root view a
 * rounded background with either elevation or a stroke depending on the OS level, and swallows all
 * touches.
 */
package com.brivitra.clinical.controls;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.borders.BorderDrawable;

/**
 * Base fragment class for synchronously docking multiple views over a parent.
 */
public abstract class DockableFragment extends Fragment {

    /**
     * All add helpers and findDockable share this tag; reassigning it changes the tag for every
     * later add and lookup, so a dockable placed under the old tag is no longer found.
     */
    public static String defaultTag = "DOCKABLE_FRAGMENT_DEFAULT_TAG";

    // region Management
    /**
     * Uses the default animation to add a dockable to the parent.
     *
     * @param child  Fragment to dock.
     * @param parent Parent fragment to dock to.
     */
    public static void addFragment(DockableFragment child, Fragment parent, int contentResId) {
        // Always animated.
        addFragmentAnimated(child, parent, contentResId, true);
    }

    /**
     * Adds a dockable to the parent, optionally animated.
     *
     * @param dockable    Fragment to dock.
     * @param parent      Parent fragment to dock to.
     * @param contentView Resource ID of content to dock docking view to.
     */
    public static void addFragmentAnimated(DockableFragment dockable, Fragment parent, int contentView, boolean animated) {

        // Uses the parent's child fragment manager, so the dockable belongs to the parent fragment
        // rather than directly to the activity.
        FragmentTransaction transaction = beginTransaction(parent.getChildFragmentManager(), animated);

        // Passes the container id, the dockable and the default tag to u, then calls i.
        transaction.replace(contentView, dockable, getDefaultTag());
        transaction.commit();
    }

    /**
     * Adds a dockable to the parent, optionally animated, with a different commit call than
     * {@link #addFragmentAnimated(DockableFragment, Fragment, int, boolean)}.
     *
     * @param dockable    Fragment to dock.
     * @param parent      Parent fragment to dock to.
     * @param contentView Resource ID of content to dock docking view to.
     */
    public static void addFragmentNow(DockableFragment dockable, Fragment parent, int contentView, boolean animated) {

        FragmentTransaction transaction = beginTransaction(parent.getChildFragmentManager(), animated);

        transaction.replace(contentView, dockable, getDefaultTag());
        // Same steps as addFragmentAnimated, except that k is called where that method calls i.
        transaction.commitNow();
    }

    /**
     * Initializes a transaction for adding/hiding fragments.
     */
    private static FragmentTransaction beginTransaction(FragmentManager fm, boolean animated) {
        FragmentTransaction transaction = fm.beginTransaction();

        // apply animation
        if (animated) {
            // The enter and exit ids come from AnimationResources; when animated is false the
            // transaction gets no custom animations.
            transaction.setCustomAnimations(AnimationResources.enterAnimation, AnimationResources.exitAnimation);
        }

        return transaction;
    }

    /**
     * Attempts to find the currently docked view based on behavior initiated by
     * {@link #addFragment(DockableFragment, Fragment, int)} on a parent fragment.
     *
     * @param parent Parent fragment we're attempting to determine dockable visibility on.
     * @return Dockable from {@link #addFragment(DockableFragment, Fragment, int)} if it exists,
     * or null.
     */
    public static DockableFragment findDockable(Fragment parent) {
        // The cast throws ClassCastException if a fragment of some other type was stored under the
        // default tag.
        return (DockableFragment) parent.getChildFragmentManager().findFragmentByTag(getDefaultTag());
    }

    /**
     * Provides tag used by {@link #addFragment(DockableFragment, Fragment, int)}.
     */
    public static String getDefaultTag() {
        return defaultTag;
    }
    // endregion

    // region Visibility
    /**
     * Hides or shows this content with animation.
     */
    public void setHidden(boolean hidden) {
        this.setHiddenAnimated(hidden, true);
    }

    /**
     * Hides or shows this content.
     */
    public void setHiddenAnimated(boolean hidden, boolean animated) {
        // Returns early when already in the requested state, so no transaction is started.
        if (hidden == isHidden()) return;

        // Uses the manager that holds this fragment, which for a dockable placed by these helpers
        // is the parent's child fragment manager.
        FragmentTransaction transaction = beginTransaction(this.getFragmentManager(), animated);
        // Calls hide when hiding and show when showing, then commit, all within one transaction that carries
        // the chosen animation.
        if (hidden) {
            transaction.hide(this);
        } else {
            transaction.show(this);
        }
        transaction.commit();
    }
    // endregion

    // region Lifecycle

    /**
     * Applies shape overlay and elevation "shadow" for Android L while assuring touches
     * do not leak through this view.
     *
     * @param view               Root layout for dockable.
     * @param savedInstanceState Bundle for fragment in the event of recreation.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 15 dp, converted by BorderDrawable.dpToPx, is passed as the first two constructor
        // values, with zeros for the last two.
        float diameter = BorderDrawable.dpToPx(15f, getResources());

        BorderDrawable dockableBackground = new BorderDrawable(
            diameter,
            diameter,
            0.0f,
            0.0f
        );

        // On Lollipop and later, an 8 dp elevation is set and the stroke is turned off; disabling
        // clip-to-padding lets children draw into the padding area. Earlier versions get a 1 dp
        // stroke instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set for elevation
            view.setElevation(BorderDrawable.dpToPx(8f, getResources()));
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setClipToPadding(false);
            }

            dockableBackground.setStrokeEnabled(false);
        } else {
            dockableBackground.setStrokeWidth(BorderDrawable.dpToPx(1f, getResources()));
        }

        view.setBackground(dockableBackground);

        // Returning true consumes every touch on the root view, so touches on empty areas of the
        // panel never reach the views beneath it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // do not allow touch events to escape dockable
                return true;
            }
        });
    }
    // endregion
}
