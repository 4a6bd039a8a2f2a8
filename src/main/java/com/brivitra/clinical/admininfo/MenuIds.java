/*
 * Menu resource ids of the admin info screens.
 */
package com.brivitra.clinical.admininfo;

import com.brivitra.rover.R;

final class MenuIds
{
    static final int adminInfoMenu = R.menu.admin_info_menu;

    private MenuIds()
    {
    }
}
