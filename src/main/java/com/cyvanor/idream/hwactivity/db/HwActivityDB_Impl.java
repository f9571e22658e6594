/*
 * Room database with one table, hw_activity_history, whose rows pair an auto-incremented historyId
 * with an activity_id and a timestamp. The open helper built in createOpenHelper creates that
 * table, checks its layout on open and stores the identity hash in room_master_table. The
 * invalidation tracker watches the same table so observers hear about changes. The DAO is created
 * on first request and then reused. clearAllTables empties the table inside a transaction, then
 * checkpoints and vacuums the file.
 */
package com.cyvanor.idream.hwactivity.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import activitydata.ActivityDao;
import dao.ActivityDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public
final
class HwActivityDB_Impl
extends HwActivityDB
{

    /**
     * Created lazily; volatile so a thread reading it outside the lock in getActivityDao sees a
     * fully built instance.
     */
    private volatile ActivityDao activityDaoInstance;

    @Override
    public ActivityDao getActivityDao()
    {
        // Double-checked locking: the unlocked read is the fast path once the DAO exists, and the
        // second check under the lock stops two racing threads from each creating one.
        if ( this.activityDaoInstance != null ) {
            return this.activityDaoInstance;
        }
        synchronized ( this ) {
            if ( activityDaoInstance == null )
                activityDaoInstance = new ActivityDaoImpl( this );
            return this.activityDaoInstance;
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty and only
        // hw_activity_history is tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "hw_activity_history");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration _configuration) {
        // The 1 given to the delegate is the schema version this code expects; the two hash
        // strings at the end of the call belong to that same schema.
        final RoomOpenHelper _openCallback =
                new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {

                    @Override
                    public void createAllTables(final SupportSQLiteDatabase _db) {
                        // Column names, types and NOT NULL flags here must match what
                        // onValidateSchema expects, or the next open reports a mismatch.
                        _db.execSQL( "CREATE TABLE IF NOT EXISTS `hw_activity_history` ("
                                        + "`historyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity_id` INTEGER NOT NULL, "
                                        + "`timestamp` INTEGER NOT NULL)" );
                        _db.execSQL( "CREATE TABLE IF NOT EXISTS room_master_table "
                                        + "(id INTEGER PRIMARY KEY,"
                                        + "identity_hash TEXT)" );
                        // Row 42 stores the same hash string that is passed as the first hash
                        // argument to RoomOpenHelper below; the two must stay identical when the schema
                        // changes.
                        _db.execSQL( "INSERT OR REPLACE INTO room_master_table (id,"
                                        + "identity_hash)"
                                        + " VALUES(42, '68878718daaa717128df5578182cd4f9')" );
                    }

                    @Override
                    public void dropAllTables(final SupportSQLiteDatabase _db) {
                        // Drops the history table and all its rows, then hands the same handle to
                        // every entry of mCallbacks, if any.
                        _db.execSQL( "DROP TABLE IF EXISTS `hw_activity_history`");
                        if (mCallbacks != null) {
                            final int _size = mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                mCallbacks.get(_i).onDestructiveMigration(_db);
                            }
                        }
                    }

                    @Override
                    public void onCreate(final SupportSQLiteDatabase _db) {
                        // Passes the newly created database to each registered callback, if any
                        // are registered.
                        if (mCallbacks != null) {
                            final int _size = mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(final SupportSQLiteDatabase _db) {
                        // The handle is stored in mDatabase before internalInitInvalidationTracker(_db) and the callbacks run, so they
                        // can rely on it being set.
                        mDatabase = _db;
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            final int _size = mCallbacks.size();
                            for (int _i = 0; _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    public void onPreMigrate(final SupportSQLiteDatabase _db) {
                    }

                    @Override
                    public void onPostMigrate(final SupportSQLiteDatabase _db) {
                        // After a migration, any FTS sync triggers are removed through DBUtil;
                        // this schema declares no FTS tables of its own.
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    @Override
                    public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                        // Expected layout: all three columns are INTEGER and NOT NULL (true); the
                        // 1 in the fourth argument makes historyId the only primary-key column,
                        // while 0 marks the others as ordinary columns.
                        final HashMap<String, TableInfo.Column> _columnsActivityHistory = new HashMap<>(3);
                        _columnsActivityHistory.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1,
                                null, 1));
                        _columnsActivityHistory.put("activity_id", new TableInfo.Column("activity_id", "INTEGER", true, 0,
                                null, 1));
                        _columnsActivityHistory.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0,
                                null, 1));

                        final HashSet<TableInfo.ForeignKey> _foreignKeysActivityHistory = new HashSet<>(0);
                        final HashSet<TableInfo.Index> _indicesActivityHistory = new HashSet<>(0);
                        final TableInfo _infoActivityHistory = new TableInfo("hw_activity_history",
                                _columnsActivityHistory, _foreignKeysActivityHistory, _indicesActivityHistory);
                        // Reads the real layout from the open database; any difference in columns,
                        // foreign keys or indices fails the equals check, and the message then
                        // shows both layouts.
                        final TableInfo _existingActivityHistory = TableInfo.read( _db, "hw_activity_history");
                        if (!_infoActivityHistory.equals(_existingActivityHistory)) {
                            return new RoomOpenHelper.ValidationResult(false, "hw_activity_history(com.cyvanor.idream.hwactivity.db.HwActivityBean).\n"
                                    + " Expected:\n" + _infoActivityHistory + "\n"
                                    + " Found:\n" + _existingActivityHistory);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "68878718daaa717128df5578182cd4f9", "3065ffbce79c3e8fb21049ffa1558f45");
        // The helper is built with the configured file name and with the RoomOpenHelper above as
        // its callback, so create, open and migrate events reach the delegate.
        SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder =
                SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
        _sqliteConfigBuilder.name( _configuration.name);
        _sqliteConfigBuilder.callback( _openCallback);
        return _configuration.sqliteOpenHelperFactory.create( _sqliteConfigBuilder.build());
    }

    @Override
    public void clearAllTables() {
        // Deleting every row is blocking I/O, so a call from the main thread is rejected.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `hw_activity_history`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if the DELETE throws. The checkpoint then moves
            // write-ahead-log pages into the main file, and VACUUM runs only when no outer
            // transaction is still open, because SQLite refuses VACUUM inside a transaction.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationsMap) {
        // No auto-migrations are declared, so the list is empty and the spec map is ignored.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet<Class<? extends AutoMigrationSpec>> requiredAutoMigrationSpecsSet = new HashSet<>();
        return requiredAutoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Only ActivityDao is registered, with the converters that ActivityDaoImpl reports it
        // needs.
        _typeConvertersMap.put(ActivityDao.class, ActivityDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
