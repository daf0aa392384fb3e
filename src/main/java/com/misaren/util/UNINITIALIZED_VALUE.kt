package com.misaren.util

/**
 * Being private, this object is visible only within this file.
 */
private object UNINITIALIZED_VALUE
