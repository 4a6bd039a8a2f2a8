/*
 * Loads one page of a patient's signed notes, chosen by offset and count, without showing a view.
 * The page's arguments identify the resource client, which is purged on every creation. The
 * fragment listens only between onResume and onPause. It passes each non-null result to its
 * parent, which appends it to the signed section.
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
import com.brivitra.haiku.resources.note.entity.SignedNotes;
import com.brivitra.haiku.resources.note.identifier.SignedNotesIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

public class SignedNotesFragment extends Fragment implements ResourceClientDelegate<SignedNotes> {

    public static Bundle createArguments(String patientID, String patientDAT, String departmentID, int offset, int count) {
        Bundle args = new Bundle();
        args.putString("PatientID", patientID);
        args.putString("PatientDAT", patientDAT);
        args.putString("DepartmentID", departmentID);
        // Offset and count select the page; NotesListFragment sets the offset to the number of
        // signed notes it already holds, so with 25 held and count 25 the next page covers items
        // 25 to 49.
        args.putInt("Offset", offset);
        args.putInt("Count", count);

        return args;
    }

    private ResourceClient<SignedNotes> client;
    private SignedNotesFragment.SignedNotesListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        SignedNotesIdentifier ident =
                new SignedNotesIdentifier(
                        args.getString("PatientID"),
                        args.getString("PatientDAT"),
                        args.getString("DepartmentID"),
                        args.getInt("Offset"),
                        args.getInt("Count")
                );

        client = ((HaikuApplication) getActivity().getApplication()).getClientFor(ident);
        // Purged on every creation, as with the offline loader.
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
        // Updates that arrive while paused are not delivered to this fragment.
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

        // The parent must implement SignedNotesListener or this cast throws; NotesListFragment
        // does.
        listener = (SignedNotesFragment.SignedNotesListener) getParentFragment();
    }

    @Override
    public void updated(SignedNotes object, ResourceStatus status) {

        // Null results are dropped, and the status argument is never consulted.
        if (object != null) {
            listener.onSignedNotesLoaded(object);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            ft.detach(this);
            ft.commitNow();
        }
    }

    public interface SignedNotesListener {
        public void onSignedNotesLoaded(SignedNotes signedNotes);
    }
}
