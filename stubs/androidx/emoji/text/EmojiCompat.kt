// Stand-in for androidx.emoji:emoji (EmojiCompat), which is not served under this name. Only what
// the app calls: init with a config. Emoji are left to the system font; text passes through as is.
package androidx.emoji.text

/**
 * Holds the config given to init. Nothing here replaces emoji, so text is shown as the platform
 * draws it.
 */
class EmojiCompat private constructor(val config: Config) {

    /**
     * Settings for EmojiCompat; setters return the config so calls can be chained.
     */
    abstract class Config {
        var replaceAll = false
            private set

        fun setReplaceAll(replaceAll: Boolean): Config {
            this.replaceAll = replaceAll
            return this
        }
    }

    companion object {
        @Volatile
        private var instance: EmojiCompat? = null

        /**
         * Only the first call takes effect; later calls return the instance already made.
         */
        @JvmStatic
        fun init(config: Config): EmojiCompat =
            instance ?: synchronized(this) {
                instance ?: EmojiCompat(config).also { instance = it }
            }
    }
}
