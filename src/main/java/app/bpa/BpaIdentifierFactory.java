/*
 * Builds the identifier for an advisory action from the patient context and wraps it in a new
 * BpaDataLoaderFragment. Flowsheet actions need only the patient ID and encounter DAT; MAR actions
 * also need a parameters identifier from the caller.
 */
package app.bpa;

import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.FlowsheetBPAsIdentifier;
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier;
import com.brivitra.haiku.resources.bpa.MARBPAsIdentifier;
import com.brivitra.switchboard.Identifier;

public class BpaIdentifierFactory {
    private static MARBPAsIdentifier marIdentifier(BPAAction action, String patId, String pDat, MARBPAParamsIdentifier paramsIdentifier) {
        return new MARBPAsIdentifier(action, patId, pDat, paramsIdentifier);
    }

    private static FlowsheetBPAsIdentifier flowsheetIdentifier(BPAAction action, String patId, String pDat) {
        return new FlowsheetBPAsIdentifier(action, patId, pDat);
    }

    public static BpaDataLoaderFragment createIdentifier(BPAAction action,
                                                         PatientContext context, Identifier optionalIdentifier) {
        Identifier additionalIdentifier;
        switch (action) {
            // The empty case falls through, so FileDocFlowsheets builds the same flowsheet
            // identifier as TravelUpdate, and optionalIdentifier is ignored.
            case FileDocFlowsheets: {
            }
            case TravelUpdate: {
                additionalIdentifier = flowsheetIdentifier(action,
                    context.getPatient().getID(),
                    context.getEncounter().getDAT());
                break;
            }
            // Falls through to AcceptMARAdministration and shares its check.
            case MedicationAdministration: {
            }
            case AcceptMARAdministration: {
                // instanceof is false for null, so a missing parameters identifier also throws.
                if (!(optionalIdentifier instanceof MARBPAParamsIdentifier)) {
                    throw new UnsupportedOperationException(
                            "Parameters identifier must be of type " + MARBPAParamsIdentifier.class.getName() +
                                    " for given action");
                }

                additionalIdentifier = marIdentifier(action,
                    context.getPatient().getID(),
                    context.getEncounter().getDAT(),
                    (MARBPAParamsIdentifier) optionalIdentifier);
                break;
            }
            // Every other action throws; a null action fails earlier, since switching on a null
            // enum throws NullPointerException.
            default: throw new UnsupportedOperationException("Not yet implemented");
        }

        return BpaDataLoaderFragment.newInstance(additionalIdentifier);
    }
}
