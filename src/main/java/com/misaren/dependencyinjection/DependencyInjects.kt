/*
 * Declares an empty marker interface that binds its implementer to a DIContext subtype C.
 */
package com.misaren.dependencyinjection

interface DependencyInjects<C : DIContext>
