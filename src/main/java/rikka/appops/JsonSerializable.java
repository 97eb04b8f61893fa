/*
 * Contract for objects that write themselves into a JSONStringer and restore themselves from a
 * JSONObject.
 */
package rikka.appops;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public interface JsonSerializable {
	void writeTo(JSONStringer w) throws JSONException;
	void readFrom(JSONObject r) throws JSONException;
}
