/*
 * Names the property values suggested for a new LDA of the chosen kind at a spot.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The URI and the base class's values both take the five parts in the same order: patient log,
 * definition, instance, blob, request info.
 */
public final class SuggestedLdaPropertiesIdentifier extends Identifier
{
    public final String patientFsLogId;
    public final String selectedLdaDefId;
    public final String selectedLdaInstanceId;
    public final String htmlBlobId;
    public final List<String> hyperspaceNavigatorRequestInfo;

    public SuggestedLdaPropertiesIdentifier(String patientFsLogId, String selectedLdaDefId, String selectedLdaInstanceId, String htmlBlobId, List<String> hyperspaceNavigatorRequestInfo)
    {
        // The base class gets the request info as an Object[] made by toArray when the identifier
        // is built, or null when the list is null.
        super(patientFsLogId, selectedLdaDefId, selectedLdaInstanceId, htmlBlobId, hyperspaceNavigatorRequestInfo == null ? null : hyperspaceNavigatorRequestInfo.toArray());
        this.patientFsLogId = patientFsLogId;
        this.selectedLdaDefId = selectedLdaDefId;
        this.selectedLdaInstanceId = selectedLdaInstanceId;
        this.htmlBlobId = htmlBlobId;
        this.hyperspaceNavigatorRequestInfo = hyperspaceNavigatorRequestInfo;
    }

    @Override
    public String getURI()
    {
        // Null parts appear as "null", and the list appears through its own toString. For example,
        // P1, D2, I3, B4 and an ArrayList of a and b give
        // "flowsheets/suggestedldaproperties/P1/D2/I3/B4/[a, b]".
        return "flowsheets/suggestedldaproperties/" + patientFsLogId + "/" + selectedLdaDefId + "/" + selectedLdaInstanceId + "/" + htmlBlobId + "/" + hyperspaceNavigatorRequestInfo;
    }

    @Override
    public SuggestedLdaPropertiesIdentifier copy()
    {
        // The copy gets its own ArrayList, so adding to or removing from one identifier's list
        // leaves the other's unchanged. The strings are shared.
        return new SuggestedLdaPropertiesIdentifier(patientFsLogId, selectedLdaDefId, selectedLdaInstanceId, htmlBlobId, hyperspaceNavigatorRequestInfo == null ? null : new ArrayList<>(hyperspaceNavigatorRequestInfo));
    }
}
