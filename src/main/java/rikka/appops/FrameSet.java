/*
 * Value object for a named list of frame items with a numeric id, written to and read from JSON
 * through the JsonCodec methods. equals and hashCode both use id, name and frames, and a null name
 * or frames list equals only null, so equal sets hash alike. writeTo emits the keys id, name and
 * frames, and readFrom reads those same keys back.
 */
package rikka.appops;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class FrameSet implements JsonCodec {

    public long id;
    public List<FrameItem> frames;
    public String name;

    @Override
    public final boolean equals(Object object) {
        Object obj = object;
        boolean result = false;
        if (this == object) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (FrameSet.class != obj.getClass()) {
            return false;
        }
        FrameSet other = (FrameSet)obj;
        if (id != other.id) {
            return false;
        }
        String str = name;
        if (str != null) {
            if (!str.equals(other.name)) {
                return false;
            }
        }
        else if (other.name != null) {
            return false;
        }

        List<FrameItem> list = frames;
        if (list != null) {
            result = list.equals(other.frames);
        }
        else {
            if (other.frames == null) {
                result = true;
            }
            return result;
        }
        return result;
    }


    @Override
    public final int hashCode() {
        long l = id;
        String string = name;
        // Folds the long id to 32 bits, then combines as (idHash * 31 + nameHash) * 31 +
        // framesHash; for id 1 with null name and frames this gives (1*31+0)*31+0 = 961.
        int n = (int)(l ^ l >>> 32);
        int n2 = string != null ? string.hashCode() : 0;
        l = (l = (long)(n * 31 + n2)) * 31;
        n = this.frames != null ? this.frames.hashCode() : 0;
        return (int)(l + (long)n);
    }

    @Override
    public final void writeTo(JSONStringer stringer) throws JSONException {
        JsonHelper.writeValue(stringer, "id", id);
        JsonHelper.writeValue(stringer, "name", name);
        JsonHelper.writeObjectList(stringer, "frames", frames);
    }

    @Override
    public final void readFrom(JSONObject json) throws JSONException {
        // getLong throws JSONException when id is missing, while a missing name becomes null.
        id = json.getLong("id");
        name = json.optString("name", null);
        frames = JsonHelper.readObjectList(json, "frames",  ViewUtils.FRAME_FACTORY);
    }

}
