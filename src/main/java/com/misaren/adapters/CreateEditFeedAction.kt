/*
 * Defines the user actions that the create/edit feed rows report through one listener callback,
 * each subclass carrying the data its handler needs.
 */
package com.misaren.adapters

import kotlin.reflect.KClass

sealed class CreateEditFeedAction {
    class AddImage(val forIcon: Boolean): CreateEditFeedAction()
    class RemoveImage(val forIcon: Boolean): CreateEditFeedAction()
    class PickFromList(val picking: KClass<*>): CreateEditFeedAction()
    class TitleOnlyClicked(val component: CreateEditFeedComponent.TitleOnly): CreateEditFeedAction()
    object ViewTos: CreateEditFeedAction()
}
