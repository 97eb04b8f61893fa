/*
 * Unchecked wrapper that carries a checked Exception as its cause, with or without its own
 * message.
 */
package rikka.appops;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Exception cause) {
        super(cause);
    }

    public WrappedRuntimeException(String message, Exception cause) {
        super(message, cause);
    }
}
