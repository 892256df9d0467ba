/*
 * Describes the embedded-content layout: a frame for the content and a nested binding for the
 * error layout included in it. Callers reach both through public fields, and the nested binding
 * gives access to the error layout's views. Inflation uses inflateInternal with the embedded
 * layout id; the three-argument overload supplies the default component.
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
 * Binding for R.layout.article_body_embedded.
 */
public abstract class ArticleBodyEmbeddedBinding extends ViewDataBinding {
  /**
   * The container view, taken from slot 1 by its id.
   */
  @NonNull
  public final android.widget.FrameLayout bodyFrameLayout;

  /**
   * The included error layout's own binding, taken from slot 2; the subclass links its lifecycle
   * to this binding.
   */
  @NonNull
  public final fi.hs.android.article.databinding.ArticleBodyEmbeddedErrorBinding bodyEmbeddedError;

  protected ArticleBodyEmbeddedBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout bodyFrameLayout, fi.hs.android.article.databinding.ArticleBodyEmbeddedErrorBinding bodyEmbeddedError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bodyFrameLayout = bodyFrameLayout;
    this.bodyEmbeddedError = bodyEmbeddedError;
  }

  @NonNull
  public static ArticleBodyEmbeddedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Supplies the default component and forwards to the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ArticleBodyEmbeddedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ArticleBodyEmbeddedBinding>inflateInternal(inflater, R.layout.article_body_embedded, root, attachToRoot, component);
  }
}
