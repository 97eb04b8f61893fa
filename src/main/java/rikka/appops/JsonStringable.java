/*
 * Gives subclasses a toString that writes the object with Gson's JSON_ELEMENT type adapter into a
 * lenient writer over an in-memory string buffer.
 */
package rikka.appops;

import com.google.gson.internal.bind.TypeAdapters;

import java.io.IOException;
import java.io.StringWriter;

public abstract class JsonStringable {

    @Override
    public final String toString() {
        try {
            StringWriter buffer = new StringWriter();
            JsonTextWriter writer = new JsonTextWriter(buffer);
            writer.lenient = true;
            TypeAdapters.JSON_ELEMENT.write(writer, this);
            return buffer.toString();
        } catch (IOException e) {
            // Writing into a StringWriter is not expected to fail, so an IOException is rethrown
            // unchecked and not declared.
            throw new AssertionError(e);
        }
    }
}
