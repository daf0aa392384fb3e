/*
 * A stats panel with a title, three value and label pairs, a "since" line and a lock icon, tinted
 * by the statsColor attribute. The constructor inflates the layout and reads the title, colour and
 * label attributes; each label is either fixed text or a plurals resource kept for later.
 * setValues shows the counts and fills plural labels to match each count. setSince shows a
 * two-coloured date line. setLocked hides the stats and the since line behind the lock icon;
 * setValues hides the lock again but does not show tvSince.
 */
package com.misaren.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.cloversites.echo.R
import com.misaren.util.Span
import com.misaren.util.Spans
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyStatsSection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val tvTitle: TextView
    private val imgLock: ImageView
    private val tvValue1: TextView
    private val tvValue2: TextView
    private val tvValue3: TextView
    private val tvLabel1: TextView
    private val tvLabel2: TextView
    private val tvLabel3: TextView
    private val tvSince: TextView

    @ColorInt
    private val color: Int
    /**
     * A null value means the label has fixed text or none at all, and setPlural then leaves it
     * unchanged.
     */
    private val label1PluralsResId: Int?
    private val label2PluralsResId: Int?
    private val label3PluralsResId: Int?

    init {
        inflate(context, R.layout.view_my_stats_section, this)
        tvTitle = findViewById(R.id.tvTitle)
        imgLock = findViewById(R.id.imgLock)
        tvValue1 = findViewById(R.id.tvValue1)
        tvValue2 = findViewById(R.id.tvValue2)
        tvValue3 = findViewById(R.id.tvValue3)
        tvLabel1 = findViewById(R.id.tvLabel1)
        tvLabel2 = findViewById(R.id.tvLabel2)
        tvLabel3 = findViewById(R.id.tvLabel3)
        tvSince = findViewById(R.id.tvSince)
        // The attributes are read after inflation so the child views already exist to receive
        // them.
        val typedArray = context.obtainStyledAttributes(attrs, com.misaren.echoprayer.R.styleable.MyStatsSection)

        // When statsColor is absent the default is black, and it tints the lock icon, the values
        // and the date.
        color = typedArray.getColor(com.misaren.echoprayer.R.styleable.MyStatsSection_statsColor, Color.BLACK)

        tvTitle.text = typedArray.getString(com.misaren.echoprayer.R.styleable.MyStatsSection_statsTitle)
        imgLock.setColorFilter(color)
        tvValue1.setTextColor(color)
        tvValue2.setTextColor(color)
        tvValue3.setTextColor(color)

        label1PluralsResId = setLabel(typedArray, tvLabel1, com.misaren.echoprayer.R.styleable.MyStatsSection_label1Text, com.misaren.echoprayer.R.styleable.MyStatsSection_label1Plurals)
        label2PluralsResId = setLabel(typedArray, tvLabel2, com.misaren.echoprayer.R.styleable.MyStatsSection_label2Text, com.misaren.echoprayer.R.styleable.MyStatsSection_label2Plurals)
        label3PluralsResId = setLabel(typedArray, tvLabel3, com.misaren.echoprayer.R.styleable.MyStatsSection_label3Text, com.misaren.echoprayer.R.styleable.MyStatsSection_label3Plurals)

        typedArray.recycle()
    }

    /** Sets a fixed label if one is given; otherwise returns the plurals resource to use later. */
    private fun setLabel(
        typedArray: TypedArray,
        textView: TextView,
        stringAttrIndex: Int,
        pluralsAttrIndex: Int,
    ): Int? {
        val text = typedArray.getString(stringAttrIndex)
        // Fixed text wins when both the text and the plurals attributes are set.
        return if (text != null) {
            textView.text = text
            null
        } else {
            // -1 marks a missing plurals resource, and takeIf turns it into null.
            val pluralsResId = typedArray.getResourceId(pluralsAttrIndex, -1)
            pluralsResId.takeIf { it != -1 }
        }
    }

    fun setValues(value1: Int, value2: Int, value3: Int) {
        imgLock.visibility = View.GONE
        listOf(
            tvLabel1, tvValue1,
            tvLabel2, tvValue2,
            tvLabel3, tvValue3,
        ).forEach { it.visibility = View.VISIBLE }
        // The number format uses the default locale, so 12345 shows as "12,345" under a US locale.
        tvValue1.text = NumberFormat.getNumberInstance().format(value1)
        tvValue2.text = NumberFormat.getNumberInstance().format(value2)
        tvValue3.text = NumberFormat.getNumberInstance().format(value3)
        setPlural(tvLabel1, label1PluralsResId, value1)
        setPlural(tvLabel2, label2PluralsResId, value2)
        setPlural(tvLabel3, label3PluralsResId, value3)
    }

    private fun setPlural(textView: TextView, pluralsResId: Int?, value: Int) {
        // getQuantityText picks the plural form from value, for example the "one" form for 1 and
        // "other" for 5 in English.
        pluralsResId?.let { textView.text = resources.getQuantityText(it, value) }
    }

    fun setSince(date: Date) {
        tvSince.visibility = View.VISIBLE
        // The pattern is fixed to a US-style month/day/year with no leading zeros, whatever the
        // device locale.
        val dateFormatter = SimpleDateFormat("M/d/yyyy", Locale.US)
        // The "Since" prefix is grey regular italic and the date is medium italic in the panel
        // colour.
        tvSince.text = Spans()
            .appendSpans("*Since ", Span.Color(Color.parseColor("#878787")), Span.Font(context, R.font.brandon_text_regular_italic))
            .appendSpans(dateFormatter.format(date), Span.Color(color), Span.Font(context, R.font.brandon_text_medium_italic))
    }

    /**
     * Hides every value, label and the since line, so a later setValues must run to show the stats
     * again.
     */
    fun setLocked() {
        listOf(
            tvLabel1, tvValue1,
            tvLabel2, tvValue2,
            tvLabel3, tvValue3,
            tvSince
        ).forEach { it.visibility = View.GONE }
        imgLock.visibility = View.VISIBLE
    }
}
