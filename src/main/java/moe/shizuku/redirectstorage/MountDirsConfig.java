/*
 * Holds which directories a package may have mounted: a bit mask choosing templates, custom
 * directories, both or neither, plus the template ids and custom directory paths it refers to.
 * Instances travel between processes as a Parcel. writeToParcel writes the int mask, then each set
 * as a string list, and the Parcel constructor reads them back in that same order, so the two must
 * change together. Either set may be null, and null survives the round trip.
 */
package moe.shizuku.redirectstorage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class MountDirsConfig implements Parcelable {

    public static final int FLAG_ALLOW_TEMPLATES = 1;
    /**
     * Bit values combine with |, so flags 3 means both templates and custom directories are
     * allowed.
     */
    public static final int FLAG_ALLOW_CUSTOM = 1 << 1;

    public static final Creator<MountDirsConfig> CREATOR = new MountDirsConfigCreator();

    public int flags;
    public Set<String> templatesIds;
    public Set<String> customDirs;

    public MountDirsConfig(int flags, Set<String> templatesIds, Set<String> customDirs) {
        this.flags = flags;
        this.templatesIds = templatesIds;
        this.customDirs = customDirs;
    }

    public MountDirsConfig(Parcel in) {
        flags = in.readInt();
        templatesIds = createStringSet(in);
        customDirs = createStringSet(in);
    }

    /**
     * Turns a parcelled string list back into a HashSet and keeps null as null; duplicate entries
     * collapse into one.
     */
    private static Set<String> createStringSet(Parcel in) {
        ArrayList<String> list = in.createStringArrayList();
        if (list != null) {
            return new HashSet<>(list);
        } else {
            return null;
        }
    }

    private String getTypeCodeName() {
        if (isNone()) return "NONE";
        else if (isTemplatesAllowed() && isCustomAllowed()) return "TEMPLATES | CUSTOM";
        else if (isTemplatesAllowed()) return "TEMPLATES";
        else if (isCustomAllowed()) return "CUSTOM";
        return "UNKNOWN";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MountDirsConfig that = (MountDirsConfig) o;
        return flags == that.flags
                && Objects.equals(templatesIds, that.templatesIds)
                && Objects.equals(customDirs, that.customDirs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(flags, templatesIds, customDirs);
    }

    public boolean isCustomAllowed() {
        return (flags & FLAG_ALLOW_CUSTOM) > 0;
    }

    public boolean isNone() {
        // + binds tighter than &, so this tests flags & 3; for example flags 4 has neither bit set
        // and counts as none.
        return (flags & FLAG_ALLOW_CUSTOM + FLAG_ALLOW_TEMPLATES) == 0;
    }

    public boolean isTemplatesAllowed() {
        return (flags & FLAG_ALLOW_TEMPLATES) > 0;
    }

    @Override
    public String toString() {
        return "MountDirsConfig{" +
                "type=" + getTypeCodeName() +
                ", templatesIds=" + templatesIds +
                ", customDirs=" + customDirs +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // this.flags is needed because the parameter named flags hides the field.
        dest.writeInt(this.flags);
        dest.writeStringList(templatesIds == null ? null : new ArrayList<>(templatesIds));
        dest.writeStringList(customDirs == null ? null : new ArrayList<>(customDirs));
    }
}
