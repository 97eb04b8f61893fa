/*
 * Limits how many tasks run at once on an underlying dispatcher to parallelism. dispatch queues
 * every task and starts a Worker only when it can claim one of the free slots counted in
 * runningWorkers. Each worker drains the queue and gives up its slot in takeTask once the queue is
 * empty. Delay scheduling is passed to the underlying dispatcher when it supports it, and to
 * DefaultDelay otherwise.
 */
package rikka.appops;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class LimitedDispatcher extends DispatcherBase implements DelayProvider {
	/**
	 * The updater names the runningWorkers field by string, so renaming that field breaks it at
	 * class load.
	 */
	public static final AtomicIntegerFieldUpdater RUNNING_WORKERS_UPDATER = AtomicIntegerFieldUpdater.newUpdater(LimitedDispatcher.class, "runningWorkers");
	private volatile int runningWorkers;
	public final DispatcherBase dispatcher;
	public final int parallelism;
	public final DelayProvider $$delegate_0;
	public final TaskQueue<Runnable> queue;
	public final Object lock;
	
	public LimitedDispatcher(BackgroundDispatcher dispatcher, int parallelism) {
		super();
		this.dispatcher = dispatcher;
		this.parallelism = parallelism;
		DelayProvider delayProvider = (Object) dispatcher instanceof DelayProvider ? (DelayProvider) (Object) dispatcher : null;
		this.$$delegate_0 = delayProvider == null ? DefaultDelay.INSTANCE : delayProvider;
		this.queue = new TaskQueue<>();
		this.lock = new Object();
	}

	@Override
	public final void dispatch(Owner context, Runnable target) {
		this.queue.add(target);
		// A cheap unlocked check first; the count is checked again under the lock, so two callers
		// cannot both take the last slot.
		if (RUNNING_WORKERS_UPDATER.get(this) < this.parallelism) {
			boolean acquired;
			synchronized (this.lock) {
				if (RUNNING_WORKERS_UPDATER.get(this) >= this.parallelism) {
					acquired = false;
				} else {
					RUNNING_WORKERS_UPDATER.incrementAndGet(this);
					acquired = true;
				}
			}
			if (acquired) {
				// The worker starts from the head of the queue, not from target, keeping order;
				// null means another worker already took it, and takeTask has then given back the
				// slot.
				Runnable task = takeTask();
				if (task != null) {
					dispatcher.dispatch(this, new Worker(task));
				}
			}
		}
	}

	@Override
	public final void scheduleResumeAfterDelay(long timeMillis, Presenter continuation) {
		this.$$delegate_0.scheduleResumeAfterDelay(timeMillis, continuation);
	}

	public final class Worker implements Runnable {
		public Runnable task;

		public Worker(Runnable task) {
			this.task = task;
		}

		@Override
		public final void run() {
			int count = 0;
			LimitedDispatcher owner;
			
			// after 16 tasks in a row, hand the worker back to the underlying dispatcher if it needs dispatching
			do {
				try {
					this.task.run();
				} catch (Throwable th) {
					// A failing task is reported, and the worker goes on to the next one instead
					// of dying with its slot still counted.
					Executors.handleException(Cancellation.DEFAULT, th);
				}
				owner = LimitedDispatcher.this;
				Runnable task = owner.takeTask();
				if (task == null) {
					return;
				}
				this.task = task;
			} while (++count < 16 || !owner.dispatcher.isDispatchNeeded(owner));
			// The worker re-dispatches itself while keeping its slot, so runningWorkers is
			// unchanged across the hand-off.
			owner.dispatcher.dispatch(owner, this);
		}
	}

	public final Runnable takeTask() {
		while (true) {
			Runnable task = this.queue.poll();
			if (task != null) {
				return task;
			}
			// The slot is given up under the lock and the queue is checked again; a task queued
			// after the poll but before the decrement would otherwise be left with no worker, so
			// the slot is reclaimed and polling repeats.
			synchronized (this.lock) {
				RUNNING_WORKERS_UPDATER.decrementAndGet(this);
				if (this.queue.size() == 0) {
					return null;
				}
				RUNNING_WORKERS_UPDATER.incrementAndGet(this);
			}
		}
	}
}
