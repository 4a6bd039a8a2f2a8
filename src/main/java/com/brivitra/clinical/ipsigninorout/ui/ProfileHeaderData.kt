/*
 * The signed-in user's profile as the sign-in-or-out screen's header shows it.
 */
package com.brivitra.clinical.ipsigninorout.ui

import com.brivitra.haiku.android.availability.command.AvailabilityInfo

class ProfileHeaderData(
        val name: String?,
        val title: String?,
        val differentiator: String?,
        val description: String,
        val availabilityInfo: AvailabilityInfo?)
