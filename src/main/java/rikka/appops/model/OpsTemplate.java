/*
 * Holds a named list of app-op entries, each an op id plus a mode, that can travel both as a
 * Parcel and as JSON. Parcel writing puts the title first and then the typed entry list, and the
 * private Parcel constructor reads them back in that same order. For JSON, the Gson field names
 * accept both plain and m-prefixed keys on read. The nested TypeAdapter turns each entry into
 * readable op and mode names through AppOpsUtils, and turns those names back into ids.
 */
package rikka.appops.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rikka.appops.AppOpsUtils;
import rikka.appops.app.OpEntryCompat;

public class OpsTemplate implements Parcelable {
    /**
     * Gson writes this as "title" but also accepts "mTitle" when reading, so JSON with m-prefixed
     * keys still loads.
     */
    @SerializedName(value = "title", alternate = "mTitle")
    @Expose
    public String title;
    /**
     * Read from "data" or "mData"; each element is converted by whatever adapter the Gson instance
     * has for OpEntry.
     */
    @SerializedName(value = "data", alternate = "mData")
    @Expose
    public List<OpEntry> opEntries;

    public OpsTemplate() {
        this("Untitled");
    }

    public OpsTemplate(String title) {
        // A null title fails here with NullPointerException, but the Parcel and JSON paths set the
        // field without this check.
        this.title = Objects.requireNonNull(title);
        this.opEntries = new ArrayList<>();
    }

    public OpsTemplate(OpsTemplate opsTemplate) {
        this.title = opsTemplate.title;
        // Copies the list but not the entries. Both templates share the same OpEntry objects, so
        // changing an entry shows in both, while adding or removing entries does not.
        this.opEntries = new ArrayList<>(opsTemplate.opEntries);
    }

    /**
     * Must read in the order writeToParcel writes: the title first, then the entry list through
     * OpEntry.CREATOR.
     */
    private OpsTemplate(Parcel in) {
        this.title = in.readString();
        this.opEntries = in.createTypedArrayList(OpEntry.CREATOR);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof OpsTemplate)) {
            return false;
        }
        OpsTemplate that = (OpsTemplate) obj;
        // Two templates are equal when their titles match and their lists are equal element by
        // element in order; hashCode uses the same two fields to stay consistent.
        return Objects.equals(this.title, that.title)
                && Objects.equals(this.opEntries, that.opEntries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, opEntries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // Written after the title; reordering these two writes would break the Parcel constructor.
        dest.writeTypedList(this.opEntries);
    }

    public static final Parcelable.Creator<OpsTemplate> CREATOR = new Parcelable.Creator<OpsTemplate>() {
        @Override
        public OpsTemplate createFromParcel(Parcel source) {
            return new OpsTemplate(source);
        }

        @Override
        public OpsTemplate[] newArray(int size) {
            return new OpsTemplate[size];
        }
    };

    /**
     * Adds a Parcel creator and a JSON adapter to OpEntryCompat so entries can sit inside the
     * template's typed list.
     */
    public static class OpEntry extends OpEntryCompat {

        public OpEntry(Parcel in) {
            super(in);
        }

        public OpEntry(int op, int mode) {
            super(op, mode);
        }

        public OpEntry(OpEntryCompat entry) {
            super(entry);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        /**
         * Needed by createTypedArrayList when a template is rebuilt from a Parcel.
         */
        public static final Parcelable.Creator<OpEntry> CREATOR = new Parcelable.Creator<OpEntry>() {
            @Override
            public OpEntry createFromParcel(Parcel source) {
                return new OpEntry(source);
            }

            @Override
            public OpEntry[] newArray(int size) {
                return new OpEntry[size];
            }
        };

        /**
         * The adapter has no fields, so one shared instance serves every caller.
         */
        public static final TypeAdapter typeAdapter = new TypeAdapter();

        public static class TypeAdapter implements JsonDeserializer<OpEntry>, JsonSerializer<OpEntry> {
            @Override
            public OpEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return parseOpEntry(json);
            }

            @Override
            public JsonElement serialize(OpEntry src, Type typeOfSrc, JsonSerializationContext context) {
                return toJson(src);
            }

            /**
             * Prefers the "op"/"mode" keys and falls back to "mOp"/"mMode". A pair only counts
             * when both of its keys are present, so {"op":"X","mMode":"Y"} matches neither branch
             * and both names reach AppOpsUtils as null. Non-object input throws from
             * getAsJsonObject.
             */
            public OpEntry parseOpEntry(JsonElement element) throws JsonParseException {
                JsonObject obj = element.getAsJsonObject();

                String opName = null;
                String modeName = null;

                if (obj.get("op") != null
                        && obj.get("mode") != null) {
                    opName = obj.getAsJsonPrimitive("op").getAsString();
                    modeName = obj.getAsJsonPrimitive("mode").getAsString();
                } else if (obj.get("mOp") != null
                        && obj.get("mMode") != null) {
                    opName = obj.getAsJsonPrimitive("mOp").getAsString();
                    modeName = obj.getAsJsonPrimitive("mMode").getAsString();
                }

                int op = AppOpsUtils.nameToOp(opName);
                int mode = AppOpsUtils.nameToMode(modeName);

                return new OpEntry(op, mode);
            }

            /**
             * Always writes the "op" and "mode" keys, so JSON produced here is read back by the
             * first branch of parseOpEntry.
             */
            public JsonElement toJson(OpEntry opEntry) {
                JsonObject jsonObject = new JsonObject();
                String opName = AppOpsUtils.opToName(opEntry.getOp());
                jsonObject.addProperty("op", opName);
                String modeName = AppOpsUtils.modeToName(opEntry.getMode());
                jsonObject.addProperty("mode", modeName);
                return jsonObject;
            }
        }
    }
}
