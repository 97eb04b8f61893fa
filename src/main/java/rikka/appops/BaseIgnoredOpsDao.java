package rikka.appops;

import java.util.ArrayList;

/**
 * The ignored ops kept per package and user (table last_ignore_ops).
 */
public abstract class BaseIgnoredOpsDao {

    public abstract ArrayList<IgnoredOp> queryIgnoredOps(int userId, String pkg);

    /** Removes one op of a package and user. */
    public abstract void insertOp(int userId, String pkg, String op);

    public abstract void insert(IgnoredOp op);

    public abstract void delete(int userId, String pkg);

    /** The package's ignored ops become exactly the given op names. */
    public void replaceAll(String pkg, int userId, ArrayList<String> ops) {
        delete(userId, pkg);
        for (String op : ops) {
            insert(new IgnoredOp(userId, pkg, op));
        }
    }
}
