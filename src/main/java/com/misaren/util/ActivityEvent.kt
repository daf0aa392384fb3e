package com.misaren.util

import com.uber.autodispose.lifecycle.CorrespondingEventsFunction
import com.uber.autodispose.lifecycle.LifecycleEndedException

/**
 * The activity lifecycle events MainActivity emits to its AutoDispose scope providers.
 */
enum class ActivityEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY;

    companion object {
        /**
         * The event that ends a scope begun at a given event: work begun at CREATE ends at
         * DESTROY, at START ends at STOP, at RESUME ends at PAUSE. Binding after DESTROY fails
         * with a [LifecycleEndedException].
         */
        val LIFECYCLE = CorrespondingEventsFunction<ActivityEvent> { event ->
            when (event) {
                CREATE -> DESTROY
                START -> STOP
                RESUME -> PAUSE
                PAUSE -> STOP
                STOP -> DESTROY
                DESTROY -> throw LifecycleEndedException("Cannot bind to Activity lifecycle after destroy.")
            }
        }
    }
}
