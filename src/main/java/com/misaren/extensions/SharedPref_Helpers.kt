/*
 * Stores typed values in SharedPreferences by encoding them as strings, longs or booleans. Lists
 * are joined with commas, and maps as key:value pairs joined with commas. Per-group flags and
 * timestamps use a fixed prefix followed by the group id as the key. The list and map putters
 * return the Editor, so the caller must still apply or commit it, while the other setters apply
 * their own edit.
 */
package com.misaren.extensions

inline fun android.content.SharedPreferences.getStringList(key: String): List<String> {
    val csv = getString(key, "")!!
    // An absent key reads as "", which is mapped to an empty list; splitting "" would instead give
    // one empty element.
    return if (csv.isEmpty()) {
        listOf()
    }
    else {
        csv.split(',')
    }
}

/**
 * Example: ["a","b"] is stored as "a,b"; an item containing a comma reads back as two items.
 */
inline fun android.content.SharedPreferences.Editor.putStringList(key: String, value: List<String>): android.content.SharedPreferences.Editor {
    return putString(key, value.joinToString(","))
}

inline fun android.content.SharedPreferences.getLongLongMap(key: String): Map<Long, Long> {
    val csv = getString(key, "")!!
    val pairsList = if (csv.isEmpty()) {
        listOf()
    }
    else {
        // Example: "1:10,2:20" becomes pairs ["1","10"] and ["2","20"].
        csv.split(',')
                .map { it.split(":") }
    }

    val resultMap = hashMapOf<Long, Long>()
    for (list in pairsList) {
        // A repeated key keeps its last value; an entry without a colon or with non-numeric text
        // throws while reading.
        resultMap[list[0].toLong()] = list[1].toLong()
    }
    return resultMap
}

inline fun android.content.SharedPreferences.Editor.putLongLongMap(key: String, value: Map<Long, Long>): android.content.SharedPreferences.Editor {
    val stringList = value.entries
            .map { it.key.toString() + ":" + it.value.toString() }
    return putString(key, stringList.joinToString(","))
}

fun android.content.SharedPreferences.hasFetchedEarliestMessagesForGroup(groupId: Long): Boolean {
    return getBoolean(keyForHasFetchedEarliestMessages(groupId), false)
}

fun android.content.SharedPreferences.setHasFetchedEarliestMessagesForGroup(groupId: Long, hasFetched: Boolean) {
    edit().putBoolean(keyForHasFetchedEarliestMessages(groupId), hasFetched).apply()
}

/**
 * Example: group 42 gives the key "hasFetchedEarliestMessages42".
 */
private fun android.content.SharedPreferences.keyForHasFetchedEarliestMessages(groupId: Long) = "hasFetchedEarliestMessages" + groupId

fun android.content.SharedPreferences.nextMessageTimestampForGroup(groupId: Long): java.util.Date? {
    val time = getLong(keyForNextMessageTimestamp(groupId), 0)
    // Zero marks "no timestamp", so writing null stores 0, and a Date exactly at epoch 0 also
    // reads back as null.
    return if (time == 0L) null else java.util.Date(time)
}

fun android.content.SharedPreferences.setNextMessageTimestampForGroup(groupId: Long, timestamp: java.util.Date?) {
    edit().putLong(keyForNextMessageTimestamp(groupId), timestamp?.time ?: 0).apply()
}

private fun android.content.SharedPreferences.keyForNextMessageTimestamp(groupId: Long) = "nextMessageTimestamp" + groupId

var android.content.SharedPreferences.hasLaunchedVersion225: Boolean
    get() = getBoolean("hasLaunchedVersion225", false)
    set(value) {
        edit().putBoolean("hasLaunchedVersion225", value).apply()
    }

var android.content.SharedPreferences.lastSubscriptionExpiredPopup: java.util.Date?
get() {
    // -1 marks "never shown"; the setter removes the key on null, so the default is returned.
    val time = getLong("lastSubscriptionExpiredPopup", -1)
    return if (time == -1L) null else java.util.Date(time)
}
set(value) {
    if (value == null) {
        edit().remove("lastSubscriptionExpiredPopup").apply()
    } else {
        edit().putLong("lastSubscriptionExpiredPopup", value.time).apply()
    }
}

/**
 * Null removes the key; otherwise the date is kept as epoch milliseconds.
 */
fun android.content.SharedPreferences.setEchoPlusPromoExpires(value: java.util.Date?) {
    if (value == null) {
        edit().remove("echoPlusPromoExpires").apply()
    } else {
        edit().putLong("echoPlusPromoExpires", value.time).apply()
    }
}
