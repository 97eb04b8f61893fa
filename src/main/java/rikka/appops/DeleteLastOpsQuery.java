package rikka.appops;

public final class DeleteLastOpsQuery extends SharedStatement {
    @Override // rikka.appops.SharedStatement
    public final String getSql() {
        // Clears every row of last_ops; there is no WHERE clause.
        return "DELETE FROM last_ops";
    }

    protected DeleteLastOpsQuery() {
        super(null);
    }
}
