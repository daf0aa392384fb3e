// Stand-in for com.github.pchmn:MaterialChipsInput (ChipsInput), which is not served under this
// name. Only what the select-user screen calls: chips added in code or picked from a filtered
// list while typing, removed by tapping twice or by backspace, with listeners for both and for
// the typed text.
package com.pchmn.materialchips

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.pchmn.materialchips.model.ChipInterface
import com.pchmn.materialchips.util.LetterTileProvider
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Chips laid out in wrapping rows, followed by a text field. Typing shows the filterable chips
 * whose label or info contains the text; picking one adds it. Tapping a chip shows its detail on
 * the detailed background colour, and tapping it again removes it. Backspace in an empty field
 * removes the last chip.
 */
open class ChipsInput @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface ChipsListener {
        fun onChipAdded(chip: ChipInterface, newSize: Int)
        fun onChipRemoved(chip: ChipInterface, newSize: Int)
        fun onTextChanged(text: CharSequence)
    }

    private val chips = mutableListOf<ChipInterface>()
    private val chipViews = mutableListOf<ChipView>()
    private val listeners = mutableListOf<ChipsListener>()
    private val letterTileProvider = LetterTileProvider(context)

    private var chipDetailedBackgroundColor: ColorStateList? = null
    private var detailedChipView: ChipView? = null

    private var filterableList: List<ChipInterface> = emptyList()
    private var filterPopup: ListPopupWindow? = null
    private val filterAdapter = FilterAdapter()

    private val spacing = dp(4f)

    protected val editText = AppCompatEditText(context).apply {
        background = null
        setSingleLine()
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        imeOptions = EditorInfo.IME_ACTION_DONE
        minWidth = dp(80f)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                listeners.toList().forEach { it.onTextChanged(s) }
                filter(s.toString())
            }
        })
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN &&
                text.isNullOrEmpty() && chips.isNotEmpty()
            ) {
                removeChip(chips.last())
                true
            } else {
                false
            }
        }
    }

    init {
        addView(editText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // A tap on the empty part of the field goes to the text field.
        setOnClickListener { editText.requestFocus() }
    }

    /**
     * The chips in the order they were added.
     */
    val selectedChipList: List<ChipInterface>
        get() = chips.toList()

    /**
     * Adds the chip after the others and clears the typed text.
     */
    open fun addChip(chip: ChipInterface) {
        chips.add(chip)
        val chipView = ChipView(chip)
        chipViews.add(chipView)
        addView(chipView, chipViews.size - 1, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        editText.setText("")
        listeners.toList().forEach { it.onChipAdded(chip, chips.size) }
    }

    private fun removeChip(chip: ChipInterface) {
        val index = chips.indexOf(chip)
        if (index < 0) return
        chips.removeAt(index)
        val chipView = chipViews.removeAt(index)
        if (detailedChipView === chipView) detailedChipView = null
        removeView(chipView)
        listeners.toList().forEach { it.onChipRemoved(chip, chips.size) }
    }

    fun addChipsListener(listener: ChipsListener) {
        listeners.add(listener)
    }

    /**
     * The background of a chip showing its detail; null keeps the default grey.
     */
    fun setChipDetailedBackgroundColor(color: ColorStateList?) {
        chipDetailedBackgroundColor = color
        detailedChipView?.setDetailed(true)
    }

    /**
     * The chips offered while typing. The list shown is filtered again at once.
     */
    fun setFilterableList(list: List<ChipInterface>) {
        filterableList = list
        filter(editText.text?.toString() ?: "")
    }

    /**
     * Closes the list of offered chips; call it before the view goes away.
     */
    fun removeFilterableListView() {
        filterPopup?.dismiss()
        filterPopup = null
    }

    private fun filter(text: String) {
        val query = text.trim()
        val selectedIds = chips.mapNotNull { it.getId() }
        val matches = if (query.isEmpty()) emptyList() else filterableList.filter { chip ->
            chip.getId().let { it == null || it !in selectedIds } &&
                (chip.getLabel().contains(query, ignoreCase = true) ||
                    chip.getInfo()?.contains(query, ignoreCase = true) == true)
        }
        filterAdapter.chips = matches

        if (matches.isEmpty() || !isAttachedToWindow) {
            filterPopup?.dismiss()
            return
        }
        val popup = filterPopup ?: ListPopupWindow(context).also { popup ->
            popup.anchorView = this
            popup.setAdapter(filterAdapter)
            popup.inputMethodMode = ListPopupWindow.INPUT_METHOD_NEEDED
            popup.setOnItemClickListener { _, _, position, _ ->
                val chip = filterAdapter.chips[position]
                popup.dismiss()
                addChip(chip)
            }
            filterPopup = popup
        }
        popup.width = width
        if (!popup.isShowing) popup.show()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        filterPopup?.dismiss()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val childWidthSpec = MeasureSpec.makeMeasureSpec(max(maxWidth, 0), if (widthMode == MeasureSpec.UNSPECIFIED) MeasureSpec.UNSPECIFIED else MeasureSpec.AT_MOST)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        var rowWidth = 0
        var rowHeight = 0
        var usedWidth = 0
        var totalHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            child.measure(childWidthSpec, childHeightSpec)
            val childWidth = child.measuredWidth
            if (rowWidth > 0 && rowWidth + spacing + childWidth > maxWidth) {
                totalHeight += rowHeight + spacing
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += (if (rowWidth > 0) spacing else 0) + childWidth
            rowHeight = max(rowHeight, child.measuredHeight)
            usedWidth = max(usedWidth, rowWidth)
        }
        totalHeight += rowHeight

        // The text field takes the rest of its row, so a tap anywhere on that row starts typing.
        if (widthMode != MeasureSpec.UNSPECIFIED && editText.visibility != GONE) {
            val remaining = maxWidth - (rowWidth - editText.measuredWidth)
            if (remaining > editText.measuredWidth) {
                editText.measure(MeasureSpec.makeMeasureSpec(remaining, MeasureSpec.EXACTLY), childHeightSpec)
                usedWidth = maxWidth
            }
        }

        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(totalHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        val row = mutableListOf<Pair<View, Int>>()

        fun layoutRow() {
            // Children of a row are centred on the row's height.
            row.forEach { (child, left) ->
                val top = y + (rowHeight - child.measuredHeight) / 2
                child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            }
            row.clear()
        }

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (x > paddingLeft && x + child.measuredWidth > maxRight) {
                layoutRow()
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            row.add(child to x)
            x += child.measuredWidth + spacing
            rowHeight = max(rowHeight, child.measuredHeight)
        }
        layoutRow()
    }

    private fun dp(value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).roundToInt()

    /**
     * One chip: a round avatar and the label, or label and info when detailed.
     */
    private inner class ChipView(private val chip: ChipInterface) : LinearLayout(context) {

        private val avatar = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setOval(0, 0, view.width, view.height)
                }
            }
            clipToOutline = true
        }
        private val label = TextView(context).apply {
            setSingleLine()
            setPadding(dp(8f), 0, dp(12f), 0)
        }
        private val chipBackground = GradientDrawable().apply { cornerRadius = dp(16f).toFloat() }

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = chipBackground
            minimumHeight = dp(32f)
            addView(avatar, LayoutParams(dp(32f), dp(32f)))
            addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

            val drawable = chip.getAvatarDrawable()
            val uri = chip.getAvatarUri()
            when {
                drawable != null -> avatar.setImageDrawable(drawable)
                uri != null -> avatar.setImageURI(uri)
                else -> avatar.setImageBitmap(letterTileProvider.getLetterTile(chip.getLabel().toString()))
            }
            setDetailed(false)

            // In the MaterialChipsInput library, a tap opens a separate detailed chip view with
            // its own delete button. Here, the chip itself switches to its detailed look, and a
            // second tap on it removes it.
            setOnClickListener {
                if (detailedChipView === this) {
                    removeChip(chip)
                } else {
                    detailedChipView?.setDetailed(false)
                    setDetailed(true)
                }
            }
        }

        fun setDetailed(detailed: Boolean) {
            if (detailed) {
                detailedChipView = this
                chipBackground.setColor(chipDetailedBackgroundColor ?: ColorStateList.valueOf(Color.GRAY))
                label.setTextColor(Color.WHITE)
                val info = chip.getInfo()
                label.setSingleLine(info.isNullOrEmpty())
                label.text = SpannableStringBuilder(chip.getLabel()).apply {
                    if (!info.isNullOrEmpty()) append('\n').append(info)
                    append("  \u2715")
                }
            } else {
                if (detailedChipView === this) detailedChipView = null
                chipBackground.setColor(Color.parseColor("#E0E0E0"))
                label.setTextColor(Color.parseColor("#DE000000"))
                label.setSingleLine()
                label.text = chip.getLabel()
            }
        }
    }

    /**
     * The offered chips matching the typed text, each shown as label over info.
     */
    private inner class FilterAdapter : BaseAdapter() {
        var chips: List<ChipInterface> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getCount(): Int = chips.size

        override fun getItem(position: Int): ChipInterface = chips[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
            val chip = chips[position]
            view.findViewById<TextView>(android.R.id.text1)?.text = chip.getLabel()
            view.findViewById<TextView>(android.R.id.text2)?.text = chip.getInfo()
            return view
        }
    }
}
