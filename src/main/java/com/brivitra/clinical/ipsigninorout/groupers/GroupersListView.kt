/*
 * A screen of the sign-in flow. It gives the title the sign-in activity shows while it is up
 * (the flow's title unless it names its own), its header and title resources, and its state
 * value. (Kotlin, so that a Kotlin screen overrides these as
 * properties.)
 */
package com.brivitra.clinical.ipsigninorout.groupers

import com.brivitra.clinical.ipsigninorout.host.DefaultGroupersListView

interface GroupersListView {
    val titleId: Int
        get() = DefaultGroupersListView.DEFAULT.titleId

    val stateValue: Int
        get() = DefaultGroupersListView.DEFAULT.stateValue

    /** The header the screen shows; the flow's title unless it names its own. */
    val headerResId: Int
        get() = titleId

    val titleResId: Int
        get() = titleId
}
