/*
 * How a screen's navigation bar presents itself: the app's usual style, or as a modal screen.
 */
package com.brivitra.android;

public enum NavStyle {
    DEFAULT,
    MODAL
}
