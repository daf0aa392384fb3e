/*
 * Declares a mutable, nullable _id key that implementing models expose.
 */
package com.misaren.datamodel

interface DbModel {
    var _id: Long?
}
