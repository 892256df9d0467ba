/*
 * Declares the two image views and the article and media variables for the
 * article_head_main_media_xl layout. The concrete subclass implements the setters, which store a
 * value and mark the binding dirty. The getters return whatever those setters last stored, or null
 * before any call. The static inflate methods create the binding from the layout.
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
 * Binding for R.layout.article_head_main_media_xl.
 */
public abstract class ArticleHeadMainMediaXlBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView picture;

  @NonNull
  public final android.widget.ImageView playIcon;

  @Nullable
  protected fi.hs.android.common.api.model.Article mArticle;

  @Nullable
  protected fi.hs.android.common.api.model.Media mMedia;

  /**
   * Receives the two image views found when the layout is mapped, and forwards the local field
   * count so the base class can size its observable registrations.
   */
  protected ArticleHeadMainMediaXlBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView picture, android.widget.ImageView playIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.picture = picture;
    this.playIcon = playIcon;
  }

  public abstract void setArticle(@Nullable fi.hs.android.common.api.model.Article article);

  @Nullable
  public fi.hs.android.common.api.model.Article getArticle() {
    return mArticle;
  }

  public abstract void setMedia(@Nullable fi.hs.android.common.api.model.Media media);

  @Nullable
  public fi.hs.android.common.api.model.Media getMedia() {
    return mMedia;
  }

  @NonNull
  public static ArticleHeadMainMediaXlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the default component set through DataBindingUtil; the concrete binding later takes
    // its picture loader from that component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleHeadMainMediaXlBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates article_head_main_media_xl into root, attaching it only when
    // attachToRoot is true, and returns the binding created for that layout.
    return ViewDataBinding.<ArticleHeadMainMediaXlBinding>inflateInternal(inflater, R.layout.article_head_main_media_xl, root, attachToRoot, component);
  }
}
