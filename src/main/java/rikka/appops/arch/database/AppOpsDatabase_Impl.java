/*
 * Lazily creates a single OpsDao_Impl for this database, using double-checked locking on a
 * volatile field so all concurrent callers share one instance.
 */
package rikka.appops.arch.database;

import rikka.appops.OpsDao;
import rikka.appops.OpsDao_Impl;

public final class AppOpsDatabase_Impl extends AppOpsDatabase {
  public volatile OpsDao opsDao;

  @Override
  public OpsDao getOpsDao() {
    if (opsDao != null) {
      return opsDao;
    } else {
      synchronized(this) {
        if(opsDao == null) {
          opsDao = new OpsDao_Impl(this);
        }
        return opsDao;
      }
    }
  }
}
