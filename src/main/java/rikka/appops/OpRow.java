package rikka.appops;

/**
 * One row of last_ops: the mode (by name) last set for an op (by name) of an app of a user.
 */
public final class OpRow {

    public final int user;
    public final String packageName;
    public final String op;
    public final String mode;

    public OpRow(int user, String packageName, String op, String mode) {
        this.user = user;
        this.packageName = packageName;
        this.op = op;
        this.mode = mode;
    }
}
