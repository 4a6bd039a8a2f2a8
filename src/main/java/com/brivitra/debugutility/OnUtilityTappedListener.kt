/*
 * The activity hosting the debug utility screen: told which utility the user tapped.
 */
package com.brivitra.debugutility

interface OnUtilityTappedListener {
    fun onUtilityTapped(feature: UtilityFeature)
}
