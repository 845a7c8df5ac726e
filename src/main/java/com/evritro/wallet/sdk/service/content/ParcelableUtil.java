package com.evritro.wallet.sdk.service.content;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable (a meta Bundle) into the bytes of a blob column and back, through a Parcel.
 * The bytes are only for the same platform version; they are not a storage format. No meta (null)
 * is written as an empty Bundle, which the readers use at once.
 */
public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            (parcelable == null ? new Bundle() : parcelable).writeToParcel(parcel, 0);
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
