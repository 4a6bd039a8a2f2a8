/*
 * What screens that show a menu of entries offer that menu.
 */
package com.brivitra.haiku.android.solberen;

public final class MenuHosts {

    private MenuHosts() {
    }

    /**
     * A screen showing a menu: the menu offers its patient entries only while a patient is open.
     */
    public interface MenuHost {
        boolean isPatientOpen();
    }
}
