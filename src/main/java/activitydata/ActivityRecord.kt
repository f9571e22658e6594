package activitydata

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recognised activity, stamped with the moment it is stored.
 */
@Entity(tableName = "hw_activity_history")
data class ActivityRecord(
    @PrimaryKey(autoGenerate = true) val historyId: Long,
    @ColumnInfo(name = "activity_id") val activityId: Int,
    @ColumnInfo(name = "timestamp") val timestamp: Long = System.currentTimeMillis()
)
