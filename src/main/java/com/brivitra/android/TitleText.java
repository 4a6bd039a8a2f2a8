/*
 * Text for a screen's title or subtitle. A null value shows no text of its own.
 */
package com.brivitra.android;

public interface TitleText {
    CharSequence getValue();
}
