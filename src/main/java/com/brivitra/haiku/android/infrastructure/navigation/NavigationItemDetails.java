/*
 * The description of a feature's screen, under the name some features extend (see
 * NavigationDetails).
 */
package com.brivitra.haiku.android.infrastructure.navigation;

public abstract class NavigationItemDetails extends NavigationDetails {
}
