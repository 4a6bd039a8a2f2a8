/*
 * Sends one feature-use tracking command from a headless fragment that exists only to run that
 * request. trackFeatureUse packs the arguments into a Bundle and adds the worker to the parent's
 * child fragment manager. onCreate unpacks the arguments into fields, onResume builds and starts
 * the command, and the completion callback logs any error and removes the worker. onPause also
 * removes the worker, so it leaves whenever it is paused, whether or not the reply has arrived.
 */
package com.brivitra.haiku.android.infrastructure.command;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.environment.AppEnvironment;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.util.ValueHolder;

public class TrackFeatureUseWorkerFragment extends BaseFragment
{
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * both must use these same constants.
     */
    private static final String CONTEXT_ID_BUNDLE_KEY = "CONTEXT_ID_BUNDLE_KEY";
    private static final String CONTEXT_TYPE_BUNDLE_KEY = "CONTEXT_TYPE_BUNDLE_KEY";
    private static final String COUNT_BUNDLE_KEY = "COUNT_BUNDLE_KEY";
    private static final String FEATURE_ID_BUNDLE_KEY = "FEATURE_ID_BUNDLE_KEY";
    private static final String INCLUDE_SHADOW_BUNDLE_KEY = "INCLUDE_SHADOW_BUNDLE_KEY";

    private String _contextID;
    private String _contextType;
    private int _count;
    private String _featureID;
    private boolean _includeShadow;

    /**
     * Reads only the fields set in onCreate, so it must run after onCreate, and being called from
     * onResume guarantees that order.
     */
    private void beginTrackFeatureUseRequest()
    {
        final TrackFeatureUse.Request request = new TrackFeatureUse.Request(_featureID,
                _contextType,
                _contextID, _includeShadow, _count);

        final Command<TrackFeatureUse.Request, TrackFeatureUse.Response> command =
                new Command<>(
                        getEpicConnection(),
                        "Epic.Mobile.Core.TrackFeatureUse",
                        request,
                        TrackFeatureUse.Response.class);

        // The option is added before beginExecute so that it applies to this execution.
        command.addOption(ConnectionOption.SuppressConnectionErrors);

        // The callback receives the fragment as its first argument and forwards the finished
        // command to onTrackFeatureUseFinished.
        command.beginExecute(this, new ServiceCallback<TrackFeatureUse.Request, TrackFeatureUse.Response, TrackFeatureUseWorkerFragment>() {
            @Override
            public void didFinish(final TrackFeatureUseWorkerFragment fragment, final Command<TrackFeatureUse.Request, TrackFeatureUse.Response> command) {
                fragment.onTrackFeatureUseFinished(command);
            }
        });
    }

    private void detachWorkerFragment()
    {
        // Uses the fragment's own manager, which is the parent's child manager that added it, and
        // removes and detaches the worker in a single committed transaction.
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.detach(this);
        transaction.commit();
    }

    /**
     * Private factory reached only through trackFeatureUse. The arguments go into a Bundle rather
     * than into fields so that onCreate can read them back, including after the fragment is
     * recreated.
     */
    private static TrackFeatureUseWorkerFragment newInstance(final String featureID,
            final ContextType contextType,
            final String contextID,
            final boolean includeShadow,
            final int count)
    {
        final Bundle arguments = new Bundle();
        arguments.putString(FEATURE_ID_BUNDLE_KEY, featureID);
        // Stores the enum's string code rather than the enum, so onCreate reads it back as a
        // String; a null contextType throws here.
        arguments.putString(CONTEXT_TYPE_BUNDLE_KEY, contextType.getValue());
        arguments.putString(CONTEXT_ID_BUNDLE_KEY, contextID);
        arguments.putBoolean(INCLUDE_SHADOW_BUNDLE_KEY, includeShadow);
        arguments.putInt(COUNT_BUNDLE_KEY, count);

        final TrackFeatureUseWorkerFragment trackFeatureUseWorkerFragment = new TrackFeatureUseWorkerFragment();
        trackFeatureUseWorkerFragment.setArguments(arguments);
        return trackFeatureUseWorkerFragment;
    }

    private void onTrackFeatureUseFinished(final Command<TrackFeatureUse.Request, TrackFeatureUse.Response> command)
    {
        // An error only produces a log entry, with no retry, and the worker is removed either way.
        if(command.hasError())
        {
            AppEnvironment.logError("Error with logging NFT", command.getError().getMessage());
        }
        detachWorkerFragment();
    }

    /**
     * Public entry point. The tag names the worker in the parent's child fragment manager, and
     * commit only schedules the add, so onCreate and the request run later, after this method
     * returns.
     */
    public static <F extends Fragment> void trackFeatureUse(final F parentFragment,
            final String tag,
            final String featureID,
            final ContextType contextType, final String contextID, final boolean includeShadow,
            final int count)
    {
        final TrackFeatureUseWorkerFragment workerFragment = TrackFeatureUseWorkerFragment.newInstance(featureID, contextType, contextID, includeShadow, count);
        final FragmentManager fragmentManager = parentFragment.getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(workerFragment, tag);
        transaction.commit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _featureID = getArguments().getString(FEATURE_ID_BUNDLE_KEY);
        _contextType = getArguments().getString(CONTEXT_TYPE_BUNDLE_KEY);
        _contextID = getArguments().getString(CONTEXT_ID_BUNDLE_KEY);
        // Defaults to true when the key is absent, although newInstance always writes it.
        _includeShadow = getArguments().getBoolean(INCLUDE_SHADOW_BUNDLE_KEY, true);
        _count = getArguments().getInt(COUNT_BUNDLE_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState)
    {
        // Returning null keeps the fragment headless, so it draws nothing.
        return null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removes the worker as soon as it pauses, even if the reply has not yet arrived.
        detachWorkerFragment();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each pass through onResume sends a new request, and by then onCreate has already filled
        // the fields it reads.
        beginTrackFeatureUseRequest();
    }

    /**
     * The values are the string codes that are written into the arguments bundle and sent as the
     * request's context type.
     */
    public enum ContextType implements ValueHolder<String>
    {
        Department("DEP"), Facility("EAF");

        private final String _value;

        ContextType(final String value)
        {
            _value = value;
        }

        @Override
        public String getValue()
        {
            return _value;
        }
    }
}
