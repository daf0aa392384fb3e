/*
 * Defines the app's visual themes. Each nested subclass fixes a Style value, a theme style
 * resource, drawable and color resource ids, and a lambda that builds the ToolbarStyle. The base
 * class exposes background, text, row highlight and row separator ids that switch to the
 * white-background set whenever forEditing is true. The companion's forStyle turns a Style into a
 * fresh subclass instance. Equality is by value, so two separately built themes with matching
 * settings compare equal.
 */
package com.misaren.util

import com.cloversites.echo.R

/**
 * The constructor is private, so only the classes nested here can extend Theme. Every concrete
 * theme is one of the subclasses listed below.
 */
abstract class Theme private constructor(
    val style: Style,
    val themeId: Int,
    val forEditing: Boolean,
    private val nonEditingBackgroundResId: Int,
    private val nonEditingTextColorResId: Int,
    val accentColorResId: Int,
    private val nonEditingRowHighlightColorResId: Int,
    private val nonEditingRowSeparatorColorResId: Int,
    val toolbarStyleGenerator: () -> ToolbarStyle
) {
    // Editing screens always use the white-background resources
    val backgroundResId = if (forEditing) R.drawable.background_white else nonEditingBackgroundResId
    /**
     * Like the background, these three ids follow forEditing. accentColorResId and
     * toolbarStyleGenerator never do, so an editing theme keeps its own accent and toolbar colour.
     */
    val textColorResId = if (forEditing) R.color.text_color_white_bg else nonEditingTextColorResId
    val rowHighlightColorResId = if (forEditing) R.color.row_highlight_color_white_bg else nonEditingRowHighlightColorResId
    val rowSeparatorColorResId = if (forEditing) R.color.row_separator_color_white_bg else nonEditingRowSeparatorColorResId

    /**
     * Two themes are equal only if they are the exact same subclass. For example, PrayNow never
     * equals Green(false), even though they share the same background, text and row resources.
     * Neither style nor themeId is compared; the raw non-editing ids are compared rather than the
     * derived ones.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as Theme

        if (forEditing != other.forEditing) return false
        if (nonEditingBackgroundResId != other.nonEditingBackgroundResId) return false
        // Each generator is invoked here, and the two results are compared by ToolbarStyle's own
        // equals. The lambdas in this file build a new ToolbarStyle on every call.
        if (toolbarStyleGenerator() != other.toolbarStyleGenerator()) return false
        if (nonEditingTextColorResId != other.nonEditingTextColorResId) return false
        if (accentColorResId != other.accentColorResId) return false
        if (nonEditingRowHighlightColorResId != other.nonEditingRowHighlightColorResId) return false
        return nonEditingRowSeparatorColorResId == other.nonEditingRowSeparatorColorResId
    }

    /**
     * This hashes the same values that equals compares, in the same order, so equal themes get
     * equal hashes. The seed comes from Boolean.hashCode, which is 1231 for true and 1237 for
     * false. Each later step multiplies the running value by 31 and adds the next id, letting Int
     * overflow wrap silently.
     */
    override fun hashCode(): Int {
        var result = forEditing.hashCode()
        result = 31 * result + nonEditingBackgroundResId
        result = 31 * result + toolbarStyleGenerator().hashCode()
        result = 31 * result + nonEditingTextColorResId
        result = 31 * result + accentColorResId
        result = 31 * result + nonEditingRowHighlightColorResId
        result = 31 * result + nonEditingRowSeparatorColorResId
        return result
    }

    /**
     * The themeId check tests forEditing first. So Green(forEditing = true, forHome = true) gets
     * AppTheme_Green_Editing, and forHome then only affects the default toolbar. A non-null
     * customToolbarGenerator replaces that default entirely.
     */
    class Green(forEditing: Boolean, forHome: Boolean = false, customToolbarGenerator: (() -> ToolbarStyle)? = null) : Theme(
        style = Style.GREEN,
        themeId = if (forEditing) R.style.AppTheme_Green_Editing else if (forHome) R.style.AppTheme_Green_Home else R.style.AppTheme_Green,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_green,
        nonEditingTextColorResId = R.color.text_color_green,
        accentColorResId = R.color.accent_color_green,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_green,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_green,
        toolbarStyleGenerator = customToolbarGenerator ?: {
            /**
             * The home variant gets a transparent toolbar with zero elevation. Otherwise only the
             * colour is set, and elevation is left to ToolbarStyle's default.
             */
            if (forHome) ToolbarStyle(color = R.color.transparent, elevation = 0f)
            else ToolbarStyle(color = R.color.toolbar_green)
        }
    )

    /**
     * Aqua, LightPurple, Blue and Pink all follow the same pattern. forEditing picks between the
     * _Editing style and the plain style, and the toolbar only sets a colour.
     */
    class Aqua(forEditing: Boolean) : Theme(
        style = Style.AQUA,
        themeId = if (forEditing) R.style.AppTheme_Aqua_Editing else R.style.AppTheme_Aqua,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_aqua,
        nonEditingTextColorResId = R.color.text_color_aqua,
        accentColorResId = R.color.accent_color_aqua,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_aqua,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_aqua,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.toolbar_aqua) }
    )

    class LightPurple(forEditing: Boolean) : Theme(
        style = Style.LIGHT_PURPLE,
        themeId = if (forEditing) R.style.AppTheme_LightPurple_Editing else R.style.AppTheme_LightPurple,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_light_purple,
        nonEditingTextColorResId = R.color.text_color_light_purple,
        accentColorResId = R.color.accent_color_light_purple,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_light_purple,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_light_purple,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.toolbar_light_purple) }
    )

    /**
     * The withToolbarElevation flag maps to 4f when true (the default) and 0f when false. It is
     * captured by the lambda and applied every time the generator runs.
     */
    class DarkPurple(forEditing: Boolean, withToolbarElevation: Boolean = true) : Theme(
        style = Style.DARK_PURPLE,
        themeId = if (forEditing) R.style.AppTheme_DarkPurple_Editing else R.style.AppTheme_DarkPurple,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_dark_purple,
        nonEditingTextColorResId = R.color.text_color_dark_purple,
        accentColorResId = R.color.accent_color_dark_purple,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_dark_purple,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_dark_purple,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.toolbar_dark_purple, elevation = if (withToolbarElevation) 4f else 0f) }
    )

    /**
     * This uses the same themeId whether or not forEditing is set. Only the ids derived by the
     * base class switch to white. The toolbar elevation is always 0f, and the row separator uses
     * the toolbar_dark_green colour instead of a row separator colour.
     */
    class DarkGreen(forEditing: Boolean, withToolbarElevation: Boolean = true) : Theme(
        style = Style.DARK_GREEN,
        themeId = R.style.AppTheme_DarkGreen,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_dark_green,
        nonEditingTextColorResId = R.color.text_color_all_black,
        accentColorResId = R.color.accent_color_all_black,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_all_black,
        nonEditingRowSeparatorColorResId = R.color.toolbar_dark_green,
        toolbarStyleGenerator = {
            ToolbarStyle(
                color = R.color.toolbar_dark_green,
                elevation = 0f
            )
        }
    )

    /**
     * This reports Style.DARK_GREEN and shares DarkGreen's background, text, accent and highlight
     * ids. It differs in its themeId, its all-black separator and its transparent toolbar with
     * zero elevation.
     */
    class DarkGreenHome(forEditing: Boolean) : Theme(
        style = Style.DARK_GREEN,
        themeId = R.style.AppTheme_DarkGreenHome,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_dark_green,
        nonEditingTextColorResId = R.color.text_color_all_black,
        accentColorResId = R.color.accent_color_all_black,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_all_black,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_all_black,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.transparent, elevation = 0f) }
    )

    class Blue(forEditing: Boolean) : Theme(
        style = Style.BLUE,
        themeId = if (forEditing) R.style.AppTheme_Blue_Editing else R.style.AppTheme_Blue,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_blue,
        nonEditingTextColorResId = R.color.text_color_blue,
        accentColorResId = R.color.accent_color_blue,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_blue,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_blue,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.toolbar_blue) }
    )

    class Pink(forEditing: Boolean) : Theme(
        style = Style.PINK,
        themeId = if (forEditing) R.style.AppTheme_Pink_Editing else R.style.AppTheme_Pink,
        forEditing = forEditing,
        nonEditingBackgroundResId = R.drawable.background_pink,
        nonEditingTextColorResId = R.color.text_color_pink,
        accentColorResId = R.color.accent_color_pink,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_pink,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_pink,
        toolbarStyleGenerator = { ToolbarStyle(color = R.color.toolbar_pink) }
    )

    /**
     * This takes no parameters and fixes forEditing to false, so its own transparent background
     * and settings-coloured text and rows are always used. Its style is reported as Style.GREEN.
     */
    class Notifications : Theme(
        style = Style.GREEN,
        themeId = R.style.AppTheme_Notifications,
        forEditing = false,
        nonEditingBackgroundResId = R.drawable.background_transparent,
        nonEditingTextColorResId = R.color.text_color_settings,
        accentColorResId = R.color.accent_color_settings,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_settings,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_settings,
        toolbarStyleGenerator = {
            ToolbarStyle(color = R.color.toolbar_notifications)
        }
    )

    /**
     * This reuses the non-editing Green resources but has its own themeId. Its toolbar uses the
     * pray-now colour with zero elevation.
     */
    class PrayNow : Theme(
        style = Style.GREEN,
        themeId = R.style.AppTheme_PrayNow,
        forEditing = false,
        nonEditingBackgroundResId = R.drawable.background_green,
        nonEditingTextColorResId = R.color.text_color_green,
        accentColorResId = R.color.accent_color_green,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_green,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_green,
        toolbarStyleGenerator = {
            ToolbarStyle(color = R.color.toolbar_pray_now, elevation = 0f)
        }
    )

    /**
     * The white background here comes from its own non-editing id, not from the forEditing switch,
     * which is fixed to false.
     */
    class Settings : Theme(
        style = Style.GREEN,
        themeId = R.style.AppTheme_Settings,
        forEditing = false,
        nonEditingBackgroundResId = R.drawable.background_white,
        nonEditingTextColorResId = R.color.text_color_settings,
        accentColorResId = R.color.accent_color_settings,
        nonEditingRowHighlightColorResId = R.color.row_highlight_color_settings,
        nonEditingRowSeparatorColorResId = R.color.row_separator_color_settings,
        toolbarStyleGenerator = {
            ToolbarStyle(color = R.color.toolbar_settings)
        }
    )

    companion object {
        // Every call builds a new instance, so callers should compare results with equals, not
        // identity. A null style, or any value not listed, yields null. Optional constructor
        // arguments keep their defaults: Green gets forHome false with the standard toolbar, and
        // DarkPurple and DarkGreen get withToolbarElevation true.
        fun forStyle(style: Style?, forEditing: Boolean): Theme? {
            return when(style) {
                Style.GREEN -> Green(forEditing = forEditing)
                Style.AQUA -> Aqua(forEditing = forEditing)
                Style.LIGHT_PURPLE -> LightPurple(forEditing = forEditing)
                Style.DARK_PURPLE -> DarkPurple(forEditing = forEditing)
                Style.BLUE -> Blue(forEditing = forEditing)
                Style.PINK -> Pink(forEditing = forEditing)
                Style.DARK_GREEN -> DarkGreen(forEditing = forEditing)
                Style.DARK_GREEN_HOME -> DarkGreenHome(forEditing = forEditing)
                else -> null
            }
        }
    }
}
