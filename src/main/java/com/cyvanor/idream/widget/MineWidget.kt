/*
 * Renders the user's profile (mood, activity, sleep and wake times, distance, moment text) into a
 * home-screen widget and turns taps into broadcasts that come back to this same provider. onUpdate
 * builds one RemoteViews from UserProfile and applies it with a partial update. Taps reach
 * onReceive, which either forwards the action through TPOApplication's widgetChannel or flips
 * state and sends ACTION_APPWIDGET_UPDATE, which runs onUpdate again. Avatar and activity images
 * load asynchronously: their targets store the bitmap in the shared imageCache and trigger another
 * update, so the next onUpdate finds the bitmap in the cache and draws it directly.
 */
package com.cyvanor.idream.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.cyvanor.idream.R
import com.cyvanor.idream.TPOApplication
import app.deviceinfo.DateFormatUtils
import app.deviceinfo.LogUtils
import app.deviceinfo.RomUtils
import deviceinfo.dpToPx
import deviceinfo.roundCorners
import deviceinfo.spToPx
import image.ImageLoader
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import prefs.MmkvDelegates
import app.profile.MoodType
import app.profile.Sticker
import app.profile.UserProfile
import storage.MmkvHelper
import util.PendingIntentUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One provider class serves every placed instance. All shared state lives in the companion object:
 * the MMKV-delegated size and flag fields, and the in-memory imageCache and moodListVisible. Every
 * redraw in this file goes through the same broadcast: ACTION_APPWIDGET_UPDATE with all of this
 * provider's ids.
 */
class MineWidget : AppWidgetProvider() {

    companion object {

        /**
         * Set to true at the start of every onUpdate and never reset in this class; it goes
         * through the MMKV delegate under "is_widget_updated" rather than a plain field.
         */
        var isWidgetUpdated by MmkvDelegates.mmkvBoolean(MmkvHelper.defaultMMKV(), "is_widget_updated")

        /**
         * Pixel width that onUpdate derives from the first widget's minimum width option, plus
         * 24dp on EMUI. It decides whether the patterned background is drawn and how the moment
         * text is sized.
         */
        var width  by MmkvDelegates.mmkvInt(MmkvHelper.defaultMMKV(), "widget_width")
        /**
         * Pixel height, taken from the maximum-height option, not the minimum. If both width and
         * height are 0 or less, onUpdate skips the patterned background.
         */
        var height by MmkvDelegates.mmkvInt(MmkvHelper.defaultMMKV(), "widget_height")

        /**
         * Maps an image URL to a ready bitmap. ImageTarget stores the circle-cropped avatar here
         * and RoundedImageTarget stores the corner-rounded activity image. onUpdate reads it so
         * that it can set bitmaps without starting another load. It lives only in memory, so it
         * starts empty in each new process.
         */
        private val imageCache = mutableMapOf<String, Bitmap>()

        /**
         * Whether the grid of mood or sticker choices is open. ACTION_SHOW_MOOD_LIST,
         * ACTION_ADD_MOMENT and ACTION_ADD_STICKER each invert it, and onUpdate reads it. It is
         * not persisted, so it is false again after the process restarts.
         */
        private var moodListVisible = false

        /**
         * Draws the given text, usually one emoji, centred in a fixed 316×316 ARGB bitmap at 280px
         * text size. The result serves both as the background pattern image and as the mood icon.
         * The stroke width has no effect because the paint uses FILL style.
         */
        fun renderEmojiBitmap(text: String): Bitmap {
            // 创建位图
            val bitmap = Bitmap.createBitmap(316, 316, Bitmap.Config.ARGB_8888)
            val rectF = RectF(0.0f, 0.0f, 316.0f, 316.0f)
            val canvas = Canvas(bitmap)

            val textPaint = Paint()
            textPaint.style = Paint.Style.FILL
            textPaint.strokeWidth = 8f
            textPaint.textSize = 280f
            textPaint.textAlign = Paint.Align.CENTER
            // 绘制文字
            val fontMetrics = textPaint.fontMetrics
            val descent = fontMetrics.bottom
            // Puts the baseline so the font's top-to-bottom box is centred vertically. For
            // example, with top -300 and bottom 80, the baseline is 158 + (190 - 80) = 268, so the
            // box spans -32 to 348, whose midpoint is 158.
            val y = rectF.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - descent)
            canvas.drawText(text, rectF.centerX(), y, textPaint)
            return bitmap
        }

