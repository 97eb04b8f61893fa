package moe.shizuku.redirectstorage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Storage Isolation app's mount-dirs template parcel (its own API, not to be
 * had here). The app only names the type as a result of RedirectService.getMountDirsTemplate and
 * reads none of its fields, so the stand-in carries its template id alone.
 */
public class MountDirsTemplate implements Parcelable {

    public static final Creator<MountDirsTemplate> CREATOR = new Creator<MountDirsTemplate>() {
        @Override
        public MountDirsTemplate createFromParcel(Parcel in) {
            return new MountDirsTemplate(in.readString());
        }

        @Override
        public MountDirsTemplate[] newArray(int size) {
            return new MountDirsTemplate[size];
        }
    };

    public final String id;

    public MountDirsTemplate(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
