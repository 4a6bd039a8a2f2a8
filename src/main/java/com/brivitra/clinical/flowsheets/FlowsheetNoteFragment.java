/*
 * Headless fragment that listens for a saved note entity from a resource client and hands it to
 * its parent fragment. newInstance puts the note id into the arguments, onCreate looks up the
 * application's client for that id, and the fragment listens to that client only between onResume
 * and onPause. When updated receives a usable entity, the fragment stops listening, notifies the
 * parent through NoteSaveListener, and then runs a fragment transaction on itself.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.flowsheets.FsNoteIdentifier;
import com.brivitra.haiku.resources.flowsheets.SaveFsNoteEntity;
import com.brivitra.haiku.resources.flowsheets.SaveFsNoteIdentifier;
import com.brivitra.haiku.resources.flowsheets.facade.FsNoteFacade;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

public class FlowsheetNoteFragment extends BaseFragment
    implements ResourceClientDelegate<SaveFsNoteEntity> {

    private static final String FLOWSHEET_NOTE_ID_KEY = "FLOWSHEET_NOTE_ID_KEY";

    public static void show(FragmentManager fragmentManager, String tag, FsNoteIdentifier noteId) {
        FlowsheetNoteFragment fragment = newInstance(noteId);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, tag);
        ft.commit();
    }

    public static FlowsheetNoteFragment newInstance(FsNoteIdentifier noteId) {
        Bundle args = new Bundle();
        // The id is stored as a SaveFsNoteIdentifier because onCreate casts the argument back to
        // that exact type.
        args.putSerializable(FLOWSHEET_NOTE_ID_KEY, new SaveFsNoteIdentifier(noteId.copy()));

        FlowsheetNoteFragment fragment = new FlowsheetNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private NoteSaveListener listener;
    private ResourceClient<SaveFsNoteEntity> noteClient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives the fragment no view of its own.
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement NoteSaveListener, or this cast throws
        // ClassCastException on attach. Without a parent fragment, the listener is null.
        this.listener = (NoteSaveListener)getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveFsNoteIdentifier noteId = (SaveFsNoteIdentifier)getArguments().getSerializable(FLOWSHEET_NOTE_ID_KEY);
        HaikuApplication application = (HaikuApplication)getActivity().getApplication();
        // The arguments must hold the id set by newInstance. The client is looked up per note id,
        // and purge is called on it before any delegate is set.
        noteClient = application.getClientFor(noteId);
        noteClient.purge();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The delegate is set only while the fragment is resumed, so updates that arrive while it
        // is paused never reach this fragment or the listener that onDetach clears.
        noteClient.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        noteClient.setDelegate(this);
    }

    @Override
    public void updated(SaveFsNoteEntity noteEntity, ResourceStatus resourceStatus) {
        // A null or error entity is ignored, and the fragment keeps listening for a later update.
        boolean hasError = noteEntity == null || noteEntity == FsNoteFacade.ERROR_ENTITY;
        if (!hasError) {
            // Clearing the delegate first stops a further update from calling onNoteSaved a second
            // time.
            noteClient.setDelegate(null);
            listener.onNoteSaved(noteEntity);

            FragmentTransaction tx = getFragmentManager().beginTransaction();
            tx.remove(this);
            tx.detach(this);
            tx.commit();
        }
    }

    public interface NoteSaveListener {
        void onNoteSaved(SaveFsNoteEntity noteEntity);
    }
}
