/*
 * Shows a leading phrase followed by a list of items joined with commas and a final " and ",
 * shortened to the view's width with an " and N others" tail. setItems stores the pieces as font
 * spans and rebuilds the text. onSizeChanged rebuilds it again, because what fits depends on the
 * available width.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.cloversites.echo.R
import com.misaren.util.Span
import com.misaren.util.Spans

class ItemListTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

  private var items: List<Spans>? = null
  private var start: Spans? = null
  private var addOneCount = false
  private var handleFontWeights = false

  fun setItems(start: String, items: List<String>, addOneCount: Boolean, handleFontWeights :Boolean = true) {
    this.handleFontWeights = handleFontWeights
    this.start = fontSpan(start, R.font.brandon_text_light)
    this.items = items.map { fontSpan(it, R.font.brandon_text_medium) }
    this.addOneCount = addOneCount
    setText()
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    setText()
  }

  private fun setText() {
    val items = this.items ?: return

    // This finds the last index whose prefix still fits. It stays -1 when even the first item does
    // not fit; with an empty list, -1 equals size - 1, so only the leading phrase is shown.
    var currentItemIndex = -1
    for (index in items.indices) {
      val sub = substring(index)
      val textWidth = paint.measureText(sub, 0, sub.length)
      if (textWidth < availableTextWidth) {
        currentItemIndex = index
      } else {
        break
      }
    }
    setText(
      if (currentItemIndex == items.size - 1) {
        substring(currentItemIndex)
      } else {
        stringWithEndToFit(currentItemIndex)
      }
    )
  }

  /**
   * Drops items from the end until prefix plus tail fits. Once itemCount is 1 or less, it returns
   * that text even if it still overflows.
   */
  private fun stringWithEndToFit(itemCount: Int): Spans {
    val sub = substring(itemCount)
    val withEnd = sub.appendSpans(endString(itemCount))
    val textWidth = paint.measureText(withEnd, 0, withEnd.length)
    return if (textWidth < availableTextWidth || itemCount <= 1) {
      withEnd
    } else {
      stringWithEndToFit(itemCount - 1)
    }
  }

  private fun endString(itemCount: Int): Spans {
    val othersAdded = if (addOneCount) 1 else 0
    // Counts the items after index itemCount. With 5 items and itemCount 1 this is 5 - 1 - 1 = 3,
    // or 4 when addOneCount is set.
    val othersCount = items!!.size - itemCount - 1 + othersAdded
    val otherWord = if (othersCount == 1) "other" else "others"

    return Spans(" and ")
        .appendSpans(fontSpan("$othersCount $otherWord", R.font.brandon_text_medium))
  }

  private fun substring(itemCount: Int): Spans {
    val items = this.items!!
    val spans = start!!.copy()
    for (i in 0..itemCount) {
      if (i > 0) {
        // The " and " separator goes only before the list's final item, so a shortened prefix uses
        // commas throughout and takes its "and" from the tail.
        if (i == items.size - 1) {
          spans.appendSpans(fontSpan(" and ", R.font.brandon_text_light, true))
        } else {
          spans.appendSpans(fontSpan(", ", R.font.brandon_text_light, true))
        }
      }
      spans.appendSpans(items[i])
    }
    return spans
  }

  private val availableTextWidth get() = measuredWidth - paddingLeft - paddingRight

  private fun fontSpan(text: String, fontRes: Int, force: Boolean = false): Spans {
    return if (handleFontWeights || force) {
      Spans(text, Span.Font(context, fontRes))
    } else {
      Spans(text)
    }
  }

}
