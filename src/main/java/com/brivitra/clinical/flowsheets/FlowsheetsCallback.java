/*
 * Lets flowsheet components reach their host for view refresh, pending LDA tracking keyed by
 * flowsheet ID, per-column LDA icon display, the shared session and BPA fragments.
 */
package com.brivitra.clinical.flowsheets;

import androidx.fragment.app.Fragment;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.flowsheets.FltIdentifier;
import com.brivitra.clinical.model.flowsheets.PendingLda;
import com.brivitra.haiku.resources.avatar.LocationEntity;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.flowsheets.LdaIconType;

import java.util.List;

import app.bpa.BpaCallbacks;

public interface FlowsheetsCallback {

    void refreshView();

    /**
     * Adding and removing pending LDAs use the same flowsheet identifier as the key.
     */
    void addPendingLda(FltIdentifier flowSheetId, PendingLda pl);

    void removePendingLda(FltIdentifier flowsheetId);

    void showLdaIcons(String columnKey, List<String> icons, LocationEntity location, LdaIconType type);

    /**
     * Get the session
     * @return the session
     */
    FlowsheetsSession getSession();

    <T extends Fragment & BpaCallbacks> void showBpaFragment(BpasEntity bpaEntity, T smartSetFragment);

}
