/*
 * Base of the app's screens. It gives a fragment its application, activity, connection and user
 * settings, the host it reports to (found like ActivityServiceLocator finds one: target fragment,
 * parent fragments, then the activity), commands that are cancelled when it is destroyed, and a
 * title and subtitle that its activity shows while it fills the content frame. Its view is the
 * content the subclass hands to setContentView, with a progress bar and an error line over it:
 * showProgressBar hides the content until showContent, showError shows the error instead, and
 * pulling down asks onRefresh to load again.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivitra.android.TitleText;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandCollection;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.fragments.SecureFragment;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationListener;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

public class BaseFragment<T, Host> extends SecureFragment implements CallContext, NavigationListener {
    private final CommandCollection commandCollection = new CommandCollection(this);
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout contentFrame;
    private ProgressBar progressBar;
    private TextView errorView;
    /**
     * Kept apart from the views so a call made before onCreateView is applied once they exist.
     */
    private boolean showingProgress;
    private CharSequence errorText;
    private TitleText title;
    private TitleText subtitle;
    private ProgressDialog progressDialog;
    /** Set by a screen once its first load has finished; a screen that reloads sets it back. */
    protected boolean firstLoadFinished;

    /** A screen offers its options menu items; one that must not turns it off (setHasOptionsMenu(false)). */
    public BaseFragment() {
        setHasOptionsMenu(true);
    }

    public HaikuApplication getHaikuApplication() {
        return (HaikuApplication) getActivity().getApplication();
    }

    public HaikuActivity getHaikuActivity() {
        return (HaikuActivity) getActivity();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Connection getEpicConnection() {
        return getHaikuApplication().getEpicConnection();
    }

    /**
     * Sends the request under the service name; the reply comes to this fragment's method of that
     * name, which handles a failure itself unless the connection is to show it.
     */
    protected <Q, R> Command<Q, R> startCommand(String serviceName, Q request, Class<R> responseClass,
                                                boolean showConnectionErrors) {
        Command<Q, R> command = new Command<>(getEpicConnection(), serviceName, request, responseClass);
        if (!showConnectionErrors) {
            command.addOption(ConnectionOption.SuppressConnectionErrors);
        }
        command.beginExecuteWithEvents(this);
        return command;
    }

    public EpicSettings getEpicSettings() {
        return getHaikuApplication().getEpicSettings();
    }

    public EpicSettings getEpicContext() {
        return getEpicSettings();
    }

    public String getEnvironmentGuid() {
        return getHaikuApplication().getEnvironment().getGuid();
    }

    @Override
    public CommandCollection getCommandCollection() {
        return commandCollection;
    }

    /**
     * The nearest of target fragment, parent fragments and activity.
     */
    @SuppressWarnings("unchecked")
    public Host getFragmentHost() {
        return (Host) ActivityServiceLocator.getService(this, Object.class, false);
    }

    public void setContentView(View view) {
        View old = contentView;
        contentView = view;
        if (contentFrame != null) {
            if (old != null) {
                contentFrame.removeView(old);
            }
            if (view != null) {
                contentFrame.addView(view, 0);
            }
            applyState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        contentFrame = new FrameLayout(context);
        progressBar = new ProgressBar(context);
        contentFrame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        FrameLayout root = new FrameLayout(context);
        root.addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setEnabled(getSupportsRefresh());
        View content = contentView;
        contentView = null;
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            contentFrame.addView(content, 0);
            contentView = content;
        }
        applyState();
        return refreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentFrame != null) {
            contentFrame.removeAllViews();
        }
        contentView = null;
        contentFrame = null;
        progressBar = null;
        errorView = null;
        refreshLayout = null;
    }

    @Override
    public void onDestroy() {
        commandCollection.cancelAll();
        // A progress dialog shown for this fragment goes with it (e.g. a finished print that closes its page).
        hideProgressDialog();
        super.onDestroy();
    }

    private void applyState() {
        if (contentFrame == null) {
            return;
        }
        boolean error = errorText != null;
        progressBar.setVisibility(showingProgress && !error ? View.VISIBLE : View.GONE);
        if (contentView != null) {
            contentView.setVisibility(showingProgress || error ? View.INVISIBLE : View.VISIBLE);
        }
        errorView.setText(errorText);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        if (!showingProgress) {
            refreshLayout.setRefreshing(false);
        }
    }

    protected void showProgressBar() {
        showingProgress = true;
        errorText = null;
        applyState();
    }

    protected void showContent() {
        showingProgress = false;
        errorText = null;
        applyState();
    }

    /** Shows the message in place of the content; the cause is what failed. */
    public void showError(CharSequence message, CommandError cause) {
        showingProgress = false;
        errorText = message;
        applyState();
    }

    public void showError(CommandError error) {
        showingProgress = false;
        errorText = error != null ? error.getMessage() : null;
        applyState();
    }

    /** Shows or hides this screen's options menu items. */
    public void setMenuEnabled(boolean enabled) {
        setMenuVisibility(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    /** Whether pulling the content down refreshes it (onRefresh). */
    protected boolean getSupportsRefresh() {
        return true;
    }

    /**
     * Called when the user pulls the content down; subclasses load their data again.
     */
    protected void onRefresh() {
        errorText = null;
        applyState();
    }

    /**
     * True while the fragment is shown to the user.
     */
    public boolean isDisplayed() {
        return isAdded() && isVisible() && !isRemoving();
    }

    public void setTitle(TitleText title) {
        this.title = title;
        invalidateTitles();
    }

    public void setTitle(CharSequence title) {
        setTitle(() -> title);
    }

    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    public TitleText getTitle() {
        return title;
    }

    public void setSubtitle(TitleText subtitle) {
        this.subtitle = subtitle;
        invalidateTitles();
    }

    public void setSubtitle(CharSequence subtitle) {
        setSubtitle(() -> subtitle);
    }

    public void setSubtitle(String subtitle) {
        setSubtitle((CharSequence) subtitle);
    }

    public TitleText getSubtitle() {
        return subtitle;
    }

    /**
     * Has the activity read the title and subtitle again.
     */
    public void invalidateTitles() {
        if (getActivity() instanceof HaikuActivity) {
            if (title != null) {
                getHaikuActivity().updateTitle(this, title);
            }
            if (subtitle != null) {
                getHaikuActivity().updateSubtitle(this, subtitle);
            }
        }
    }

    public void invalidateActionBar() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        invalidateTitles();
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateTitles();
    }

    /**
     * Dismisses the dialogs this fragment shows.
     */
    public void dismissDialogFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Shows a progress dialog with the message over the activity until hideProgressDialog.
     */
    public void showProgressDialog(String message, Boolean cancelable) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Not handled here: the navigation goes ahead.
     */
    @Override
    public boolean onNavigationChangeRequested(NavigationEvent event) {
        return false;
    }

    @Override
    public void onNavigationChange(NavigationEvent event) {
    }
}
