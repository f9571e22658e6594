/*
 * Keeps a profile record whose fields map to fixed JSON names, plus a process-wide store holding
 * two profiles, the user's own and a friend's, and a flag for which one is shown. Profiles live in
 * memory as default empty objects until loadProfiles reads the JSON strings saved in MMKV. Callers
 * change `mine` or `friend`, or replace them through setMine and setFriend, and then call saveMine
 * or saveFriend to write them back. Each path that can change what is shown then broadcasts
 * ACTION_APPWIDGET_UPDATE to every placed MineWidget so it redraws from currentProfile.
 */
package app.profile

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.deviceinfo.JsonUtils
import app.deviceinfo.LogUtils
import storage.MmkvHelper
import com.google.gson.annotations.SerializedName
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication
import com.cyvanor.idream.widget.MineWidget

/**
 * 用户资料。
 *
 * @see JsonUtils
 */
data class UserProfile(
    @SerializedName("accountId")           var accountId:              Long = 0,
    @SerializedName("nickName")            var nickName:               String = "",
    @SerializedName("avatarUrl")           var avatarUrl:              String = "",
    @SerializedName("mood")                var mood:                   String = "",
    @SerializedName("moodResource")        var moodResource:           String = "",
    @SerializedName("justShowText")        var justShowText:           Boolean = false,
    @SerializedName("activeStatus")        private var activeStatus:   String = "0",
    @SerializedName("awakeTime")           private var awakeTime:      String = "",
    @SerializedName("awakeTimestamp")      var awakeTimestamp:         Long = 0,
    @SerializedName("sleepTime")           private var sleepTime:      String = "",
    @SerializedName("sleepTimestamp")      var sleepTimestamp:         Long = 0,
    @SerializedName("sticker")             private var sticker:        String = "",
    @SerializedName("momentId")            var momentId:               Long = 0,
    @SerializedName("distance")            private var distance:       Double = -1.0,
    @SerializedName("imageUrl")            var imageUrl:               String = "",
    @SerializedName("momentContent")       var momentContent:          String = "",
    @SerializedName("lastRefreshTimestamp") var lastRefreshTimestamp:  Long = 0,
)  {

    fun setActiveStatusText(status: String) {
        activeStatus = status
    }
    fun setAwakeTime(awakeTime: String){
        this.awakeTime = awakeTime
    }
    fun setSleepTime(sleepTime: String){
        this.sleepTime = sleepTime
    }
    fun setSticker(sticker: String){
        this.sticker = sticker
    }
    fun setDistance(distance: Double){
        this.distance = distance
    }
    /**
     * A negative distance, including the default -1.0, gives "---". A value from 0 up to 0.5
     * inclusive gives the localized "here" text. Anything larger is formatted to two decimals, so
     * 3.456 becomes "3.46Km"; the default locale decides the decimal separator.
     */
    fun getDistanceText(): String {
        return when{
            distance < 0 -> "---"
            distance <= 0.5 -> TPOApplication.getContext().getString(R.string.profile_here_description)
            else -> String.format("%.2fKm", distance)
        }
    }

    /**
     * activeStatus is kept as text and parsed here, so it must hold integer digits: the default
     * "0" parses, but a non-numeric value makes toInt throw NumberFormatException.
     */
    fun getActiveStatus(): ActiveStatus? {
        return ActiveStatus.fromValue(activeStatus.toInt())
    }
    fun getMoodType(): MoodType {
        return MoodType.fromValue(moodResource)
    }

    /**
     * The return type is nullable, so callers must handle a sticker text with no matching entry.
     */
    fun getStickerType(): Sticker? {
        return Sticker.fromValue(sticker)
    }

    /**
     * The companion keeps one shared copy of both profiles and the shown flag for the whole
     * process, so changes made anywhere are visible everywhere.
     */
    companion object ProfileStore {
        private var mineProfile = UserProfile()
        private var friendProfile = UserProfile()
        private var mineShown = true

        val mine: UserProfile
            get() = mineProfile

        val friend: UserProfile
            get() = friendProfile

        /**
         * Every read goes through the flag, so it picks the friend profile whenever isMineShown is
         * false, even if that profile is still empty.
         */
        val currentProfile: UserProfile
            get() = if (isMineShown) mine else friend

        /**
         * Only swaps the in-memory reference; nothing is stored until saveMine runs.
         */
        fun setMine(profile: UserProfile) {
            mineProfile = profile
        }

        fun setFriend(profile: UserProfile) {
            friendProfile = profile
        }

        fun saveMine() {
            LogUtils.debug("pkkk", "mineUserProfile = " + mine)
            // The timestamp is set on the live object before it is serialized, so memory and the
            // stored JSON carry the same refresh time.
            mine.lastRefreshTimestamp = System.currentTimeMillis()
            MmkvHelper.putString("key_mine_user_profile", JsonUtils.toJson(mine))

            // The widget shows only currentProfile, so a broadcast is needed only when the profile
            // just saved is the one on display.
            if (isMineShown) { //更新widget，只有在显示的情况下才更新
                val context: Context = TPOApplication.getContext()
                // With no widget placed the id list is empty and no broadcast is sent. Otherwise
                // the explicit intent to MineWidget carries every widget id, so all of them
                // update.
                if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).isNotEmpty()) {
                    val ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                    val updateIntent = Intent(context, MineWidget::class.java)
                    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val bundle = Bundle()
                    bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    updateIntent.putExtras(bundle)
                    context.sendBroadcast(updateIntent)
                }
            }



        }

        /**
         * Works the same way as saveMine, with the friend key and the inverted shown check.
         */
        fun saveFriend(){
            LogUtils.debug("pkkk", "friendUserProfile = " + friend)
            friend.lastRefreshTimestamp = System.currentTimeMillis()
            MmkvHelper.putString("key_friend_user_profile", JsonUtils.toJson(friend))

            if (!isMineShown) { //更新widget，只有在显示的情况下才更新
                val context: Context = TPOApplication.getContext()
                if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).isNotEmpty()) {
                    val ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                    val updateIntent = Intent(context, MineWidget::class.java)
                    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val extras = Bundle()
                    extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    updateIntent.putExtras(extras)
                    context.sendBroadcast(updateIntent)
                }
            }



        }

         /**
          * Should run before the profiles are read, or callers see empty defaults. A null string
          * leaves that in-memory profile as it was instead of clearing it.
          */
         fun loadProfiles() {
             val mineStr: String? = MmkvHelper.getString("key_mine_user_profile")
             val friendStr: String? = MmkvHelper.getString("key_friend_user_profile")
             LogUtils.debug("pkkk", "mineStr = $mineStr")
             LogUtils.debug("pkkk", "friendStr = $friendStr")
             mineStr?.let { setMine(JsonUtils.fromJson(it, UserProfile::class.java)) }
             friendStr?.let { setFriend(JsonUtils.fromJson(it, UserProfile::class.java)) }
             // When the key is absent the flag defaults to true, so the user's own profile shows
             // first.
             isMineShown = MmkvHelper.getBoolean("key_show_mine", true)


             //更新widget
             val context: Context = TPOApplication.getContext()
             // This broadcast does not depend on the shown flag, so widgets redraw after every
             // load.
             if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).isNotEmpty()) {
                 val ids = AppWidgetManager.getInstance(context)
                     .getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                 val updateIntent = Intent(context, MineWidget::class.java)
                 updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                 val bundle = Bundle()
                 bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                 updateIntent.putExtras(bundle)
                 context.sendBroadcast(updateIntent)
             }



        }

        /**
         * Clears the friend in memory and in storage. If the friend was on display, it also
         * switches back to the user's own profile and saves the flag. When the user's own profile
         * is already shown, the widget does not depend on the friend, so no broadcast is sent.
         */
        fun reset() {
            setFriend( UserProfile())
            MmkvHelper.putString("key_friend_user_profile", JsonUtils.toJson(friend))
            if(!isMineShown){
                isMineShown = true
                MmkvHelper.putBoolean("key_show_mine", true)
                //更新widget
                val context: Context = TPOApplication.getContext()
                if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).isNotEmpty()) {
                    val ids = AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                    val updateIntent = Intent(context, MineWidget::class.java)
                    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val bundle = Bundle()
                    bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    updateIntent.putExtras(bundle)
                    context.sendBroadcast(updateIntent)
                }
            }

        }

        /**
         * This setter does not persist. Only toggleMineShown and reset write key_show_mine.
         */
        var isMineShown: Boolean
            get() = mineShown
            set(value) {
                mineShown = value
            }

        /**
         * An empty friend nickname counts as no friend, for example after reset or before any
         * friend is saved. The toggle then does nothing, so the widget never flips to a blank
         * profile.
         */
        fun toggleMineShown(){
            if(TextUtils.isEmpty(friend.nickName))
            return
            isMineShown = !isMineShown
            // The new flag is saved right away so that loadProfiles restores the same choice after
            // a restart.
            MmkvHelper.putBoolean("key_show_mine", isMineShown)

            val context: Context = TPOApplication.getContext()
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).isNotEmpty()) {
                val ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                val updateIntent = Intent(context, MineWidget::class.java)
                updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val bundle = Bundle()
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                updateIntent.putExtras(bundle)
                context.sendBroadcast(updateIntent)
            }
        }

    }
}
