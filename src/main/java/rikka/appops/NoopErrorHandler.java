package rikka.appops;

/**
 * Error handler with no parent that treats every failure as fatal.
 */
public final class NoopErrorHandler extends ChainedCompletable {
    protected NoopErrorHandler() {
        super(null);
    }

    @Override
    public final boolean isRecoverable(Throwable throwable) {
        return false;
    }
}
