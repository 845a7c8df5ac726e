package com.evritro.wallet.sdk.service.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable (a meta Bundle) into the bytes of a blob column and back, through a Parcel.
 * The bytes are only for the same platform version; they are not a storage format.
 */
public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
