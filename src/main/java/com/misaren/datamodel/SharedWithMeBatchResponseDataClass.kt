/*
 * Wraps a list of batch entries held in one data field.
 */
package com.misaren.datamodel

data class SharedWithMeBatchResponseDataClass(val data: List<SharedWithMeBatchDataClass>)
