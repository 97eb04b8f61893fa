/*
 * JSON writer that builds an in-memory tree instead of emitting text. Each value goes through
 * addElement. There it fills the member named by the pending name in the open object, is appended
 * to the open array, or becomes product when no container is open. stack holds the open containers
 * from outermost to innermost. beginObject, name("a"), beginArray, value(1), endArray, endObject
 * leaves product as {"a":[1]}.
 */
package rikka.appops;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

public final class JsonTreeWriter extends BaseJsonWriter {
	/**
	 * The base class needs a Writer; this one fails on any use, so no text can leak out of the
	 * tree writer.
	 */
	public static final Writer UNWRITABLE_WRITER = new Writer() {
		@Override
		public final void close() throws IOException {
			throw new AssertionError();
		}

		@Override
		public final void flush() throws IOException {
			throw new AssertionError();
		}

		@Override
		public final void write(char[] buffer, int off, int len) {
			throw new AssertionError();
		}
	};
	/**
	 * close pushes this marker, so afterwards the stack's top is neither object nor array, and
	 * every further value, name, begin or end call throws IllegalStateException.
	 */
	public static final JsonPrimitive SENTINEL_CLOSED = new JsonPrimitive("closed");
	public String pendingName;
	public final ArrayList stack = new ArrayList<>();
	/**
	 * Starts as JSON null, so closing without writing anything yields null.
	 */
	public JsonStringable product = JsonNull.INSTANCE;

	public JsonTreeWriter() {
		super(UNWRITABLE_WRITER);
	}

	@Override
	public final void close() throws IOException {
		if (!stack.isEmpty()) {
			throw new IOException("Incomplete document");
		}
		stack.add(SENTINEL_CLOSED);
	}

	public final void addElement(JsonStringable value) {
		if (pendingName != null) {
			// A null value under a name is dropped unless serializeNulls is set, yet pendingName
			// is cleared either way, so the name is used up.
			if (!(value instanceof JsonNull) || serializeNulls) {
				((JsonObject) peek()).members.put(pendingName, value);
			}
			pendingName = null;
		} else if (stack.isEmpty()) {
			// A second top-level value replaces the first rather than failing.
			product = value;
		} else {
			JsonStringable top = peek();
			if (top instanceof JsonArray) {
				JsonArray array = (JsonArray) top;
				if (value == null) {
					value = JsonNull.INSTANCE;
				}
				array.elements.add(value);
			} else {
				// A value written straight into an object without a preceding name is rejected
				// here.
				throw new IllegalStateException();
			}
		}
	}

	@Override
	public final void flush() throws IOException {
	}

	@Override
	public final BaseJsonWriter nullValue() throws IOException {
		addElement(JsonNull.INSTANCE);
		return this;
	}

	@Override
	public final void value(Number value) throws IOException {
		if (value == null) {
			addElement(JsonNull.INSTANCE);
			return;
		}
		// Lenient mode lets NaN and infinities through as primitives.
		if (!lenient) {
			double d = value.doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				throw new IllegalArgumentException("JSON forbids NaN and infinities: " + value);
			}
		}
		addElement(new JsonPrimitive(value));
	}

	@Override
	public final void value(String value) throws IOException {
		if (value == null) {
			addElement(JsonNull.INSTANCE);
		} else {
			addElement(new JsonPrimitive(value));
		}
	}

	@Override
	public final void value(boolean value) throws IOException {
		addElement(new JsonPrimitive(value));
	}

	@Override
	public final void name(String name) throws IOException {
		if (name == null) {
			throw new NullPointerException("name == null");
		}
		// A name needs an open object and no pending name, so two names in a row throw.
		if (stack.isEmpty() || pendingName != null) {
			throw new IllegalStateException();
		}
		if (peek() instanceof JsonObject) {
			pendingName = name;
		} else {
			throw new IllegalStateException();
		}
	}

	@Override
	public final void value(Boolean value) throws IOException {
		if (value == null) {
			addElement(JsonNull.INSTANCE);
		} else {
			addElement(new JsonPrimitive(value));
		}
	}

	@Override
	public final void value(long value) throws IOException {
		addElement(new JsonPrimitive(value));
	}

	@Override
	public final void beginArray() throws IOException {
		JsonArray array = new JsonArray();
		// The container joins its parent, or becomes product, before it is pushed, so later values
		// land inside it.
		addElement(array);
		stack.add(array);
	}

	@Override
	public final void endArray() throws IOException {
		// Ending while a name is still pending throws, since that name would have no value.
		if (stack.isEmpty() || pendingName != null) {
			throw new IllegalStateException();
		}
		if (peek() instanceof JsonArray) {
			stack.remove(stack.size() - 1);
			return;
		}
		throw new IllegalStateException();
	}

	@Override
	public final void beginObject() throws IOException {
		JsonObject object = new JsonObject();
		addElement(object);
		stack.add(object);
	}

	@Override
	public final void endObject() throws IOException {
		if (stack.isEmpty() || pendingName != null) {
			throw new IllegalStateException();
		}
		if (peek() instanceof JsonObject) {
			stack.remove(stack.size() - 1);
			return;
		}
		throw new IllegalStateException();
	}

	/**
	 * Callers check that the stack is not empty first; on an empty stack this index is -1 and get
	 * throws.
	 */
	public final JsonStringable peek() {
		return (JsonStringable) stack.get(stack.size() - 1);
	}
}
