/*
 * Answers how far the user may use a menu action.
 */
package com.brivitra.util;

public interface MenuActionProvider {
    AccessLevel getAccessibility(MenuAction action);
}
