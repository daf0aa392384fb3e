/*
 * Gathers the create prayer screen as eight included child bindings: an editable title, an
 * editable description, a prayer-for row, a prayer images row, three list headers and a separator.
 * The protected constructor hands the binding component, root and local field count to
 * ViewDataBinding. It then stores each child in a public final field, so callers reach the inner
 * views through those bindings.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerCreatePrayerBinding extends ViewDataBinding {

  /**
   * Three parameters share the type RowListHeaderBinding, so swapping arguments among
   * layoutDescriptionHeader, layoutPrayerForHeader and layoutPrayerImagesHeader would still
   * compile but store the wrong header in each field.
   */
  protected ControllerCreatePrayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RowEditableDescriptionBinding layoutDescription,
      RowListHeaderBinding layoutDescriptionHeader, RowPrayerForBinding layoutPrayerFor,
      RowListHeaderBinding layoutPrayerForHeader, RowPrayerImagesBinding layoutPrayerImages,
      RowListHeaderBinding layoutPrayerImagesHeader, RowEditableTitleBinding layoutTitle,
      RowSeparatorBinding separatorPrayerFor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutDescription = layoutDescription;
    this.layoutDescriptionHeader = layoutDescriptionHeader;
    this.layoutPrayerFor = layoutPrayerFor;
    this.layoutPrayerForHeader = layoutPrayerForHeader;
    this.layoutPrayerImages = layoutPrayerImages;
    this.layoutPrayerImagesHeader = layoutPrayerImagesHeader;
    this.layoutTitle = layoutTitle;
    this.separatorPrayerFor = separatorPrayerFor;
  }

  @NonNull
  public final RowEditableDescriptionBinding layoutDescription;

  @NonNull
  public final RowListHeaderBinding layoutDescriptionHeader;

  @NonNull
  public final RowPrayerForBinding layoutPrayerFor;

  @NonNull
  public final RowListHeaderBinding layoutPrayerForHeader;

  @NonNull
  public final RowPrayerImagesBinding layoutPrayerImages;

  @NonNull
  public final RowListHeaderBinding layoutPrayerImagesHeader;

  @NonNull
  public final RowEditableTitleBinding layoutTitle;

  @NonNull
  public final RowSeparatorBinding separatorPrayerFor;

}
