/*
 * Reacts to lifecycle events of a host by driving a pausable dispatch queue. It holds the
 * lifecycle wrapper that owns both the queue and the minimum state, and the listener it cancels on
 * destroy.
 */
package rikka.appops;

public final class LifecycleDispatchObserver implements androidx.lifecycle.h {
   public final androidx.lifecycle.e lifecycle;
   public final BaseListener continuation;

   public LifecycleDispatchObserver(androidx.lifecycle.e lifecycle, BaseListener var2) {
      this.lifecycle = lifecycle;
      this.continuation = var2;
   }

   // Cancels on destroy, pauses the queue below the minimum state and resumes it otherwise.
   @Override
   public final void 没收桌子(LifecycleHost var, androidx.lifecycle.d.a var2) {
      if (var.getLifecycle().state == androidx.lifecycle.d.b.DESTROYED) {
         this.continuation.cancel(null);
         this.lifecycle.点燃尾巴();
      } else {
         PausingQueue queue = this.lifecycle.没收桌子;
         // States compare by enum order, so any state earlier than the wrapper's minimum pauses
         // the queue.
         if (var.getLifecycle().state.compareTo(this.lifecycle.尾巴捏捏) < 0) {
            queue.paused = true;
         } else if (queue.paused) {
            // A finished queue can't resume and throws. Otherwise the queue is unpaused and
            // drained at once, so work held while paused runs.
            if (queue.finished) {
               throw new IllegalStateException("Cannot resume a finished dispatcher");
            }
            queue.paused = false;
            queue.drainQueue();
         }
      }

   }
}
