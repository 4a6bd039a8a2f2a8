/*
 * Loads a patient's incomplete notes (pended, shared, unsigned) without showing a view and hands
 * them to its parent, which replaces the incomplete section with them; then it removes itself.
 * Reload asks the server for fresh data rather than what it keeps; the resource client is purged on
 * every creation, as the signed and offline loaders do.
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
import com.brivitra.haiku.resources.note.entity.IncompleteNotes;
import com.brivitra.haiku.resources.note.identifier.IncompleteNotesIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

public class IncompleteNotesFragment extends Fragment implements ResourceClientDelegate<IncompleteNotes> {

    /**
     * Stores the six values under the keys onCreate reads back, so a key renamed here must be
     * renamed there too; without these arguments the fragment cannot build its identifier.
     */
    public static Bundle createArguments(String patientID, String patientDAT, String departmentID,
                                         boolean includeShared, boolean reload, boolean includeCosign) {
        Bundle args = new Bundle();
        args.putString("PatientID", patientID);
        args.putString("PatientDAT", patientDAT);
        args.putString("DepartmentID", departmentID);
        args.putBoolean("IncludeShared", includeShared);
        args.putBoolean("Reload", reload);
        args.putBoolean("IncludeCosign", includeCosign);
        return args;
    }

    private ResourceClient<IncompleteNotes> client;
    private IncompleteNotesListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        IncompleteNotesIdentifier ident = new IncompleteNotesIdentifier(args.getString("PatientID"), args.getString("PatientDAT"),
                args.getString("DepartmentID"), args.getBoolean("IncludeShared"), args.getBoolean("Reload"), args.getBoolean("IncludeCosign"));
        // getActivity() is non-null here because onCreate runs after attachment, and the cast
        // requires the application object to be a HaikuApplication.
        client = ((HaikuApplication) getActivity().getApplication()).getClientFor(ident);
        client.purge();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null gives the fragment no view, so it can be added by tag without a
        // container.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the delegate while paused keeps updated() from calling the parent or the
        // fragment manager while the fragment is not in the foreground; onResume sets the delegate
        // again.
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
        // The parent fragment must implement IncompleteNotesListener or this cast throws
        // ClassCastException; a fragment added straight to an activity has a null parent, which
        // leaves listener null so updated() would throw.
        listener = (IncompleteNotesListener) getParentFragment();
    }

    @Override
    public void updated(IncompleteNotes object, ResourceStatus status) {
        // A null object is ignored and the fragment stays, waiting for a later update that carries
        // notes.
        if (object != null) {
            listener.onIncompleteNotesLoaded(object);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            // commitNow applies the removal at once, before updated returns, instead of queuing it
            // as commit does.
            ft.commitNow();
        }
    }

    public interface IncompleteNotesListener {
        void onIncompleteNotesLoaded(IncompleteNotes incompleteNotes);

        void refreshIncompleteNotes();
    }
}
