package com.misaren.util

// Implemented by types that need extra processing after Gson deserialization.
interface PostProcessable {
  /**
   * Takes no arguments and returns nothing, so all work acts on the receiver.
   */
  fun gsonPostProcess()
}
