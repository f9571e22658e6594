/*
 * Implements ActivityDao on a Room database. Both methods wrap their database work in
 * Observable.fromCallable, so nothing touches the database until subscription, and the work runs
 * on whatever scheduler the subscriber chooses. insert runs the insertion adapter inside a
 * transaction and emits the new row id. queryBetween binds both bounds, reads each row by column
 * index into an ActivityRecord, and emits the list in timestamp order.
 */
package dao;

import android.database.Cursor;

import activitydata.ActivityDao;
import activitydata.ActivityRecord;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityDaoImpl implements ActivityDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ActivityRecord> __insertionAdapterOfActivityRecord;

    public ActivityDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfActivityRecord = new EntityInsertionAdapter<ActivityRecord>(__db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a historyId of 0 into NULL, so SQLite assigns the next row
                // id; any other id is stored as given, and OR ABORT fails the insert on a clash.
                return "INSERT OR ABORT INTO `hw_activity_history` (`historyId`,`activity_id`,`timestamp`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, ActivityRecord entity) {
                // Bind positions start at 1 and follow the column order of the statement above.
                stmt.bindLong(1, entity.getHistoryId());
                stmt.bindLong(2, entity.getActivityId());
                stmt.bindLong(3, entity.getTimestamp());
            }
        };
    }

    @Override
    public Observable<Long> insert(final ActivityRecord record) {
        // Each subscription inserts the record again.
        return Observable.fromCallable(() -> {
            __db.beginTransaction();
            try {
                final long _result = __insertionAdapterOfActivityRecord.insertAndReturnId(record);
                // Without marking success, endTransaction rolls the insert back; if the adapter
                // throws, this line is skipped and the finally still ends the transaction.
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                __db.endTransaction();
            }
        });
    }

    @Override
    public Observable<List<ActivityRecord>> queryBetween(final long begin, final long end) {
        final String _sql = "SELECT * FROM hw_activity_history WHERE timestamp BETWEEN ? AND ? ORDER BY timestamp";
        return Observable.fromCallable(() -> {
            // A pooled statement sized for two arguments; release in the finally returns it to the
            // pool.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
            _statement.bindLong(1, begin);
            _statement.bindLong(2, end);
            // The cursor is not copied and no cancellation signal is passed.
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                // Column positions are looked up once by name; a missing column throws instead of
                // reading the wrong field.
                final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
                final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
                final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                // A range with no rows emits an empty list, not an error.
                final List<ActivityRecord> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    _result.add(new ActivityRecord(_cursor.getLong(_cursorIndexOfHistoryId),
                            _cursor.getInt(_cursorIndexOfActivityId), _cursor.getLong(_cursorIndexOfTimestamp)));
                }
                return _result;
            } finally {
                // The cursor is closed and the statement released even when mapping a row throws.
                _cursor.close();
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
