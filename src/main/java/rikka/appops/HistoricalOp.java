/*
 * Carries one recorded op use between processes as a Parcelable. Op and mode travel as names, and
 * getOpCode turns the name back into a number only when asked.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded op use (a row of historical_ops): op and mode by name, op null when hidden.
 */
public final class HistoricalOp implements Parcelable {

    public final int id;
    public final long timestamp;
    public final String packageName;
    public final int uid;
    public final String op;
    public final String mode;
    public final long duration;
    public final String tag;

    public HistoricalOp(int id, long timestamp, String packageName, int uid, String op, String mode, long duration, String tag) {
        this.id = id;
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.uid = uid;
        this.op = op;
        this.mode = mode;
        this.duration = duration;
        this.tag = tag;
    }

    /** The op code, -1 when the op is hidden. */
    public int getOpCode() {
        return op == null ? -1 : AppOpsUtils.getOpCode(op);
    }

    public String getAttributionTag() {
        return tag;
    }

    public long getStartTime() {
        return timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in constructor order, and createFromParcel reads them in that same
        // order, so adding or moving a field means changing both places.
        dest.writeInt(id);
        dest.writeLong(timestamp);
        dest.writeString(packageName);
        dest.writeInt(uid);
        dest.writeString(op);
        dest.writeString(mode);
        dest.writeLong(duration);
        dest.writeString(tag);
    }

    public static final Creator<HistoricalOp> CREATOR = new Creator<HistoricalOp>() {
        @Override
        public HistoricalOp createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read lines up with the field written
            // at the same position.
            return new HistoricalOp(in.readInt(), in.readLong(), in.readString(), in.readInt(),
                    in.readString(), in.readString(), in.readLong(), in.readString());
        }

        @Override
        public HistoricalOp[] newArray(int size) {
            return new HistoricalOp[size];
        }
    };
}
