package rikka.appops;

/**
 * A row of last_ignore_ops: an op the user set to ignored for a package of a user, which auto
 * recovery sets again.
 */
public final class IgnoredOp {
    public final int user;
    public final String packageName;
    public final String op;

    public IgnoredOp(int user, String packageName, String op) {
        this.user = user;
        this.packageName = packageName;
        this.op = op;
    }
}
