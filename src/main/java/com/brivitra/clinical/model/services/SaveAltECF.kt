/*
 * Files an alert (ALT) for a patient and encounter with the server's alert service of the
 * Epic.Mobile commands, naming where it was raised (AltSource); the ALT's ID comes back. The
 * legacy MAR service for the same is SaveAlt.
 */
package com.brivitra.clinical.model.services

import com.brivitra.clinical.model.AltSource
import com.brivitra.clinical.model.mar.AlertModel
import com.brivitra.clinical.model.mar.AlertShownToUser
import com.brivitra.communication.CallContext
import com.brivitra.communication.Command
import com.brivitra.communication.Connection
import com.brivitra.communication.InvocableObject
import com.brivitra.communication.ServiceCallback
import com.brivitra.communication.transport.TransportClass
import com.brivitra.haiku.android.infrastructure.Encounter
import com.brivitra.haiku.android.infrastructure.Patient
import java.io.Serializable

class SaveAltECF {

    @TransportClass(name = "Epic.Mobile.MAR.SaveAltECF.Request")
    class Request : Serializable {
        var patientID: String? = null
        var encounterDAT: String? = null
        var alert: AlertModel? = null
        var altSource: AltSource? = null
        var shownToUser: AlertShownToUser? = null
    }

    @TransportClass(name = "Epic.Mobile.MAR.SaveAltECF.Response")
    class Response : Serializable {
        var altID: String? = null
    }

    companion object {
        const val SERVICE_NAME = "Epic.Mobile.MAR.SaveAltECF"

        fun fileAlert(connection: Connection, context: CallContext?, patient: Patient?, encounter: Encounter?,
                      alert: AlertModel, altSource: AltSource) {
            fileAlert(connection, context, patient?.getID(), Encounter.getDAT(encounter), alert, altSource)
        }

        /**
         * Sends the alert under the context; nobody waits for the reply.
         */
        fun fileAlert(connection: Connection, context: CallContext?, patientID: String?, encounterDAT: String?,
                      alert: AlertModel, altSource: AltSource) {
            val request = Request()
            request.patientID = patientID
            request.encounterDAT = encounterDAT
            request.alert = alert
            request.altSource = altSource
            Command(connection, SERVICE_NAME, request, Response::class.java).beginExecuteWithDelegate(context, null)
        }

        /**
         * Sends the alert, saying whether the user saw it, and hands the finished command to the
         * callback with the owner.
         */
        fun <T : InvocableObject> fileAlert(connection: Connection, owner: T, patientID: String?, encounterDAT: String?,
                                            alert: AlertModel, altSource: AltSource, shownToUser: AlertShownToUser,
                                            callback: ServiceCallback<Request, Response, T>) {
            val request = Request()
            request.patientID = patientID
            request.encounterDAT = encounterDAT
            request.alert = alert
            request.altSource = altSource
            request.shownToUser = shownToUser
            Command(connection, SERVICE_NAME, request, Response::class.java).beginExecute(owner, callback)
        }
    }
}
