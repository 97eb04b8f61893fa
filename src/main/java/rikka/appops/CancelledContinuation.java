/*
 * A Failure that marks a continuation as cancelled. When no cause is given, it creates a
 * CancellationException that names the continuation.
 */
package rikka.appops;

import kotlin.coroutines.Continuation;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends Failure {
	private volatile int _resumed = 0;
	/**
	 * The updater is bound to _resumed by name, so renaming the field makes class initialization
	 * fail.
	 */
	public static final AtomicIntegerFieldUpdater resumedUpdater = AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed");

    public CancelledContinuation(Continuation<?> continuation, Throwable th, boolean alternate) {
        super(th == null? new CancellationException("Continuation " + continuation + " was cancelled normally"): th, alternate);
    }
}
