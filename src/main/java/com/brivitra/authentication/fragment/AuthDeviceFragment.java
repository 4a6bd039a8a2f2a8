/*
 * Base for headless authentication hosts. It reads a subtitle, a different-user flag and workflow
 * context values from its arguments. On every resume until authenticated, it asks
 * GetAuthenticationDevices for the devices that fit those contexts. Context values are filtered
 * against the server's capabilities and an exclusion set before the request. The device types
 * offered come from the workflow-supported types for the current configuration. Results return
 * through the GetAuthenticationDevicesCallback methods, where onAuthenticated marks the work done
 * so later resumes send no new request.
 */
package com.brivitra.authentication.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.command.GetAuthenticationDevices;
import com.brivitra.authentication.command.GetAuthenticationDevicesCallback;
import com.brivitra.authentication.devices.AuthenticationDeviceType;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.communication.Command;
import com.brivitra.communication.SyntheticCommand;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.util.EnumUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public abstract class AuthDeviceFragment extends BaseFragment implements GetAuthenticationDevicesCallback {
    /**
     * A set of contexts that we will completely disallow from being used in the Authentication workflow.
     */
    private static final Set<AuthenticationRequirement> excludedContexts = EnumSet.of(
            AuthenticationRequirement.UnspecifiedWorkflow
    );

    private SyntheticCommand<AuthenticatedUserId> syntheticCommand;
    private String subtitle;
    /**
     * Saved and restored with instance state; once true, onResume stops requesting devices.
     */
    private boolean hasAuthenticationDevices = false;

    /**
     * Subclasses must be created with this bundle: onCreate and requestAuthenticationDevices read
     * these keys from getArguments without a null check.
     */
    protected static Bundle newArguments(final String subtitle, final boolean differentUserRequired, final int... contexts) {
        final Bundle args = new Bundle();

        args.putString("Subtitle", subtitle);
        args.putBoolean("DifferentUserRequired", differentUserRequired);
        args.putIntArray("BundleKeyContexts", contexts);

        return args;
    }

    /**
     * Keeps values whose requirement needs no capability, or whose capability the server reports,
     * minus excluded ones, in their original order. Example: {a, b, 999}, where 999 matches no
     * requirement and b needs a missing capability, returns the new array {a}.
     */
    private int[] filterSupportedContexts(final int[] contexts) {
        final List<Integer> supportedValues = new ArrayList<>();

        if (contexts != null) {
            for (final int context : contexts) {
                final AuthenticationRequirement authenticationRequirement = EnumUtils.findByValueOrDefault(
                        AuthenticationRequirement.class,
                        context,
                        AuthenticationRequirement.UnspecifiedWorkflow
                );

                if (authenticationRequirement.getRequiredCapability() == null ||
                        getEpicSettings().getServerInfo().hasCapability(authenticationRequirement.getRequiredCapability())) {
                    if (!excludedContexts.contains(authenticationRequirement)) {
                        supportedValues.add(context);
                    }
                }
            }

            // A new array is built only when something was dropped; otherwise, and for a null
            // input, the same array is returned.
            if (supportedValues.size() < contexts.length) {
                final int[] filteredContexts = new int[supportedValues.size()];
                for (int i = 0; i < supportedValues.size(); ++i) {
                    filteredContexts[i] = supportedValues.get(i);
                }

                return filteredContexts;
            }
        }

        return contexts;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        subtitle = getArguments().getString("Subtitle");
        // Only a saved state can restore the flag; a new fragment always starts with false.
        hasAuthenticationDevices = (savedInstanceState != null && savedInstanceState.getBoolean("HasAuthenticationDevices"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume until onAuthenticated sets the flag; onPause cancels the pending
        // command.
        if (!hasAuthenticationDevices){
            requestAuthenticationDevices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Command.cancel(syntheticCommand);
        syntheticCommand = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("HasAuthenticationDevices", hasAuthenticationDevices);
    }

    @Override
    public void onAuthenticated(@NonNull final AuthenticatedUserId authenticatedUserId) {
        hasAuthenticationDevices = true;
    }

    private void requestAuthenticationDevices() {
        final boolean differentUserRequired = getArguments().getBoolean("DifferentUserRequired", false);
        final int[] contexts = getArguments().getIntArray("BundleKeyContexts");

        // Without a contexts key, the request falls back to the single UnspecifiedWorkflow value.
        if (contexts != null) {
            loadAuthenticationDevices(differentUserRequired, contexts);
        } else {
            loadAuthenticationDevices(differentUserRequired, AuthenticationRequirement.UnspecifiedWorkflow.getValue());
        }
    }

    private void loadAuthenticationDevices(final boolean differentUserRequired, final int... contexts) {
        // Rejects an empty array before filtering; a null array never reaches here because
        // requestAuthenticationDevices substitutes a default.
        if (contexts.length == 0) {
            throw new IllegalArgumentException("Must have at least one context.");
        }

        final Set<AuthenticationDeviceType> workflowDeviceTypes = AuthenticationDeviceType.getWorkflowSupportedDevices(getContext(), getHaikuApplication().getEnvironment(), differentUserRequired);
        syntheticCommand = GetAuthenticationDevices.Companion.execute(getEpicConnection(), getEpicSettings(), filterSupportedContexts(contexts), differentUserRequired, AuthenticationDeviceType.LoginID, getEpicSettings(), workflowDeviceTypes, this);
    }

    protected String getWorkflowSubtitle(){
        return subtitle;
    }

    /**
     * Always null, so this fragment never exposes a view of its own.
     */
    @Nullable
    @Override
    public View getView() {
        return null;
    }
}
