package com.misaren.util

object NumberSuffixAppender {

  fun getFormattedNumber(input: Int): String {
    return getFormattedNumber("" + input)
  }

  fun getFormattedNumber(input: String): String {
    return input + getNumberSuffix(input)
  }

  fun getNumberSuffix(input: String): String {
    // Empty input throws, because substring would start at -1.
    val lastCharacter = input.substring(input.length - 1)
    var result: String

    // The exceptions match the last two digits, so numbers ending in 11, 12 or 13 take "th"; 21 gives "21st".
    if (lastCharacter == "1" && !input.endsWith("11")) {
      result = "st"
    } else if (lastCharacter == "2" && !input.endsWith("12")) {
      result = "nd"
    } else if (lastCharacter == "3" && !input.endsWith("13")) {
      result = "rd"
    } else {
      result = "th"
    }

    return result
  }
}
