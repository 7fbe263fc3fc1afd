/*
 * A Parcelable that carries no data: writeToParcel writes nothing and the creator reads nothing,
 * so every instance read from a Parcel is a new empty object.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableOptions implements Parcelable {
    /**
     * CREATOR is the static field Android looks up to rebuild this type from a Parcel.
     */
    public static final Parcelable.Creator<ParcelableOptions> CREATOR = new Parcelable.Creator<ParcelableOptions>() {
        @Override
        public ParcelableOptions createFromParcel(Parcel in) {
            return new ParcelableOptions();
        }

        @Override
        public ParcelableOptions[] newArray(int size) {
            return new ParcelableOptions[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
