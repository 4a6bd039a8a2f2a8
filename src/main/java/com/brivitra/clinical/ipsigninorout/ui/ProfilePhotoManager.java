/*
 * Loads the signed-in user's own photo for a profile header, as a headless child of the screen
 * showing it (its parent, the PhotoListener): the photo (GetUserPhoto, neighbour of the patients'
 * GetPatientPhoto) replaces the initials; with none, the initials stay. It loads only where the
 * user may see profile photos (the ProfilePhoto or UnifiedDirectory security point) and has not
 * turned them off.
 */
package com.brivitra.clinical.ipsigninorout.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.Fragment;

import com.brivitra.communication.Command;
import com.brivitra.communication.EpicSettings;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.serialization.RemoteType;
import com.brivitra.haiku.android.authentication.SharedLoginPreferences;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.communication.model.HaikuSecurityUtils;

import java.io.Serializable;

public class ProfilePhotoManager extends BaseFragment<Object, Object> {
    public static final String COMMAND_NAME = "Epic.Mobile.Core.GetUserPhoto";

    /** The screen the photo is for. */
    public interface PhotoListener {
        /** The user has no photo. */
        void onEmptyCallback();

        void clearProfileInitials();

        void setProfileBitmap(Bitmap bitmap);

        void showProfileInitials();
    }

    @RemoteType(name = "Epic.Mobile.Core.GetUserPhoto.Request")
    public static final class Request implements Serializable {
        private final String _userID;

        public Request(String userID) {
            this._userID = userID;
        }
    }

    @RemoteType(name = "Epic.Mobile.Core.GetUserPhoto.Response")
    public static final class Response implements Serializable {
        private byte[] _photoData;

        public byte[] getPhotoData() {
            return _photoData;
        }
    }

    public static boolean canLoadPhoto(Fragment fragment) {
        EpicSettings settings = fragment instanceof BaseFragment ? ((BaseFragment<?, ?>) fragment).getEpicSettings() : null;
        return settings != null
                && (HaikuSecurityUtils.hasSecurityPoint(settings, HaikuSecurityPoint.ProfilePhoto)
                    || HaikuSecurityUtils.hasSecurityPoint(settings, HaikuSecurityPoint.UnifiedDirectory))
                && new SharedLoginPreferences(fragment.requireContext(), null).isProfilePhotoVisible();
    }

    @Override
    public void onStart() {
        super.onStart();
        Command<Request, Response> command = new Command<>(getEpicConnection(), COMMAND_NAME,
                new Request(getEpicSettings().getUserID()), Response.class);
        command.beginExecute(this, new ServiceCallback<Request, Response, ProfilePhotoManager>() {
            @Override
            public void didFinish(ProfilePhotoManager manager, Command<Request, Response> finished) {
                manager.onPhotoLoaded(finished);
            }
        });
    }

    private void onPhotoLoaded(Command<Request, Response> command) {
        if (!(getParentFragment() instanceof PhotoListener)) {
            return;
        }
        PhotoListener listener = (PhotoListener) getParentFragment();
        byte[] photo = command.getError() == null ? command.getResponse().getPhotoData() : null;
        Bitmap bitmap = photo != null && photo.length > 0 ? BitmapFactory.decodeByteArray(photo, 0, photo.length) : null;
        if (bitmap == null) {
            listener.onEmptyCallback();
            listener.showProfileInitials();
        } else {
            listener.clearProfileInitials();
            listener.setProfileBitmap(bitmap);
        }
    }
}
