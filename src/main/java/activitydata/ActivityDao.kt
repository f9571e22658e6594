package activitydata

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.rxjava3.core.Observable

@Dao
interface ActivityDao {
    @Insert
    fun insert(record: ActivityRecord): Observable<Long>

    /**
     * The records stored from [begin] to [end], both in milliseconds and inclusive.
     */
    @Query("SELECT * FROM hw_activity_history WHERE timestamp BETWEEN :begin AND :end ORDER BY timestamp")
    fun queryBetween(begin: Long, end: Long): Observable<List<ActivityRecord>>
}
