/*
 * Titles and subtitles screens commonly set. DEFAULT (and its other names) has no text of its
 * own, so the host keeps its default and hides an empty subtitle; EMPTY and Blank are empty text;
 * Title is a given text; the others are string resources.
 */
package com.brivitra.android;

import com.brivitra.rover.R;

public abstract class CommonStrings implements TitleText {
    public static final CommonStrings DEFAULT = new Title(null);
    public static final CommonStrings DEFAULT_SUBTITLE = DEFAULT;
    public static final CommonStrings defaultSubtitle = DEFAULT;
    public static final CommonStrings default_subtitle = DEFAULT;
    public static final CommonStrings subtitle = DEFAULT;
    public static final CommonStrings EMPTY = new Title("");
    public static final CommonStrings Blank = EMPTY;
    public static final CommonStrings Untitled = new Resource(R.string.commonStringsUntitled);
    public static final CommonStrings PLANNED_ENCOUNTER_DETAILS = new Resource(R.string.commonStringsPlannedEncounterDetails);

    public static class Title extends CommonStrings {
        private final CharSequence value;

        public Title(CharSequence value) {
            this.value = value;
        }

        @Override
        public CharSequence getValue() {
            return value;
        }
    }

    private static final class Resource extends CommonStrings {
        private final int id;

        Resource(int id) {
            this.id = id;
        }

        @Override
        public CharSequence getValue() {
            final EpicApplication application = EpicApplication.getInstance();
            return application == null ? null : application.getString(id);
        }
    }
}
