/*
 * Models one app-op entry: an op code and its mode, plus time, duration, flags and three UI state
 * booleans. Entries cross processes as Parcelables and convert to and from JSON through
 * GsonHelper. The Parcel constructor and writeToParcel must keep the same field order, and
 * lastRejectTime, mirrored and fromUid are never written. Identity rests on the op code alone, so
 * entries that differ only in mode count as equal. Names, permissions and validity are looked up
 * through AppOpsUtils and AppOpsBridge.
 */
package rikka.appops.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

import rikka.appops.AppOpsBridge;
import rikka.appops.AppOpsUtils;
import rikka.appops.LookupFlags;

public class OpEntryCompat implements Parcelable {

    /**
     * The operation this entry holds information about.
     */
    @SerializedName(value = "op", alternate = {"mOp"})
    @Expose
    private final int opCode;

    /**
     * The current mode of the operation.
     */
    @SerializedName(value = "mode", alternate = {"mMode"})
    @Expose
    private int mode;

    public boolean enabled;
    public boolean isSticky;
    public boolean isDefault;

    public long time;

    public long duration;

    public final int flags;

    // Kept while the remote service builds a package's list (not sent): when the op was last
    // rejected, whether the entry only completes a mirrored pair, whether it came from the uid.
    public long lastRejectTime;
    public boolean mirrored;
    public boolean fromUid;

    public static final Parcelable.Creator<OpEntryCompat> CREATOR = new OpEntryCreator();

    public static final GsonHelper HELPER = new GsonHelper();

    /**
     * Creates a new instance.
     *
     * @param opCode The operation code.
     * @param mode   The operation mode.
     */
    public OpEntryCompat(int opCode, int mode) {
        // Time, duration and flags start at zero, so an entry built this way carries no access
        // record.
        this(opCode, mode, 0L, 0L, 0);
    }

    public OpEntryCompat(int opCode, int mode, long time, long duration,
                         int flags) {
        this.opCode = opCode;
        this.mode = mode;
        this.time = time;
        this.duration = duration;
        this.flags = flags;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; for each boolean byte, only
     * the value 1 counts as true.
     */
    public OpEntryCompat(Parcel source) {
        opCode = source.readInt();
        mode = source.readInt();
        time = source.readLong();
        duration = source.readLong();
        flags = source.readInt();
        enabled = source.readByte() == 1;
        isDefault = source.readByte() == 1;
        isSticky = source.readByte() == 1;
    }

    /**
     * Copy constructor; lastRejectTime, mirrored and fromUid are not copied and keep their
     * defaults of 0 and false.
     */
    public OpEntryCompat(OpEntryCompat entry) {
        opCode = entry.opCode;
        mode = entry.mode;
        time = entry.time;
        duration = entry.duration;
        flags = entry.flags;
        enabled = entry.enabled;
        isDefault = entry.isDefault;
        isSticky = entry.isSticky;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        // Equality uses only opCode, matching hashCode, so a set or map of entries holds at most
        // one entry per op whatever the modes are.
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            OpEntryCompat that = (OpEntryCompat) other;
            return this.opCode == that.opCode;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.opCode;
    }

    @Override
    public final String toString() {
        String modeName = AppOpsUtils.modeToName(this.mode);
        // The result is the op name, a colon, then the mode name; a negative mode, or one with no
        // name, prints "unknown".
        return AppOpsUtils.opToName(this.opCode) + ": " + (this.mode < 0 || modeName == null ? "unknown" : modeName);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(opCode);
        parcel.writeInt(mode);
        parcel.writeLong(time);
        parcel.writeLong(duration);
        // This writes the entry's own flags field; the write-flags parameter passed to this method
        // is not used.
        parcel.writeInt(this.flags);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeByte((byte) (isDefault ? 1 : 0));
        parcel.writeByte((byte) (isSticky ? 1 : 0));
    }

    public final boolean isAllowed() {
        return AppOpsUtils.isAllowed(this.mode);
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * True when this system has the op.
     */
    public final boolean isOpValid() {
        return AppOpsUtils.isValidOp(this.opCode);
    }

    public final int getOp() {
        return this.opCode;
    }

    public final String getOpName() {
        return AppOpsUtils.opToName(this.opCode);
    }

    /** The permission behind the op, null when there is none. */
    public final String getPermission() {
        // An op this system does not have yields null before AppOpsUtils is asked for a
        // permission.
        return isOpValid() ? AppOpsUtils.opToPermission(opCode) : null;
    }

    public final boolean hasPermission() {
        return getPermission() != null;
    }

    /** Whether the permission behind the op is a runtime (dangerous) one. */
    public final boolean isRuntimePermission() {
        String permission = getPermission();
        if (permission == null) {
            return false;
        }
        // Any Throwable from the lookup is taken to mean the permission is not a runtime one. A
        // null info also gives false, and only the dangerous protection level counts.
        try {
            android.content.pm.PermissionInfo info = AppOpsBridge.getPermissionInfo(permission, LookupFlags.DEFAULT);
            return info != null && info.getProtection() == android.content.pm.PermissionInfo.PROTECTION_DANGEROUS;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Writes op and mode as their names rather than numbers, and a value with no name becomes JSON
     * null. Reading back restores only op and mode, so time, duration, flags and the booleans
     * return at their defaults.
     */
    public static class GsonHelper implements JsonDeserializer<OpEntryCompat>, JsonSerializer<OpEntryCompat> {
        @Override
        public final JsonElement serialize(OpEntryCompat src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject dst = new JsonObject();
            String name = AppOpsUtils.opToName(src.getOp());
            dst.add("op", name == null ? JsonNull.INSTANCE : new JsonPrimitive(name));
            String name2 = AppOpsUtils.modeToName(src.getMode());
            dst.add("mode", name2 == null ? JsonNull.INSTANCE : new JsonPrimitive(name2));
            return dst;
        }

        @Override
        public final OpEntryCompat deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Any element that is not a JSON object is rejected with IllegalStateException.
            if (!(json instanceof JsonObject)) {
                throw new IllegalStateException("Not a JSON Object: " + json);
            } else {
                JsonObject members = (JsonObject) json;
                // Both "op" and "mode" are read as primitive strings and turned back into numbers
                // through AppOpsUtils.
                String opKey = members.getAsJsonPrimitive("op").getAsString();
                String modeName = members.getAsJsonPrimitive("mode").getAsString();
                int opCode = AppOpsUtils.nameToOp(opKey);
                int mode = AppOpsUtils.nameToMode(modeName);
                return new OpEntryCompat(opCode, mode);
            }
        }
    }
}
