/*
 * A Parcelable with no fields: writeToParcel writes nothing and createFromParcel reads nothing,
 * returning a fresh instance each time.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionParams implements Parcelable {
    public static final Parcelable.Creator<ConnectionParams> CREATOR = new Parcelable.Creator<ConnectionParams>() {
        @Override
        public ConnectionParams createFromParcel(Parcel in) {
            return new ConnectionParams();
        }

        @Override
        public ConnectionParams[] newArray(int size) {
            return new ConnectionParams[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
