/*
 * Shows the media attached to one encounter in the shared media viewer. onCreate reads the
 * encounter id and date from the fragment arguments. startLoad sends them in a LoadEncounterMedia
 * request with verbose logging. When the command finishes, the callback passes the returned
 * document list and any command error to onDocumentsLoaded.
 */
package com.brivitra.haiku.android.infrastructure.reports

import android.os.Bundle
import com.brivitra.android.Title
import com.brivitra.communication.Command
import com.brivitra.communication.ConnectionOption
import com.brivitra.communication.ServiceCallback
import com.brivitra.haiku.android.StringIds
import com.brivitra.haiku.android.solberen.command.LoadEncounterMediaCommand.Request
import com.brivitra.haiku.android.solberen.command.LoadEncounterMediaCommand.Response
import com.brivitra.haiku.android.mediaviewer.MediaViewerFragment

class EncounterMediaFragment : MediaViewerFragment() {
    private lateinit var encounterId: String
    private lateinit var encounterDate: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.getArguments() as Bundle
        // Both arguments must be present: if eptID or eptDAT is missing, the !! throws while the
        // fragment is being created.
        encounterId = args.getString("eptID")!!
        encounterDate = args.getString("eptDAT")!!

        shouldRefreshMar = true
        title = Title(getString(StringIds.media_title))
        setHasOptionsMenu(false)
    }

    override fun shouldShowTitle(): Boolean {
        return false
    }

    override fun startLoad() {
        showLoadingState()
        val request = Request(encounterId, encounterDate)
        val command = Command<Request, Response>(epicConnection, "Epic.Mobile.SolbeRen.LoadEncounterMedia", request, Response::class.java)
        command.addOption(ConnectionOption.VerboseLogging)
        // The fragment itself is passed as owner, and the command hands it back to didFinish.
        command.beginExecute(this, EncounterMediaCallback())
    }

    /**
     * Declared without inner, so it holds no reference to the fragment. The fragment reaches it
     * only as the owner argument of didFinish.
     */
    private class EncounterMediaCallback : ServiceCallback<Request, Response, EncounterMediaFragment>() {
        override fun didFinish(owner: EncounterMediaFragment, command: Command<Request, Response>) {
            val response : Response = command.response
            owner.onDocumentsLoaded(response.documentList, command.error)
        }
    }
}
