package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One op of a package as the app hands it to the privileged side for a reset: the op, the mode it
 * had, and whether it may be reset (uidMode).
 */
public final class UidState implements Parcelable {

    public static final Creator<UidState> CREATOR = new Creator<UidState>() {
        @Override
        public UidState createFromParcel(Parcel in) {
            return new UidState(in.readInt(), in.readInt(), in.readByte() == 1);
        }

        @Override
        public UidState[] newArray(int size) {
            return new UidState[size];
        }
    };

    public final int op;
    public final int mode;
    public final boolean uidMode;

    public UidState(int op, int mode, boolean uidMode) {
        this.op = op;
        this.mode = mode;
        this.uidMode = uidMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(op);
        dest.writeInt(mode);
        dest.writeByte((byte) (uidMode ? 1 : 0));
    }
}
