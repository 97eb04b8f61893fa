/*
 * JSON-serializable event for a handled error that adds a UUID and an optional exception to the
 * fields BaseEvent handles. write and read call the superclass first and then use the keys "id"
 * and "exception". The exception is written and read as a nested object only when present, and
 * getType reports "handledError".
 */
package rikka.appops;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class HandledErrorLog extends BaseEvent {

    /**
     * Unique ID of the error.
     */
    public UUID id;

    /**
     * Exception.
     */
    public ExceptionInfo exception;

    @Override
    public final void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("id").value(id);
        if (exception != null) {
            stringer.key("exception").object();
            exception.write(stringer);
            stringer.endObject();
        }
    }

    @Override
    public final String getType() {
        return "handledError";
    }

    @Override
    public final void read(JSONObject object) throws JSONException {
        super.read(object);
        // id is required: a missing key throws JSONException, and a badly formed UUID string
        // throws IllegalArgumentException.
        id = UUID.fromString(object.getString("id"));
        if (object.has("exception")) {
            JSONObject exceptionJSON = object.getJSONObject("exception");
            ExceptionInfo exception = new ExceptionInfo();
            exception.read(exceptionJSON);
            this.exception = exception;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality and hashCode both cover the superclass fields, id and exception, so the two
        // stay consistent.
        if (!super.equals(o)) return false;

        HandledErrorLog that = (HandledErrorLog) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return exception != null ? exception.equals(that.exception) : that.exception == null;

    }

    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (exception != null ? exception.hashCode() : 0);
        return result;
    }

}
