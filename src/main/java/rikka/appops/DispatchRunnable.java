/*
 * Runnable that branches on the type code fixed at construction. Type 0 asks a BinderResolver to
 * resolve BillingLogs.TAG, and any other type passes BillingLogs.TAG and an empty view to a
 * ResultConsumer, so target must match the type or the cast throws.
 */
package rikka.appops;

public final class DispatchRunnable implements Runnable {

    public final int type;
    public final Object target;

    public DispatchRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                ((BinderResolver) target).resolve(BillingLogs.TAG);
                break;
            }
            default: {
                ((ResultConsumer) target).accept(BillingLogs.TAG, IndexableCollection.EMPTY_VIEW);
                break;
            }
        }
    }
}