        // 将 Drawable 转换为 Bitmap
        fun drawableToBitmap(drawable: Drawable): Bitmap? {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight

            // Bounds are set before the size check, so even a drawable that gets rejected has been
            // resized to its intrinsic bounds.
            drawable.setBounds(0, 0, width, height)

            if (width > 0 && height > 0) {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                drawable.draw(canvas)
                return bitmap
            } else {
                return null
            }
        }

        // 将时间戳转换为时间字符串
        fun formatTime(timestamp: Long): String {
            val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            return simpleDateFormat.format(Date(timestamp))
        }

        /**
         * Returns the pixel width of the text at the given sp size with a default Paint. onUpdate
         * compares this value with the widget's usable width to choose the moment text size.
         */
        fun measureTextWidth(text: String, textSize: Float): Float {
            val paint = Paint()
            // 将sp转换为像素值
            paint.textSize = textSize.spToPx()
            return paint.measureText(text)
        }

        /**
         * Returns the live map itself, not a copy, so entries written by the image targets are
         * visible to later onUpdate calls.
         */
        fun getImageCache(): MutableMap<String, Bitmap> {
            return imageCache
        }

        // 生成心情链接点击意图
        fun moodPendingIntent(context: Context, mood: MoodType): PendingIntent {
            val requestCode = mood.hashCode()
            val intent = Intent(context, MineWidget::class.java).apply {
                action = "com.cyvanor.idream.ACTION_ADD_MOMENT"
                putExtra("extra_mood_name", mood.name)
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        }

        // 生成小物点击意图
        fun stickerPendingIntent(context: Context, sticker: Sticker): PendingIntent {
            val requestCode = sticker.hashCode()
            val intent = Intent(context, MineWidget::class.java).apply {
                action = "com.cyvanor.idream.ACTION_ADD_STICKER"
                putExtra("extra_sticker_name", sticker.name)
            }
            return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        }

        /**
         * Sets a view's background through RemoteViews by calling setBackgroundResource
         * reflectively on the hosted view with resId.
         */
        fun setBackgroundRes(remoteViews: RemoteViews, viewId: Int, resId: Int) {
            remoteViews.setInt(viewId, "setBackgroundResource", resId)
        }
    }

