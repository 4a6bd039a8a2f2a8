/*
 * Told the outcome of loading what an order's mini flowsheet rows require under an action
 * (MiniFSRequirementStatusLoader).
 */
package com.brivitra.clinical.model.mar;

import com.brivitra.clinical.model.DataRequirement;

import java.util.HashMap;

public interface MiniFsRequirementStatusCallback {
    void onMiniFsRequirementStatusUpdated(HashMap<String, DataRequirement> miniFsRequirements);

    void onMiniFsRequirementStatusCommandFailed();
}
