/*
 * The debug utilities the app offers, each with the feature the debug utility screen lists (an
 * entry whose feature is null is not listed). The code names no utility yet, so the screen shows
 * its empty state.
 */
package com.brivitra.debugutility

enum class UtilityType(val feature: UtilityFeature?)