    /**
     * Reads the four size options, which are in dp, and only logs them. Keys that are missing read
     * as 0.
     */
    private fun logWidgetOptions(appWidgetOptions: Bundle) {
        val minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val minHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)
        val maxWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        val maxHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)
        LogUtils.debug("pkkk", minWidth, minHeight, maxWidth, maxHeight)
    }

    /**
     * On resize, asks for a full redraw of every placed instance. AppWidgetProvider routes the
     * ACTION_APPWIDGET_UPDATE broadcast to onUpdate, which recomputes width and height from the
     * new options. Nothing is sent when no instance is placed.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        logWidgetOptions(newOptions)

        if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).size > 0) {
            val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java))
            val intent = Intent(context, MineWidget::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val bundle = Bundle()
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                putExtras(bundle)
            }
            context.sendBroadcast(intent)
        }
    }

    /**
     * Only logs. Cached images and the stored size are kept when instances are removed.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        LogUtils.debug("pkkk", "onDeleted", appWidgetIds)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        LogUtils.debug("pkkk", "onDisabled")
    }

    /**
     * The incoming context is nullable here, so the update broadcast is built from
     * TPOApplication's instance instead. It redraws every placed instance as soon as the first one
     * is enabled.
     */
    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        LogUtils.debug("pkkk", "onEnabled")

        val appContext = TPOApplication.getInstance()
        if (AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java)).size > 0) {
            val ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java))
            val intent = Intent(appContext, MineWidget::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                val bundle = Bundle()
                bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                putExtras(bundle)
            }
            appContext.sendBroadcast(intent)
        }
    }

    /**
     * super.onReceive runs first, so framework actions still reach onUpdate, onDeleted and the
     * other callbacks. The when block then handles this widget's own actions. Actions with no
     * branch, such as ACTION_CLICK_BLANK, do nothing.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        LogUtils.debug("pkkk", "onReceive", this, "action = " + intent.action, "channel = " + TPOApplication.getInstance().widgetChannel)
        when (intent.action) {
            "com.cyvanor.idream.ACTION_REFRESH_DATA" -> {
                // Forwards the refresh request through widgetChannel. Nothing is redrawn here, and
                // if the channel is null the tap has no effect at all.
                TPOApplication.getInstance().widgetChannel?.invokeMethod("widget_pull_moment", null)
            }
            "com.cyvanor.idream.ACTION_SWITCH_ROLE" -> {
                // Only toggles the role flag in UserProfile. No update broadcast is sent from this
                // branch, so the widget shows the other role only after its next onUpdate.
                UserProfile.toggleMineShown()
            }
            "com.cyvanor.idream.ACTION_SHOW_MOOD_LIST" -> {
                // Opens or closes the grid, then broadcasts an update so onUpdate can show or hide
                // it and attach or skip the cell intents.
                moodListVisible = !moodListVisible
                val appContext = TPOApplication.getInstance()
                if (AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java)).size > 0) {
                    val ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java))
                    val updateIntent = Intent(appContext, MineWidget::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        val bundle = Bundle()
                        bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                        putExtras(bundle)
                    }
                    appContext.sendBroadcast(updateIntent)
                }
            }
            "com.cyvanor.idream.ACTION_ADD_MOMENT" -> {
                // The extra can be null if it is absent. That null value is then passed on as the
                // channel argument.
                val moodName = intent.getStringExtra("extra_mood_name")
                // Picking a mood inverts the flag, so a grid that was open when the cell was
                // tapped closes on the redraw sent below.
                moodListVisible = !moodListVisible
                val appContext = TPOApplication.getInstance()
                if (AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java)).size > 0) {
                    val ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java))
                    val updateIntent = Intent(appContext, MineWidget::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        val bundle = Bundle()
                        bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                        putExtras(bundle)
                    }
                    appContext.sendBroadcast(updateIntent)
                }
                // The update broadcast above is delivered asynchronously, so this channel call is
                // not ordered after the redraw.
                TPOApplication.getInstance().widgetChannel?.invokeMethod("widget_add_moment", moodName)
            }
            "com.cyvanor.idream.ACTION_ADD_STICKER" -> {
                val stickerName = intent.getStringExtra("extra_sticker_name")
                // Closes the sticker grid in the same way as the mood branch, before the redraw.
                moodListVisible = !moodListVisible
                val appContext = TPOApplication.getInstance()
                if (AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java)).size > 0) {
                    val ids = AppWidgetManager.getInstance(appContext).getAppWidgetIds(ComponentName(appContext, MineWidget::class.java))
                    val updateIntent = Intent(appContext, MineWidget::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                        val bundle = Bundle()
                        bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                        putExtras(bundle)
                    }
                    appContext.sendBroadcast(updateIntent)
                }
                // The payload pairs the sticker name with the friend's account id and moment id
                // read from UserProfile at the time of the tap.
                TPOApplication.getInstance().widgetChannel?.invokeMethod("widget_add_sticker",
                    mapOf(
                        "accountId" to UserProfile.friend.accountId,
                        "sticker" to stickerName,
                        "momentId" to UserProfile.friend.momentId)
                )
            }
        }
    }

    /**
     * Builds the entire widget from UserProfile.currentProfile and applies it as a partial update.
     * The partial update merges with what the host already shows, so any view left untouched keeps
     * its previous state. This is why several branches below reset visibility explicitly.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        isWidgetUpdated = true
        LogUtils.debug("pkkk", "onUpdate", this, UserProfile.isMineShown)
        // AppWidgetProvider only dispatches onUpdate with a non-empty id array, so index 0 exists.
        // The first widget's size is used for every id in the array.
        val options = appWidgetManager.getAppWidgetOptions(appWidgetIds[0])
        logWidgetOptions(options)
        // Options are in dp and are converted to pixels. A missing key reads as 0, which leaves
        // width at 0 unless the EMUI adjustment below adds 24dp.
        width  = (1f * options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)).dpToPx()
        height = (1f * options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)).dpToPx()

        if (RomUtils.isEmui()) {
            width += 24f.dpToPx()
        }

        // vivo devices use a separate layout and, further down, a fixed 30sp moment text size.
        val layoutId = if (RomUtils.isVivo()) R.layout.item_appwidget_mine2 else R.layout.item_appwidget_mine
        // Views
        val views = RemoteViews(context.packageName, layoutId)
        val profile = UserProfile.currentProfile
        val mood = profile.getMoodType()
        val doing = profile.getActiveStatus()
        val theme = mood.themeOf(profile.moodResource)
        // Color.parseColor throws on a string it cannot parse, so the theme's hex values must be
        // valid colour strings.
        val textColor = Color.parseColor(theme.textColorHex)

        LogUtils.debug("pkkk", "mood = $mood", "doing = $doing")

        val mineShown = UserProfile.isMineShown

        // The distance icon and text appear only when the other role is shown. For the user's own
        // role, both are hidden and the text is cleared.
        views.setViewVisibility(R.id.IMG_BASE_DISTANCE, if (mineShown) View.GONE else View.VISIBLE)
        views.setViewVisibility(R.id.TV_DISTANCE, if (mineShown) View.GONE else View.VISIBLE)
        views.setTextViewText(R.id.TV_DISTANCE, if (mineShown) null else profile.getDistanceText())

        LogUtils.debug("pkkk", "width = $width", "height = $height")
        // 背景
        // 表情渲染
        val emojiBitmap = if (mood == MoodType.emojiMood) renderEmojiBitmap(profile.moodResource) else BitmapFactory.decodeResource(context.resources, mood.iconRes)
        // The plain theme background is used only when both dimensions are 0 or less. If either is
        // positive, the patterned bitmap path is taken.
        if (width <= 0 && height <= 0) {
            setBackgroundRes(views, R.id.RL_ROOT, theme.rootBackgroundRes)
        } else {
            setBackgroundRes(views, R.id.RL_ROOT, R.drawable.corner_shape_mine_root)
            // The first also returns the non-null bitmap, so the elvis fallback runs only when
            // drawableToBitmap returns null. That fallback replaces the rounded root shape set
            // just above with the theme background.
            drawableToBitmap(
                PatternDrawable(
                    width,
                    height,
                    Color.parseColor(theme.backgroundColorHex),
                    theme.patternPrimary,
                    theme.patternSecondary,
                    emojiBitmap
                )
            )?.also { bitmap ->
                // 缩小背景图
                views.setImageViewBitmap(R.id.IMG_BACKGROUND, Bitmap.createScaledBitmap(bitmap, bitmap.width / 2, bitmap.height / 2, true).roundCorners(10f))
            } ?: also {
                setBackgroundRes(views, R.id.RL_ROOT, theme.rootBackgroundRes)
            }
        }

        // 领域
        setBackgroundRes(views, R.id.RL_TITLE, theme.titleBackgroundRes)
        // 头像
        if (!TextUtils.isEmpty(profile.avatarUrl)) {
            val url = profile.avatarUrl
            val cachedBitmap = getImageCache()[url]
            if (cachedBitmap != null) {
                views.setImageViewBitmap(R.id.IMG_AVATAR, cachedBitmap)
            } else {
                ImageLoader.getInstance().loadBitmap(
                    context,
                    profile.avatarUrl,
                    RequestOptions.circleCropTransform().override(21f.dpToPx()),
                    ImageTarget(views, url, context)
                )
            }
        } else {
            // An empty or null URL falls back to the app's default icon.
            views.setImageViewResource(R.id.IMG_AVATAR, R.mipmap.ic_launcher_rundz)
        }
        // 名字
        views.setTextViewText(R.id.TV_NAME, profile.nickName)
        views.setTextColor(R.id.TV_NAME, textColor)
        // 睡眠时间
        if (profile.awakeTimestamp > 0L && profile.sleepTimestamp > 0L) {
            views.setTextViewText(
                R.id.TV_HOUR_CONTINUE,
                formatTime(profile.awakeTimestamp * 1000)
            )
            views.setTextViewText(
                R.id.TV_HOUR,
                formatTime(profile.sleepTimestamp * 1000)
            )
        } else {
            views.setTextViewText(
                R.id.TV_HOUR_CONTINUE,
                "---"
            )
            views.setTextViewText(
                R.id.TV_HOUR,
                "---"
            )
        }
        views.setImageViewResource(R.id.IMG_BASE_DISTANCE, theme.distanceIconRes)
        views.setTextColor(R.id.TV_DISTANCE, textColor)
        views.setImageViewResource(R.id.IMG_ARROW_AWAKE, theme.awakeArrowRes)
        views.setTextColor(R.id.TV_HOUR_CONTINUE, textColor)
        views.setImageViewResource(R.id.IMG_ARROW_SLEEP, theme.sleepArrowRes)
        views.setTextColor(R.id.TV_HOUR, textColor)
        views.setImageViewResource(R.id.IMG_COLUMN, theme.columnIconRes)

        // 小物 表情
        if (profile.justShowText) {
            views.setViewVisibility(R.id.IMG_AVATAR_DOING, View.INVISIBLE)
            views.setViewVisibility(R.id.IMG_MOMENT_DOING, View.INVISIBLE)
            views.setViewVisibility(R.id.IMG_STICKER, View.INVISIBLE)
            views.setViewVisibility(R.id.IMG_MOOD, View.INVISIBLE)
            views.setViewVisibility(R.id.TV_EMOJI, View.VISIBLE)
            // TextUtils.isEmpty treats null as empty, so a missing mood text hides the bubble.
            if (TextUtils.isEmpty(profile.mood)) {
                views.setViewVisibility(R.id.TV_TEXT, View.INVISIBLE)
            } else {
                views.setViewVisibility(R.id.TV_TEXT, View.VISIBLE)
                setBackgroundRes(views, R.id.TV_TEXT, theme.moodBackgroundRes)
                views.setTextViewText(R.id.TV_TEXT_CONTENT, profile.mood)
            }
            // The emoji tile uses a different background shape for a drawn emoji than for an icon
            // resource.
            if (mood == MoodType.emojiMood) {
                views.setImageViewBitmap(R.id.TV_EMOJI, emojiBitmap)
                setBackgroundRes(views, R.id.TV_EMOJI, R.drawable.corner_shape_mood_emoji)
            } else {
                views.setImageViewResource(R.id.TV_EMOJI, mood.iconRes)
                setBackgroundRes(views, R.id.TV_EMOJI, R.drawable.corner_shape_mood)
            }
        } else {
            views.setViewVisibility(R.id.IMG_AVATAR_DOING, View.VISIBLE)
            views.setViewVisibility(R.id.IMG_MOMENT_DOING, View.VISIBLE)
            views.setViewVisibility(R.id.IMG_STICKER, View.VISIBLE)
            views.setViewVisibility(R.id.IMG_MOOD, View.VISIBLE)
            views.setViewVisibility(R.id.TV_TEXT, View.INVISIBLE)
            views.setViewVisibility(R.id.TV_EMOJI, View.INVISIBLE)
            // 头像 活动
            if (doing != null) {
                views.setImageViewResource(R.id.IMG_AVATAR_DOING, doing.iconRes)
            } else {
                if (!TextUtils.isEmpty(profile.imageUrl)) {
                    val requestUrl = profile.imageUrl
                    val cachedBitmap = getImageCache()[requestUrl]
                    if (cachedBitmap != null) {
                        views.setImageViewBitmap(R.id.IMG_AVATAR_DOING, cachedBitmap)
                    } else {
                        // RoundedImageTarget caches the rounded bitmap, so the cache hit above can
                        // set it without rounding it again.
                        ImageLoader.getInstance().loadBitmap(
                            context,
                            requestUrl,
                            RequestOptions.overrideOf(90f.dpToPx()),
                            RoundedImageTarget(views, requestUrl, context)
                        )
                    }
                }
            }
            setBackgroundRes(views, R.id.IMG_AVATAR_DOING, theme.doingBackgroundRes)
            // 活动 动图
            views.setImageViewResource(R.id.IMG_MOMENT_DOING, theme.momentDoingRes)
            // 小物
            profile.getStickerType()?.let {
                views.setImageViewResource(R.id.IMG_STICKER, it.iconRes)
                views.setViewVisibility(R.id.IMG_STICKER, View.VISIBLE)
            } ?: also {
                views.setViewVisibility(R.id.IMG_STICKER, View.GONE)
            }
            setBackgroundRes(views, R.id.IMG_MOOD, theme.moodBackgroundRes)
            views.setTextViewText(R.id.TV_MOOD, profile.mood)
            if (mood == MoodType.emojiMood) {
                views.setImageViewBitmap(R.id.IMG_MOOD_EMOJI, emojiBitmap)
            } else {
                views.setImageViewResource(R.id.IMG_MOOD_EMOJI, mood.iconRes)
            }
        }

        // 动态
        if (doing != null && TextUtils.isEmpty(profile.momentContent)) {
            views.setTextViewText(R.id.TV_CONTENT, context.getString(doing.textRes))
        } else {
            views.setTextViewText(R.id.TV_CONTENT, profile.momentContent)
            if (RomUtils.isVivo()) {
                views.setTextViewTextSize(R.id.TV_CONTENT, TypedValue.COMPLEX_UNIT_SP, 30f)
            } else {
                if (width > 0) {
                    val measureWidth = measureTextWidth(profile.momentContent, 34f)
                    LogUtils.debug("pkkk", "textWidth = " + measureWidth)
                    LogUtils.debug("pkkk", "widgetWidth = " + (width - 24f.dpToPx()))
                    // 如果 34sp 下的文字宽度小于可用宽度
                    // 那么使用 30sp
                    if (measureWidth < (width - 24f.dpToPx())) {
                        views.setTextViewTextSize(R.id.TV_CONTENT, TypedValue.COMPLEX_UNIT_SP, 30f)
                    } else {
                        views.setTextViewTextSize(R.id.TV_CONTENT, TypedValue.COMPLEX_UNIT_SP, 34f)
                    }
                } else {
                    views.setTextViewTextSize(R.id.TV_CONTENT, TypedValue.COMPLEX_UNIT_SP, 34f)
                }
            }
        }

        views.setTextColor(R.id.TV_CONTENT, textColor)
        // UPDATED
        views.setTextColor(R.id.TV_UPDATED, textColor)
        // lastRefreshTimestamp goes into Date unchanged, so it is read as milliseconds, unlike the
        // sleep and wake fields.
        views.setTextViewText(R.id.TV_UPDATED, context.getString(R.string.tpo_widget_updated_at, DateFormatUtils.formatDate(Date(profile.lastRefreshTimestamp))))
        // 刷新按钮
        views.setImageViewResource(R.id.IMG_REFRESH, theme.refreshIconRes)

        // 是否展示小格子 (the other role's grid is hidden, since the partial update would keep it)
        views.setViewVisibility(if (mineShown) R.id.WIDGET_BLE_LIST else R.id.WIDGET_MOOD_LIST, View.GONE)
        // Shows the current role's grid, either the mood grid or the sticker grid, only while
        // moodListVisible is true.
        views.setViewVisibility(
            if (mineShown) R.id.WIDGET_MOOD_LIST else R.id.WIDGET_BLE_LIST,
            if (moodListVisible)  View.VISIBLE else View.GONE
        )

        // Cell intents are attached only while the grid is open. When it closes, the merged views
        // keep the old intents, but the grid is GONE so the cells cannot be tapped.
        if (moodListVisible) {
            // 心情链接
            if (mineShown) {
                views.setOnClickPendingIntent(R.id.TV_MOOD_NORMAL, moodPendingIntent(context, MoodType.happy))
                views.setOnClickPendingIntent(R.id.TV_MOOD_INFATUATED, moodPendingIntent(context, MoodType.infatuated))
                views.setOnClickPendingIntent(R.id.TV_MOOD_STAR, moodPendingIntent(context, MoodType.starStruck))
                views.setOnClickPendingIntent(R.id.TV_MOOD_SAD, moodPendingIntent(context, MoodType.sad))
                views.setOnClickPendingIntent(R.id.TV_MOOD_DIZZY, moodPendingIntent(context, MoodType.dizzy))
                views.setOnClickPendingIntent(R.id.TV_MOOD_CRY, moodPendingIntent(context, MoodType.crying))
                views.setOnClickPendingIntent(R.id.TV_MOOD_SWEET, moodPendingIntent(context, MoodType.sweet))
                views.setOnClickPendingIntent(R.id.TV_MOOD_THINKING, moodPendingIntent(context, MoodType.thinking))
                views.setOnClickPendingIntent(R.id.TV_MOOD_CURSE, moodPendingIntent(context, MoodType.rudeWords))

            } else {
                // 小物链接
                views.setOnClickPendingIntent(R.id.TV_STICKER_KISS, stickerPendingIntent(context, Sticker.stickers_kiss))
                views.setOnClickPendingIntent(R.id.TV_STICKER_LOVE, stickerPendingIntent(context, Sticker.stickers_love))
                views.setOnClickPendingIntent(R.id.TV_STICKER_SUPER, stickerPendingIntent(context, Sticker.stickers_super))
                views.setOnClickPendingIntent(R.id.TV_STICKER_FUNNY, stickerPendingIntent(context, Sticker.stickers_fun))
                views.setOnClickPendingIntent(R.id.TV_STICKER_HELLO, stickerPendingIntent(context, Sticker.stickers_hello))
                views.setOnClickPendingIntent(R.id.TV_STICKER_GOODBYE, stickerPendingIntent(context, Sticker.stickers_bye))
                views.setOnClickPendingIntent(R.id.TV_STICKER_JIAW, stickerPendingIntent(context, Sticker.stickers_wow))
                views.setOnClickPendingIntent(R.id.TV_STICKER_COOL, stickerPendingIntent(context, Sticker.stickers_cool))
                views.setOnClickPendingIntent(R.id.TV_STICKER_PRAISE, stickerPendingIntent(context, Sticker.stickers_yeah))
            }
        }

        // A tap anywhere on the root launches the PendingIntent built with request code 999. The
        // child views below get their own handlers, which take precedence in their own areas.
        views.setOnClickPendingIntent(
            R.id.RL_ROOT,
            PendingIntentUtils.launchPendingIntent(context, 999)
        )

        // 生成打开心情列表意图
        val showMoodListIntent = Intent(context, MineWidget::class.java).apply {
            action = "com.cyvanor.idream.ACTION_SHOW_MOOD_LIST"
        }
        // All six views share this one PendingIntent, so tapping any of them toggles the grid.
        // Each action in this method has its own fixed request code: 111, 222, 333 or 444.
        val showMoodListPendingIntent = PendingIntent.getBroadcast(context, 111, showMoodListIntent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        views.setOnClickPendingIntent(R.id.IMG_AVATAR_DOING, showMoodListPendingIntent)
        views.setOnClickPendingIntent(R.id.IMG_MOOD, showMoodListPendingIntent)
        views.setOnClickPendingIntent(R.id.IMG_AVATAR_FRAME, showMoodListPendingIntent)
        views.setOnClickPendingIntent(R.id.IMG_MOMENT_FRAME, showMoodListPendingIntent)
        views.setOnClickPendingIntent(R.id.TV_EMOJI, showMoodListPendingIntent)
        views.setOnClickPendingIntent(R.id.TV_TEXT, showMoodListPendingIntent)


        // 刷新
        val refreshIntent = Intent(context, MineWidget::class.java).apply {
            action = "com.cyvanor.idream.ACTION_REFRESH_DATA"
        }
        views.setOnClickPendingIntent(
            R.id.IMG_REFRESH,
            PendingIntent.getBroadcast(context, 222, refreshIntent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        )

        // 切换角色
        val switchRoleIntent = Intent(context, MineWidget::class.java).apply {
            action = "com.cyvanor.idream.ACTION_SWITCH_ROLE"
        }
        views.setOnClickPendingIntent(
            R.id.IMG_COLUMN,
            PendingIntent.getBroadcast(context, 333, switchRoleIntent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))
        )

        // 点击空白处
        val blankIntent = Intent(context, MineWidget::class.java).apply {
            action = "com.cyvanor.idream.ACTION_CLICK_BLANK"
        }
        // Giving the grid containers a handler for an action onReceive ignores makes taps on the
        // grid's empty space do nothing.
        val blankPendingIntent = PendingIntent.getBroadcast(context, 444, blankIntent, PendingIntentUtils.compatFlags(PendingIntent.FLAG_UPDATE_CURRENT))

        views.setOnClickPendingIntent(R.id.WIDGET_BLE_LIST, blankPendingIntent)
        views.setOnClickPendingIntent(R.id.WIDGET_MOOD_LIST, blankPendingIntent)

        // 更新 RemoteViews
        try {
            // Applied to every id passed in. Any exception, for example from an oversized bitmap,
            // is logged and dropped, and the widget keeps its previous content.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views)
        } catch (e: Exception) {
            LogUtils.debug("pkkk", "error = ${e.message}")
        }
    }

    // 自定义 Target 以加载图片
    class ImageTarget(
        private val views: RemoteViews,
        private val url: String,
        private val context: Context
    ) : SimpleTarget<Bitmap>() {
        /**
         * The captured views were already sent by onUpdate, so changing them here is not shown by
         * itself. The avatar appears because of the update broadcast below: onUpdate finds the
         * bitmap under url in the cache.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            views.setImageViewBitmap(R.id.IMG_AVATAR, resource)
            getImageCache()[url] = resource // 将图片资源存入缓存
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).size > 0) {
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                val intent = Intent(context, MineWidget::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val bundle = Bundle()
                    bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    putExtras(bundle)
                }
                context.sendBroadcast(intent)
            }
        }

        /**
         * On failure the default icon is set and these views are applied to the placed widgets.
         * Nothing is cached, so the next onUpdate starts a new load.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            views.setImageViewResource(R.id.IMG_AVATAR, R.mipmap.ic_launcher_rundz)
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).size > 0) {
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                // Pushes the whole captured views object to every placed instance. This re-sends
                // everything from the onUpdate that started the load, together with the default
                // avatar icon.
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids, views)
            }
        }
    }

    // 自定义 Target 以加载图片
    class RoundedImageTarget(
        private val views: RemoteViews,
        private val url: String,
        private val context: Context
    ) : SimpleTarget<Bitmap>() {
        /**
         * Rounds the activity image with radius 16, caches the rounded copy under url, and
         * triggers an update like ImageTarget does. onLoadFailed is not overridden here, so a
         * failed load leaves IMG_AVATAR_DOING unchanged and caches nothing.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // 裁剪成圆角
            val roundedBitmap = resource.roundCorners(16f)
            views.setImageViewBitmap(R.id.IMG_AVATAR_DOING, roundedBitmap)
            getImageCache()[url] = roundedBitmap // 将图片资源存入缓存
            if (AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java)).size > 0) {
                val ids = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, MineWidget::class.java))
                val intent = Intent(context, MineWidget::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    val bundle = Bundle()
                    bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                    putExtras(bundle)
                }
                context.sendBroadcast(intent)
            }
        }
    }
}
