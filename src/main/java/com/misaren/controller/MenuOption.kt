/*
 * Defines the entries of the navigation menu. Each entry pairs a title with a RootHierarchy
 * destination and two layout flags. Most subclasses read their title from string resources through
 * the Context they are given, while More and EchoPlus use fixed text. The companion builds ordered
 * lists that differ by the ECHO+ flag: without it an EchoPlus entry follows Reminders, and with it
 * Reminders carries the divider and DesktopApp appears before Settings.
 */
package com.misaren.controller

import android.content.Context
import com.cloversites.echo.R
import com.misaren.echoprayer.RootHierarchy

/**
 * hasDividerFooter and isSmall default to false. This class only carries them and does not act on
 * them.
 */
sealed class MenuOption(
    val title: String,
    val rootHierarchy: RootHierarchy,
    val hasDividerFooter: Boolean = false,
    val isSmall: Boolean = false
) {

    class MyPrayers(context: Context) : MenuOption(context.getString(R.string.my_prayers), RootHierarchy.MY_PRAYERS)
    class Groups(context: Context) : MenuOption(context.getString(R.string.groups), RootHierarchy.GROUPS)
    class Feeds(context: Context) : MenuOption(context.getString(R.string.feeds), RootHierarchy.FEEDS)
    class SharedWithMe(context: Context) : MenuOption(context.getString(R.string.shared_with_me), RootHierarchy.SHARED_WITH_ME, isSmall = true)
    class Answered(context: Context) : MenuOption(context.getString(R.string.answered), RootHierarchy.ANSWERED, isSmall = true)
    /**
     * This is the only entry whose divider flag is chosen by the caller. Both builders pass true
     * only when isEchoPlus is set, where no EchoPlus entry follows to carry the divider.
     */
    class Reminders(context: Context, hasDividerFooter: Boolean) : MenuOption(context.getString(R.string.reminders), RootHierarchy.REMINDERS, hasDividerFooter = hasDividerFooter)
    class More : MenuOption("More", RootHierarchy.MORE, isSmall = true)
    class MyActivity(context: Context) : MenuOption(context.getString(R.string.my_activity), RootHierarchy.MY_ACTIVITY, isSmall = true)
    class DesktopApp(context: Context) : MenuOption(context.getString(R.string.echo_desktop), RootHierarchy.EchoDesktop, isSmall = true)
    class Settings(context: Context) : MenuOption(context.getString(R.string.settings), RootHierarchy.SETTINGS, isSmall = true)
    class GuidesPrayers(context: Context) : MenuOption(context.getString(R.string.guided_prayers), RootHierarchy.GUIDED_PRAYERS)
    class EchoPlus : MenuOption("Get ECHO+", RootHierarchy.EchoPlus, hasDividerFooter = true)

    companion object {

        /**
         * Each call creates new entry instances and resolves titles from the given context at that
         * moment. Both branches return 11 entries: the non-member list swaps DesktopApp for
         * EchoPlus and places it before More instead of before Settings.
         */
        fun allOptions(context: Context, isEchoPlus: Boolean): List<MenuOption> {
            return if (!isEchoPlus) {
                listOf(
                    MyPrayers(context),
                    GuidesPrayers(context),
                    Groups(context),
                    Feeds(context),
                    Reminders(context, false),
                    EchoPlus(),
                    More(),
                    SharedWithMe(context),
                    Answered(context),
                    MyActivity(context),
                    Settings(context)
                )
            } else {
                listOf(
                    MyPrayers(context),
                    GuidesPrayers(context),
                    Groups(context),
                    Feeds(context),
                    Reminders(context, true),
                    More(),
                    SharedWithMe(context),
                    Answered(context),
                    MyActivity(context),
                    DesktopApp(context),
                    Settings(context)
                )
            }
        }

        /**
         * Returns the leading part of allOptions for the same flag, ending at More and dropping
         * the small entries that follow it there. This gives 7 entries without ECHO+ and 6 with
         * it.
         */
        fun moreOptions(context: Context, isEchoPlus: Boolean): List<MenuOption> {
            return if (!isEchoPlus) {
                listOf(
                    MyPrayers(context),
                    GuidesPrayers(context),
                    Groups(context),
                    Feeds(context),
                    Reminders(context, false),
                    EchoPlus(),
                    More()
                )
            } else {
                listOf(
                    MyPrayers(context),
                    GuidesPrayers(context),
                    Groups(context),
                    Feeds(context),
                    Reminders(context, true),
                    More()
                )
            }
        }
    }
}
