/*
 * Menus of the secure chat screens.
 */
package com.brivitra.clinical.securechat;

import com.brivitra.rover.R;

public final class MenuIds {
    public static final int conversationListMenu = R.menu.conversationListMenu;
}
