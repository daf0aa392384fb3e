// Stand-in for androidx.emoji:emoji-appcompat (EmojiAppCompatTextView), which is not served under
// this name. It is a plain AppCompatTextView: text passes through and emoji are drawn by the
// system font.
package androidx.emoji.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class EmojiAppCompatTextView(context: Context?, attrs: AttributeSet?) :
    AppCompatTextView(requireNotNull(context), attrs)
