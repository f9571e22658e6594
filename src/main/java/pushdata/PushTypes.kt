package pushdata

import com.zenrodor.core.k_2

object PushTypes {
    /**
     * The push type sent to Dart is the platform's name, e.g. "mi" or "vivo".
     */
    fun pushType(platform: k_2): String = platform.a()
}
