// Stand-in for com.github.pchmn:MaterialChipsInput (LetterTileProvider), which is not served under
// this name. Only what the app calls: a letter tile for a name.
package com.pchmn.materialchips.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Draws round tiles showing the first letter of a name on a colour picked from the name, so the
 * same name always gets the same colour.
 */
class LetterTileProvider(context: Context) {

    private val tileSize = (40 * context.resources.displayMetrics.density).roundToInt()

    private val circlePaint = Paint().apply { isAntiAlias = true }
    private val letterPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = tileSize * 0.5f
        isFakeBoldText = true
    }
    private val letterBounds = Rect()

    /**
     * A name with no letter or digit gets "?" on its tile.
     */
    fun getLetterTile(displayName: String): Bitmap {
        val letter = displayName.firstOrNull { it.isLetterOrDigit() }?.uppercaseChar()?.toString() ?: "?"
        val bitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        circlePaint.color = TILE_COLORS[abs(displayName.hashCode() % TILE_COLORS.size)]
        canvas.drawCircle(tileSize / 2f, tileSize / 2f, tileSize / 2f, circlePaint)

        // Centre the glyph on its drawn bounds, not on the baseline.
        letterPaint.getTextBounds(letter, 0, letter.length, letterBounds)
        canvas.drawText(letter, tileSize / 2f, tileSize / 2f + letterBounds.height() / 2f - letterBounds.bottom, letterPaint)
        return bitmap
    }

    companion object {
        private val TILE_COLORS = intArrayOf(
            Color.parseColor("#E57373"), Color.parseColor("#F06292"), Color.parseColor("#BA68C8"),
            Color.parseColor("#9575CD"), Color.parseColor("#7986CB"), Color.parseColor("#64B5F6"),
            Color.parseColor("#4FC3F7"), Color.parseColor("#4DD0E1"), Color.parseColor("#4DB6AC"),
            Color.parseColor("#81C784"), Color.parseColor("#AED581"), Color.parseColor("#FF8A65"),
            Color.parseColor("#A1887F"), Color.parseColor("#90A4AE")
        )
    }
}
