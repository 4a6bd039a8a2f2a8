/*
 * The provider of the "wbsMediaLink" command: a report's media link opens the page's patient in a
 * media viewer, the note attachments viewer for a link naming a note (hnoID), else the encounter
 * media viewer (eptID, eptDAT). Both viewers take the link's parameters as their fragment's
 * arguments.
 */
package com.brivitra.haiku.android.commandprovider;

import android.app.Activity;
import android.content.Intent;

import com.brivitra.haiku.android.infrastructure.reports.EncounterBasedMediaViewerActivity;
import com.brivitra.haiku.android.infrastructure.reports.NoteAttachmentsMediaViewerActivity;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;

import java.util.Map;

public class StringResources extends CommandProvider
{
    @Override
    public boolean canHandle(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        return providerHost.getActivity() != null && providerHost.getPatientID() != null;
    }

    @Override
    public void execute(Map<String, String> commandParameters, CommandProviderHost providerHost)
    {
        Activity activity = providerHost.getActivity();
        Class<? extends Activity> viewer = commandParameters.containsKey("hnoID") ? NoteAttachmentsMediaViewerActivity.class : EncounterBasedMediaViewerActivity.class;
        Intent intent = new Intent(activity, viewer)
                .setData(OpenPatientUriParser.buildUri(null, providerHost.getPatientID(), providerHost.getEncounterDAT(), OpenPatientSource.Unspecified, null));
        for (Map.Entry<String, String> parameter : commandParameters.entrySet())
        {
            intent.putExtra(parameter.getKey(), parameter.getValue());
        }
        activity.startActivity(intent);
    }
}
