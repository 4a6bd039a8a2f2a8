/*
 * A link into one of the app's screens (a launch URI, see OpenPatientUriParser), as a push
 * notification carries it or as the app makes it itself (no notification id, no notification).
 * An urgent link is one the user is told about when a busy screen holds it back. Opening it starts
 * the app's screen that takes the URI; acknowledging it removes its notification from the tray.
 */
package com.brivitra.pushnotifications.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.pushnotifications.services.PushNotification;

public class DeepLink implements Parcelable {
    private final String url;
    private final String notificationID;
    private final PushNotification notification;
    private final boolean urgent;

    public DeepLink(String url, String notificationID, PushNotification notification, boolean urgent) {
        this.url = url;
        this.notificationID = notificationID;
        this.notification = notification;
        this.urgent = urgent;
    }

    protected DeepLink(Parcel in) {
        url = in.readString();
        notificationID = in.readString();
        notification = (PushNotification) in.readSerializable();
        urgent = in.readByte() != 0;
    }

    public String getUrl() {
        return url;
    }

    public String getUri() {
        return url;
    }

    public boolean isUrgent() {
        return urgent;
    }

    /**
     * A link is valid when its URI names a scheme, as the app's launch links do.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && Uri.parse(url).getScheme() != null;
    }

    /**
     * Starts the app's screen that takes this link; a link no screen takes is dropped.
     */
    public void open(Activity activity, Connection connection) {
        Intent intent = OpenPatientUriParser.resolveIntent(activity, Uri.parse(url));
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * The link has been followed: its notification leaves the tray (tagged with its id).
     */
    public void acknowledge(Connection connection, Context context) {
        if (!TextUtils.isEmpty(notificationID)) {
            NotificationManagerCompat.from(context).cancel(notificationID, 0);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(notificationID);
        dest.writeSerializable(notification);
        dest.writeByte((byte) (urgent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return url;
    }

    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };
}
