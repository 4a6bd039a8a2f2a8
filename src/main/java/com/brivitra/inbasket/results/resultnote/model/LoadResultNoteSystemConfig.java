/*
 * The result note settings of the session: the default note text and whether a result note is
 * filed as a quick note. Kept as a shared object, filled once from the first result message that
 * carries them (settingsLoaded).
 */
package com.brivitra.inbasket.results.resultnote.model;

import java.io.Serializable;

public final class LoadResultNoteSystemConfig {
    private LoadResultNoteSystemConfig() {
    }

    public static class ResultNoteSystemConfig implements Serializable {
        private boolean _settingsLoaded;
        private String _defaultNoteBody;
        private boolean _useDefaultQuickNote;

        public boolean isSettingsLoaded() {
            return _settingsLoaded;
        }

        public void setSettingsLoaded(boolean settingsLoaded) {
            _settingsLoaded = settingsLoaded;
        }

        public String getDefaultNoteBody() {
            return _defaultNoteBody;
        }

        public void setDefaultNoteBody(String defaultNoteBody) {
            _defaultNoteBody = defaultNoteBody;
        }

        public boolean shouldFileAsQuickNote() {
            return _useDefaultQuickNote;
        }

        public void setUseDefaultQuickNote(boolean useDefaultQuickNote) {
            _useDefaultQuickNote = useDefaultQuickNote;
        }
    }
}
