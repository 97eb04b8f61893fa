package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The packages a monitor leaves out, as "userId:packageName" entries (the format of the
 * usage_monitor_filter and clipboard_monitor_filter settings), handed to MonitorService.
 */
public final class ExcludeParcelable implements Parcelable {

    public final List<String> entries;

    public ExcludeParcelable(List<String> entries) {
        this.entries = entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(entries);
    }

    public static final Creator<ExcludeParcelable> CREATOR = new Creator<ExcludeParcelable>() {
        @Override
        public ExcludeParcelable createFromParcel(Parcel source) {
            return new ExcludeParcelable(source.createStringArrayList());
        }

        @Override
        public ExcludeParcelable[] newArray(int size) {
            return new ExcludeParcelable[size];
        }
    };
}
