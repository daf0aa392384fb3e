/*
 * Describes what was requested for an image target, so loadImage can skip a repeat request.
 * Equality and hash use url, letter and backgroundSuffix, with a null url or letter hashing to 0.
 * With the defaults, two URL-only instances are equal when their URLs match.
 */
package com.misaren.extensions

class LoadedImage(private val url: String?,
                  private val letter: Char? = null,
                  private val backgroundSuffix: Int = 0) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadedImage) return false

        if (url != other.url) return false
        if (letter != other.letter) return false
        if (backgroundSuffix != other.backgroundSuffix) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        result = 31 * result + (letter?.hashCode() ?: 0)
        result = 31 * result + backgroundSuffix
        return result
    }

    override fun toString(): String {
        return "LoadedImage(url=$url, letter=$letter, backgroundSuffix=$backgroundSuffix)"
    }
}
