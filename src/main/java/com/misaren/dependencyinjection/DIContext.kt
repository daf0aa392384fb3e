/*
 * Empty marker type that bounds every context type parameter for injection.
 */
package com.misaren.dependencyinjection

interface DIContext
