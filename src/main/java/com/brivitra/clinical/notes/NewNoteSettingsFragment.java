/*
 * Loads, without a view of its own, the settings for a new note (NewNoteSettingsIdentifier) and
 * hands them to its parent, the NewNoteSettingsListener; a load that fails hands null.
 */
package com.brivitra.clinical.notes;

import android.os.Bundle;

import com.brivitra.haiku.android.infrastructure.dialogs.ResourceFragment;
import com.brivitra.haiku.resources.note.NoteSettings;
import com.brivitra.haiku.resources.note.identifier.NewNoteSettingsIdentifier;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceError;

public class NewNoteSettingsFragment extends ResourceFragment<NoteSettings> {
    public interface NewNoteSettingsListener {
        void onNewNoteSettingsLoaded(NoteSettings settings);
    }

    /**
     * createResourceClient reads the identifier back under this same key, so the two strings must
     * match.
     */
    public static Bundle newArguments(NewNoteSettingsIdentifier identifier) {
        Bundle args = new Bundle();
        args.putSerializable("Identifier", identifier);
        return args;
    }

    @Override
    protected ResourceClient<NoteSettings> createResourceClient() {
        // The Bundle value is cast to Identifier; a fragment created without newArguments has null
        // arguments, and this call then throws.
        return getHaikuApplication().getClientFor((Identifier) getArguments().getSerializable("Identifier"));
    }

    /**
     * The parent fragment must implement NewNoteSettingsListener, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void onInitialEntity(NoteSettings settings) {
        ((NewNoteSettingsListener) getParentFragment()).onNewNoteSettingsLoaded(settings);
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
        // The superclass handles the error first; the parent then gets null and must treat it as a
        // failed load, not as empty settings.
        super.resourceErrorUpdate(identifier, error);
        ((NewNoteSettingsListener) getParentFragment()).onNewNoteSettingsLoaded(null);
    }
}
