/*
 * Decides whether a lab link can run and then starts it. canHandle applies its checks in order:
 * the OrderInquiry security point, the LAB_ANDROID_PHLEBOTOMY capability, a usable fragment host,
 * and an encounter and server that are both writable. A toast explains the last two failures.
 * execute hands the URL parameters to LabCommandFragment inside the host's fragment container. It
 * relies on canHandle having already confirmed that container's type.
 */
package com.brivitra.clinical.lab.linkhandler;

import android.text.TextUtils;
import android.widget.Toast;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.haiku.android.solberen.PatientHolderActivity;
import com.brivitra.haiku.android.commandprovider.EpicCommandProviderType;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.commandprovider.ClassNameProvider;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;

import app.resource.ids.AppStrings;

import java.util.Map;

@EpicCommandProviderType
public class LabLinkHandlerCommandProvider extends ClassNameProvider {
    @Override
    public boolean canHandle(Map<String, String> urlParameters, CommandProviderHost host) {
        if (!HaikuSecurityUtils.hasSecurityPoint(host.getEpicSettings(), HaikuSecurityPoint.OrderInquiry)) {
            return false;
        }

        if (!host.getEpicSettings().hasCapability(HaikuCapability.LAB_ANDROID_PHLEBOTOMY)) {
            return false;
        }

        // The host's activity must be a RoverPatientActivity, and further down the host itself
        // must be a BaseFragment, or these casts throw.
        PatientHolderActivity activity = (RoverPatientActivity) host.getActivity();
        // A non-null findFragmentActivity result or a host that is not a FragmentContainer blocks
        // the link, because execute casts getFragmentHost to FragmentContainer.
        if (findFragmentActivity(host) != null || !(host.getFragmentHost() instanceof FragmentContainer)) {
            Toast.makeText(activity, ((BaseFragment) host).getContext().getString(AppStrings.lab_link_unavailable), Toast.LENGTH_LONG).show();
            return false;
        }
        // Check for some flags that make this link unusable
        Encounter encounter = activity.getEncounter();
        BaseFragment fragment = (BaseFragment) host;
        if (isEncounterOrServerReadOnly(fragment, encounter)) {
            // The encounter's own read-only message is preferred, and the generic
            // encounter_read_only string is used only when that message is empty.
            CharSequence encounterReadOnlyMessage = Encounter.getEncounterReadOnlyMessage(activity, encounter, "");
            Toast.makeText(activity, TextUtils.isEmpty(encounterReadOnlyMessage) ? fragment.getContext().getString(AppStrings.encounter_read_only) : encounterReadOnlyMessage, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void execute(Map<String, String> urlParameters, CommandProviderHost host) {
        LabCommandFragment.showCommandFragment((FragmentContainer) host.getFragmentHost(), urlParameters);
    }

    private boolean isEncounterOrServerReadOnly(BaseFragment fragment, Encounter encounter) {
        // Either a read-only encounter or a read-only server is enough to block the link.
        return Encounter.isEncounterReadOnly(encounter) || fragment.getEpicConnection().getServerInfo().isReadOnly();
    }
}
