package app.profile

import com.cyvanor.idream.R

/**
 * Activities the recognition receiver stores, keyed by their HMS activity code. Codes 103 and 104
 * are never stored, so they have no value here.
 */
enum class ActiveStatus(val value: Int, val iconRes: Int, val textRes: Int) {
    vehicle(100, R.drawable.ic_active_vehicle, R.string.active_vehicle),
    bike(101, R.drawable.ic_active_bike, R.string.active_bike),
    foot(102, R.drawable.ic_active_foot, R.string.active_foot),
    tilting(105, R.drawable.ic_active_tilting, R.string.active_tilting),
    walking(107, R.drawable.ic_active_walking, R.string.active_walking),
    running(108, R.drawable.ic_active_running, R.string.active_running);

    companion object {
        /**
         * Any code without a value, such as the profile's default 0, gives null.
         */
        fun fromValue(value: Int): ActiveStatus? {
            return values().firstOrNull { it.value == value }
        }
    }
}
