/*
 * Tests MineWidget on a home screen simulated by WidgetHostShadow, together with the UserProfile
 * store it draws from. Each test starts from empty profiles with mine shown, the mood list closed,
 * RomUtils' cached ROM name cleared and the image cache emptied, because these statics outlive a
 * test. place creates the widgets and drains the looper so the first update draws. The helpers
 * then read views from the host's rendered copy, and click taps a view and drains the looper
 * before the asserts.
 */
package com.cyvanor.idream.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.deviceinfo.RomUtils
import app.profile.ActiveStatus
import app.profile.MoodType
import app.profile.Sticker
import app.profile.UserProfile
import com.bumptech.glide.Glide
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication
import com.cyvanor.idream.WidgetHostShadow
import deviceinfo.dpToPx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.util.ReflectionHelpers
import storage.MmkvHelper
import java.io.File

/**
 * The profile widget as placed on the home screen (drawing, taps, images) and the profile store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WidgetHostShadow::class])
class ProfileWidgetTest {
    private val app = TPOApplication.getInstance()
    private val looper = shadowOf(Looper.getMainLooper())
    private val manager = AppWidgetManager.getInstance(app)
    private val host = Shadow.extract<WidgetHostShadow>(manager)
    /**
     * Ids of the widgets placed by the current test; the view helpers default to the first one.
     */
    private var ids = intArrayOf()

    @Before
    fun clearStaticState() {
        UserProfile.setMine(UserProfile())
        UserProfile.setFriend(UserProfile())
        UserProfile.isMineShown = true
        ReflectionHelpers.setStaticField(MineWidget::class.java, "moodListVisible", false)
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", null)
        MineWidget.getImageCache().clear()
    }

    private fun place(count: Int = 1) {
        ids = host.createWidgets(MineWidget::class.java, R.layout.item_appwidget_mine, count)
        looper.idle()
    }

    /**
     * Looks the view up in the host's current rendering on each call, so it reflects the latest
     * update; the !! turns a missing view into a test failure.
     */
    private fun <T : View> v(id: Int, widget: Int = ids[0]): T = host.getViewFor(widget).findViewById<T>(id)!!
    private fun text(id: Int, widget: Int = ids[0]) = v<TextView>(id, widget).text.toString()
    private fun visibility(id: Int) = v<View>(id).visibility
    private fun resOf(id: Int) = shadowOf(v<ImageView>(id).drawable).createdFromResId
    private fun bitmapOf(id: Int) = (v<ImageView>(id).drawable as BitmapDrawable).bitmap
    /**
     * Converts sp to pixels the same way TextView.textSize reports sizes, so text-size asserts
     * compare pixels with pixels.
     */
    private fun sp(size: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, app.resources.displayMetrics)
    private fun lastSent() = app.messenger.sentToDart.last().let { listOf(it.channel, it.method, it.arguments) }

    private fun click(id: Int) {
        v<View>(id).performClick()
        looper.idle()
    }

    @Test
    fun onUpdateDrawsTheShownProfile() {
        UserProfile.setMine(UserProfile(nickName = "Ann", moodResource = "sad", awakeTimestamp = 3600,
            momentContent = "hi", lastRefreshTimestamp = 86_400_000))
        place()
        assertEquals("Ann", text(R.id.TV_NAME))
        assertEquals(View.GONE, visibility(R.id.TV_DISTANCE))
        assertEquals(listOf("---", "---"), listOf(text(R.id.TV_HOUR_CONTINUE), text(R.id.TV_HOUR)))
        assertEquals(R.drawable.ic_mood_sad, resOf(R.id.IMG_MOOD_EMOJI))
        assertEquals(View.GONE, visibility(R.id.IMG_STICKER))
        // The short moment text is drawn at 34 sp. The asserts below expect 30 sp once
        // justShowText is set, and also for the long text under the vivo layout.
        assertEquals(sp(34f), v<TextView>(R.id.TV_CONTENT).textSize, 0.01f)
        // lastRefreshTimestamp is read as milliseconds: 86,400,000 formats as the date and time
        // one day after the epoch, in the JVM's default zone.
        assertEquals("Updated at " + "%tF %<tR".format(86_400_000L), text(R.id.TV_UPDATED))
        assertNull(v<ImageView>(R.id.IMG_BACKGROUND).drawable)

        // The mood is an emoji rather than a mood name, and the asserts expect it drawn as a
        // bitmap instead of a drawable resource. activeStatus 107 is expected to give the walking
        // icon and text.
        UserProfile.setFriend(UserProfile(nickName = "Bob", moodResource = "\uD83D\uDE00", activeStatus = "107",
            sticker = "stickers_kiss", distance = 3.456, awakeTimestamp = 3600, sleepTimestamp = 7200))
        // Sizes are in dp. The background bitmap is expected at half of the min width by half of
        // the max height, in pixels: 300 by 200 dp gives 150 by 100 dp converted to px.
        manager.updateAppWidgetOptions(ids[0], Bundle().apply {
            putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 300)
            putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200)
        })
        UserProfile.toggleMineShown()
        looper.idle()
        assertEquals("Bob", text(R.id.TV_NAME))
        assertEquals("3.46Km", text(R.id.TV_DISTANCE))
        // Timestamps are in seconds: 3600 is shown as the clock time of 3,600,000 ms in the
        // default zone.
        assertEquals("%tR".format(3_600_000L), text(R.id.TV_HOUR_CONTINUE))
        assertEquals("%tR".format(7_200_000L), text(R.id.TV_HOUR))
        assertEquals(316, bitmapOf(R.id.IMG_MOOD_EMOJI).width)
        assertEquals(R.drawable.ic_active_walking, resOf(R.id.IMG_AVATAR_DOING))
        assertEquals("Walking", text(R.id.TV_CONTENT))
        assertEquals(R.drawable.ic_sticker_kiss, resOf(R.id.IMG_STICKER))
        assertEquals(View.VISIBLE, visibility(R.id.IMG_STICKER))
        assertEquals(listOf(300f.dpToPx() / 2, 200f.dpToPx() / 2), bitmapOf(R.id.IMG_BACKGROUND).let { listOf(it.width, it.height) })

        // saveFriend below persists these in-place edits and starts the redraw, which the looper
        // drain finishes.
        UserProfile.friend.apply { justShowText = true; mood = "calm"; awakeTimestamp = 0; momentContent = "hi" }
        UserProfile.saveFriend()
        looper.idle()
        // The mood image is INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE),
            listOf(R.id.TV_EMOJI, R.id.TV_TEXT, R.id.IMG_MOOD).map { visibility(it) })
        assertEquals("calm", text(R.id.TV_TEXT_CONTENT))
        assertEquals("---", text(R.id.TV_HOUR))
        assertEquals(sp(30f), v<TextView>(R.id.TV_CONTENT).textSize, 0.01f)

        // RomUtils' cached name is cleared so the new maker is read again; on vivo the update is
        // expected to use item_appwidget_mine2.
        ShadowBuild.setManufacturer("vivo")
        ReflectionHelpers.setStaticField(RomUtils::class.java, "romName", null)
        // The moment is 9 × 31 = 279 characters long.
        UserProfile.friend.momentContent = "a moment too long for one line ".repeat(9)
        UserProfile.saveFriend()
        looper.idle()
        assertEquals(R.layout.item_appwidget_mine2, host.lastLayoutId)
        assertEquals(sp(30f), v<TextView>(R.id.TV_CONTENT).textSize, 0.01f)
    }

    @Test
    fun tapsReachTheReceiverAndPicksReachDart() {
        val channel = "com.cyvanor.idream/widget"
        // The friend has account and moment ids but no nickname; two widgets are placed so later
        // checks can compare both.
        UserProfile.setFriend(UserProfile(accountId = 7, momentId = 9))
        place(2)
        click(R.id.IMG_REFRESH)
        assertEquals(listOf(channel, "widget_pull_moment", null), lastSent())
        click(R.id.IMG_COLUMN)
        assertTrue("no switch to a friend without a nickname", UserProfile.isMineShown)

        // The mood entries have no click listener until IMG_MOOD opens the list.
        assertNull(shadowOf(v<View>(R.id.TV_MOOD_SAD)).onClickListener)
        click(R.id.IMG_MOOD)
        assertEquals(View.VISIBLE, visibility(R.id.WIDGET_MOOD_LIST))
        click(R.id.TV_MOOD_SAD)
        assertEquals(listOf(channel, "widget_add_moment", "sad"), lastSent())
        assertEquals(View.GONE, visibility(R.id.WIDGET_MOOD_LIST))

        UserProfile.friend.nickName = "Bob"
        click(R.id.IMG_COLUMN)
        assertEquals("Bob", text(R.id.TV_NAME))
        // The shown side is persisted under key_show_mine, false for the friend, so it survives a
        // reload.
        assertFalse(MmkvHelper.getBoolean("key_show_mine", true))
        click(R.id.IMG_AVATAR_DOING)
        assertEquals(View.VISIBLE, visibility(R.id.WIDGET_BLE_LIST))
        click(R.id.TV_STICKER_COOL)
        assertEquals(listOf(channel, "widget_add_sticker",
            mapOf("accountId" to 7L, "sticker" to "stickers_cool", "momentId" to 9L)), lastSent())
        assertEquals(View.GONE, visibility(R.id.WIDGET_BLE_LIST))

        UserProfile.friend.nickName = "Cy"
        // An options change, even with an empty bundle, redraws, and both widgets show the new
        // nickname.
        manager.updateAppWidgetOptions(ids[0], Bundle())
        looper.idle()
        assertEquals(listOf("Cy", "Cy"), ids.map { text(R.id.TV_NAME, it) })
        UserProfile.friend.nickName = "Di"
        // ACTION_APPWIDGET_ENABLED sent straight to MineWidget also redraws both placed widgets.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, MineWidget::class.java))
        looper.idle()
        assertEquals(listOf("Di", "Di"), ids.map { text(R.id.TV_NAME, it) })
        click(R.id.IMG_AVATAR_DOING)
        // The sticker grid was opened for the friend; after switching back to mine, the mood grid
        // is open in its place.
        click(R.id.IMG_COLUMN)
        assertEquals("open grid follows the role", listOf(View.VISIBLE, View.GONE),
            listOf(R.id.WIDGET_MOOD_LIST, R.id.WIDGET_BLE_LIST).map { visibility(it) })
    }

    @Test
    fun imagesLoadThroughGlideAreCachedAndAFailedAvatarShowsTheDefaultIcon() {
        // Tears Glide down so this test gets a fresh Glide instance on the current application.
        Glide.tearDown()
        val (avatar, moment) = listOf("avatar.png", "moment.png").map { name ->
            File(app.cacheDir, name).also { file ->
                file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.path
        }
        UserProfile.mine.apply { avatarUrl = avatar; imageUrl = "file://$moment" }
        place()
        // The images load asynchronously, so the test polls until both bitmaps are in the cache.
        waitFor { MineWidget.getImageCache().size == 2 }
        assertSame(MineWidget.getImageCache()[avatar], bitmapOf(R.id.IMG_AVATAR))
        assertSame(MineWidget.getImageCache()["file://$moment"], bitmapOf(R.id.IMG_AVATAR_DOING))

        // A path to a file that does not exist makes the avatar load fail, and the widget falls
        // back to the launcher icon resource.
        UserProfile.mine.avatarUrl = "$avatar.missing"
        UserProfile.saveMine()
        waitFor { resOf(R.id.IMG_AVATAR) == R.mipmap.ic_launcher_rundz }
    }

    /**
     * Polls up to 400 times, draining the looper and then sleeping 25 ms each round, about ten
     * seconds in all, before failing.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            looper.idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    @Test
    fun storeSavesLoadsResetsAndRefreshesOnlyTheShownSide() {
        place()
        val mine = UserProfile(accountId = 1, nickName = "Ann", activeStatus = "108", sleepTime = "23:00",
            sticker = "stickers_wow", distance = 2.5)
        UserProfile.setMine(mine)
        UserProfile.saveMine()
        looper.idle()
        // The copy is taken right after saving and before the unsaved edit below, so it is what
        // loadProfiles must bring back.
        val saved = mine.copy()
        assertEquals("Ann", text(R.id.TV_NAME))
        mine.nickName = "unsaved"
        UserProfile.setFriend(UserProfile(nickName = "Bob"))
        UserProfile.saveFriend()
        looper.idle()
        assertEquals("friend hidden: no redraw", "Ann", text(R.id.TV_NAME))
        // The toggle is persisted, so the reload below comes back with the friend shown.
        UserProfile.toggleMineShown()

        UserProfile.setMine(UserProfile())
        UserProfile.setFriend(UserProfile())
        UserProfile.isMineShown = true
        UserProfile.loadProfiles()
        looper.idle()
        assertEquals(saved, UserProfile.mine)
        assertFalse(UserProfile.isMineShown)
        assertEquals("Bob", text(R.id.TV_NAME))

        // reset clears the friend and shows mine again; the load after it shows the shown flag was
        // stored as well.
        UserProfile.reset()
        looper.idle()
        assertEquals("Ann", text(R.id.TV_NAME))
        UserProfile.loadProfiles()
        assertTrue("reset back to mine is kept", UserProfile.isMineShown)
        assertEquals("", UserProfile.friend.nickName)
    }

    @Test
    fun dartStoresBothProfilesOverTheWidgetChannel() {
        place()
        // Each call must succeed on the widget channel and is followed by a looper drain so the
        // redraw finishes.
        val dart = { method: String, profile: Map<String, Any>? ->
            assertTrue(app.messenger.callFromDart("com.cyvanor.idream/widget", method, profile).isSuccess)
            looper.idle()
        }
        dart("widget_update_mine", mapOf("accountId" to 1L, "nickName" to "Ann", "moodResource" to "sad"))
        dart("widget_update_friend", mapOf("accountId" to 2L, "nickName" to "Bob", "distance" to 3.456))
        assertEquals("Ann", text(R.id.TV_NAME))
        assertEquals(R.drawable.ic_mood_sad, resOf(R.id.IMG_MOOD_EMOJI))
        click(R.id.IMG_COLUMN)
        assertEquals(listOf("Bob", "3.46Km"), listOf(text(R.id.TV_NAME), text(R.id.TV_DISTANCE)))
        dart("widget_reset", null)
        assertEquals("Ann", text(R.id.TV_NAME))
        assertEquals("", UserProfile.friend.nickName)
    }

    @Test
    fun distanceTextBoundsAndLookupsFromStoredStrings() {
        val here = app.getString(R.string.profile_here_description)
        val profile = UserProfile()
        // Below zero gives ---, 0 up to 0.5 gives the here text, and above that km with two
        // decimals, so 0.501 is shown as 0.50Km.
        assertEquals(listOf("---", here, here, "0.50Km"),
            listOf(-1.0, 0.0, 0.5, 0.501).map { profile.setDistance(it); profile.getDistanceText() })

        val stored = UserProfile(moodResource = "crying", sticker = "stickers_bye", activeStatus = "102")
        // The stored strings are looked up by name, and activeStatus 102 is expected to give
        // ActiveStatus.foot.
        assertEquals(listOf(MoodType.crying, Sticker.stickers_bye, ActiveStatus.foot),
            listOf(stored.getMoodType(), stored.getStickerType(), stored.getActiveStatus()))
        val empty = UserProfile()
        // Unset fields give happy for the mood and null for the sticker and the status.
        assertEquals(listOf(MoodType.happy, null, null), listOf(empty.getMoodType(), empty.getStickerType(), empty.getActiveStatus()))
        val other = UserProfile(moodResource = "\uD83D\uDE42", activeStatus = "103")
        // A mood string that names no mood gives emojiMood, and status code 103 gives null.
        assertEquals(listOf(MoodType.emojiMood, null), listOf(other.getMoodType(), other.getActiveStatus()))
    }
}
