/*
 * Static helpers that write optional fields to a JSONStringer and read them back from a
 * JSONObject. A null value on write omits the key entirely, and an absent key on read returns
 * null, so null survives a round trip. Lists of JsonCodec objects are written with each element
 * wrapped in its own object braces, and read back through a ListFactory that supplies both the
 * list and each empty item to fill.
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class JsonHelper {
    public static void writeStringList(JSONStringer stringer, String key, List<String> requiredStrings) throws JSONException {
        if (requiredStrings != null) {
            // The key must come before the array opens; the stringer rejects an unkeyed value
            // inside an object.
            stringer = stringer.key(key).array();
            Iterator<String> it = requiredStrings.iterator();
            while (it.hasNext()) {
                stringer.value(it.next());
            }
            stringer.endArray();
        }
    }

    public static ArrayList readStringList(JSONObject json, String key) throws JSONException {
        // A missing key, or a value that is not an array, both yield null rather than an
        // exception.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList list = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public static Integer readInteger(JSONObject json, String key) throws JSONException {
        // A present key whose value is not numeric makes getInt throw JSONException.
        return json.has(key) ? Integer.valueOf(json.getInt(key)) : null;
    }

    public static void writeValue(JSONStringer stringer, String key, Object obj) throws JSONException {
        if (obj != null) {
            stringer.key(key).value(obj);
        }
    }

    public static void writeObjectList(JSONStringer stringer, String key, List<? extends JsonCodec> list) throws JSONException {
        if (list != null) {
            stringer = stringer.key(key).array();
            for (JsonCodec jsonCodec : list) {
                stringer.object();
                // The codec writes only its fields; the surrounding object() and endObject() calls
                // supply the braces.
                jsonCodec.writeTo(stringer);
                stringer.endObject();
            }
            stringer.endArray();
        }
    }

    public static Long readLong(JSONObject json, String key) throws JSONException {
        return json.has(key) ? Long.valueOf(json.getLong(key)) : null;
    }

    public static <M extends JsonCodec> List<M> readObjectList(JSONObject json, String key, ListFactory<M> listFactory) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List list = listFactory.createList(array.length());
        for (int i = 0; i < array.length(); i++) {
            // An element that is not a JSON object makes getJSONObject throw, aborting the whole
            // read.
            JSONObject item = array.getJSONObject(i);
            M jsonCodec = listFactory.createItem();
            jsonCodec.readFrom(item);
            list.add(jsonCodec);
        }
        return list;
    }
}
