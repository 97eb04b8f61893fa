/*
 * A task that asks the owner, reached through the Params, to write the range start to end, passing
 * true as the third argument. An IOException goes to the owner's onWriteFailure instead of
 * escaping compute.
 */
package rikka.appops;

import java.io.IOException;

public final class WriteRangeTask extends BaseTask {

    public final OutputWriter.Params parent;
    public final int start;
    public final int end;

    public WriteRangeTask(String target, OutputWriter.Params params, int start, int end) {
        super(target, true);
        this.parent = params;
        this.start = start;
        this.end = end;
    }

    @Override
    public final long compute() {
        OutputWriter owner = this.parent.owner;
        try {
            owner.writer.write(this.start, this.end, true);
        } catch (IOException e) {
            owner.onWriteFailure(e);
        }
        // -1 is returned whether the write succeeded or failed.
        return -1L;
    }
}
