/*
 * What an activity's title provider gives: a title text, or HIDE for no title shown.
 */
package com.brivitra.android;

public class Title extends CommonStrings {
    public static final com.brivitra.android.Title HIDE = new Text("");

    private final CharSequence value;

    public Title(CharSequence value) {
        this.value = value;
    }

    @Override
    public CharSequence getValue() {
        return value;
    }

    public static class Text extends com.brivitra.android.Title {
        public Text(CharSequence value) {
            super(value);
        }
    }
}
