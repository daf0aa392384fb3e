/*
 * Remembers, per email, whether a lookup found a user, and reports known users or known non-users
 * from results under five hours old. Age is checked only when a query runs; stale entries stay in
 * the list until that email is searched again.
 */
package com.misaren.util

import java.util.Date

class UserExistingCache {
    private val resultsValidFor = 1000 * 60 * 60 * 5 // 5 hours
    private var cachedResults = emptyList<UserExistsResult>()

    fun addLatestResults(foundUsers: List<String>, searched: List<String>) {
        val d = Date()
        // Old entries for every searched email are dropped before fresh ones are appended, so a
        // new search overrides earlier results; any searched email missing from foundUsers is
        // stored as a non-user.
        cachedResults = cachedResults
            .filter { !searched.contains(it.email) } +
                searched.map { UserExistsResult(it, d, foundUsers.contains(it)) }
    }

    fun knownUsers(): List<String> {
        val processDated = Date(System.currentTimeMillis() - resultsValidFor)
        return cachedResults.filter {
            it.exists && it.searchDate.after(processDated)
        }.map(
            UserExistsResult::email
        )
    }

    fun knownNotUsers(): List<String> {
        val processDated = Date(System.currentTimeMillis() - resultsValidFor)
        return cachedResults.filter {
            !it.exists && it.searchDate.after(processDated)
        }.map(
            UserExistsResult::email
        )
    }
}
