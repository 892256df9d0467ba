/*
 * Declares the typed binding for the body picture layout. It exposes the image view and keeps a
 * nullable media variable whose setter is left to a subclass, which also shows the image and its
 * caption. Instances come from the static inflate methods, which hand this layout's id to
 * ViewDataBinding.inflateInternal, and callers then assign the media with setMedia.
 */
package fi.hs.android.article.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.hs.android.article.R;

/**
 * Binding for R.layout.article_body_picture.
 */
public abstract class ArticleBodyPictureBinding extends ViewDataBinding {
  /**
   * Image view the subclass fills from the media during binding.
   */
  @NonNull
  public final android.widget.ImageView picture;

  /**
   * Last media passed to setMedia, or null before any call.
   */
  @Nullable
  protected fi.hs.android.common.api.model.Media mMedia;

  protected ArticleBodyPictureBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView picture) {
    super(_bindingComponent, _root, _localFieldCount);
    this.picture = picture;
  }

  /**
   * Implementations must store the value in mMedia and request a rebind so the picture and caption
   * update.
   */
  public abstract void setMedia(@Nullable fi.hs.android.common.api.model.Media media);

  @Nullable
  public fi.hs.android.common.api.model.Media getMedia() {
    return mMedia;
  }

  @NonNull
  public static ArticleBodyPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Uses DataBindingUtil's default component when the caller gives none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyPictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyPictureBinding>inflateInternal(inflater, R.layout.article_body_picture, root, attachToRoot, component);
  }
}
