// Stand-in for androidx.emoji:emoji-bundled (BundledEmojiCompatConfig), which is not served under
// this name. It bundles no emoji font: the EmojiCompat stand-in passes text through.
package androidx.emoji.bundled

import android.content.Context
import androidx.emoji.text.EmojiCompat

class BundledEmojiCompatConfig(context: Context) : EmojiCompat.Config()
