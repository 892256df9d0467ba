/*
 * Declares the typed handle for the caption layout, exposing its TextView as text; the layout has
 * no data variables. The inflate overloads build it through ViewDataBinding.inflateInternal with
 * the caption layout resource.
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
 * Binding for R.layout.article_component_picture_caption: the caption under a picture.
 */
public abstract class ArticleComponentPictureCaptionBinding extends ViewDataBinding {
  /**
   * No binding pass writes to this view.
   */
  @NonNull
  public final android.widget.TextView text;

  protected ArticleComponentPictureCaptionBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.text = text;
  }

  @NonNull
  public static ArticleComponentPictureCaptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Passes the process-wide default DataBindingComponent to the deprecated overload, which also
    // accepts an explicit component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleComponentPictureCaptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleComponentPictureCaptionBinding>inflateInternal(inflater, R.layout.article_component_picture_caption, root, attachToRoot, component);
  }
}
