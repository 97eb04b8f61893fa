/*
 * Ties a coroutine body to a job. The constructor links this job to the parent's job and builds
 * its own context as the parent context plus itself, and both getContext and getCoroutineContext
 * return that context. When the body resumes, resumeWith wraps a failed result in a
 * ContinuationBase that carries the exception, asks makeState for the new state, and passes that
 * state to afterResume unless it is the suspended marker.
 */
package rikka.appops;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

public abstract class BaseContinuation<T> extends Listener implements Continuation<T>, CoroutineScope {

    public final Owner context;

    public BaseContinuation(Owner parentContext, boolean active) {
        super(active);
        // Finds the parent's job under BaseListener.Key in the parent context and links this
        // instance beneath it.
        initParentJob(parentContext.get(BaseListener.Key.INSTANCE));
        this.context = parentContext.plus(this);
    }

    @Override
    public final Owner getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        Throwable cause = ResultUtils.exceptionOrNull(result);
        if (cause != null) {
            ContinuationBase wrapper = new ContinuationBase(cause, false);
            result = wrapper;
        }

        Object state = makeState(result);

        // When makeState returns the suspended marker, afterResume is not called.
        if (state == ViewUtils.SUSPENDED) {
            return;
        } else {
            afterResume(state);
        }


    }

    @Override
    public final void onCompleted(Object state) {
        if (!(state instanceof ContinuationBase)) {

        } else {
            ContinuationBase value = (ContinuationBase) state;
            Throwable cause = value.exception;
            Object previous = ContinuationBase.updater.get(value);
        }
    }

    @Override
    public final boolean isActive() {
        return super.isActive();
    }

    @Override
    public final void attachHandle(Handle parent) {
        Cancellation.attach(this.context, parent);
    }

    @Override
    public final Owner getCoroutineContext() {
        return this.context;
    }

    @Override
    public final String nameString() {
        String s = this.getClass().getSimpleName();
        // For example, a subclass named Foo gives "Foo was cancelled".
        return s.concat(" was cancelled");
    }

    @Override
    public final String displayName() {
        return super.displayName();
    }
}
