/*
 * Holds one bottom-sheet button's label, optional icon resource and optional click action.
 */
package com.misaren.extensions

class BottomSheetDialogButton(val text: String, val icon: Int?, val onClick: (() -> Unit)?)
