package app.profile

import com.cyvanor.idream.R

/**
 * Stickers a friend's moment can carry. The name is what the profile stores and what the widget
 * sends to the app side.
 */
enum class Sticker(val iconRes: Int) {
    stickers_kiss(R.drawable.ic_sticker_kiss),
    stickers_love(R.drawable.ic_sticker_love),
    stickers_super(R.drawable.ic_sticker_super),
    stickers_fun(R.drawable.ic_sticker_fun),
    stickers_hello(R.drawable.ic_sticker_hello),
    stickers_bye(R.drawable.ic_sticker_bye),
    stickers_wow(R.drawable.ic_sticker_wow),
    stickers_cool(R.drawable.ic_sticker_cool),
    stickers_yeah(R.drawable.ic_sticker_yeah);

    companion object {
        /**
         * An empty or unknown name gives null, meaning no sticker.
         */
        fun fromValue(value: String): Sticker? {
            return values().firstOrNull { it.name == value }
        }
    }
}
