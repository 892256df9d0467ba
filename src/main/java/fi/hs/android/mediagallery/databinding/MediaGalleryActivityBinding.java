/*
 * Exposes the views of the media gallery screen as typed fields: a pager for the pictures, a
 * caption area with a counter and photographer line, and the previous and next arrows. The static
 * inflate reads the layout through the data binding library, which builds the concrete subclass
 * and hands each view to the constructor. The layout has no bindable variables, so callers set up
 * these views directly.
 */
package fi.hs.android.mediagallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.mediagallery.R;

/**
 * Binding for R.layout.media_gallery_activity: the pager of pictures with the caption, counter and arrows under it.
 */
public abstract class MediaGalleryActivityBinding extends ViewDataBinding {
  @NonNull
  public final fi.hs.android.mediagallery.CustomViewPager viewPager;

  @NonNull
  public final android.widget.ViewFlipper captionFlipper;

  @NonNull
  public final android.widget.TextView count;

  @NonNull
  public final android.widget.TextView caption;

  @NonNull
  public final android.widget.TextView photographer;

  @NonNull
  public final android.widget.LinearLayout moveButtons;

  @NonNull
  public final android.widget.ImageView previousIcon;

  @NonNull
  public final android.widget.ImageView nextIcon;

  /**
   * Takes the views in a fixed order after the component, root and observed-field count. The
   * subclass casts them out of its mapped view array, so that cast order must match this parameter
   * order.
   */
  protected MediaGalleryActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, fi.hs.android.mediagallery.CustomViewPager viewPager, android.widget.ViewFlipper captionFlipper, android.widget.TextView count, android.widget.TextView caption, android.widget.TextView photographer, android.widget.LinearLayout moveButtons, android.widget.ImageView previousIcon, android.widget.ImageView nextIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
    this.captionFlipper = captionFlipper;
    this.count = count;
    this.caption = caption;
    this.photographer = photographer;
    this.moveButtons = moveButtons;
    this.previousIcon = previousIcon;
    this.nextIcon = nextIcon;
  }

  @NonNull
  public static MediaGalleryActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses the default binding component. The layout is added to root only when attachToRoot is
    // true.
    return ViewDataBinding.<MediaGalleryActivityBinding>inflateInternal(inflater, R.layout.media_gallery_activity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
