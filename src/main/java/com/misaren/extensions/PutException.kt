/*
 * Unchecked wrapper exception whose message includes the object being put.
 */
package com.misaren.extensions

class PutException(obj: Any, source: Throwable) : RuntimeException("Exception putting: " + obj, source)
