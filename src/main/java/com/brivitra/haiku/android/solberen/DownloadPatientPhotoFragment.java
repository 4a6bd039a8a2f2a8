/*
 * A fragment without a view that downloads one patient's photo (GetPatientPhoto) at the size
 * given in its arguments, hands the decoded bitmap (or null) to its parent fragment, a Listener,
 * and then removes itself.
 */
package com.brivitra.haiku.android.solberen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.InvocableObject;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.android.EpicApplication;
import com.brivitra.haiku.android.solberen.command.GetPatientPhoto;

public class DownloadPatientPhotoFragment extends Fragment implements InvocableObject {

    /**
     * The parent fragment implements this to get the photo; photo is null when the command failed,
     * the reply had no photo data, or BitmapFactory could not decode the bytes.
     */
    public interface Listener {
        void onPatientPhotoLoaded(String patientId, Bitmap photo);
    }

    /** Builds the fragment's arguments, as the Kotlin-style companion its callers use. */
    public static final class Companion {
        private Companion() {
        }

        /**
         * The keys match the ones onCreate reads back; width and height go into the request
         * unchanged.
         */
        public Bundle createArguments(String patientId, int width, int height) {
            Bundle args = new Bundle();
            args.putString(PATIENT_ID, patientId);
            args.putInt(WIDTH, width);
            args.putInt(HEIGHT, height);
            return args;
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * These keys are private, so callers must build the arguments through
     * Companion.createArguments.
     */
    private static final String PATIENT_ID = "DownloadPatientPhotoPatientId";
    private static final String WIDTH = "DownloadPatientPhotoWidth";
    private static final String HEIGHT = "DownloadPatientPhotoHeight";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required and read without a null check. A missing width or height key
        // reads as 0 through Bundle.getInt.
        final String patientId = getArguments().getString(PATIENT_ID);
        GetPatientPhoto.Request request = new GetPatientPhoto.Request(patientId, getArguments().getInt(WIDTH), getArguments().getInt(HEIGHT));
        Command<GetPatientPhoto.Request, GetPatientPhoto.Response> command = new Command<>(EpicApplication.getInstance().getEpicConnection(),
                GetPatientPhoto.COMMAND_NAME, request, GetPatientPhoto.Response.class);
        command.addOption(ConnectionOption.SuppressConnectionErrors);
        // The callback reaches the fragment through the instance that beginExecute hands back
        // rather than the enclosing one. Only patientId is captured. There is no saved-state check
        // here, so every onCreate, including after recreation, sends a new request.
        command.beginExecute(this, new ServiceCallback<GetPatientPhoto.Request, GetPatientPhoto.Response, DownloadPatientPhotoFragment>() {
            @Override
            public void didFinish(DownloadPatientPhotoFragment fragment, Command<GetPatientPhoto.Request, GetPatientPhoto.Response> command) {
                fragment.onPhotoDownloaded(patientId, command);
            }
        });
    }

    private void onPhotoDownloaded(String patientId, Command<GetPatientPhoto.Request, GetPatientPhoto.Response> command) {
        // The photo stays null unless the command succeeded and returned bytes. For example, an
        // error, or a reply whose photo data is null, still reaches the listener, with a null
        // bitmap.
        Bitmap photo = null;
        if (command.getError() == null && command.getResponse().getPhotoData() != null) {
            byte[] data = command.getResponse().getPhotoData();
            photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        // If there is no parent, or the parent is not a Listener, nothing is reported, but the
        // fragment still removes itself below.
        if (getParentFragment() instanceof Listener) {
            ((Listener) getParentFragment()).onPatientPhotoLoaded(patientId, photo);
        }
        // Removal is only tried while the fragment is attached. commitAllowingStateLoss keeps it
        // from throwing when state was already saved.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
