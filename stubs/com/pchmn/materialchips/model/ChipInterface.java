// Stand-in for com.github.pchmn:MaterialChipsInput (ChipInterface), which is not served under this
// name. Only what the app implements and reads: what a chip shows. It is Java so that Kotlin code
// can both override getId() and read it as chip.id.
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * What ChipsInput shows for one chip. The avatar is the drawable if there is one, else the image
 * at the uri, else a letter tile made from the label.
 */
public interface ChipInterface {
    Object getId();

    Uri getAvatarUri();

    Drawable getAvatarDrawable();

    CharSequence getLabel();

    CharSequence getInfo();
}
