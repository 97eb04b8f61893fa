/*
 * Room's concrete database. It builds the SQLite open helper, whose delegate creates, drops and
 * validates four tables at schema version 1. It also registers those same tables with the
 * invalidation tracker and hands out one lazily built DAO object per accessor. Room calls
 * createOpenHelper, createInvalidationTracker and the migration and converter queries while it
 * sets the database up. The open callback stores the opened handle in mDatabase before tracking
 * starts. The four accessors all lock on this instance, and each fills its own volatile field
 * once, so later calls get the same object.
 */
package rikka.appops.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rikka.appops.AppOpsDaoImpl;
import rikka.appops.BaseIgnoredOpsDao;
import rikka.appops.HelpEntityDao;
import rikka.appops.HelpEntityDaoImpl;
import rikka.appops.LastIgnoreOpsDao;
import rikka.appops.LatestVersionInfoDao;
import rikka.appops.LatestVersionInfoDaoImpl;
import rikka.appops.OpEntryStore;

public final class AppOpsDatabase_Impl extends AppOpsDatabase {
    /**
     * The DAO fields stay null until their accessor first runs. They are volatile so the unlocked
     * first read in each accessor sees an instance that another thread has fully published.
     */
    public volatile LastIgnoreOpsDao lastOpDao;

    public volatile HelpEntityDaoImpl opEntryStore;

    public volatile AppOpsDaoImpl helpEntityDao;

    public volatile LatestVersionInfoDaoImpl latestVersionInfoDao;

