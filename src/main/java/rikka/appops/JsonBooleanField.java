/*
 * JSON field that carries one boolean under the key "value", in addition to whatever the JsonField
 * base writes, reads and compares, and reports its type as "boolean".
 */
package rikka.appops;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class JsonBooleanField extends JsonField {
    public boolean value;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires an exact class match rather than instanceof before comparing base state and
        // then the boolean.
        if (object != null && JsonBooleanField.class == object.getClass()) {
            if (!super.equals(object)) {
                return false;
            }
            return this.value == ((JsonBooleanField) object).value;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds 1 for true or 0 for false to the base hash times 31.
        return super.hashCode() * 31 + (this.value ? 1 : 0);
    }

    @Override
    public final void writeJson(JSONStringer stringer) throws JSONException {
        super.writeJson(stringer);
        stringer.key("value").value(this.value);
    }

    @Override
    public final String getType() {
        return "boolean";
    }

    @Override
    public final void readJson(JSONObject json) throws JSONException {
        super.readJson(json);
        this.value = json.getBoolean("value");
    }
}
