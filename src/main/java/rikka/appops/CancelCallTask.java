/*
 * Background task that cancels one queued call. It skips the given index in the owner's buffer,
 * marks the id as cancelled on the owner's service, and removes the id from the owner's task map.
 * An IOException stops these steps where it is thrown. It returns -1L in every case.
 */
package rikka.appops;

import java.io.IOException;

public final class CancelCallTask extends BackgroundTask {
    public final OutputWriter owner;
    public final int id;
    public final Buffer queue;
    public final int index;

    public CancelCallTask(String name, OutputWriter owner, int id, Buffer queue, int index, boolean withWakeLock) {
        super(name, true);
        this.owner = owner;
        this.id = id;
        this.queue = queue;
        this.index = index;
    }

    @Override
    public final long execute() {
        try {
            // null check on the host
            owner.host.getClass();
            queue.skip(index);

            owner.service.setStatus(id, Status.CANCEL);

            // The removal runs while holding the owner's monitor, so it is serialized with any
            // other code that synchronizes on the same writer.
            synchronized (owner) {
                owner.tasks.remove(id);
            }
        } catch (IOException ignored) {
        }
        return -1L;
    }

}