    /**
     * Room calls this once while opening the database. The returned helper runs the delegate below
     * whenever the file is created, opened or found at a different version.
     */
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument 1 is the schema version. The identity hash passed after the delegate must
        // match the one createAllTables writes into room_master_table, or Room rejects the opened
        // file.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops every entity table, and only when absent tables are tolerated ("IF
                // EXISTS"), so this works on a partly created file too.
                _db.execSQL("DROP TABLE IF EXISTS `help_entities`");
                _db.execSQL("DROP TABLE IF EXISTS `latest_version_info`");
                _db.execSQL("DROP TABLE IF EXISTS `last_ops`");
                _db.execSQL("DROP TABLE IF EXISTS `last_ignore_ops`");
            }

            // The delegate has no extra work at creation; the tables themselves come from
            // createAllTables.
            @Override
            public final void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public final void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before the invalidation tracker is set up, because the
                // tracker works through this database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            public final void createAllTables(SupportSQLiteDatabase _db) {
                // Each "IF NOT EXISTS" lets this run again without failing on tables that are
                // already there. Primary keys are id for help_entities, code for
                // latest_version_info, and (package, user, op) for both op tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `help_entities` (`order` INTEGER NOT NULL, `id` TEXT NOT NULL, `title` TEXT, `summary` TEXT, `content` TEXT, `hide_from_list` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `latest_version_info` (`code` INTEGER NOT NULL, `name` TEXT, `ignoreable` INTEGER NOT NULL, `download` TEXT, `text` TEXT, `ignore_google_play` INTEGER NOT NULL, `download_button` TEXT, `ignore_button` TEXT, PRIMARY KEY(`code`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_ops` (`package` TEXT NOT NULL, `user` INTEGER NOT NULL, `op` TEXT NOT NULL, `mode` TEXT NOT NULL, PRIMARY KEY(`package`, `user`, `op`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_ignore_ops` (`package` TEXT NOT NULL, `user` INTEGER NOT NULL, `op` TEXT NOT NULL, PRIMARY KEY(`package`, `user`, `op`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed row id keeps room_master_table at a single row
                // holding the current identity hash, even if this runs twice.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bde1485fd1afbf091c2794e857d138fe')");
            }

            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsHelpEntities = new HashMap<String, TableInfo.Column>(6);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (0 when not part of it), default value and creation source. Here order is NOT
                // NULL and outside the key, while id below is key position 1.
                _columnsHelpEntities.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
                _columnsHelpEntities.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsHelpEntities.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsHelpEntities.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, 1));
                _columnsHelpEntities.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
                _columnsHelpEntities.put("hide_from_list", new TableInfo.Column("hide_from_list", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHelpEntities = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHelpEntities = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoHelpEntities = new TableInfo("help_entities", _columnsHelpEntities, _foreignKeysHelpEntities, _indicesHelpEntities);
                final TableInfo _existingHelpEntities = TableInfo.read(_db, "help_entities");
                // TableInfo equality covers columns, foreign keys and indices, so an extra index
                // or a nullable column in the file fails validation just as a missing column does.
                if (! _infoHelpEntities.equals(_existingHelpEntities)) {
                    return new RoomOpenHelper.ValidationResult(false, "help_entities(rikka.internal.help.HelpEntity).\n"
                            + " Expected:\n" + _infoHelpEntities + "\n"
                            + " Found:\n" + _existingHelpEntities);
                }
                final HashMap<String, TableInfo.Column> _columnsLatestVersionInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsLatestVersionInfo.put("code", new TableInfo.Column("code", "INTEGER", true, 1, null, 1));
                _columnsLatestVersionInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                _columnsLatestVersionInfo.put("ignoreable", new TableInfo.Column("ignoreable", "INTEGER", true, 0, null, 1));
                _columnsLatestVersionInfo.put("download", new TableInfo.Column("download", "TEXT", false, 0, null, 1));
                _columnsLatestVersionInfo.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _columnsLatestVersionInfo.put("ignore_google_play", new TableInfo.Column("ignore_google_play", "INTEGER", true, 0, null, 1));
                _columnsLatestVersionInfo.put("download_button", new TableInfo.Column("download_button", "TEXT", false, 0, null, 1));
                _columnsLatestVersionInfo.put("ignore_button", new TableInfo.Column("ignore_button", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLatestVersionInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLatestVersionInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLatestVersionInfo = new TableInfo("latest_version_info", _columnsLatestVersionInfo, _foreignKeysLatestVersionInfo, _indicesLatestVersionInfo);
                final TableInfo _existingLatestVersionInfo = TableInfo.read(_db, "latest_version_info");
                if (! _infoLatestVersionInfo.equals(_existingLatestVersionInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "latest_version_info(rikka.appops.arch.app.LatestVersionInfo).\n"
                            + " Expected:\n" + _infoLatestVersionInfo + "\n"
                            + " Found:\n" + _existingLatestVersionInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsLastOps = new HashMap<String, TableInfo.Column>(4);
                // The key positions 1, 2 and 3 for package, user and op mirror PRIMARY
                // KEY(`package`, `user`, `op`) in createAllTables. Swapping two of them would make
                // validation fail against a correctly built file.
                _columnsLastOps.put("package", new TableInfo.Column("package", "TEXT", true, 1, null, 1));
                _columnsLastOps.put("user", new TableInfo.Column("user", "INTEGER", true, 2, null, 1));
                _columnsLastOps.put("op", new TableInfo.Column("op", "TEXT", true, 3, null, 1));
                // mode is NOT NULL but has key position 0, so it is the only column of last_ops
                // outside the composite key.
                _columnsLastOps.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLastOps = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLastOps = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLastOps = new TableInfo("last_ops", _columnsLastOps, _foreignKeysLastOps, _indicesLastOps);
                final TableInfo _existingLastOps = TableInfo.read(_db, "last_ops");
                if (! _infoLastOps.equals(_existingLastOps)) {
                    return new RoomOpenHelper.ValidationResult(false, "last_ops(rikka.appops.database.LastOp).\n"
                            + " Expected:\n" + _infoLastOps + "\n"
                            + " Found:\n" + _existingLastOps);
                }
                // last_ignore_ops has the same composite key as last_ops but no mode column.
                final HashMap<String, TableInfo.Column> _columnsLastIgnoreOps = new HashMap<String, TableInfo.Column>(3);
                _columnsLastIgnoreOps.put("package", new TableInfo.Column("package", "TEXT", true, 1, null, 1));
                _columnsLastIgnoreOps.put("user", new TableInfo.Column("user", "INTEGER", true, 2, null, 1));
                _columnsLastIgnoreOps.put("op", new TableInfo.Column("op", "TEXT", true, 3, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLastIgnoreOps = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLastIgnoreOps = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLastIgnoreOps = new TableInfo("last_ignore_ops", _columnsLastIgnoreOps, _foreignKeysLastIgnoreOps, _indicesLastIgnoreOps);
                final TableInfo _existingLastIgnoreOps = TableInfo.read(_db, "last_ignore_ops");
                if (! _infoLastIgnoreOps.equals(_existingLastIgnoreOps)) {
                    return new RoomOpenHelper.ValidationResult(false, "last_ignore_ops(rikka.appops.database.LastIgnoreOp).\n"
                            + " Expected:\n" + _infoLastIgnoreOps + "\n"
                            + " Found:\n" + _existingLastIgnoreOps);
                }
                // Reached only when all four tables matched exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bde1485fd1afbf091c2794e857d138fe");
        // The configuration carries the database file name from Room's configuration and the
        // callback above. The factory from that configuration decides which helper implementation
        // is built.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final void clearAllTables() {
        // The false flag tells Room no foreign key handling is needed; none of the expected tables
        // declares a foreign key, since every foreign key set above is empty.
        performClear(false, "help_entities", "latest_version_info", "last_ops", "last_ignore_ops");
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views exist, so both maps are empty and only the four entity
        // tables are observed for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "help_entities","latest_version_info","last_ops","last_ignore_ops");
    }

    @Override
    public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No automatic migrations are declared, so this list and the set of required specs below
        // are both empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each of the four DAO types maps to an empty list, meaning none of them needs a type
        // converter.
        final HashMap<Class<?>, List<Class<?>>> _daoMap = new HashMap<Class<?>, List<Class<?>>>();
        _daoMap.put(HelpEntityDao.class, Collections.emptyList());
        _daoMap.put(OpEntryStore.class, Collections.emptyList());
        _daoMap.put(BaseIgnoredOpsDao.class, Collections.emptyList());
        _daoMap.put(LatestVersionInfoDao.class, Collections.emptyList());
        return _daoMap;
    }

    @Override
    public final OpEntryStore getOpEntryStore() {
        // Double-checked initialization: the fast path reads the volatile field without locking.
        // The check repeated inside synchronized(this) keeps two threads from each building a
        // HelpEntityDaoImpl.
        if (opEntryStore != null) {
            return opEntryStore;
        } else {
            synchronized(this) {
                if(opEntryStore == null) {
                    opEntryStore = new HelpEntityDaoImpl(this);
                }
                return opEntryStore;
            }
        }
    }

    @Override
    public final BaseIgnoredOpsDao getLastOpDao() {
        // Same lazy pattern as above; the result is a LastIgnoreOpsDao, created once under the
        // database lock.
        if (lastOpDao != null) {
            return lastOpDao;
        } else {
            synchronized(this) {
                if(lastOpDao == null) {
                    lastOpDao = new LastIgnoreOpsDao(this);
                }
                return lastOpDao;
            }
        }
    }

    @Override
    public final HelpEntityDao getHelpEntityDao() {
        // Same lazy pattern; this accessor builds and returns an AppOpsDaoImpl.
        if (helpEntityDao != null) {
            return helpEntityDao;
        } else {
            synchronized(this) {
                if(helpEntityDao == null) {
                    helpEntityDao = new AppOpsDaoImpl(this);
                }
                return helpEntityDao;
            }
        }
    }

    @Override
    public final LatestVersionInfoDao getLatestVersionInfoDao() {
        // Same lazy pattern for LatestVersionInfoDaoImpl. All four accessors share this instance
        // as their lock, so their first calls are serialized with one another.
        if (latestVersionInfoDao != null) {
            return latestVersionInfoDao;
        } else {
            synchronized(this) {
                if(latestVersionInfoDao == null) {
                    latestVersionInfoDao = new LatestVersionInfoDaoImpl(this);
                }
                return latestVersionInfoDao;
            }
        }
    }
}
