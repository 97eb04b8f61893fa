/*
 * A listener whose completion state is fixed once, in the constructor. After attaching to its
 * parent, it follows HandleNode links up the chain through HANDLE_UPDATER. It marks itself
 * complete if any listener it reaches is already complete, and isActive always reports true.
 */
package rikka.appops;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class ChainedCompletable extends Listener {
    public final boolean terminal;

    public ChainedCompletable(BaseListener baseListener) {
        super(true);
        boolean z = true;
        attachParent(baseListener);
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = Listener.HANDLE_UPDATER;
        ReportFilter reportFilter = (ReportFilter) atomicReferenceFieldUpdater.get(this);
        HandleNode node = reportFilter instanceof HandleNode ? (HandleNode) reportFilter : null;
        if (node != null) {
            Listener parent = node.getListener();
            if (parent != null) {
                // The walk stops at the first complete listener, which sets terminal to true. It
                // also stops when a handle is not a HandleNode or has no listener, which leaves
                // terminal false.
                while (true) {
                    if (parent.isComplete()) {
                        this.terminal = z;
                        return;
                    }
                    Object obj = atomicReferenceFieldUpdater.get(parent);
                    HandleNode nextNode = obj instanceof HandleNode ? (HandleNode) obj : null;
                    if (nextNode == null) {
                        break;
                    }
                    parent = nextNode.getListener();
                    if (parent == null) {
                        break;
                    }
                }
            }
        }
        z = false;
        this.terminal = z;
    }

    @Override
    public final boolean isComplete() {
        // Changes in the chain after construction are not reflected here.
        return this.terminal;
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
