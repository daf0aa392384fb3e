package com.misaren.util

// Empty list standing in for content that is not loaded yet; its elements must never be read.
internal class PlaceholderList<T> : AbstractList<T>() {

  /**
   * size is 0, so ordinary iteration never calls get; any direct call throws.
   */
  override fun get(index: Int): T {
    throw IllegalStateException(
        "illegal access to list while T is still not set," +
            " this was necessary to make structure of split list" +
            "and map to appropriate placeholders, all else standard"
    )
  }

  override val size: Int
    get() = 0
}

/**
 * Returns a new instance on every call.
 */
fun <T> placeholderList(): List<T> {
  return PlaceholderList()
}
