/*
 * Command provider that opens FlowsheetsTemplateHostFragment for the template named by the "flt"
 * key in the command map. canHandle gates execute: it refuses when findFragmentActivity finds a
 * fragment, when the key is missing, or when the host cannot show the template host fragment or
 * already shows it. execute then builds the identifier and a new session and shows the fragment.
 */
package com.brivitra.clinical.flowsheets;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.haiku.android.commandprovider.CommandProvider;
import com.brivitra.haiku.android.commandprovider.CommandProviderHost;
import com.brivitra.haiku.android.infrastructure.dialogs.FragmentContainer;

import java.util.Map;

// Command for opening a flowsheet template
public class FlowsheetTemplateCommand extends CommandProvider {
    @Override
    public boolean canHandle(Map<String, String> map, CommandProviderHost commandProviderHost) {
        // close an open flowsheet dialog and show a toast
        Fragment fragment = findFragmentActivity(commandProviderHost);
        // canHandle has side effects here. The found fragment must be a DialogFragment for the
        // cast to succeed, and returning false after dismissing it means the command does not run
        // for this request.
        if (fragment != null) {
            Toast.makeText(commandProviderHost.getActivity(), FlowsheetsStrings.flowsheetClosedMessage, Toast.LENGTH_LONG).show();
            ((DialogFragment)fragment).dismiss();
            return false;
        }

        if (!map.containsKey("flt")) {
            return false;
        }

        // Only one template host fragment may be shown at a time, and a host that is not a
        // FragmentContainer is refused; execute's cast depends on this check.
        return (commandProviderHost.getFragmentHost() instanceof FragmentContainer) &&
                !((FragmentContainer) commandProviderHost.getFragmentHost())
                        .containsFragment(FlowsheetsTemplateHostFragment.class);

    }

    @Override
    public void execute(Map<String, String> map, CommandProviderHost commandProviderHost) {
        // The "flt" value becomes the identifier, with null as its second argument, and each run
        // starts from a new FlowsheetsSession.
        FltIdentifier fltIdentifier = new FltIdentifier(map.get("flt"), null);
        Bundle arguments = FlowsheetsTemplateHostFragment.newColumnArgsWithSession(fltIdentifier, true, false, new FlowsheetsSession());
        ((FragmentContainer) commandProviderHost.getFragmentHost()).showFragment(FlowsheetsTemplateHostFragment.class, arguments);
    }
}
