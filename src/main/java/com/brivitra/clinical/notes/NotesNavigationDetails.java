/*
 * The patient's notes page ("notes"), for users who may write or review notes.
 */
package com.brivitra.clinical.notes;

import androidx.fragment.app.Fragment;

import com.brivitra.haiku.android.infrastructure.navigation.NavigationDetails;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.ActivityRequirementsProvider;

/**
 * This is the navigation entry for the key "notes", and it opens NotesHostFragment.
 */
public class NotesNavigationDetails extends NavigationDetails {
    @Override
    public String getNavigationKey() {
        return "notes";
    }

    @Override
    public int getTitleResId() {
        return StringResources.notesTitle;
    }

    @Override
    public Class<? extends Fragment> getFragmentClass() {
        return NotesHostFragment.class;
    }

    @Override
    public AccessLevel getAccessLevel(ActivityRequirementsProvider provider) {
        AccessLevel entry = provider.getAccessibility(HaikuSecurityPoint.NotesEntry);
        // Entry access wins when it is Enabled; otherwise the review access is returned as it is.
        // A user whose entry is disabled but whose review is enabled therefore still gets Enabled,
        // and a user with neither gets the review level.
        return entry == AccessLevel.Enabled ? entry : provider.getAccessibility(HaikuSecurityPoint.NotesReview);
    }
}
