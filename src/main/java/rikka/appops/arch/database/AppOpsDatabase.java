package rikka.appops.arch.database;

import rikka.appops.OpsDao;
import rikka.appops.kd;

/**
 * Subclasses provide the DAO; AppOpsDatabase_Impl builds it lazily, once per database.
 */
public abstract class AppOpsDatabase extends kd {

    /**
     * @return The Data Access Object of this database.
     */
    public abstract OpsDao getOpsDao();

}
