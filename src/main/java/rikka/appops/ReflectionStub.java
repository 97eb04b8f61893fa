/*
 * Both the constructor and invoke throw IllegalStateException at once, so neither creates an
 * object nor calls anything.
 */
package rikka.appops;

public final class ReflectionStub {
    private ReflectionStub(Object... args) {
        throw new IllegalStateException("Failed to new a instance");
    }

    private static Object invoke(Object... args) {
        throw new IllegalStateException("Failed to invoke the method");
    }
}
