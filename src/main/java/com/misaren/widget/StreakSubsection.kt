/*
 * Builds a tile that shows a title above either a formatted number with a pluralised unit or, when
 * locked, a lock icon in their place. The title and the plurals resource come from XML attributes,
 * and a missing unitPlurals attribute throws during construction. setLocked and setValue toggle
 * the same three children in opposite directions.
 */
package com.misaren.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cloversites.echo.R
import com.misaren.echoprayer.R as EchoPrayerR
import com.misaren.extensions.gone

import java.text.NumberFormat

class StreakSubsection @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val title: TextView
    private val value: TextView
    private val unit: TextView
    private val lock: ImageView

    private val unitPluralsResId: Int?

    init {
        setBackgroundResource(R.drawable.bg_streak_section)
        orientation = VERTICAL

        // The children must be inflated into this layout before the findViewById calls below can
        // find them.
        inflate(context, R.layout.view_streak_subsection, this)

        title = findViewById(R.id.tvTitle)
        value = findViewById(R.id.tvValue)
        unit = findViewById(R.id.tvUnit)
        lock = findViewById(R.id.imgLock)

        context.obtainStyledAttributes(attrs, EchoPrayerR.styleable.StreakSubsection).apply {
            title.text = getString(EchoPrayerR.styleable.StreakSubsection_streakTitle)

            if (!hasValue(EchoPrayerR.styleable.StreakSubsection_unitPlurals)) {
                throw RuntimeException("Invalid unit type!")
            }
            unitPluralsResId = getResourceId(EchoPrayerR.styleable.StreakSubsection_unitPlurals, -1)

            recycle()
        }
    }

    fun setTextColorResId(colorResId: Int) = setTextColor(ContextCompat.getColor(context, colorResId))
    
    /**
     * Only the number and the unit are recoloured; the title keeps its own colour.
     */
    fun setTextColor(color: Int) {
        value.setTextColor(color)
        unit.setTextColor(color)
    }

    fun setLocked() {
        value.gone = true
        unit.gone = true
        lock.gone = false
    }

    fun setValue(value: Int) {
        this.value.gone = false
        unit.gone = false
        lock.gone = true

        // Uses the default locale's grouping, so 1234 becomes "1,234" in English, and the same
        // count picks the plural form of the unit.
        this.value.text = NumberFormat.getNumberInstance().format(value)
        unitPluralsResId?.let {
            unit.text = resources.getQuantityText(it, value)
        }
    }
}
