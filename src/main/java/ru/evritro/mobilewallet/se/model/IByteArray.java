/*
 * Wraps a byte array so it can cross an Android Parcel: writeToParcel writes it with
 * writeByteArray, and CREATOR rebuilds it through the protected constructor, which reads it back
 * with createByteArray, so the two must stay in step.
 */
package ru.evritro.mobilewallet.se.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IByteArray implements Parcelable {
    private byte[] array;

    protected IByteArray(Parcel in) {
        array = in.createByteArray();
    }

    public IByteArray(byte[] array) {
        this.array = array;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByteArray(array);
    }

    public static final Creator<IByteArray> CREATOR = new Creator<IByteArray>() {
        @Override
        public IByteArray createFromParcel(Parcel in) {
            return new IByteArray(in);
        }

        @Override
        public IByteArray[] newArray(int size) {
            return new IByteArray[size];
        }
    };

    public byte[] getArray() {
        return array;
    }
}
