/*
 * Turns a jump-to command into a deep link and navigates to it from a HaikuActivity. Parameters
 * override the host's patient and the activity's encounter, and a userLvl of 1 builds a user-level
 * link holding only the activity segment. The activity first gets the chance to handle the
 * navigation event. Failing that, unified directory links are sent as an intent with action
 * epic.intent.action.VIEW, and everything else is opened through the event.
 */
package com.brivitra.haiku.android.commandprovider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.pushnotifications.deeplink.DeepLink;

import java.util.Map;

public class JumpToProvider extends CommandProvider
{

    @Override
    public boolean canHandle(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        if(!(providerHost.getActivity() instanceof HaikuActivity))
        {
            return false;
        }
        return true;
    }

    @Override
    public void execute(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        HaikuActivity activity = (HaikuActivity) providerHost.getActivity();
        // The patientID parameter wins over the host's patient. The same holds for dat below,
        // which is looked up only when the activity is a PatientContext and otherwise stays empty.
        String patientID = commandParameters.get("patientID") != null ? commandParameters.get("patientID") : providerHost.getPatientID();

        String dat = "";
        if(activity instanceof PatientContext)
        {
            dat = commandParameters.get("dat") != null ? commandParameters.get("dat") : ((PatientContext)activity).getEncounter().getDAT();
        }

        String navigationIdentifier =  commandParameters.get("activity") != null ? commandParameters.get("activity") : "";

        // Only the exact string 1 selects user level; a missing or different value keeps the
        // patient-level link.
        boolean userLevel = commandParameters.get("userLvl") != null ? commandParameters.get("userLvl").equals("1") : false;

        // open patient uri String
        // -Segments are only needed if the data is available.
        String patientUri = OpenPatientUriParser.getUriScheme() + "://launch";
        String patientUriPatientSegment = "";
        String patientUriDatSegment = "";
        String patientUriActivitySegment = "";
        // With patient 123, dat 5 and activity chart, the link ends
        // launch/patient/123/visit/5/activity/chart. At user level with activity inbox, it ends
        // launch/inbox, ignoring patient and dat. An empty value drops its segment.
        if(!userLevel)
        {
            patientUriPatientSegment = !TextUtils.isEmpty(patientID) ? "/patient/" + patientID : "";
            patientUriDatSegment = !TextUtils.isEmpty(dat) ? "/visit/" + dat : "";
            patientUriActivitySegment = !TextUtils.isEmpty(navigationIdentifier) ? "/activity/" + navigationIdentifier : "";
        }
        else
        {
            patientUriActivitySegment = !TextUtils.isEmpty(navigationIdentifier) ? "/" + navigationIdentifier : "";
        }

        String uriString = patientUri + patientUriPatientSegment + patientUriDatSegment + patientUriActivitySegment;

        // deeplink object from uri
        Uri deeplinkUri = Uri.parse(uriString);
        DeepLink deeplink = new DeepLink(deeplinkUri.toString(), "", null, false);

        // navigation event
        NavigationEntry menuEntry = new NavigationEntry(MenuEntry.MenuEntryKind.DeepLink);
        Bundle extras = new Bundle();
        extras.putParcelable("DeepLink", deeplink);
        NavigationEvent event = new NavigationEvent(menuEntry, false, extras);

        // open the navigation event
        boolean navHandled = activity.onNavigationChangeRequested(event);

        // A handled event stops here, so the intent and event.open below run only when the
        // activity declined it.
        if(navHandled)
        {
            return;
        }

        // unified directory links are opened with an intent
        if(navigationIdentifier.contains("unifieddirectory"))
        {
            // Matches anywhere in the activity identifier, and the intent carries the same deep
            // link URI.
            Intent intent = new Intent();
            intent.setAction("epic.intent.action.VIEW");
            intent.setData(deeplinkUri);
            activity.startActivity(intent);
            return;
        }

        event.dispatch(providerHost.getActivity());
    }
}
