/*
 * Loads a patient's offline notes without showing a view and hands the result to the parent
 * fragment. The arguments from createArguments identify the resource client, which is purged on
 * every creation. Updates are received only between onResume and onPause. Each non-null result is
 * forwarded to the parent, after which this fragment runs a transaction on itself.
 */
package com.brivitra.clinical.notes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.note.entity.OfflineNotes;
import com.brivitra.haiku.resources.note.identifier.OfflineNotesIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

public class OfflineNotesFragment extends Fragment implements ResourceClientDelegate<OfflineNotes> {

    public static Bundle createArguments(String patientId, String patientDAT) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("PatientID", patientId);
        args.putString("PatientDAT", patientDAT);
        return args;
    }

    private ResourceClient<OfflineNotes> client;
    private OfflineNotesFragment.OfflineNotesListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        OfflineNotesIdentifier identifier =
                new OfflineNotesIdentifier(
                        args.getString("PatientID"),
                        args.getString("PatientDAT")
                );

        client = ((HaikuApplication) getActivity().getApplication()).getClientFor(identifier);
        // Purge is called on every creation, so each new loader starts from a purged client.
        client.purge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view to create
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the delegate cleared while paused, updates that arrive then are not delivered to
        // this fragment.
        client.setDelegate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        client.setDelegate(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent must implement OfflineNotesListener or this cast throws; NotesListFragment
        // does.
        listener = (OfflineNotesFragment.OfflineNotesListener) getParentFragment();
    }

    @Override
    public void updated(OfflineNotes object, ResourceStatus status) {
        // A null result is ignored whatever the status, so only a delivered object reaches the
        // parent.
        if (object != null) {
            listener.onOfflineNotesLoaded(object);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.detach(this);
            ft.commitNow();
        }
    }

    public interface OfflineNotesListener {
        public void onOfflineNotesLoaded(OfflineNotes offlineNotes);
    }
}
