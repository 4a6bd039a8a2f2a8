/*
 * Menu actions of the user menu whose use a MenuActionProvider answers
 * (HaikuSecurityUtils.HaikuMenuActionProvider for a session's settings).
 */
package com.brivitra.haiku.communication.model;

import com.brivitra.util.MenuAction;

public enum HaikuMenuAction implements MenuAction {
    ChangePin,
    ChangePrinter,
    IPSignIn,
    SelectTheme
}
