/*
 * Carries one in-app notification (title, message, numeric id, type, flags, duration, optional
 * action URL and optional event) and lets it pass between components as a Parcel. writeToParcel
 * writes the eight values in a fixed order, and the nested creator reads them back in exactly that
 * order, so a field added or moved in one method must be matched in the other. A null title or
 * message comes back as an empty string, while a null action URL or event stays null.
 */
package com.rallerex.vyprvpn.app.service.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallerex.vyprvpn.app.common.AppConstants.NotificationEvent;

import kotlin.jvm.internal.Intrinsics;

public final class VyprNotification implements Parcelable {
    public final String actionUrl;
    public final int duration;
    public final int flags;

    public final int id;

    public final String message;
    public final String title;

    public final int type;

    public VyprNotification(String title, String message, int id, int type, int flags, int duration, String actionUrl, NotificationEvent event) {
        this.title = title;
        this.message = message;
        this.id = id;
        this.type = type;
        this.flags = flags;
        this.duration = duration;
        this.actionUrl = actionUrl;
        this.event = event;
    }

    public final NotificationEvent event;
    public static final VyprNotificationCreator CREATOR = new VyprNotificationCreator();

    /**
     * Exposed through CREATOR, as the Parcelable contract requires, so the platform can rebuild
     * instances and typed arrays.
     */
    public static final class VyprNotificationCreator implements Creator {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");

            String title = parcel.readString();
            if (title == null) {
                title = "";
            }

            String message = parcel.readString();
            if (message == null) {
                message = "";
            }

            // The four ints must be read in the order writeToParcel wrote them (id, type, flags,
            // duration), since a Parcel has no field names.
            int id = parcel.readInt();
            int type = parcel.readInt();
            int flags = parcel.readInt();
            int duration = parcel.readInt();
            String actionUrl = parcel.readString();
            // The event travels as its enum constant name. Null stays null, while a name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            String readString = parcel.readString();
            NotificationEvent event = readString != null ?
                    NotificationEvent.valueOf(readString) : null;

            return new VyprNotification(title, message, id, type, flags, duration, actionUrl, event);
        }

        @Override
        public final Object[] newArray(int size) {
            return new VyprNotification[size];
        }
    }

    @Override
    public final int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.flags);
        dest.writeInt(this.duration);
        dest.writeString(this.actionUrl);
        NotificationEvent event = this.event;
        dest.writeString(event != null ? event.name() : null);
    }

}
