package app.profile

import com.cyvanor.idream.R

/**
 * Moods a profile can carry. The name is what the profile stores in moodResource; any other
 * non-blank text there is an emoji, which emojiMood stands for.
 */
enum class MoodType(val iconRes: Int) {
    happy(R.drawable.ic_mood_happy),
    infatuated(R.drawable.ic_mood_infatuated),
    starStruck(R.drawable.ic_mood_star_struck),
    sad(R.drawable.ic_mood_sad),
    dizzy(R.drawable.ic_mood_dizzy),
    crying(R.drawable.ic_mood_crying),
    sweet(R.drawable.ic_mood_sweet),
    thinking(R.drawable.ic_mood_thinking),
    rudeWords(R.drawable.ic_mood_rude_words),
    // The widget draws the emoji itself, so this icon is only a fallback.
    emojiMood(R.drawable.ic_mood_happy);

    /**
     * The gloomy moods get the dark theme, every other mood and any emoji the light one. The
     * emoji text in moodResource does not change the theme.
     */
    @Suppress("UNUSED_PARAMETER")
    fun themeOf(moodResource: String): MoodTheme {
        return when (this) {
            sad, dizzy, crying, rudeWords -> MoodTheme.dark
            else -> MoodTheme.light
        }
    }

    companion object {
        /**
         * A blank value gives happy, a mood name gives that mood, and any other text is an emoji.
         */
        fun fromValue(value: String): MoodType {
            if (value.isBlank()) {
                return happy
            }
            return values().firstOrNull { it.name == value } ?: emojiMood
        }
    }
}

/**
 * Colours and art the widget draws a mood with. Hex strings go through Color.parseColor; the
 * pattern colours are ARGB ints for the gradient laid over the pattern.
 */
enum class MoodTheme(
    val textColorHex: String,
    val backgroundColorHex: String,
    val patternPrimary: Int,
    val patternSecondary: Int,
    val rootBackgroundRes: Int,
    val titleBackgroundRes: Int,
    val distanceIconRes: Int,
    val awakeArrowRes: Int,
    val sleepArrowRes: Int,
    val columnIconRes: Int,
    val moodBackgroundRes: Int,
    val doingBackgroundRes: Int,
    val momentDoingRes: Int,
    val refreshIconRes: Int
) {
    light(
        "#212121",
        "#FFF3C4",
        0x00FFFFFF,
        0x66FFFFFF,
        R.drawable.bg_widget_root_light,
        R.drawable.bg_widget_title_light,
        R.drawable.ic_widget_distance,
        R.drawable.ic_widget_arrow_awake,
        R.drawable.ic_widget_arrow_sleep,
        R.drawable.ic_widget_column,
        R.drawable.bg_widget_mood_light,
        R.drawable.bg_widget_doing_light,
        R.drawable.ic_widget_moment_doing,
        R.drawable.ic_widget_refresh
    ),
    dark(
        "#FFFFFF",
        "#263248",
        0x00000000,
        0x66000000,
        R.drawable.bg_widget_root_dark,
        R.drawable.bg_widget_title_dark,
        R.drawable.ic_widget_distance,
        R.drawable.ic_widget_arrow_awake,
        R.drawable.ic_widget_arrow_sleep,
        R.drawable.ic_widget_column,
        R.drawable.bg_widget_mood_dark,
        R.drawable.bg_widget_doing_dark,
        R.drawable.ic_widget_moment_doing,
        R.drawable.ic_widget_refresh
    )
}
