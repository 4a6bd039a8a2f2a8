/*
 * A menu action the server offers or withholds per user, asked of a MenuActionProvider.
 */
package com.brivitra.util;

public interface MenuAction {
}
