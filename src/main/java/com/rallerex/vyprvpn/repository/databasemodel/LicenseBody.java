/*
 * Parcelable value wrapping one license text string, with equality and hash based only on that
 * text. It writes that string to a parcel and reads it back through the nested Creator.
 */
package com.rallerex.vyprvpn.repository.databasemodel;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import app.support.CursorKeyHelper;

public final class LicenseBody implements Parcelable {
    public static final Creator CREATOR = new Creator();
    public final String body;

    public static final class Creator implements Parcelable.Creator<LicenseBody> {
        public final LicenseBody createFromParcel(Parcel parcel) {
            String string;
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            String string2 = parcel.readString();
            // readString returns null when null was written; that case becomes an empty string, so
            // a parceled object always comes back with a non-null body.
            if (string2 != null) {
                string = string2;
            } else {
                string = "";
            }
            return new LicenseBody(string);
        }

        /**
         * The platform uses this to size arrays of this type; each slot starts as null.
         */
        public final LicenseBody[] newArray(int i) {
            return new LicenseBody[i];
        }
    }

    public LicenseBody(String body) {
        this.body = body;
    }

    public final String toString() {
        return CursorKeyHelper.concat3("LicenseBody(body=", body, ")");
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseBody)) {
            return false;
        }
        // Intrinsics.areEqual treats two null bodies as equal.
        return Intrinsics.areEqual(body, ((LicenseBody) obj).body);
    }

    public final int hashCode() {
        return body.hashCode();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(body);
    }
}
