/*
 * One debug utility as the debug utility screen lists it: its title and the apps it is offered in.
 */
package com.brivitra.debugutility

import com.brivitra.communication.AppType

class UtilityFeature(val title: String, private vararg val apps: AppType) {
    fun isAvailableFor(app: AppType?): Boolean = app != null && app in apps
}
