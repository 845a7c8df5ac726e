/*
 * Wraps a String array so it can cross a Binder boundary as a Parcelable. writeToParcel writes the
 * length first and then the elements, and the Parcel constructor reads them back in that same
 * order into an array of that size.
 */
package ru.evritro.mobilewallet.se.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IStringArray implements Parcelable{
    private String[] array;

    /**
     * The count is read before the strings because Parcel.readStringArray fills an existing array
     * and needs one whose length matches what was written.
     */
    protected IStringArray(Parcel in) {
        int size = in.readInt();
        array = new String[size];
        in.readStringArray(array);
    }

    public IStringArray(String[] array) {
        this.array = array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This length prefix must stay paired with the readInt in the Parcel constructor. Dropping
        // either one shifts every later read from the parcel.
        parcel.writeInt(array.length);
        parcel.writeStringArray(array);
    }

    public static final Creator<IStringArray> CREATOR = new Creator<IStringArray>() {
        @Override
        public IStringArray createFromParcel(Parcel in) {
            return new IStringArray(in);
        }

        @Override
        public IStringArray[] newArray(int size) {
            return new IStringArray[size];
        }
    };

    public String[] getArray() {
        return array;
    }
}
