/*
 * Dispatcher that sends blocks to the default dispatcher or runs them through its own
 * DispatchState queue. The block is queued and drained at once only when the default dispatcher
 * needs no dispatch and the state is active and not already dispatching. In every other case the
 * block is wrapped in a DispatchTask with that state and handed to the default dispatcher.
 */
package rikka.appops;

public final class QueuedDispatcher extends Dispatcher {
    public final DispatchState dispatchQueue = new DispatchState();

    /**
     * Returns false only when the default dispatcher needs no dispatch and the state is either
     * already dispatching or inactive; every other case returns true.
     */
    @Override
    public final boolean isDispatchNeeded(Owner context) {
        boolean isDispatch;
        Dispatchers2 companionObjectResult = Dispatchers.Main;
        boolean dispatchCondition = DefaultDispatcher.Default.getDispatcher().isDispatchNeeded(context);
        if (!dispatchCondition) {
            boolean isQueueActive = this.dispatchQueue.dispatching || !this.dispatchQueue.active;
            if (isQueueActive) {
                isDispatch = false;
                return isDispatch;
            }
        }
        isDispatch = true;
        return isDispatch;
    }

    @Override
    public final void dispatch(Owner context, Runnable block) {
        DispatchState state = this.dispatchQueue;

        Dispatchers2 companionObjectResult = Dispatchers.Main;

        Dispatcher mainDispatcher = DefaultDispatcher.Default.getDispatcher();

        // The block is queued only while the queue cannot run and no dispatch is needed
        boolean isQueueActive = !state.dispatching && state.active;
        // True when a dispatch is needed, the state is already dispatching, or it is inactive; any
        // of these sends the block to the default dispatcher.
        boolean dispatchCondition = mainDispatcher.isDispatchNeeded(context) || !isQueueActive;

        if (dispatchCondition) {
            int rootValue = 1;
            // The task receives the shared state together with the block.
            DispatchTask proxyTask = new DispatchTask(dispatchQueue, rootValue, block);
            mainDispatcher.dispatch(context, proxyTask);
        } else {
            boolean enqueueResult = state.queue.offer(block);
            // A refused offer is turned into IllegalStateException rather than dropping the block.
            if (!enqueueResult) {
                throw new IllegalStateException("cannot enqueue any more runnables".toString());
            }

            // Drains on the calling thread right after enqueuing.
            state.drain();
        }
    }
}
