package rikka.appops;

public final class LatestVersionDeleteQuery extends SharedStatement {
    @Override
    public String getSql() {
        // Has no WHERE clause, so every row of latest_version_info is removed.
        return "DELETE FROM latest_version_info";
    }

    protected LatestVersionDeleteQuery() {
        super(null);
    }
}
