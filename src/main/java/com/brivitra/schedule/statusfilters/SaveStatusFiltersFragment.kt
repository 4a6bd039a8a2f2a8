/*
 * Saves a status-filter entity through a resource client from a fragment with no view, then
 * removes itself. show puts it in the owner's child fragment manager with the entity as a
 * serialized argument, and onCreate reads the entity back. onResume either saves it or, on a
 * read-only server, dismisses without saving. When the save completes, onEntitySaved shows
 * SaveErrorDialogFragment on failure and dismisses the fragment either way.
 */
package com.brivitra.schedule.statusfilters

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment
import com.brivitra.haiku.android.infrastructure.dialogs.ResourceFragment
import com.brivitra.haiku.resources.schedule.SaveStatusFiltersEntity
import com.brivitra.haiku.resources.schedule.SaveStatusFiltersIdentifier
import com.brivitra.schedule.ScheduleStrings
import com.brivitra.switchboard.resources.ResourceClient
import com.brivitra.switchboard.resources.ResourceError

class SaveStatusFiltersFragment : ResourceFragment<SaveStatusFiltersEntity>() {
    //region members
    private lateinit var entity: SaveStatusFiltersEntity
    //endregion

    //region protected methods
    override fun onInitialEntity(initialEntity: SaveStatusFiltersEntity)
    {
        // Nothing to do with the initial entity.
    }

    override fun onEntitySaved(entity: SaveStatusFiltersEntity?, error: ResourceError?)
    {
        // Only the error decides failure; the returned entity is not checked.
        if (error != null)
        {
            var dialog = SaveErrorDialogFragment()
            // The dialog goes to the parent manager, so it does not depend on this fragment, which
            // is removed on the next line.
            dialog.show(getParentFragmentManager(), SaveErrorDialogFragment::class.java.getName())
        }

        dismissFragment(getParentFragmentManager())
    }

    override fun createResourceClient(): ResourceClient<SaveStatusFiltersEntity>
    {
        return getHaikuApplication().getClientFor(SaveStatusFiltersIdentifier())
    }
    //endregion

    //region methods
    private fun dismissFragment(fm: FragmentManager?)
    {
        // A null manager means the fragment is not attached, and then nothing is removed.
        if (fm != null)
        {
            fm.beginTransaction().remove(this).detach(this).commit()
        }
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The cast is non-null, so missing arguments or a missing entity throw here.
        entity = getArguments()?.getSerializable(FILTER_ENTITY_ARGS_KEY) as SaveStatusFiltersEntity
    }

    override fun onResume()
    {
        super.onResume()
        val serverInfo = getEpicSettings().getServerInfo()
        // On a read-only server the save is skipped entirely; the fragment just removes itself,
        // and no error dialog is shown.
        if (serverInfo.isReadOnly)
        {
            dismissFragment(getFragmentManager())
        }
        else
        {
            saveEntity(entity)
        }
    }

    //region subclasses
    class SaveErrorDialogFragment : AlertDialogFragment<Any>() {
        protected override fun configureDialog(builder: AlertDialog.Builder?)
        {
            builder?.setTitle(ScheduleStrings.save_status_filters_error_title)
            builder?.setMessage(ScheduleStrings.save_status_filters_error_message)
            // The OK button has no listener, so it only closes the dialog.
            builder?.setPositiveButton(ScheduleStrings.ok, null)
        }
    }
    //endregion

    //region statics
    companion object {
        private val FILTER_ENTITY_ARGS_KEY = "FilterEntity"
        private val TAG = SaveStatusFiltersFragment::class.java.getName()

        private fun addFragment(fm: FragmentManager, args: Bundle)
        {
            var f = fm.findFragmentByTag(TAG)
            // If a fragment with this tag already exists, the new arguments are dropped and no
            // second save starts.
            if (f == null)
            {
                f = SaveStatusFiltersFragment()
                f.setArguments(args)
                fm.beginTransaction().add(f, TAG).commit()
            }
        }

        @JvmStatic
        fun <F : Fragment> show(owner: F, entity: SaveStatusFiltersEntity)
        {
            var fm = owner.getChildFragmentManager()
            var args = createArguments(entity)
            addFragment(fm, args)
        }

        fun createArguments(entity: SaveStatusFiltersEntity): Bundle
        {
            var args = Bundle()
            args.putSerializable(FILTER_ENTITY_ARGS_KEY, entity)
            return args
        }
    }
    //endregion
}
