/*
 * Shared no-op handle: finish does nothing and shouldReport always returns false, so no cause is
 * ever reported through it.
 */
package rikka.appops;

public final class NonDisposableHandle implements Finishable, ReportFilter {

    public static final NonDisposableHandle instance = new NonDisposableHandle();

    @Override
    public final void finish() {
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }

    @Override
    public final boolean shouldReport(Throwable cause) {
        return false;
    }
}
