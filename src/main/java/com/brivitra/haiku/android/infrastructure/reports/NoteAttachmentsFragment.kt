/*
 * Shows the attachments of a single note in the shared media viewer. It follows the same load path
 * as the encounter media screen, but the request is keyed only by a note id. onCreate takes hnoID
 * from the arguments, and startLoad sends it as a LoadNoteAttachments request. The callback
 * forwards the document list and error to onDocumentsLoaded.
 */
package com.brivitra.haiku.android.infrastructure.reports

import android.os.Bundle
import com.brivitra.android.Title
import com.brivitra.communication.Command
import com.brivitra.communication.ConnectionOption
import com.brivitra.communication.ServiceCallback
import com.brivitra.haiku.android.StringIds
import com.brivitra.haiku.android.solberen.command.LoadNoteAttachmentsCommand.Request
import com.brivitra.haiku.android.solberen.command.LoadNoteAttachmentsCommand.Response
import com.brivitra.haiku.android.mediaviewer.MediaViewerFragment

class NoteAttachmentsFragment : MediaViewerFragment() {
    private lateinit var noteId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.getArguments() as Bundle
        // Throws if the arguments lack hnoID, so whoever creates this fragment must always supply
        // it.
        noteId = args.getString("hnoID")!!

        shouldRefreshMar = true
        title = Title(getString(StringIds.media_title))
        setHasOptionsMenu(false)
    }

    override fun shouldShowTitle(): Boolean {
        return false
    }

    override fun startLoad() {
        showLoadingState()
        val request = Request(noteId)
        val command = Command<Request, Response>(epicConnection, "Epic.Mobile.SolbeRen.LoadNoteAttachments", request, Response::class.java)
        command.addOption(ConnectionOption.VerboseLogging)
        // The fragment is passed as owner so that the nested callback, which keeps no fragment
        // reference, can report back through didFinish.
        command.beginExecute(this, NoteAttachmentsCallback())
    }

    private class NoteAttachmentsCallback : ServiceCallback<Request, Response, NoteAttachmentsFragment>() {
        override fun didFinish(owner: NoteAttachmentsFragment, command: Command<Request, Response>) {
            val response : Response = command.response
            owner.onDocumentsLoaded(response.documentList, command.error)
        }
    }
}
