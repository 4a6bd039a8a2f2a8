/*
 * Starts the mass immunization order flow for the "createMassImmunizationOrder" command. The order
 * screens of that flow are not part of this program, so launching it fails with
 * UnsupportedOperationException, as MassImmunizationOrderProvider fails for a host it cannot use.
 */
package com.brivitra.haiku.android.commandprovider

import androidx.fragment.app.Fragment

class MassImmunizationOrderLauncher {
    companion object {
        fun launch(fragment: Fragment, params: Map<String, String>) {
            throw UnsupportedOperationException("The mass immunization order flow is not part of this program")
        }
    }
}
