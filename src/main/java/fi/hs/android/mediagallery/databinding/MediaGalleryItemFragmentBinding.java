/*
 * Exposes the layout for one gallery item, a zoomable PhotoView with a video play icon over it,
 * and its single variable, the picture to show. Callers inflate through the static methods and
 * then call setPicture. The concrete subclass stores the value in mPicture and draws it on its
 * next binding pass.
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
 * Binding for R.layout.media_gallery_item_fragment: one picture of the gallery, with a play button for a video.
 */
public abstract class MediaGalleryItemFragmentBinding extends ViewDataBinding {
  @NonNull
  public final com.github.chrisbanes.photoview.PhotoView mediaGalleryImage;

  @NonNull
  public final android.widget.ImageView videoPlayIcon;

  /**
   * Written only through the subclass's setPicture. getPicture returns it unchanged, and it is
   * null until set.
   */
  @Nullable
  protected fi.hs.android.common.api.model.BoaPicture mPicture;

  protected MediaGalleryItemFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, com.github.chrisbanes.photoview.PhotoView mediaGalleryImage, android.widget.ImageView videoPlayIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaGalleryImage = mediaGalleryImage;
    this.videoPlayIcon = videoPlayIcon;
  }

  public abstract void setPicture(@Nullable fi.hs.android.common.api.model.BoaPicture picture);

  @Nullable
  public fi.hs.android.common.api.model.BoaPicture getPicture() {
    return mPicture;
  }

  @NonNull
  public static MediaGalleryItemFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MediaGalleryItemFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The component is typed Object here and handed to inflateInternal as is. The three-argument
    // overload passes the default component.
    return ViewDataBinding.<MediaGalleryItemFragmentBinding>inflateInternal(inflater, R.layout.media_gallery_item_fragment, root, attachToRoot, component);
  }
}
