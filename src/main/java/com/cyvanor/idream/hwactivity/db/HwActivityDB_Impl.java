package com.cyvanor.idream.hwactivity.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ActivityDao;
import dao.ActivityDaoImpl;

import m0.l0_2;
import m0.n0_2;
import m0.p_2;

import q0.j_2;
import q0.k_2;

public
final
class HwActivityDB_Impl
extends HwActivityDB
{

    private volatile ActivityDao activityDaoInstance;

    @Override
    public ActivityDao getActivityDao()
    {
        // Lazy, double-checked creation: the volatile field lets this unlocked read skip the lock
        // once set, and the recheck under the lock keeps concurrent first callers from building
        // two DAOs.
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
    protected p_2 g() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        return new p_2(this, _shadowTablesMap, _viewTables, "hw_activity_history");
    }

    @Override
    protected k_2 h(final m0.f_2 _configuration) {
        final n0_2 _openCallback =
                new n0_2(_configuration, new n0_2.b_2(1) {

                    @Override
                    public void a(final j_2 _db) {
                        _db.p( "CREATE TABLE IF NOT EXISTS `hw_activity_history` ("
                                        + "`historyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity_id` INTEGER NOT NULL, "
                                        + "`timestamp` INTEGER NOT NULL)" );
                        _db.p( "CREATE TABLE IF NOT EXISTS room_master_table "
                                        + "(id INTEGER PRIMARY KEY,"
                                        + "identity_hash TEXT)" );
                        // Row 42 stores the same hash string that is passed as the first hash
                        // argument to n0_2 below; the two must stay identical when the schema
                        // changes.
                        _db.p( "INSERT OR REPLACE INTO room_master_table (id,"
                                        + "identity_hash)"
                                        + " VALUES(42, '68878718daaa717128df5578182cd4f9')" );
                    }

                    @Override
                    public void b(final j_2 _db) {
                        // Drops the history table and all its rows, then hands the same handle to
                        // every entry of h, if any.
                        _db.p("DROP TABLE IF EXISTS `hw_activity_history`");
                        if (h != null) {
                            final int _size = h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((l0_2.b_2) h.get(_i)).b(_db);
                            }
                        }
                    }

                    @Override
                    public void c(final j_2 _db) {
                        if (h != null) {
                            final int _size = h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((l0_2.b_2) h.get(_i)).a(_db);
                            }
                        }
                    }

                    @Override
                    public void d(final j_2 _db) {
                        // The handle is stored in a_5 before u(_db) and the callbacks run, so they
                        // can rely on it being set.
                        a_5 = _db;
                        u(_db);
                        if (h != null) {
                            final int _size = h.size();
                            for (int _i = 0; _i < _size; _i++) {
                                ((l0_2.b_2) h.get(_i)).c(_db);
                            }
                        }
                    }

                    @Override
                    public void e(final j_2 _db) {
                    }

                    @Override
                    public void f(final j_2 _db) {
                        o0.b_2.a(_db);
                    }

                    @Override
                    public n0_2.c_2 g(final j_2 _db) {
                        // This column spec must mirror the CREATE TABLE above. historyId is
                        // primary-key position 1; the other columns are 0 (not part of the key).
                        // All three are INTEGER and NOT NULL.
                        final HashMap<String, o0.d_2.a_2> _columnsActivityHistory = new HashMap<>(3);
                        _columnsActivityHistory.put("historyId", new o0.d_2.a_2("historyId", "INTEGER", true, 1,
                                null, 1));
                        _columnsActivityHistory.put("activity_id", new o0.d_2.a_2("activity_id", "INTEGER", true, 0,
                                null, 1));
                        _columnsActivityHistory.put("timestamp", new o0.d_2.a_2("timestamp", "INTEGER", true, 0,
                                null, 1));

                        final HashSet<o0.d_2.c_2> _foreignKeysActivityHistory = new HashSet<>(0);
                        final HashSet<o0.d_2.e_2> _indicesActivityHistory = new HashSet<>(0);
                        final o0.d_2 _infoActivityHistory = new o0.d_2("hw_activity_history",
                                _columnsActivityHistory, _foreignKeysActivityHistory, _indicesActivityHistory);
                        final o0.d_2 _existingActivityHistory = o0.d_2.a( _db, "hw_activity_history");
                        // Any difference from the live table, such as a missing column, a changed
                        // type or an extra index, fails validation with both schemas in the
                        // message.
                        if (!_infoActivityHistory.equals(_existingActivityHistory)) {
                            return new n0_2.c_2(false, "hw_activity_history(com.cyvanor.idream.hwactivity.db.HwActivityBean).\n"
                                    + " Expected:\n" + _infoActivityHistory + "\n"
                                    + " Found:\n" + _existingActivityHistory);
                        }
                        return new n0_2.c_2(true, null);
                    }
                }, "68878718daaa717128df5578182cd4f9", "3065ffbce79c3e8fb21049ffa1558f45");
        k_2.b_2 _sqliteConfigBuilder =
                k_2.b_2.a(_configuration.a);
        _sqliteConfigBuilder.d( _configuration.b);
        _sqliteConfigBuilder.c( _openCallback);
        return _configuration.c.a( _sqliteConfigBuilder.b());
    }

    @Override
    public List<n0.b_2> j(Map<Class<? extends n0.a_2>, n0.a_2> autoMigrationsMap) {
        // No auto-migrations are declared, so the list is always empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends n0.a_2>> o() {
        HashSet<Class<? extends n0.a_2>> requiredAutoMigrationSpecsSet = new HashSet<>();
        return requiredAutoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> p() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Converters are keyed by the DAO class that needs them.
        _typeConvertersMap.put(ActivityDao.class, ActivityDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
