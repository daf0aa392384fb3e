/*
 * Twelve constants; EchoPlus and EchoDesktop break the upper-case naming of the other ten.
 */
package com.misaren.echoprayer

enum class RootHierarchy {
    MY_PRAYERS, SHARED_WITH_ME, GROUPS, FEEDS, REMINDERS, ANSWERED, MY_ACTIVITY, SETTINGS, GUIDED_PRAYERS, MORE, EchoPlus, EchoDesktop
}
